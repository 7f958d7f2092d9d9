/*
 * Sends GET and POST requests to remote REST services and retries when they fail. Every attempt
 * builds a fresh client with 15-second timeouts and a fresh request carrying the headers, any
 * parameters and, when configured, the ProxyHost/ProxyPort proxy. Up to three attempts are made. A
 * thrown error, or a status of 300 or more that is not one of the listed 4xx codes, leads to a
 * 5-second sleep and another attempt; any other status ends the loop. When validation is
 * requested, only a final status of 200 is accepted. All members are static, and no mutable state
 * is shared between calls.
 */
package zendatra.server.identity.idcs.util;

import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.SystemUtils;
import zendatra.shared.SharedObjects;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;

public class IDCSRESTUtil {
    
    /**
    * The default delay to wait before retry.
    * 5000 msec.
    */
    private static final int DEFAULT_RETRY_ATTEMPT_DELAY = 5000;
        
    /**
    * Maximum number of retries while invoking the REST service.
    */
    private static final int MAX_RETRY_COUNT = 3;
    
    /**
    *  Default timeout 15 sec.
    */
    private static final int TIMEOUT = 15000;    
    
    /**
    * White list of HTTP response status codes. 
    * If response status code falls in this list, 
    * don't require to retry.
    */
    private static final int[] RESPONSE_STATUS_CODE_WHITE_LIST = {
        HttpStatus.SC_BAD_REQUEST,
        HttpStatus.SC_UNAUTHORIZED,
        HttpStatus.SC_PAYMENT_REQUIRED,
        HttpStatus.SC_FORBIDDEN,
        HttpStatus.SC_NOT_FOUND,
        HttpStatus.SC_METHOD_NOT_ALLOWED
    };
    /**
     * Tags matched by buildRequest to choose HttpGet or HttpPost; any other value yields no
     * request.
     */
    private static final String REQUEST_TYPE_GET = "GET";
    private static final String REQUEST_TYPE_POST = "POST";

    /**
    * Invokes the REST service with the given url and payload with POST method 
    * after building the POST Request with the required headers passed in headerMap.
    * If response status code is not within the required range, 
    * retry it after waiting for delay time.
    * 
    * @param url The url of the POST request
    * @param payload The payload associated with the POST request
    * @param headerMap The map that contains the headers of the POST request
    * @param validateResponse Indicates whether the response to be validated or not.
    * @return HttpResponse The HTTP response 
    * @throws ServiceException if the response is validated and is not successful.
    */
    public static HttpResponse doPost(String url, String payload,
          Map<String, String> headerMap, boolean validateResponse)
      throws ServiceException {
      
      // Request times initialized to 0.
      int retryCount = 0;
      // Keeps the last response that was received, even one that triggered a retry. After three
      // retryable statuses the caller gets the third one; if every attempt threw, it stays null.
      HttpResponse response = null;
      // Carries over between attempts: when an attempt throws, waitBeforeRetry logs the previous
      // attempt's status, or -1 if no attempt got a response yet.
      int responseStatusCode = -1;
      HttpClient httpClient = null;
      
      // Example: attempt 1 gets 503 and sleeps, attempt 2 throws and sleeps, attempt 3 gets 200
      // and breaks. A retryable outcome on the third attempt still sleeps 5 seconds before the
      // loop ends.
      while (retryCount < MAX_RETRY_COUNT) {
        ++retryCount;
        try {
            Report.debug("idcsintegration", "POST Request attempt = " + retryCount +
             ", uri = " + url, null);
            httpClient = buildHttpClient();
            
            HttpUriRequest httpUriRequest = buildRequest(url, REQUEST_TYPE_POST, payload, headerMap, Collections.<String, Object>emptyMap());
            response = executeBuffered(httpClient, httpUriRequest);
            
            StatusLine statusLine = response.getStatusLine();
            responseStatusCode = statusLine != null ? statusLine.getStatusCode() : -1;
            
            Report.debug("idcsintegration", "The request sent successfully to uri : " + url, null);
            
            boolean retry = checkResponseForRetry(responseStatusCode);
            if (retry) {
                waitBeforeRetry(responseStatusCode);        
                continue;
            }
        } catch (Throwable th) {
            Report.error("idcsintegration", "Error while sending POST Request to uri : " + url +
                 ", Error message : " + th.getMessage(), th);
            // Any Throwable, unchecked ones included, counts as a failed attempt. response is not
            // reassigned, so it keeps an earlier attempt's value.
            waitBeforeRetry(responseStatusCode);
            continue;
        }
        finally {
            HttpClientUtils.closeQuietly(httpClient);
            Report.debug("idcsintegration", "The POST request attempt " + retryCount +
             " is completed.", null);
        }
        // Reached only when the status needs no retry, which ends the loop early.
        break;
      }
      
      if (validateResponse) {
        // retryCount here is the number of attempts made, from 1 to 3.
        validateResponse(response, url, retryCount);
      }
      
      return response;
    }
    
