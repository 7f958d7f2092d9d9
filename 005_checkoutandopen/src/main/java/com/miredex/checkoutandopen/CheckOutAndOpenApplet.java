package com.miredex.checkoutandopen;

import java.applet.Applet;
import java.util.Properties;

import javax.swing.JOptionPane;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * The CheckOutAndOpenApplet will delegate checking out and opening a document
 * to the Miredex ODMA client or to a WebDAV application.
 * Creation date: (5/23/2002 2:13:07 PM)
 * 
 */
public class CheckOutAndOpenApplet extends Applet
{

	private static final long serialVersionUID = -3496869564881127259L;

	/** Set to true to enable debug output. */
	static boolean DEBUG = false;

    String m_version;
    private boolean m_showProgress;
    private boolean m_coaoCallback;


	private int m_result = 0;
	private String m_action;
	private String m_cancelCaption;
	private String m_cgiurl;
	private String m_docExtension;
	private String m_docName;
	private String m_errmsg0;
	private String m_errmsg1;
	private String m_errmsg2;
	private String m_errmsg3;
	private String m_errmsg4;
	private String m_errmsg5;
	private String m_errmsgCaption;
	private String m_flags;
	private String m_options;
	private String m_progressCaption;
	private String m_progressOptions;
	private String m_progressText;
	private String m_servername;
	private String m_webdavurl;
	private int m_progressMinMS;

    private TrustedWorker m_trustedWorker;

    static final void debugMessage(String message)
    {
        if (DEBUG) System.out.println("[CheckOutAndOpenApplet] " + message);
    }

    /**
     * Provides information about this applet.
     * @return Information message.
     */
    public String getAppletInfo()
    {
        return "CheckOutAndOpenApplet\n\n" +
            "The CheckOutAndOpenApplet will delegate checking out and opening a document " +
            "to the Miredex ODMA client or to a WebDAV application.\n" +
            "Creation date: (5/23/2002 2:13:07 PM)\n";
    }

    /**
     * Supply parameter info.
     * @return Information on applet parameters.
     */
    public String[][] getParameterInfo()
    {
        return super.getParameterInfo();
    }

	/**
	 * Gets a parameter value, or the default value if the parameter is not set.
	 * 
	 * @param name
	 * @param defaultValue
	 * @return Parameter value.
	 */
	private String getParameterAsString(String name, String defaultValue)
	{
		String value;

        // We are getting the HTML property from its name.
		if (m_bRunningAsApplication == true)
		{
			// Running as application we can get properties
			// only from the Bag initialized in our main method.
			value = m_bag.getProperty(name);
		}
		else
		{
			// Running as applet we can get properties only
			// from what the parents have pushed down to us.
			value = super.getParameter(name);
		}

		if (value == null) value = defaultValue;
		return value;
    }

    /**
     * Gets a parameter value and returns a boolean value.
     * @param name
     * @param defaultValue
     * @return Boolean parameter value.
     */
    private boolean getParameterAsBoolean(String name, boolean defaultValue)
    {
        String value;
        boolean result;

        // We are getting the HTML property from its name.
        if (m_bRunningAsApplication == true)
        {
            // Running as application we can get properties
            // only from the Bag initialized in our main method.
            value = m_bag.getProperty(name);
        }
        else
        {
            // Running as applet we can get properties only
            // from what the parents have pushed down to us.
            value = super.getParameter(name);
        }

        // "1" and "0" are accepted as true and false;
        // any other value is parsed as a boolean string.
        if (value == null) result = defaultValue;
        else if (value.equals("1")) result = true;
        else if (value.equals("0")) result = false;
        else result = Boolean.valueOf(value).booleanValue();
        return result;
    }

