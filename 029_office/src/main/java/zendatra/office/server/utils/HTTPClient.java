/*
 * Sends HTTP requests through HttpURLConnection and collects each exchange in an HTTPClientState.
 * createConnection parses the URL, optionally through a custom stream handler. It opens the
 * connection through the configured proxy, rejects anything that is not HTTP, and applies the
 * headers and timeouts. The request methods then set the verb, send any body and call
 * processHeader, which copies status and response metadata into the state. Callers follow with the
 * status checks, the stream getters and closeConnection, all on that same state. The timeouts and
 * proxy are read for each new connection, and every streamed transfer replaces the shared m_buffer
 * field.
 */
package zendatra.office.server.utils;

import zendatra.common.IdcStringBuilder;
import zendatra.common.Report;
import zendatra.common.SystemUtils;
import zendatra.io.IdcByteHandlerUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Map;

/**
 * Http client that uses HttpUrlConnection
 */
public class HTTPClient
{
  /**
   * 1024 * 1024 gives a 1,048,576-byte copy buffer. The streaming methods reassign it before each
   * transfer, so every call on one instance uses the current field value.
   */
  public byte [] m_buffer = new byte[1024 * 1024];
  /**
   * Values are in milliseconds and go to setConnectTimeout. The no-argument and proxy-only
   * constructors use 10000, which is 10 seconds.
   */
  public int m_connectTimeout;
  /**
   * This goes to setReadTimeout, where 0 means no read limit, which is what the simpler
   * constructors choose.
   */
  public int m_readTimeout;
  /**
   * When null, createConnection calls openConnection() without a proxy argument. Otherwise every
   * connection is opened through this proxy.
   */
  protected Proxy m_proxy; 
    
  public HTTPClient()
  {
    this.m_connectTimeout = 10000;
    this.m_readTimeout = 0;
  }
  
  public HTTPClient(int timeout, int readTimeout)
  {
    this.m_connectTimeout = timeout;
    this.m_readTimeout = readTimeout;
  }
  
  public HTTPClient(Proxy proxy)
  {
    this.m_proxy = proxy;
    this.m_connectTimeout = 10000;
    this.m_readTimeout = 0;  
  }
  
  public HTTPClient(Proxy proxy, int timeout, int readTimeout)
  {
    this.m_proxy = proxy;
    this.m_connectTimeout = timeout;
    this.m_readTimeout = readTimeout;
  }
  
  
  public HTTPClientState createRequest(String URLString, Map<String, String> headers, String method)
      throws IOException
  {
    // The connection comes back already configured with headers and timeouts, but it has not been
    // connected yet.
    HTTPClientState state = createConnection(URLString, headers);
    HttpURLConnection conn = state.m_connection;
    // Only the method, connect and processHeader follow. No request body is written here, so for
    // GET the request carries no body.
    conn.setDoOutput(true);
    conn.setDoInput(true);
    conn.setRequestMethod(method);

    IdcStringBuilder msg = new IdcStringBuilder();

    if (SystemUtils.m_verbose)
    {
      msg.append(" Request method = " + conn.getRequestMethod());
      msg.append("\n Do input = " + conn.getDoInput());
      msg.append("\n Do output = " + conn.getDoOutput());
      Report.trace("httpclient", msg.toString(), null);
    }
    // processHeader reads the header fields and status right after this. Doing so finishes the
    // exchange, so the returned state already holds the response code and headers.
    conn.connect();
    
    processHeader(state);
    return state;
  }
  
  /**
   * create HttpUrlConnection
   */
  public HTTPClientState createConnection(String URLString, Map<String, String> headers)
      throws IOException
  {
    return createConnection(URLString, headers, null);
  }
  