    /**
    * Invokes the REST service with the given uri 
    * with GET method after building the GET Request with the required headers and parameters.
    * If response status code is not within the required range, 
    * retry it after waiting for delay time.
    * 
    * @param uri The uri of the GET Request
    * @param headerMap The map that contains the headers of the GET Request
    * @param params The map that contains the parameters of the GET Request
    * @param validateResponse Indicates whether the response to be validated or not.
    * @return HttpResponse The HTTP response 
    * @throws ServiceException if the response is validated and is not successful.
    */    
    public static HttpResponse doGet(String uri, Map<String, Object> params, Map<String, String> headerMap,
        boolean validateResponse)
      throws ServiceException {
      
      // Request times initialized to 0.
      int retryCount = 0;
      HttpResponse response = null;
      int responseStatusCode = -1;
      // Always null for GET; buildRequest attaches a body only to POST.
      String payload = null;
      HttpClient httpClient = null;
      
      while (retryCount < MAX_RETRY_COUNT) {
        ++retryCount;
        try {  
            Report.debug("idcsintegration", "GET Request attempt = " + retryCount + ", uri = " + uri, null);
            httpClient = buildHttpClient();
            HttpUriRequest httpUriRequest = buildRequest(uri, REQUEST_TYPE_GET, payload, headerMap, params);
            response = executeBuffered(httpClient, httpUriRequest);
            
            StatusLine statusLine = response.getStatusLine();
            responseStatusCode = statusLine != null ? statusLine.getStatusCode() : -1;
            
            Report.debug("idcsintegration", "The request sent successfully to uri : " + uri, null);
            
            boolean retry = checkResponseForRetry(responseStatusCode);
            if (retry) {
                waitBeforeRetry(responseStatusCode);        
                continue;
            }
        } catch (Throwable th) {
            Report.error("idcsintegration", "Error while sending GET Request to uri : " + uri +
                 ", Error message : " + th.getMessage(), th);
            waitBeforeRetry(responseStatusCode);
            continue;
        }
        finally {
            HttpClientUtils.closeQuietly(httpClient);
            Report.debug("idcsintegration", "The POST request attempt " + retryCount +
             " is completed.", null);
        }
        break;
      }
      
      if (validateResponse) {
        validateResponse(response, uri, retryCount);
      }
      
      return response;
    }
    
    /**
    * Executes the request and reads the response body in full, so the connection is free and the
    * body stays readable after the client is closed.
    */
    private static HttpResponse executeBuffered(HttpClient httpClient, HttpUriRequest request) throws IOException {
        HttpResponse response = httpClient.execute(request);
        if (response.getEntity() != null) {
            response.setEntity(new BufferedHttpEntity(response.getEntity()));
        }
        return response;
    }