    /**
     * Gets a parameter value and returns an integer value.
     * @param name
     * @param defaultValue
     * @return Integer parameter value.
     */
    private int getParameterAsInt(String name, int defaultValue)
    {
        String value;
        int result;

        // We are getting the HTML property from its name.
        if (m_bRunningAsApplication == true)
        {
            // Running as application we can get properties
            // only from the Bag initialized in our main method.
            value = m_bag.getProperty(name);
        }
        else
        {
            // Running as applet we can get properties only
            // from what the parents have pushed down to us.
            value = super.getParameter(name);
        }

        // If the property was not set, return the given default value;
        // otherwise parse it as an integer.
        if (value == null) result = defaultValue;
        else result = Integer.valueOf(value).intValue();
        return result;
    }

    /**
     * Initialize the applet.
     * Pull any of the parameter information from the applet's HTML.
     */
    public void init()
    {
        // Call the super class.
        super.init();

        DEBUG = getParameterAsBoolean("debug", false);

        m_action = getParameterAsString("action", "");
        m_cancelCaption = getParameterAsString("cancelCaption", "Cancel");
        m_cgiurl = getParameterAsString("cgiurl", "");
        m_docExtension = getParameterAsString("dExtension", "");
        m_docName = getParameterAsString("dDocName", "");
        m_errmsg0 = getParameterAsString("errmsg0", "");
        m_errmsg1 = getParameterAsString("errmsg1", "");
        m_errmsg2 = getParameterAsString("errmsg2", "");
        m_errmsg3 = getParameterAsString("errmsg3", "");
        m_errmsg4 = getParameterAsString("errmsg4", "");
        m_errmsg5 = getParameterAsString("errmsg5", "");
        m_errmsgCaption = getParameterAsString("errmsgCaption", "");
        m_flags = getParameterAsString("flags", "");
        m_options = getParameterAsString("options", "");
        m_progressCaption = getParameterAsString("progressCaption", "defaultCaption");
        m_progressMinMS = getParameterAsInt("progressMinMS", 2000);
        m_progressOptions = getParameterAsString("progressOptions", "");
        m_progressText = getParameterAsString("progressText", "defaultText");
        m_servername = getParameterAsString("servername", "");
        m_showProgress = getParameterAsBoolean("showProgress", false);
        m_version = getParameterAsString("version", "");
        m_webdavurl = getParameterAsString("webdavurl", "");
        if (m_bRunningAsApplication)
        {
            // There is no browser to callback from Java as an application.
            m_coaoCallback = false;
        }
        else
        {
            // Applets can be specifically disabled from calling back to the client.
            m_coaoCallback = getParameterAsBoolean("coaoCallback", true);
        }

        // Now do any starting of the thread.
        m_trustedWorker = new TrustedWorker(this);
        m_trustedWorker.doRun();

        // If logged, log the parameters the applet received.
        if (DEBUG)
        {
            debugMessage("init()");
            debugMessage("    action=" + m_action);
            debugMessage("    cancelCaption=" + m_cancelCaption);
            debugMessage("    cgiurl=" + m_cgiurl);
            debugMessage("    dDocName=" + m_docName);
            debugMessage("    dExtension=" + m_docExtension);
            debugMessage("    errmsg0=" + m_errmsg0);
            debugMessage("    errmsg1=" + m_errmsg1);
            debugMessage("    errmsg2=" + m_errmsg2);
            debugMessage("    errmsg3=" + m_errmsg3);
            debugMessage("    errmsg4=" + m_errmsg4);
            debugMessage("    errmsgCaption=" + m_errmsgCaption);
            debugMessage("    flags=" + m_flags);
            debugMessage("    options=" + m_options);
            debugMessage("    progressCaption=" + m_progressCaption);
            debugMessage("    progressMinMS=" + m_progressMinMS);
            debugMessage("    progressOptions=" + m_progressOptions);
            debugMessage("    progressText=" + m_progressText);
            debugMessage("    servername=" + m_servername);
            debugMessage("    showProgress=" + m_showProgress);
            debugMessage("    webdavurl=" + m_webdavurl);

            // Reading system properties may be refused by the security manager.
            try
            {
                // Get the current set of system properties.
                Properties sysProps = System.getProperties();

                // Print the properties.
                debugMessage("Dumping System Properties...");
                debugMessage("    java.version=" + sysProps.getProperty("java.version"));
                debugMessage("    java.vendor=" + sysProps.getProperty("java.vendor"));
                debugMessage("    java.home=" + sysProps.getProperty("java.home"));
                debugMessage("    java.vm.specification.version=" + sysProps.getProperty("java.vm.specification.version"));
                debugMessage("    java.vm.specification.vendor=" + sysProps.getProperty("java.vm.specification.vendor"));
                debugMessage("    java.vm.specification.name=" + sysProps.getProperty("java.vm.specification.name"));
                debugMessage("    java.vm.version=" + sysProps.getProperty("java.vm.version"));
                debugMessage("    java.vm.vendor=" + sysProps.getProperty("java.vm.vendor"));
                debugMessage("    java.vm.name=" + sysProps.getProperty("java.vm.name"));
                debugMessage("    java.specification.version=" + sysProps.getProperty("java.specification.version"));
                debugMessage("    java.specification.vendor=" + sysProps.getProperty("java.specification.vendor"));
                debugMessage("    java.specification.name=" + sysProps.getProperty("java.specification.name"));
                debugMessage("    java.class.version=" + sysProps.getProperty("java.class.version"));
                debugMessage("    java.class.path=" + sysProps.getProperty("java.class.path"));
                debugMessage("    os.name=" + sysProps.getProperty("os.name"));
                debugMessage("    os.arch=" + sysProps.getProperty("os.arch"));
                debugMessage("    os.version=" + sysProps.getProperty("os.version"));
                debugMessage("    file.separator=" + sysProps.getProperty("file.separator"));
                debugMessage("    path.separator=" + sysProps.getProperty("path.separator"));
                debugMessage("    line.separator=" + sysProps.getProperty("line.separator"));
                debugMessage("    user.name=" + sysProps.getProperty("user.name"));
                debugMessage("    user.home=" + sysProps.getProperty("user.home"));
                debugMessage("    user.dir=" + sysProps.getProperty("user.dir"));
            }
            catch (Exception ex)
            {
                // If it threw one here, we don't really want to know.
            }

        }
    }

