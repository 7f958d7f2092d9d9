/*
 * Fetches the WOPI discovery XML over HTTP, parses it with a SAX handler into a DataBinder and
 * publishes the result through SharedObjects, running as a scheduled timer task. The constructor
 * copies the discovery URL and optional proxy host and port from the environment into static
 * fields that loadDiscovery reads later, so a task must exist before any load. doTask calls
 * loadWOPIDiscoveryData, which retries only on the first run. getDiscoveryData then chains
 * loadDiscovery and parseDiscovery and stores the binder, its officeOnline_ values and two preload
 * result sets. Failures are logged and turned into a false result rather than thrown.
 */
package zendatra.office.server.wopi;

import zendatra.common.IdcMessageFactory;
import zendatra.common.IdcStringBuilder;
import zendatra.common.IdcStringBuilderFactory;
import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.SystemUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataSerializeUtils;
import zendatra.data.ResultSet;
import zendatra.office.common.IdcConstants;
import zendatra.office.server.utils.HTTPClient;
import zendatra.office.server.utils.HTTPClientState;
import zendatra.resource.ResourceUtils;
import zendatra.serialize.DataBinderSerializer;
import zendatra.server.IdcTimerTask;
import zendatra.shared.SharedObjects;
import zendatra.util.IdcMessage;
import zendatra.util.IdcMessageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Properties;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class WOPIDiscoveryTask extends IdcTimerTask
{
    
    /**
     * Column names of a WOPI action result set; the three index constants below give each name's
     * position in this array, so reordering it means updating them too.
     */
    public final static String[] F_WOPI_ACTION_COLUNMS = {
        "actionName", //$NON-NLS-1$
        "actionUrl", //$NON-NLS-1$
        "actionApp"}; //$NON-NLS-1$
    public static final int F_WOPI_ACTION_NAME_INDEX = 0;
    public static final int F_WOPI_ACTION_URL_INDEX = 1;
    public static final int F_WOPI_ACTION_APP_INDEX = 2;

    
    /**
     * Static, so every instance shares it: the first doTask call on any instance takes the
     * retrying startup path and all later calls make a single attempt.
     */
    private static boolean m_isStartup = true;
    /**
     * Static connection settings, written by the constructor or by main and read by loadDiscovery;
     * a newer instance overwrites an older one's values.
     */
    private static String m_discoveryUrl;
    private static String m_discoveryProxyHost;
    private static int m_discoveryProxyPort;
    
    /**
     * URL and proxy settings are read here, not on each run, so a changed setting is picked up
     * only when a task is built; the proxy port defaults to 80.
     */
    public WOPIDiscoveryTask(long interval)
    {
        super(4, interval, null);
        m_discoveryUrl = SharedObjects.getEnvironmentValue(IdcConstants.WOPI_PARAMETER_KEY_DISCOVERY_URL);
        
        m_discoveryProxyHost = SharedObjects.getEnvironmentValue("WCCProxyClientHost");   
        m_discoveryProxyPort = SharedObjects.getEnvironmentInt("WCCProxyClientPort",80);   

        
    }

    /**
     * The startup flag is cleared after the first run whatever its outcome, so a failed startup
     * load is afterwards retried only once per interval.
     */
    public void doTask()
    {
        loadWOPIDiscoveryData(m_isStartup);
        m_isStartup = false;
    }

    /**
     * On startup, tries up to WOPIDiscoveryRetryOnStartup times (default 3) and logs an error with
     * that count if all fail; on a refresh, makes one attempt and traces only success, since
     * getDiscoveryData already reports failures.
     */
    public static void loadWOPIDiscoveryData(boolean isStartup)
    {
        if(isStartup)
        {
            int numRetry = SharedObjects.getEnvironmentInt(
                    "WOPIDiscoveryRetryOnStartup", 
                    3);

            boolean success = false;
            // With the default 3 and an unreachable endpoint, attempts 1, 2 and 3 each fail and
            // are each followed by a 500 sleep and a trace, then the error reports 3. A setting of
            // 0 or less skips the loop and goes straight to the error.
            for(int i = 1; i <= numRetry ; ++i)
            {
                success = getDiscoveryData();
                if(success)
                {
                    break;
                }
                SystemUtils.sleep(500);
                Report.trace("wopi", "Failed to load WOPI discovery on startup; number of attempts: "+i, null);
            }

            if(!success)
            {
                IdcMessage msg = IdcMessageFactory.lc("csWOPIFailedToLoadDiscoveryOnStartUp", new Object[]{numRetry}); //$NON-NLS-1$
                Report.error("wopi", LocaleUtils.encodeMessage(msg), null);
            }
        }
        else
        {
            boolean success = getDiscoveryData();
            if(success)
            {
                Report.trace("wopi", "refreshed WOPI discovery", null);
            }

        }
    }

    /**
     * Utility function to build the key of a WOPI action for a file extension.
     * @param name
     * @param ext
     * @return
     */
    public static String buildWOPIActionKey(String name, String ext)
    {
        // For example, name "view" and ext "docx" give "viewFordocx"; the extension is used as
        // passed, with no case change.
        return name + "For" + ext ;
    }


    
    /**
     * Connects to the discovery url, reads the xml representing the discover document,
     *  and parses it to build a {@link DataBinder} associated to the whole Discovery Document.
     *  After parsing, for loop will add all "officeOnline_*" key/values to the environment. 
     * @return true if the discovery data was loaded
     */
    private static boolean getDiscoveryData()
    {
        // Stays false unless every publishing step completes; any exception, including a parse
        // failure wrapped as IOException, is caught here, so the caller sees only false and can
        // retry.
        boolean isLoaded = false;
        try
        {
            //load the discovery xml doc.
            String discoveryXML = loadDiscovery();
            // loadDiscovery returns an empty string, not null, after a connection or read failure,
            // so the length check is what filters those out.
            if(discoveryXML != null && discoveryXML.length() > 0)
            {
                //parse it.
                DataBinder discoveryBinder = parseDiscovery(discoveryXML);
                if(discoveryBinder != null)
                {
                    //add the binder to the shared objects.
                    SharedObjects.putObject("WOPI", "discoveryBinder", discoveryBinder);

                    //Loop on all wopi values and add them to the environment.
                    Properties wopiProps = discoveryBinder.m_localData;
                    // Only local values with the officeOnline_ prefix are copied to the
                    // environment, and nothing is removed, so a key missing from a newer document
                    // keeps its old value.
                    for(String wopiKey: wopiProps.stringPropertyNames())
                    {
                        if(wopiKey.startsWith("officeOnline_"))
                        {
                            String value = wopiProps.getProperty(wopiKey);
                            SharedObjects.putEnvironmentValue(wopiKey, value);
                        }
                    }

                    //add the prelaod action.
                    ResultSet preloadEditAction = discoveryBinder.getResultSet("officeOnlinePreloadEdit");
                    // The binder is already published above, so a failure from here on leaves the
                    // new binder in place while isLoaded stays false.
                    SharedObjects.putObject("WOPI", "officeOnlinePreloadEdit", preloadEditAction);

                    //add the prelaod action.
                    ResultSet preloadViewAction = discoveryBinder.getResultSet("officeOnlinePreloadView");
                    SharedObjects.putObject("WOPI", "officeOnlinePreloadView", preloadViewAction);
                    isLoaded = true;
                    
                    
                }    
            }  
        }
        catch(Exception e)
        {
            Report.error("wopi", "!csWOPIFailedToLoadDiscovery", e);
        }
        return isLoaded;
    }

    
    private static String loadDiscovery() throws DataException
    {
        

        String xmlString = ""; //$NON-NLS-1$
        try
        {
            // Both values go to HTTPClient as its connection and read timeouts, so a slow endpoint
            // cannot hold the task for long.
            int connectionTimeout = 2000;
            int readTimeout = 2000;
            HTTPClient httpClient = null;
            if(m_discoveryProxyHost != null && !m_discoveryProxyHost.isEmpty())
            {
                Report.trace("wopi", "Setting proxy values for WOPI discovery: " + m_discoveryProxyHost+":"+m_discoveryProxyPort, null);
                Proxy  proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(m_discoveryProxyHost, m_discoveryProxyPort));
                httpClient = new HTTPClient(proxy, connectionTimeout, readTimeout);
            }
            else
            {
                httpClient = new HTTPClient(connectionTimeout, readTimeout);
            }
            Report.trace("wopi", "WOPI Discovery at: " + m_discoveryUrl, null);
            HTTPClientState state =     httpClient.createRequest(m_discoveryUrl, null, "GET");
            InputStream is = httpClient.getResponseInputStream(state); 

            if(is != null)
            {
                try
                {
                // Decodes with the platform default charset and collects the body in
                // 4096-character chunks; read returns -1 at end of stream, which ends the loop.
                InputStreamReader isr = new InputStreamReader(is);
                char charArray[] = new char[4096];
                IdcStringBuilder stringBuilder = new IdcStringBuilder();
                int numCharsRead;  
                if (isr != null)
                {
                    while ( (numCharsRead = isr.read(charArray)) > 0)
                    {
                        stringBuilder.append(charArray, 0, numCharsRead); 
                    }
                    isr.close();
                    
                }
                xmlString = stringBuilder.toString();
                }
                finally
                {
                    is.close();
                }
            }
        }
        catch(Exception e)
        {
            // The failure is only traced, and the empty string falls through to be returned.
            Report.trace(null, "error connecting to WOPI Discovery: " + m_discoveryUrl, e); //$NON-NLS-1$
        }
        return xmlString;
    }

    
    private static DataBinder parseDiscovery(String xml) throws IOException
    {
        try
        {
            // The handler builds the binder while the reader streams events; external general
            // entities are off, and any DOCTYPE makes the parse fail with a SAXException.
            XMLReader xr = XMLReaderFactory.createXMLReader();
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false); //should improve security against XXE vulnerability 
            xr.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //should improve security against XXE vulnerability
            WOPIDiscoverySAXParser wopiSaxParser = new WOPIDiscoverySAXParser(); 
            
            xr.setContentHandler(wopiSaxParser); 
            
            StringReader sr = new StringReader(xml); 
            xr.parse(new InputSource(sr)); 

            return wopiSaxParser.getWOPIBinder();

        }
        catch(SAXException saxErr)
        {
            Report.trace("wopi", 
                    "error parsing WOPI discovery.", saxErr);
            throw new IOException(saxErr);
        }

    }
    
    /**
     * Standalone run: initializes serialization, messages and shared objects, fetches discovery
     * through the proxy and URL set here, and writes the parsed binder to a local file, replacing
     * any earlier copy.
     */
    public static void main(String[] args) throws Throwable
    {
        DataSerializeUtils.setDataSerialize(new DataBinderSerializer());
        IdcMessageFactory.init();
        IdcMessageUtils.init(LocaleUtils.m_utcOdbcDateFormat, new IdcStringBuilderFactory(), null);
        SharedObjects.init();
        
        m_discoveryProxyHost = "proxy-host.example";
        m_discoveryProxyPort=80;
        
        m_discoveryUrl = "https://ffc-onenote.officeapps.live.com/hosting/discovery";
        String discoveryXML = loadDiscovery();

        if(discoveryXML != null && discoveryXML.length() > 0)
        {
            DataBinder discoveryBinder = parseDiscovery(discoveryXML);
            if(discoveryBinder != null)
            {
                //add the binder to the shared objects.
                SharedObjects.putObject("WOPI", "discoveryBinder", discoveryBinder);
                File debug = new File("c:/tmp/debugWOPIBinder.hda");
                debug.delete();
                ResourceUtils.serializeDataBinder(debug, discoveryBinder, true, false);
            }
        } 
    }

    public static Object idcVersionInfo(Object arg)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 173027 $";
    }    
}
