/*
 * Sends a GET to the server's dc-client/FileExchange endpoint, asking the script exchange handler
 * to download the script with the given ID, and then acts as an InputStream over the response
 * body. The constructor builds the URL with createOperationURL and sends every session cookie in
 * one Cookie header built by getSessionCookiesString. It fetches the response stream at once, so
 * connection and HTTP failures surface as IOException from the constructor. All reads, skip, close
 * and markSupported are forwarded to that response stream.
 */
package oracle.oddc.scripting;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import oracle.rmc.RMCApplicationContext;

/**
 * A CaptureScriptInputStream instance encapsulates an InputStream for reading a Capture script via
 * the dc-client/FileExchange servlet with ScriptExchangeHandler and specific parameters.
 */
public class CaptureScriptInputStream extends InputStream
{

    /**
     * Query parameter names and values that the servlet reads; the handler value is a class name
     * sent as plain text.
     */
    protected static final String OPERATION = "exop";

    protected static final String HANDLER = "handler";

    protected static final String OP_DOWNLOAD = "d";

    protected static final String SCRIPT_HANDLER_CLASS =
            "oracle.oddc.handlerimpl.ScriptExchangeHandler";

    protected static final String PROPERTY_SCRIPT_ID = "sid";

    /**
     * Response body stream, set once in the constructor and used by every overridden method.
     */
    protected InputStream is;

    /**
     * Construct a CaptureScriptInputStream
     * 
     * @param serverAddress Server URL
     * @param scriptID Script ID
     * @param sessionCookies Session cookies
     * @throws MalformedURLException
     * @throws IOException
     */
    public CaptureScriptInputStream(String serverAddress, String scriptID,
                                    List<String> sessionCookies) throws MalformedURLException,
            IOException
    {
        Map<String, String> props = new HashMap<String, String>();
        props.put(PROPERTY_SCRIPT_ID, scriptID);
        URL serverURL =
                createOperationURL(serverAddress, SCRIPT_HANDLER_CLASS, OP_DOWNLOAD, props);

        HttpURLConnection urlConn = (HttpURLConnection) serverURL.openConnection();

        // The client's socket factory and hostname verifier are installed only for https
        // addresses, matched case-insensitively, and only when the client holds an SSL context;
        // otherwise the connection keeps the platform defaults.
        if (serverAddress.toLowerCase().startsWith("https:") &&
            RMCApplicationContext.getRmcApplicationContext().getClient().getSslContext() != null)
        {
            ((HttpsURLConnection) urlConn).setSSLSocketFactory(RMCApplicationContext.getRmcApplicationContext().getClient().getSslContext().getSocketFactory());
            ((HttpsURLConnection) urlConn).setHostnameVerifier(RMCApplicationContext.getRmcApplicationContext().getClient().getHostnameVerifier());
        }
        urlConn.setDoInput(true);
        urlConn.setDoOutput(true);
        urlConn.setUseCaches(false);

        urlConn.setRequestMethod("GET");
        // Cookies are joined into one header value, so [a=1, b=2] is sent as "a=1; b=2".
        urlConn.setRequestProperty("Cookie", getSessionCookiesString(sessionCookies));

        is = urlConn.getInputStream();

    }

    private URL createOperationURL(String serverURL, String handler, String operation,
                                   Map<String, String> properties) throws MalformedURLException
    {
        // Stays empty when properties is null, which leaves only the handler and operation
        // parameters in the URL.
        String parms = "";
        if (properties != null)
        {
            StringBuffer buf = new StringBuffer();
            Set<String> keys = properties.keySet();
            for (String key : keys)
            {
                // Every property gets a leading ampersand because handler and operation always
                // come first; the order of the properties follows the HashMap's iteration order.
                buf.append("&");
                buf.append(key);
                buf.append("=");
                buf.append(properties.get(key));
            }
            parms = buf.toString();
        }

        // serverURL is joined without a separator, so it needs its trailing slash; with props
        // {sid=42} the part after serverAddress is
        // dc-client/FileExchange?handler=oracle.oddc.handlerimpl.ScriptExchangeHandler&exop=d&sid=42.
        return new URL(
                        new StringBuilder().append(serverURL).append("dc-client/FileExchange?")
                                .append(HANDLER).append("=").append(handler).append("&")
                                .append(OPERATION).append("=").append(operation).append(parms)
                                .toString());

    }

    private String getSessionCookiesString(List<String> sessionCookies)
    {
        StringBuilder sb = new StringBuilder();
        for (String cookie : sessionCookies)
        {
            // The separator goes only before the second and later cookies, so a single cookie
            // passes through unchanged and an empty list gives an empty header value.
            if (sb.length() > 0)
            {
                sb.append("; ");
            }
            sb.append(cookie);
        }
        return sb.toString();
    }

    @Override
    public int read() throws IOException
    {
        return is.read();
    }

    @Override
    public void close() throws IOException
    {
        is.close();
    }

    @Override
    public boolean markSupported()
    {
        return is.markSupported();
    }

    @Override
    public synchronized void mark(int readlimit)
    {
        is.mark(readlimit);
    }

    @Override
    public synchronized void reset() throws IOException
    {
        is.reset();
    }

    @Override
    public int read(byte[] b) throws IOException
    {
        return is.read(b);
    }

    /**
     * Bulk reads go straight to the response stream instead of through InputStream's default
     * one-byte-at-a-time loop.
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        return is.read(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException
    {
        return is.skip(n);
    }

}