    /**
     * Run the applet.
     * Perform the action requested by the parameters.
     */
    public void start()
    {
        m_result = 0;
        if (m_action.equals("coao"))
        {
            m_result = coao(m_cgiurl, m_docName, m_docExtension, m_webdavurl, m_flags);
        }
        else if (m_action.equals("addserver"))
        {
            m_result = addServer(m_servername, m_cgiurl, m_webdavurl, m_options);
        }

        // If logged, log the result of the operation.
        if (DEBUG) debugMessage("    " + m_action + " result=" + m_result);
    }

    /**
     * Stop the applet, stopping the run on the TrustedWorker.
     */
    public void stop()
    {
        m_trustedWorker.stop();
        super.stop();
    }

    
    /**
     * Percent-encodes the UTF-8 bytes of a URL, leaving reserved and
     * unreserved URL characters and existing escapes untouched.
     * 
     * @param unencoded
     * @return Encoded url.
     */
	private final static String fixUrl(String unencoded)
	{
		byte[] utf8bytes = utf8Encode(unencoded.toCharArray());
		StringBuffer encoded = new StringBuffer();
		for (int i = 0; i < utf8bytes.length; ++i)
		{
			char c = (char) (utf8bytes[i] & 0xFF);
			if (
				((c >= 'a') && (c <= 'z')) ||
				((c >= 'A') && (c <= 'Z')) ||
				((c >= '0') && (c <= '9')) ||
				(c == '!') ||
				(c == '#') ||
				(c == '$') ||
				(c == '&') ||
				(c == '\'') ||
				(c == '(') ||
				(c == ')') ||
				(c == '*') ||
				(c == '+') ||
				(c == ',') || 
				(c == '-') || 
				(c == '.') || 
				(c == '/') || 
				(c == ':') || 
				(c == ';') || 
				(c == '=') || 
				(c == '?') ||
				(c == '@') ||
				(c == '_') ||
				(c == '%'))
			{
				encoded.append(c);
			}
			else
			{
				encoded.append('%');
				if (c < 16) encoded.append('0');
				encoded.append(Integer.toHexString(c));
			}
		}
		return encoded.toString();
	}

