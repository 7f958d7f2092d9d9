/*
 * Sends HTTP POST requests with Apache HttpClient, making up to three attempts with a fixed
 * five-second pause, and can turn a final response other than 200 into an exception. doPost drives
 * the loop. Each call builds one client through buildHttpClient and closes it after the last
 * attempt, and each attempt builds a request through buildRequest, which adds the headers and an
 * optional configured proxy. Each response body is read in full. checkResponseForRetry
 * then decides whether the status calls for another try. waitBeforeRetry sleeps between attempts,
 * while validateResponse, getStatusCode and getResponseBody read the last response. The methods
 * share only constants, not mutable state.
 */
package valvoza.auth.util;

import zendatra.common.Report;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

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

import valvoza.configuration.manager.ConfigurationManager;
import valvoza.exceptions.ValvoZaErrorCode;
import valvoza.exceptions.ValvoZaServiceException;

public class IDCSRESTUtil {

    private static final int DEFAULT_RETRY_ATTEMPT_DELAY = 5000;
    
    /**
     * Total attempts, the first one included.
     */
    private static final int MAX_RETRY_COUNT = 3;
    
    private static final int TIMEOUT = 15000; // 15s
    
    //If the server does not return a specific error response then retry would still happen.
    //White listing probable usual status codes from the server in error scenarios
    private static final int[] RESPONSE_STATUS_CODE_WHITE_LIST = {400, 401, 402, 403, 404, 405};
        
    private static final String REQUEST_TYPE_GET = "GET"; //$NON-NLS-1$
    private static final String REQUEST_TYPE_POST = "POST"; //$NON-NLS-1$
        
    /**
     * Returns the last response received, or null if every attempt threw. With validateResponse
     * set, a null response or any status but 200 is thrown as ValvoZaServiceException
     * instead. A status below 300, -1 or 400 to 405 ends the loop at once, while any other status
     * or any Throwable leads to a pause and another attempt. Example: statuses 503, 503, 500 make
     * three attempts and return the 500 response, which validation then turns into an exception.
     */
    public static HttpResponse doPost(String url, String payload, Map<String, String> headerMap, boolean validateResponse) throws ValvoZaServiceException {
        
        int retry = 0;
        HttpResponse response = null;
        // Neither this nor response is reset per attempt, so if a later attempt throws, the
        // earlier attempt's response is the one returned and validated, and its status is what the
        // pause logs.
        int responseStatusCode = -1;
        HttpClient httpClient = buildHttpClient();
        while (retry < MAX_RETRY_COUNT) {
            // Counted before the attempt, so after the loop retry equals the number of attempts
            // made, which validateResponse reports.
            retry++;
            try {
                Report.debug("valvoza", "POST Request attempt = "+retry+", uri = "+url, null);
                // The empty parameter map means buildRequest never sets HTTP params on this path.
                HttpUriRequest httpUriRequest = buildRequest(url, REQUEST_TYPE_POST, payload, headerMap, Collections.emptyMap());
                HttpResponse attemptResponse = httpClient.execute(httpUriRequest);
                // Read in full, so the connection is free and the body stays readable after the
                // client is closed.
                if (attemptResponse.getEntity() != null)
                    attemptResponse.setEntity(new BufferedHttpEntity(attemptResponse.getEntity()));
                response = attemptResponse;
                
                StatusLine statusLine = response.getStatusLine();
                responseStatusCode = statusLine != null ? statusLine.getStatusCode() : -1;
                Report.debug("valvoza", "The request sent successfully to uri : "+url, null);
                boolean retryNeeded = checkResponseForRetry(responseStatusCode);
                if ((!retryNeeded))
                    break;
            } catch (Throwable th) {
                // Every failure, timeouts and runtime errors included, is only logged, so the loop
                // moves on to the next attempt.
                Report.error("valvoza", "Error while sending POST Request to uri : "+url + ", Error message : " + th.getMessage(), th);
            } finally {
                Report.debug("valvoza", "The POST request attempt "+ retry+" is completed.", null);
            }
            // Skipped whenever the loop breaks, so an accepted attempt returns without pausing;
            // after a third failed attempt the pause still runs before the loop ends.
            waitBeforeRetry(responseStatusCode);
            if (Thread.currentThread().isInterrupted())
                break;
        }
        HttpClientUtils.closeQuietly(httpClient);
        
        if (validateResponse) {
            validateResponse(response, url, retry);
        }
              
        return response;
    }       
    
