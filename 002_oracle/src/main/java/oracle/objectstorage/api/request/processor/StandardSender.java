/*
 * Sends a request over HttpURLConnection and wraps the reply. send stamps a default User-Agent,
 * then connect builds the URL with an optional custom stream handler, lets the request signer add
 * authentication headers, opens the connection directly or through an HTTP proxy, copies headers
 * and timeouts onto it and streams any body. Constructing the Response then reads the status and
 * headers and selects the normal or error stream. A Transaction pairs the request with its
 * connection so one object can log the request before the response exists and the response
 * afterwards, and on success the open connection belongs to the returned Response, which
 * disconnects it on close.
 */
package oracle.objectstorage.api.request.processor;

import zendatra.server.libserver.util.HttpURLConnectionClient;
import zendatra.server.libserver.util.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import oracle.objectstorage.api.ApiVersion;
import oracle.objectstorage.api.bmcauth.signing.RequestSigner;
import oracle.objectstorage.api.header.Header;
import oracle.objectstorage.api.util.IO;

public class StandardSender
    implements ISender
{
    /**
     * Holds per-send diagnostics; toString describes the request until setResponse is called and
     * the response from then on, which is why send logs the same object twice.
     */
    private static class Transaction
    {
        private final ISendable sendable;
        private final HttpURLConnection conn;
        /**
         * The connection's request properties, captured only when a body is sent; when null the
         * debug comparison with the sendable's headers is skipped.
         */
        private Map<String, java.util.List<String>> requestHeaders;
        private IResponse response = null;

        /**
         * Milliseconds spent obtaining the output stream; stays -1 when there is no body or the
         * server rejected the operation.
         */
        private long waitForOutputStream = -1L;
        /**
         * Length used for fixed-length streaming; stays -1 unless a body was sent with a positive
         * Content-Length.
         */
        private long fixed = -1L;

        Transaction(ISendable sendable, HttpURLConnection conn)
        {
            this.sendable = sendable;
            this.conn = conn;
        }
        private String serializeRequest()
        {
            final StringBuilder msg = new StringBuilder(sendable.getRequestLogEvent().toString());
            // In debug mode, reports headers whose values on the connection differ from the
            // sendable's, and sendable headers absent from the connection.
            if (logger.isDebug() && requestHeaders != null) {
                final StringBuilder values = new StringBuilder();
                for (Map.Entry<String, java.util.List<String>> header : requestHeaders.entrySet()) {
                    values.setLength(0);
                    // Joins the connection's values with commas, e.g. values x and y become x,y,
                    // so they can be compared with the sendable's single string value.
                    for (Object value : header.getValue())
                        values.append(value).append(',');
                    // drop the trailing separator
                    values.setLength(Math.max(0, values.length() - 1));
                    // A header the sendable lacks also compares unequal, so headers that exist
                    // only on the connection are listed as modified too.
                    if (!values.toString().equals(sendable.getHeaders().get(header.getKey()))) {
                        msg.append("\n  ").append(header.getKey()).append(':')
                            .append(oracle.objectstorage.api.header.Map.mask(header.getKey(), values))
                            .append(" <=== modified");
                    }
                }

                // Keys the sendable holds but the connection's properties lack are flagged as
                // removed.
                for (String key : sendable.getHeaders().keySet()) {
                    if (requestHeaders.containsKey(key))
                        continue;
                    msg.append("\n  ").append(key).append(" <=== removed");
                }
            }
            // The timeouts shown are the ones actually on the connection, which keep their
            // defaults when the sendable's values were not positive; -1 marks a fixed size or wait
            // that never happened.
            msg.append("\nConnect timeout: ").append(conn.getConnectTimeout())
                .append(", Read timeout: ").append(conn.getReadTimeout())
                .append(", fixed streaming size:").append(fixed)
                .append(", duration waited for output stream ").append(waitForOutputStream).append("ms");
            return msg.toString();
        }
        private String serializeResponse()
        {
            // Delegates to the sendable's cached response event, which describes the first
            // response it was given.
            return sendable.getResponseLogEvent(response).toString();
        }
        void setResponse(IResponse response)
        {
            this.response = response;
        }
        HttpURLConnection getConnection()
        {
            return conn;
        }
        @Override
        public String toString()
        {
            // Catching RuntimeException keeps a failing serialization from breaking the log call;
            // the stack trace text is logged in its place.
            try {
                return response == null ? serializeRequest() : serializeResponse();
            }
            catch (RuntimeException e) {
                StringWriter s = new StringWriter();
                e.printStackTrace(new PrintWriter(s));
                return s.toString();
            }
        }
    }

    /**
     * Shared by all senders; its debug level also decides whether header differences are logged
     * and whether connect builds a stream description.
     */
    private static Logger logger = Logger.getLogger(StandardSender.class.getName(), "ociobjectstorageclient");
    @Override
    public IResponse send(ISendable sendable)
    {
        // Assigned only after connect returns, so the failure paths disconnect only when logging
        // or reading the response fails.
        HttpURLConnection connection = null;
        try {
            // Runs before connect so the User-Agent is present both when the request is signed and
            // when headers are copied to the connection.
            updateUserAgent(sendable.getHeaders());
            Transaction tx = connect(sendable);
            connection = tx.getConnection();
            logger.debugf(" Sent Request Details %s", new Object[]{tx});

            // Creating the Response reads the status line, completing the exchange; it must come
            // before setResponse so the second log describes the reply.
            final IResponse response = new Response(connection, sendable);
            tx.setResponse(response);
            logger.debugf("Received Response Details %s", new Object[]{tx});
            return response;
        }
        catch (RuntimeException e) {
            if (connection != null) {
                connection.disconnect();
            }
            throw e;
        }
        catch (Exception e) {
            if (connection != null) {
                connection.disconnect();
            }
            // Checked exceptions such as IOException are wrapped, so callers of send see only
            // unchecked failures.
            throw new RuntimeException(e);
        }
    }

    /**
     * The caller will handle exceptions
     */
    protected InputStream getInputStream(HttpURLConnection connection, boolean error)
        throws IOException
    {
        // Left overridable for subclasses; getErrorStream may return null when the server sent no
        // error body.
        return error ? connection.getErrorStream() : connection.getInputStream();
    }
    /**
     * The caller will handle exceptions
     */
    protected OutputStream getOutputStream(URLConnection connection)
        throws IOException
    {
        try {
            return connection.getOutputStream();
        }
        catch (ProtocolException pe) {
            // Only a ProtocolException whose message equals Server rejected operation, ignoring
            // case, is swallowed; the null return makes connect skip writing the body and still
            // return the transaction.
            if (!pe.getMessage().equalsIgnoreCase("Server rejected operation")) {
              throw pe;
            }
        }
        return null;
    }

    protected Transaction connect(ISendable sendable)
       throws IOException
    {
        // The spec includes the query parameters, appended with false as in
        // getUrlIncludingQueryParams.
        StringBuilder spec = new StringBuilder(sendable.getUrl().toString());
        sendable.getQueryParams().appendTo(spec, false);
        URL url = null;
        String specString = spec.toString();
        if (sendable.getURLStreamHandlerConfig() != null) {
            if (sendable.getURLStreamHandlerConfig().getHttpURLStreamHandler() != null
                    && specString.startsWith("http://")) {
                url = new URL(null, specString, sendable.getURLStreamHandlerConfig().getHttpURLStreamHandler());
            } else if (sendable.getURLStreamHandlerConfig().getHttpsURLStreamHandler() != null
                    && specString.startsWith("https://")) {
                url = new URL(null, specString, sendable.getURLStreamHandlerConfig().getHttpsURLStreamHandler());
            } else {
                url = new URL(specString);
            }
        } else {
            url = new URL(specString);
        }
        IContent content = sendable.getContent();
        String proxyHost = null;
        int proxyPort = 0;
        // Without a proxy config the host stays null and the port 0, so neither signing nor the
        // connection uses a proxy.
        if (sendable.getHttpProxyConfig() != null) {
            proxyHost = sendable.getHttpProxyConfig().getHost();
            proxyPort = sendable.getHttpProxyConfig().getPort();
        }

        Map<String, Object> proxyOptions = null;
        HttpURLConnectionClient.CONNECTION_PROXY proxyType = null;
        // An empty host counts as no proxy; otherwise the same host and port are passed to the
        // signer as SIMPLE_HTTP_PROXY options.
        if (proxyHost != null && !proxyHost.isEmpty()) {
            proxyOptions = new HashMap<>();
            proxyOptions.put("proxyHost", proxyHost);
            proxyOptions.put("proxyPort", proxyPort);
            proxyType = HttpURLConnectionClient.CONNECTION_PROXY.SIMPLE_HTTP_PROXY;
        }

        RequestSigner requestSigner = sendable.getRequestSigner();
        // Signing runs before the connection is opened and before headers are copied, so the
        // headers it returns, written into the sendable and replacing same-named ones, reach the
        // connection; a null result adds nothing.
        if (requestSigner != null) {
            try {
                // The signer receives the full URI including query parameters, the upper-case
                // method name and the headers in split form.
                Map<String, String> authHeaders = requestSigner.signRequest(url.toURI(),
                        sendable.getMethod().name().toUpperCase(), sendable.getHeaders().split(),
                        null, proxyType, proxyOptions);
                if (authHeaders != null) {
                    for (java.util.Map.Entry<String, String> e : authHeaders.entrySet()) {
                        sendable.getHeaders().put(e.getKey(), e.getValue());
                    }
                }
            } catch (URISyntaxException e) {
                // A URL that is not a valid URI aborts the send before any connection is opened.
                throw new RuntimeException(e);
            }
        }

        HttpURLConnection connection = null;
        boolean useProxy = false;
        // The proxy is of HTTP type for both http and https URLs.
        if (proxyHost != null && !proxyHost.isEmpty()) {
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
            connection = (HttpURLConnection)url.openConnection(proxy);
            useProxy = true;
        } else {
            connection = (HttpURLConnection)url.openConnection();
        }

        try {
        Transaction tx = new Transaction(sendable, connection);

        // Must be set before the connection connects; HttpURLConnection throws ProtocolException
        // for a method name it does not accept.
        connection.setRequestMethod(sendable.getMethod().name().toUpperCase());

        long contentLength = -1L;
        Map<String, java.util.List<Object>> headers = sendable.getHeaders().split();
        // Every value is added rather than set, so a multi-valued header becomes repeated
        // properties; an empty list still adds the key with an empty value, and a null value is
        // sent as empty.
        for (String key : headers.keySet()) {
            java.util.List<Object> values = headers.get(key);
            if(values.isEmpty())
                connection.addRequestProperty(key, "");
            for (Object value : headers.get(key)) {
               // The first non-null Content-Length, key matched ignoring case, becomes the body
               // length, e.g. 1048576; a non-numeric value throws NumberFormatException and aborts
               // the send.
               if (contentLength < 0L && value != null && key.equalsIgnoreCase(Header.contentLength.key))
                   contentLength = Long.parseLong(value.toString());
               connection.addRequestProperty(key, value == null ? "" : value.toString());
            }
        }

        // Only positive timeouts are applied; zero or a negative value leaves the connection's own
        // default.
        int timeout = sendable.getConnectTimeout();
        if (timeout > 0) connection.setConnectTimeout(timeout);

        timeout = sendable.getReadTimeout();
        if (timeout > 0) connection.setReadTimeout(timeout);

        connection.setDoInput(true); // needed, as the POST case implies output - use of connection.getInputStream() is expected

        // Requests without a body return here, before doOutput is set, and the connection is
        // opened later when Response reads the status.
        if (content == null)
           return tx;


        // Fixed-length streaming is enabled only for a positive Content-Length, and the streamer
        // must then write exactly that many bytes or HttpURLConnection reports an error.
        connection.setDoOutput(true);

        // =========start fixed content length
        if (contentLength > 0L) { connection.setFixedLengthStreamingMode(contentLength); tx.fixed = contentLength;}

        // Captured before getOutputStream because URLConnection.getRequestProperties throws
        // IllegalStateException once the connection is connected.
        tx.requestHeaders = connection.getRequestProperties();

        long start = System.currentTimeMillis();

        // Obtaining the output stream connects to the server, so the elapsed time is recorded as
        // the wait; a null stream means the server rejected the operation and no body is written.
        OutputStream outputStream = getOutputStream(connection);
        if (outputStream != null) {
            tx.waitForOutputStream = System.currentTimeMillis() - start;

            IContent.Streamer streamer = content.prepareForRead();

            IO.Context context = new IO.Context();
            // The output description and the payload log line are built only in debug mode.
            if (logger.isDebug()) {
                context.setOutputDescription(String.format("HttpURLConnection OutputStream associated with with URL %s [txid: %s]", specString, sendable.getTransactionId()));

                logger.debugf(" Commencing stream of request payload for Standard Request %s", new Object[]{sendable.getRequestLogEvent().toString()});

            }
            streamer.context(context);
            // Writes the payload; the reply is read afterwards, when send constructs the Response.
            streamer.streamTo(outputStream);
        }
        return tx;
        }
        catch (IOException | RuntimeException e) {
            connection.disconnect();
            throw e;
        }
    }

    /**
     * Non-static so it can call the enclosing sender's getInputStream, letting a subclass override
     * how the stream is obtained.
     */
    private class Response
        extends AbstractResponse
    {
        private final HttpURLConnection connection;
        private final int statusCode;
        private final InputStream inputStream;
        /**
         * Comes from the request body, not the reply; null when the request had no body.
         */
        private final Future<String> futureMd5;
        private final Map<String, java.util.List<Object>> headers = new HashMap<>();

        Response(HttpURLConnection connection, ISendable sendable) throws IOException

        {
            this.connection = connection;
            final int statusCode = connection.getResponseCode();
            this.statusCode = (statusCode == 100) ? 500 : statusCode; // we will treat all 100's as 500's (very bad)
            // Status 400 and above read the error stream and lower codes the normal stream, so a
            // 100 mapped to 500 also reads the error stream.
            this.inputStream = StandardSender.this.getInputStream(connection, this.statusCode >= 400);
            this.futureMd5 = sendable.getContent() == null ? null : sendable.getContent().getFutureMd5();
            // Header names are lower-cased, so lookups must use lower case; names differing only
            // in case collapse, the later entry replacing the earlier.
            for (Map.Entry<String, java.util.List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() == null || header.getKey().trim().isEmpty()) {
                    // skip null or blank keys, such as the status line
                    continue;
                }
                final java.util.List<Object> values = new ArrayList<>(header.getValue().size());
                for (String value : header.getValue())
                    values.add(value);
                headers.put(header.getKey().toLowerCase(), values);
            }
        }
        @Override
        public int getStatus()
        {
            return statusCode;
        }
        @Override
        public Map<String, java.util.List<Object>> getHeaders()
        {
            return headers;
        }
        @Override
        public InputStream getInputStream()
        {
            return inputStream;
        }


        /**
         * Disconnecting releases the connection that send left open for reading the body.
         */
        @Override
        public void close()
        {
            connection.disconnect();
        }
        @Override
        public Future<String> getFutureMd5()
        {
            return futureMd5;
        }
    }

    /**
     * Update 'user-agent' header with the given apiVersion.
     * If the header already exists, leave as-is, else add header
     * @param headers the headers that need to be updated. Could be null
     */
    public static void updateUserAgent(oracle.objectstorage.api.header.Map headers) {
        if(headers != null && headers.getHeader("user-agent") == null) {
            // The value is Oracle-CECS-ObjectStorageAPI/ with the API version, followed by the
            // Java version suffix when one is known.
            String apiUserAgent = "Oracle-CECS-ObjectStorageAPI/" + ApiVersion.getApiVersion();
            String userAgent = apiUserAgent + getJavaVersionForUserAgentName();
            headers.setHeader(Header.provide("user-agent", userAgent));
        }
    }

    private static String getJavaVersionForUserAgentName() {
        // With java.version unset the empty default yields no suffix; otherwise a space, Java/ and
        // the version are appended.
        String sysPropValue = System.getProperty("java.version", "");
        return sysPropValue.isEmpty() ? "" : " Java/"+sysPropValue;
    }
}