	/**
	 * Encodes a string for ODMA so that it contains only ASCII characters:
	 * the UTF-8 bytes outside the allowed set are written as '#' followed by hex digits.
	 * 
	 * @param unencoded
	 * @return Encoded string.
	 */
	private final static String odmaEncode(String unencoded)
	{
		byte[] utf8bytes = utf8Encode(unencoded.toCharArray());
		StringBuffer encoded = new StringBuffer();
		for (int i = 0; i < utf8bytes.length; ++i)
		{
			char c = (char) (utf8bytes[i] & 0xFF);
			if (
				((c >= 'a') && (c <= 'z')) ||
				((c >= 'A') && (c <= 'Z')) ||
				((c >= '0') && (c <= '9')) ||
				(c == '!') ||
				(c == '#') ||
				(c == '$') ||
				(c == '&') ||
				(c == '\'') ||
				(c == '(') ||
				(c == ')') ||
				(c == '*') ||
				(c == '+') ||
				(c == ',') || 
				(c == '-') || 
				(c == '.') || 
				(c == '/') || 
				(c == ':') || 
				(c == ';') || 
				(c == '=') || 
				(c == '?') ||
				(c == '@') ||
				(c == '_') ||
				(c == '%'))
			{
				encoded.append(c);
			}
			else
			{
				encoded.append('#');
				encoded.append(Integer.toHexString(c));
			}
		}
		return encoded.toString();
	}

	/**
	 * Encode a set of chars into a byte array of UTF8 format.
	 * 
	 * @param chars
	 * @return UTF-8 bytes.
	 */
	private final static byte[] utf8Encode(char[] chars)
	{
		int size = 0;
		int i, j;
		for (i = 0; i < chars.length; ++i)
		{
			int c = Character.codePointAt(chars, i);
			i += Character.charCount(c) - 1;
			if (c < 128) ++size;
			else if (c < 2048) size += 2;
			else if (c < 65536) size += 3;
			else size += 4;
		}

		byte[] utf8bytes = new byte[size];
		j = 0;
		for (i = 0; i < chars.length; ++i)
		{
			int c = Character.codePointAt(chars, i);
			i += Character.charCount(c) - 1;
			if (c < 128)
				utf8bytes[j++] = (byte) (c);
			else if (c < 2048)
			{
				utf8bytes[j++] = (byte) ((c >> 6) | 0xC0);
				utf8bytes[j++] = (byte) ((c & 0x3F) | 0x80);
			}
			else if (c < 65536)
			{
				utf8bytes[j++] = (byte) ((c >> 12) | 0xE0);
				utf8bytes[j++] = (byte) (((c >> 6) & 0x3F) | 0x80);
				utf8bytes[j++] = (byte) ((c & 0x3F) | 0x80);
			}
			else
			{
				utf8bytes[j++] = (byte) ((c >> 18) | 0xF0);
				utf8bytes[j++] = (byte) (((c >> 12) & 0x3F) | 0x80);
				utf8bytes[j++] = (byte) (((c >> 6) & 0x3F) | 0x80);
				utf8bytes[j++] = (byte) ((c & 0x3F) | 0x80);
			}
		}

		return utf8bytes;
	}
	