    private static HttpClient buildHttpClient() {
        // The same 15-second limit covers connecting, leasing a connection and waiting for socket
        // data.
        RequestConfig requestConfig = requestConfigWithTimeouts().build();
        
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
     * Returns null for any method other than GET or POST, and then no headers, params or proxy are
     * applied. A POST gets a form-urlencoded text body only when payload is non-null, and each
     * headerMap entry replaces any header with the same name.
     */
    private static HttpRequestBase buildRequest(String url, String method, String payload, Map<String, String> headerMap, Map<String, Object> params) {
        HttpRequestBase request = null;
        
        if (REQUEST_TYPE_GET.equals(method)) {
            request = new HttpGet(url);
        } else if (REQUEST_TYPE_POST.equals(method)) {
            request = new HttpPost(url);
            //TODO : process JsonObject instead of String
            if (payload != null) {
                StringEntity body = new StringEntity(payload, ContentType.APPLICATION_FORM_URLENCODED);
                ((HttpPost) request).setEntity(body);
            }
        }
        if (request != null) {
            if (headerMap != null) {
                for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                    request.setHeader(entry.getKey(), entry.getValue());
                }
            }
            if (params != null && !params.isEmpty()) {
                BasicHttpParams basicHttpParams = new BasicHttpParams();
                for (Map.Entry<String, Object> paramEntry : params.entrySet()) {
                    basicHttpParams.setParameter(paramEntry.getKey(), paramEntry.getValue());
                }
                request.setParams(basicHttpParams);
            }
            
            // Read from persistent configuration on every call; the proxy is used only when the
            // host is non-empty and the port is present.
            String proxyHost = ConfigurationManager.getPersistentPropertiesManager().getString("process.connection.proxy.host");
            int proxyPort = ConfigurationManager.getPersistentPropertiesManager().getInteger("process.connection.proxy.port", -1);
            if ((proxyHost != null && !proxyHost.isEmpty()) && (proxyPort != -1)) {
                String proxyProtocol = "http";//$NON-NLS-1$
                HttpHost proxy = new HttpHost(proxyHost, proxyPort, proxyProtocol);
                
                RequestConfig config = requestConfigWithTimeouts().setProxy(proxy).build();
                request.setConfig(config);
            }
        }
        return request;
    }
    
    /**
     * Only a status of 300 or more that is not in the list leads to a retry. For example, 200, 404
     * and -1 give false, while 301, 429 and 503 give true.
     */
    private static boolean checkResponseForRetry(int statusCode){
    	boolean retry= false;
    	if (statusCode >= HttpStatus.SC_MULTIPLE_CHOICES && (!Arrays.stream(RESPONSE_STATUS_CODE_WHITE_LIST).anyMatch(n -> n == statusCode))){
    		retry = true;
    	}
        Report.debug("valvoza", "The response status code received = "+statusCode+", going to retry ? "+retry, null);
    	return retry;
    }
    
    /**
     * Throws code 1005 when no response exists at all. For any status other than 200 it reads the
     * body and throws with that status and body, so the caller sees the server's error text.
     */
    private static void validateResponse(HttpResponse response, String endPointURI, int retryCount) throws ValvoZaServiceException {
        if (response == null)
            throw new ValvoZaServiceException(null, ValvoZaErrorCode.REQUEST_CONNECTION_ATTEMPT_FAILED_MSGID, "", "csPARequestConnectionFailure", new Object[]{Integer.valueOf(retryCount), endPointURI});
        
        StatusLine statusLine = response.getStatusLine();
        int statusCode = statusLine != null ? statusLine.getStatusCode() : -1;
        
        if (statusCode == HttpStatus.SC_OK) {
            Report.debug("valvoza", "The status code indicates that the request was successfully received, understood, and accepted. Response status code = "+statusCode+", retry count = "+retryCount, null);
        } else {
            String responseOutput = getResponseBody(response);
            Report.error("valvoza", "ERROR in processing the request, response status code = "+statusCode+", retry count = "+retryCount+", server response = "+responseOutput, null);
            throw new ValvoZaServiceException(null, statusCode, responseOutput, "csPARequestErrorResponse", new Object[0]);
        }
    }
    
    /**
     * The status only picks the log wording, with -1 meaning no status was ever read; the sleep is
     * always the default delay.
     */
    private static void waitBeforeRetry(int status){
    	int sleepTime = DEFAULT_RETRY_ATTEMPT_DELAY;
       	try {
		    Thread.sleep(sleepTime);
		} catch (InterruptedException e) {
		    // the flag is restored, so doPost stops retrying
		    Thread.currentThread().interrupt();
		} finally {
		    if (status != -1)
		        Report.info("valvoza", "Response status code received = "+status+", going to retry again. Thread.sleep completed for time = "+sleepTime+"ms before retrying.", null);
		    else
		        Report.info("valvoza", "No response received from server, going to retry again. Thread.sleep completed for time = "+sleepTime+"ms before retrying.", null);
		}
    }
    
    /**
     * Gives -1 when either the response or its status line is null, the same convention doPost
     * uses.
     */
    public static int getStatusCode(HttpResponse response) {
    int status = -1;
    if (response != null) {
        StatusLine statusLine = response.getStatusLine();
        status = statusLine != null ? statusLine.getStatusCode() : -1;
    }
    return status;
    }
    
     /**
      * Reads the whole entity as text in the charset the entity declares; a null response, a
      * missing entity or an IOException all return the initial empty body.
      */
     public static String getResponseBody(HttpResponse response) {
         String body = "";
         try {
             if (response != null) {
                 HttpEntity entity = response.getEntity();
                 if (entity != null) {
                     body = EntityUtils.toString(entity);
                 }
             }
         } catch (IOException e) {
             Report.error("valvoza","Unable to get HTTP response body:",e);                                       
         }
         return body;
     }
     
     /**
      * Ignores its argument and returns a fixed release description.
      */
     public static Object idcVersionInfo(Object idcVersionInfo) {
         return "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
     }

}