  public HTTPClientState createConnection(String URLString, Map<String, String> headers, URLStreamHandler handler)
      throws IOException
  {
    HTTPClientState state = new HTTPClientState();
    // With a null handler the string is parsed normally. Otherwise the handler decides how the URL
    // is opened. Either way a malformed string raises MalformedURLException, which is an
    // IOException.
    URL url = state.m_URL = (handler == null? new URL(URLString): new URL(null, URLString, handler));
    URLConnection connection = (this.m_proxy == null ? url.openConnection() : url
        .openConnection(this.m_proxy));
    // A scheme such as file: yields a non-HTTP connection. It is rejected here, before any header
    // is applied.
    if (!(connection instanceof HttpURLConnection))
    {
      throw new IOException("not an HTTP connection: " + URLString);
    }
    HttpURLConnection conn = state.m_connection = (HttpURLConnection) connection;

    IdcStringBuilder msg = new IdcStringBuilder();
    if (SystemUtils.m_verbose)
    {
      msg.append("Request header");
      msg.append("\n Url = " + conn.getURL());
    }
    // A null map sends no extra headers. addRequestProperty appends a value rather than replacing
    // one, so a key already set elsewhere would be sent with both values.
    if (headers != null)
    {
      for (String key : headers.keySet())
      {
        String value = headers.get(key);
        conn.addRequestProperty(key, value);
        if (SystemUtils.m_verbose)
          msg.append("\n" + key + " = " + value);
      }
    }
    conn.setAllowUserInteraction(false);
    // The timeouts are copied from the fields at this moment. Changing them later only affects
    // connections created afterwards.
    conn.setConnectTimeout(this.m_connectTimeout);
    conn.setReadTimeout(this.m_readTimeout);
    conn.setUseCaches(true);

    if (SystemUtils.m_verbose)
    {

      msg.append("\n User interaction = " + conn.getAllowUserInteraction());
      msg.append("\n Connection timeout = " + conn.getConnectTimeout());
      msg.append("\n Read timeout = " + conn.getReadTimeout());
      msg.append("\n Use caches = " + conn.getUseCaches());
      Report.trace("httpclient", msg.toString(), null);
    }

    return state;
  }

  
  
  public HTTPClientState requestGETFileWithHeaders(String URLString, Map<String, String> headers, OutputStream oStream)
    throws IOException
  {
    HTTPClientState state = createRequest(URLString, headers, "GET");
    HttpURLConnection conn = state.m_connection;
    // For status codes of 400 and above, getInputStream throws. An error response surfaces as an
    // IOException before any copy, and nothing reaches oStream.
    InputStream is = conn.getInputStream();
    m_buffer = new byte[1024 * 1024];
    long start = System.currentTimeMillis();   
    try
    {
      // The expected length comes from processHeader, which run inside createRequest. It is -1
      // when the response has no usable Content-Length.
      IdcByteHandlerUtils.copyStreamWithListenerAndBuffer(is, oStream, state.m_contentLength, null, state, m_buffer);
    }
    finally
    { 
      // Only the response stream is closed here. oStream belongs to the caller and stays open.
      is.close();
      if (SystemUtils.m_verbose)
      {
        // Throughput is bytes divided by seconds and then by 1000. For example, 2,000,000 bytes in
        // 500 ms gives 2,000,000 / 0.5 / 1000 = 4000 KBps.
        long duration = System.currentTimeMillis() - start;
        Report.trace("httpclient", "Copied " + state.m_contentLength + " in " + duration + "ms.  "
            + (state.m_contentLength / ((double) duration / 1000) / 1000) + " KBps", null);
      }
    }
    return state;
  }

  
  //Helper functions to write to file
  public HTTPClientState requestPUTFileWithHeaders(String URLString, Map<String, String> headers, String sourcePath,
      boolean throwException) throws IOException
  {
    // Both file helpers route to the String overload with only the verb changed.
    return requestFileWithHeaders(URLString, headers, sourcePath, throwException, "PUT");
  }

  public HTTPClientState requestPOSTFileWithHeaders(String URLString, Map<String, String> headers, String sourcePath,
    boolean throwException) throws IOException
  { 
    return requestFileWithHeaders(URLString, headers, sourcePath, throwException, "POST");
  }

  public HTTPClientState requestFileWithHeaders(String  URLString, Map<String, String> headers, String sourcePath,
      boolean throwException, String method) throws IOException
  {
    // A missing or unreadable path throws FileNotFoundException here, before any connection is
    // opened.
    File fileToUpload = new File(sourcePath);
    InputStream iStream = new FileInputStream(fileToUpload);

    // The overload that receives the opened stream closes it in its finally block. It is closed
    // here as well, since the overload can fail before reaching that block.
    try
    {
      return requestFileWithHeaders(URLString, headers, iStream, throwException, method);
    }
    finally
    {
      iStream.close();
    }
  }
  
  //Helper functions to post input stream
  public HTTPClientState requestPUTFileWithHeaders(String URLString, Map<String, String> headers,
      InputStream inputStream, boolean throwException) throws IOException
  {
    return requestFileWithHeaders(URLString, headers, inputStream, throwException, "PUT");
  }
  
  public HTTPClientState requestPOSTFileWithHeaders(String URLString, Map<String, String> headers,
      InputStream inputStream, boolean throwException) throws IOException
  {
    return requestFileWithHeaders(URLString, headers, inputStream, throwException, "POST");
  }
  