    /**
    * Build the HTTP Client with the required request configuration values.
    * 
    * @return HttpClient  CloseableHttpClient
    */
    private static HttpClient buildHttpClient() {
      // The 15000 ms limit applies to connecting, to leasing a pooled connection and to socket
      // inactivity alike.
      RequestConfig requestConfig = requestConfigWithTimeouts().build();
      
    // useSystemProperties lets the standard JVM networking system properties shape the client.
    HttpClientBuilder builder = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).useSystemProperties();
      return builder.build();
    }

    /**
     * The connect, lease and socket timeouts of every request; buildRequest adds the proxy to them,
     * because a request's own configuration replaces the client's default as a whole.
     */
    private static RequestConfig.Builder requestConfigWithTimeouts() {
        return RequestConfig.custom().setConnectTimeout(TIMEOUT).setConnectionRequestTimeout(TIMEOUT).setSocketTimeout(TIMEOUT);
    }
    
    /**
    * Build the HTTP Request with the given parameters.
    * 
    * @param uri The uri of the request
    * @param method The REST call method like GET or POST. 
    * @param payload The payload of the request
    * @param headerMap The map of headers of the request
    * @param params The map of parameters of the request
    * @return HttpRequestBase HTTP Request
    */
    private static HttpRequestBase buildRequest(String uri, String method, String payload, Map<String, String> headerMap, Map<String, Object> params){
    	// Stays null for an unknown method, and null is then returned.
    	Object httpRequestObj = null;
        
        if (REQUEST_TYPE_GET.equals(method)) {
    		httpRequestObj = new HttpGet(uri);
        }
        else if (REQUEST_TYPE_POST.equals(method)) {
            httpRequestObj = new HttpPost(uri);
            if (null != payload) {
                // The POST body is always sent as form-urlencoded text; a null payload sends a
                // POST with no body.
                StringEntity body = new StringEntity(payload, ContentType.APPLICATION_FORM_URLENCODED);
                ((HttpPost)httpRequestObj).setEntity(body);
            }
        }
        
        if (httpRequestObj != null) {
        
        	 if (headerMap != null) {
        		 // setHeader replaces any earlier header of the same name, so each key in the map
        		 // yields exactly one header.
        		 for (Entry<String, String> entry : headerMap.entrySet()) {
        			 ((HttpRequestBase)httpRequestObj).setHeader(entry.getKey(), entry.getValue());
        		 }
        	 }
        	 
        	 if (params != null && !params.isEmpty()) {
        		// These become HttpParams settings for the client, not URI query parameters, so
        		// they never appear in the request URL.
        		BasicHttpParams basicHttpParams = new BasicHttpParams();
        		Set<Entry<String,Object>> paramEntry = params.entrySet();
        		Iterator<Entry<String,Object>> iterator = paramEntry.iterator();
        		while(iterator.hasNext()) {
        			Entry<String, Object> entry = iterator.next();
        			basicHttpParams.setParameter(entry.getKey(), entry.getValue()); 
        		}
               
                ((HttpRequestBase)httpRequestObj).setParams(basicHttpParams);
        	 }

             String proxyHost = SharedObjects.getEnvironmentValue("ProxyHost");
             int proxyPort = SharedObjects.getEnvironmentInt("ProxyPort", -1);

             // Both values are needed: with ProxyHost set but ProxyPort absent, the default of -1
             // turns the proxy off.
             if (proxyHost != null && !proxyHost.isEmpty() && proxyPort != -1) {
		     // The client always talks to the proxy over plain http.
		     String proxyProtocol = "http";

		     HttpHost proxy = new HttpHost(proxyHost, proxyPort, proxyProtocol);
		     RequestConfig config = requestConfigWithTimeouts().setProxy(proxy).build();

		     ((HttpRequestBase) httpRequestObj).setConfig(config);
	     }
        }
        
        return (HttpRequestBase)httpRequestObj;

    }
    
    /**
    * Checks whether the response should require to retry or not 
    * based on the below response status code logic
    * If the response status code lies in the range 3xx, 4xx, 5xx
    * then it requires to retry. If that lies in the Idempotency white list
    * then it need not require to retry.
    * 
    * @param statusCode The reponse status code
    * @return boolean  True if need to retry, else false.
    */
    private static boolean checkResponseForRetry(int statusCode) {
         boolean retry = false;
       
      // Examples: 200 gives false; 302 gives true; 404 gives false because it is listed; 429 and
      // 500 give true; -1, from a missing status line, gives false.
      if (statusCode >= 300 && !(Arrays.stream(RESPONSE_STATUS_CODE_WHITE_LIST).anyMatch(n -> n == statusCode))) {
        retry =  true;
      } else {
        retry = false;
      }
      
      Report.debug("idcsintegration", "The response status code received = " + statusCode +
       ", going to retry ? " + retry, null);
       
       return retry;
    }

    /**
    * Validates the response to check if it is an error response entity 
    * or processing the request,
    * 
    * @param response The HTTP response
    * @param url the url of the request 
    * @param retryCount the number of retries it attempted for the request.
    * @throws ServiceException if any error occurs.
    */
    private static void validateResponse(HttpResponse response, String url, int retryCount)
      throws ServiceException {
        // A null response here means every attempt threw an error.
        if ( response == null) {
            String msg = LocaleUtils.encodeMessage("csIDCSRequestErrorResponse", null);
            throw new ServiceException(-32, msg);
        }
        StatusLine statusLine = response.getStatusLine();
        int statusCode = statusLine != null ? statusLine.getStatusCode() : -1;
        // Only exactly 200 passes, so a 201 or 204 response is also reported as an error.
        if (statusCode == HttpStatus.SC_OK) {
            Report.debug("idcsintegration", "The status code indicates that the request was successfully received, understood, and accepted."
              + " Response status code = " + statusCode +", retry count = " + retryCount, null);
              return;
        }
        // The body is read only to put the server's answer into the error log before throwing.
        String responseOutput = getResponseBody(response);
        Report.error("idcsintegration", "ERROR in processing the request, response status code = " + statusCode +", retry count = " + retryCount + ", server response = " + responseOutput, null);
        String msg = LocaleUtils.encodeMessage("csIDCSRequestErrorResponse", null);
        throw new ServiceException(-32, msg);
    }

    /**
    * Waits for the retry delay before proceeding with a retry.
    * 
    * @param status The reponse status code
    */
    private static void waitBeforeRetry(int status) {
        // The delay is fixed and never grows; the status only chooses which message is logged.
        int sleepTime = DEFAULT_RETRY_ATTEMPT_DELAY;
        SystemUtils.sleep(sleepTime);
        if (status != -1) {
        	Report.debug("idcsintegration", "Response status code received = " + status + 
        			", going to retry again. Thread.sleep completed for time = "
        			+ sleepTime +"ms before retrying.", null);
        }
        else {
        	Report.debug("idcsintegration", "No response received from server, going to retry again. Thread.sleep completed for time = "
        			+ sleepTime +"ms before retrying.", null);
        }
    }
    
    /**
    * Get HTTP status code
    * @param response HTTP response
    * @return HTTP status code
    */
    public static int getStatusCode(final HttpResponse response) {
      // Returns -1 for a null response or a missing status line.
      int statusCode = -1;
      if (response != null) {
        final StatusLine statusLine = response.getStatusLine();
        statusCode = (statusLine != null) ? statusLine.getStatusCode() : -1;
      }

      return statusCode;
    }
    
    /**
    * Get HTTP response body
    * @param response HTTP response
    * @return HTTP response body
    */
    public static String getResponseBody(final HttpResponse response) {
      // Returns an empty string when there is no response, no entity or a read error.
      String body = "";
      try
      {
        if (response != null) {
          final HttpEntity entity = response.getEntity();
          if (entity != null)
          {
            body = EntityUtils.toString(entity);
          }
        }
      } catch (final IOException ex) {
        Report.error("idcsintegration", "Unable to get HTTP response body:", ex);
      }

      return body;
    }
    
    /**
    * Show version information for this class.
    * @param obj A reference to this class
    * @return The version information string for the class
    */
    public static Object idcVersionInfo(Object obj)
    {
      return "releaseInfo=dev,releaseRevision=$Rev: 173119 $";
    }
}