	/**
	 * Perform the CheckOutAndOpen.
	 * 
	 * @param cgiUrl
	 * @param docName
	 * @param docExtension
	 * @param webdavUrl
	 * @param flags
	 * @return Result code from the operation.
	 */
	private final int coao(
		String cgiUrl,
		String docName,
		String docExtension,
		String webdavUrl,
		String flags
	) {
		String docNameE = odmaEncode(docName);
		String extE = odmaEncode(docExtension);
		int result = m_trustedWorker.coao(fixUrl(cgiUrl), docNameE, extE, fixUrl(webdavUrl), flags, m_showProgress, m_progressCaption, m_progressText, m_progressMinMS, m_cancelCaption, m_progressOptions);
		if (DEBUG)
		debugMessage(
			"coao("
				+cgiUrl
				+" , "
				+docName
				+" , "
				+docExtension
				+" , "
				+webdavUrl
				+" , "
				+flags
				+") Returns ("
				+result
				+")");

		// Show the configured message for this result code, if any.
		showMessage(result);

		if (m_coaoCallback) sendCallback("coao", result);

		return result;
    }
    
    /**
     * Register a server with the client.
     * 
     * @param servername
     * @param cgiUrl
     * @param webdavUrl
     * @param options
     * @return Result code from the operation.
     */
	private final int addServer(
		String servername,
		String cgiUrl,
		String webdavUrl,
		String options
	) {
		int result = m_trustedWorker.addServer(servername, fixUrl(cgiUrl), fixUrl(webdavUrl), options);

		// Show the configured message for this result code, if any.
		showMessage(result);

		if (m_coaoCallback) sendCallback("addserver", result);

		return result;
    }

    /**
     * Show the user a message box for the given result code,
     * if a message was configured for that code.
     * 
     * @param code
     */
    private void showMessage(int code)
    {
        String message = null;
        int type = JOptionPane.ERROR_MESSAGE;
        
        if (code == 0 && !m_errmsg0.isEmpty())
        {
            // Success message is shown without an icon.
            message = m_errmsg0;
            type = JOptionPane.PLAIN_MESSAGE;
        }
        else if (code == 1 && !m_errmsg1.isEmpty())
        {
            message = m_errmsg1;
        }
        else if (code == 2 && !m_errmsg2.isEmpty())
        {
            message = m_errmsg2;
        }
        else if (code == 3 && !m_errmsg3.isEmpty())
        {
            message = m_errmsg3;
        }
        else if (code == 4 && !m_errmsg4.isEmpty())
        {
            message = m_errmsg4;
        }
        else if (code == 5 && !m_errmsg5.isEmpty())
        {
            message = m_errmsg5;
        }


        if (message != null) JOptionPane.showMessageDialog(null, message, m_errmsgCaption, type);
    }

    
	/**
	 * Calls the coaoCallback JavaScript function of the page.
	 * @param method
	 * @param result
	 */
	private void sendCallback(String method, int result)
	{
		try
		{
			JSObject win = (JSObject) JSObject.class.getMethod("getWindow", Applet.class).invoke(null, this);
			if (win != null) win.call("coaoCallback", new Object[]{method, result});
		}
		catch (JSException jse)
		{
			debugMessage(jse.getMessage());
		}
		catch (Exception ex)
		{
			debugMessage(ex.getMessage());
		}
	}


    /*
     *      The following is required to allow the applet to run in
     *      the Java Launcher mode (java.exe). This is helpful for
     *      development and debugging.
     */

    /*
     * Save parameters and values for the to-be-deployed applet.
     */
    boolean m_bRunningAsApplication = false;
    Properties m_bag = new Properties();

    /**
    * Run as an Application. 
    * @param argv Command line parameters.
    */
    public static void main(String argv[])
    {
        // Create instance of the Applet.
        CheckOutAndOpenApplet applet = new CheckOutAndOpenApplet();

        // If run as application
        applet.m_bRunningAsApplication = true;

        // Push in the parameters as name/value pairs.
        int iLength = argv.length;
        for (int i = 0; i < iLength; i += 2)
        {
            if (i+1 < iLength)
            {
                String name = argv[i];
                String value = argv[i+1];
                if (name != null && value != null) applet.m_bag.setProperty(name, value);
            }
        }

        // Then run the applet from the beginning.
        applet.init();
        applet.start();
    }

}