  public HTTPClientState requestFileWithHeaders(String URLString, Map<String, String> headers,
      InputStream inputStream, boolean throwException, String method) throws IOException
  {
    HTTPClientState state = createConnection(URLString, headers);
    HttpURLConnection conn = state.m_connection;
  
    // The verb must be set before connect. HttpURLConnection rejects setRequestMethod once the
    // connection is open.
    conn.setRequestMethod(method);
    conn.setDoOutput(true);
    conn.connect();
    OutputStream oStream = conn.getOutputStream();    
    m_buffer = new byte[1024 * 1024];
    long start = System.currentTimeMillis();
    try
    {
      IdcByteHandlerUtils.copyStreamWithListenerAndBuffer(inputStream, oStream, state.m_contentLength, null, state, m_buffer);
    }
    finally
    {        
      // The caller's input stream is always closed once the copy ends, even when the copy fails.
      // Callers must not reuse it afterwards.
      inputStream.close();
      if (SystemUtils.m_verbose)
      {
        long duration = System.currentTimeMillis() - start;
        Report.trace("httpclient", "stored " + state.m_contentLength + " in " + duration + "ms.  " +
          (state.m_contentLength / ((double)duration / 1000) / 1000) + " KBps", null);
      }
    }
    
    // Reading the headers after the body is written is what sends the request and collects the
    // response.
    processHeader(state);
    // With throwException set, a non-2xx status becomes an IOException carrying the code and
    // message. Otherwise the caller must inspect the state itself.
    if (throwException)
      checkResponseThrowException(state);
    
    return state;
  }

  public HTTPClientState requestPOSTWithHeaders(String URLString, Map<String, String> headers, byte [] postMessageBytes)
    throws IOException
  {
    HTTPClientState state = createConnection(URLString, headers);
    HttpURLConnection conn = state.m_connection;
    conn.setRequestMethod("POST");
    conn.setDoOutput(true);
    conn.setDoInput(true);

    IdcStringBuilder msg = new IdcStringBuilder();

    if (SystemUtils.m_verbose)
    {
      msg.append(" Request method = " + conn.getRequestMethod());
      msg.append("\n Do input = " + conn.getDoInput());
      msg.append("\n Do output = " + conn.getDoOutput());
      msg.append("\n URL = " + URLString);
      // Tracing decodes the body with the platform default charset, so the logged text may not
      // match the bytes on the wire.
      msg.append("\n POST Message = " + new String(postMessageBytes));
      Report.trace("httpclient", msg.toString(), null);
    }

    conn.connect();

    OutputStream oStream = conn.getOutputStream();

    // postMessageBytes must not be null. The body is written in full in a single call.
    oStream.write(postMessageBytes, 0, postMessageBytes.length);
    if (SystemUtils.m_verbose)
    {
      Report.trace("httpclient", postMessageBytes.length + " bytes are written to output stream.", null);
    }

    oStream.flush();
    if (SystemUtils.m_verbose)
      Report.trace("httpclient", "Output stream is flushed.", null);
    // The body is flushed and closed before any response call. The response code cannot be read
    // until the request output is finished.
    oStream.close();

    if (SystemUtils.m_verbose)
    {
      msg = new IdcStringBuilder();
      msg.append(" Response Code = " + conn.getResponseCode());
      msg.append("\n Response Message = " + conn.getResponseMessage());
      Report.trace("httpclient", msg.toString(), null);
    }
    processHeader(state);
    return state;
  }

  public HTTPClientState requestDELETEWithHeaders(String URLString, Map<String, String> headers)
    throws IOException
  {
    HTTPClientState state = createConnection(URLString, headers);
    HttpURLConnection conn = state.m_connection;
    // No body is ever written for DELETE, even though doOutput is enabled.
    conn.setRequestMethod("DELETE");
    conn.setDoOutput(true);
    conn.setDoInput(true);

    IdcStringBuilder msg = new IdcStringBuilder();

    if (SystemUtils.m_verbose)
    {
      msg.append(" Request method = " + conn.getRequestMethod());
      msg.append("\n Do input = " + conn.getDoInput());
      msg.append("\n Do output = " + conn.getDoOutput());
      msg.append("\n URL = " + URLString);
      Report.trace("httpclient", msg.toString(), null);
    }

    // Setting up the connection does not send the request. The response is obtained by the
    // getResponseCode calls in the verbose block or in processHeader.
    conn.connect();

    if (SystemUtils.m_verbose)
    {
      msg = new IdcStringBuilder();
      msg.append(" Response Code = " + conn.getResponseCode());
      msg.append("\n Response Message = " + conn.getResponseMessage());
      Report.trace("httpclient", msg.toString(), null);
    }
    processHeader(state);
    return state;
  }

  public boolean isValidResponse(HTTPClientState state)
      throws IOException
  {
    int response = getResponseCode(state);
    // Only the range 200 to 299 counts as success. For example, 204 returns true, while 304 and
    // 404 return false.
    if (response >= 200 && response <= 299)
      return true;
    return false;
  }

  public int getResponseCode(HTTPClientState state)
      throws IOException
  {
    HttpURLConnection conn = state.m_connection;
    // If the request has not been sent yet, this triggers sending it. It returns -1 when the reply
    // is not valid HTTP.
    return conn.getResponseCode();
  }
 
  public void checkResponseThrowException(HTTPClientState state)
      throws IOException
  {
    HttpURLConnection conn = state.m_connection;
    int response = conn.getResponseCode();
    // The same 2xx range as isValidResponse. Any other code, including 1xx and 3xx, leads to an
    // exception.
    if (response < 200 || response > 299)
    {
      createAndThrowException(response, conn.getResponseMessage());
    }
  }
  
  public void createAndThrowException(int response, String message)
      throws IOException
  {
    // The message is the status code, a space, then the reason text. For example, 404 and "Not
    // Found" give "404 Not Found".
    IdcStringBuilder str = new IdcStringBuilder(Integer.toString(response));
    str.append(' ');
    str.append(message);
    throw new IOException (str.toString());
  }

  public void processHeader(HTTPClientState state)
  {
    HttpURLConnection conn = state.m_connection;

    // Calling getHeaderFields completes the exchange if it is still pending. Every getter below
    // then reads from the same received response.
    state.headers = conn.getHeaderFields();

    state.m_contentEncoding = conn.getContentEncoding();
    state.m_contentType = conn.getContentType();
    // This is -1 when Content-Length is missing or too large for an int. The streaming copies use
    // this value as their expected length.
    state.m_contentLength = conn.getContentLength();
    // Both values are epoch milliseconds, and each is 0 when its header is absent.
    state.m_date = conn.getDate();
    state.m_lastModified = conn.getLastModified();
    // Reading the status can throw. The failure is only traced, so m_statusCode and
    // m_statusMessage keep their earlier values, which are 0 and null on a fresh state.
    try
    {
      state.m_statusCode = conn.getResponseCode();
      state.m_statusMessage = conn.getResponseMessage();
    }
    catch (Exception e)
    {
      Report.trace("httpclient", "No status message", null);
    }

    IdcStringBuilder msg = new IdcStringBuilder();
    if (SystemUtils.m_verbose)
    {
      msg.append("Response header: ");
      msg.append("\n Url = " + conn.getURL());
      msg.append("\n Content encoding = " + state.m_contentEncoding);
      msg.append("\n Content type = " + state.m_contentType);
      msg.append("\n Content length = " + state.m_contentLength);
      msg.append("\n Date = " + state.m_date);
      msg.append("\n Last modified date = " + state.m_lastModified);
      Report.trace("httpclient", msg.toString(), null);
    }
  }

  public void setConnectionTimeout(int timeout)
  {
    // This only applies to connections created after the call.
    this.m_connectTimeout = timeout;
  }

  public void setReadTimeout(int timeout)
  {
    this.m_readTimeout = timeout;
  }
  
  public void closeConnection(HTTPClientState state)
  {
    // After this, every method that reads state.m_connection would fail on the null. Call it last
    // for a given state.
    state.m_connection.disconnect();
    state.m_connection = null;
  }
  
  public InputStream getResponseInputStream(HTTPClientState state)
    throws IOException
  {
    return getResponseInputStream(state, true);
  }
  
  public InputStream getResponseInputStream(HTTPClientState state, boolean throwException)
    throws IOException
  {
    // When throwException is false, getInputStream itself still throws for status 400 and above.
    // Such bodies must be read through getResponseErrorStream.
    if (throwException)
      checkResponseThrowException(state);
    return state.m_connection.getInputStream();
  }
  
  public InputStream getResponseErrorStream(HTTPClientState state)
    throws IOException
  {
    // Returns null for any 2xx status. For other codes, getErrorStream can still be null when the
    // server sent no body.
    if (!isValidResponse(state))
    {
      return state.m_connection.getErrorStream();
    }
    return null;
  }
  
  
  public OutputStream getResponseOutputStream(HTTPClientState state)
    throws IOException
  {
    // This works only on a connection with doOutput enabled whose response has not been read yet.
    // Once the request methods above have returned, it is too late.
    return state.m_connection.getOutputStream();
  }
    
  /**
   * @return the idc revision info
   */
  public static Object idcVersionInfo(Object context)
  {
    // Always returns the same constant string and ignores the context argument.
    return "releaseInfo=dev,releaseRevision=$Rev: 173027 $";
  }

}
