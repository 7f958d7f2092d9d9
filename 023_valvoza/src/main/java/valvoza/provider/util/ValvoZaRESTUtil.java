/*
 * Sends GET and POST requests through Apache HttpClient with a JSON content type, an optional
 * proxy and an Authorization header derived from the credentials. doGet and doPost share one flow.
 * Each call builds one client and closes it after the last attempt; each attempt builds a request,
 * executes it and reads the response body in full, and checkResponseForRetry decides from the
 * status code whether to try again, with waitBeforeRetry sleeping in between.
 * After at most three attempts, validateResponse can turn a missing or non-200 response into
 * ValvoZaServiceException. getStatusCode and getResponseBody let callers read the
 * returned response without null checks.
 */
package valvoza.provider.util;

import zendatra.common.Report;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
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
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

import valvoza.configuration.manager.ConfigurationManager;
import valvoza.exceptions.ValvoZaErrorCode;
import valvoza.exceptions.ValvoZaServiceException;
import valvoza.provider.auth.Credentials;
import valvoza.provider.auth.impl.BasicCredentials;
import valvoza.provider.auth.impl.BearerTokenCredentials;

/**
 * HttpClient Utility
 *
 * $Revision: 172716 $
 */
public class ValvoZaRESTUtil {

    private static final int DEFAULT_RETRY_ATTEMPT_DELAY = 5000; //Default wait time is 5000 Milli Seconds between retries.
    /**
     * Counts every attempt, the first included, so a request is sent at most three times.
     */
    private static final int MAX_RETRY_COUNT = 3; //Max retry count is 3
    /**
     * Used for connecting, for leasing a pooled connection and for waiting on socket data.
     */
    private static final int TIMEOUT = 15000; //The connection will always wait for 15000 Milli Seconds
    /**
     * Codes below 300 never retry either; only codes of 300 or more that are missing from this
     * list are retried.
     */
    private static final int[] RESPONSE_STATUS_CODE_WHITE_LIST = {400, 401, 402, 403, 404, 405 };  //Request need not be retried if the response is anyone of these.
    private static final String REQUEST_TYPE_GET = "GET";
    private static final String REQUEST_TYPE_POST = "POST";
    private static final String APPLICATION_JSON = "application/json";

    /**
     * Perform HttpGet operation
     *
     * @param url - request URL
     * @param params - query parameters
     * @return HttpResponse
     */
    public static HttpResponse doGet(Credentials credentials, String url, Map<String,String> headerMap, Map<String,Object> params, boolean validateResponse)
            throws ValvoZaServiceException {
        // Doubles as the attempt number passed to validateResponse, so it reports how many
        // requests were actually sent.
        int retryCount = 0;
        HttpResponse response = null;
        // -1 means no status was seen. If a later attempt throws before a status is read, response
        // and this code keep the earlier attempt's values, so that earlier response is validated
        // and returned.
        int responseStatusCode = -1;
        HttpClient httpClient = buildHttpClient();

        while (retryCount < MAX_RETRY_COUNT) {
            retryCount++;
            try {
                Report.debug("valvoza", "GET Request attempt = " + retryCount + ", uri = " + url, null);

                HttpUriRequest httpUriRequest = buildRequest(url, REQUEST_TYPE_GET, null, credentials, headerMap, params);

                //Make the execution call
                response = executeBuffered(httpClient, httpUriRequest);

                StatusLine statusLine = response.getStatusLine();
                // A missing status line gives -1, which checkResponseForRetry treats as final
                // because -1 is below 300.
                responseStatusCode = (statusLine != null) ? statusLine.getStatusCode() : -1;

                Report.debug("valvoza", "The request sent successfully to uri : " + url, null);

                boolean retry = checkResponseForRetry(responseStatusCode);

                if(!retry) {
                    break;
                }
            } catch (Throwable th) {
                // Any Throwable, such as a timeout or a malformed URI, is logged, and the loop
                // moves on to the next attempt.
                Report.error("valvoza", "Error while sending GET Request to uri : "+url
                        + ", Error message : " + th.getMessage(), th);
            }
            finally {
                Report.debug("valvoza", "The GET request attempt "+retryCount+" is completed.", null);
            }

            // Runs after every attempt that did not break out, the third included, so three
            // retryable failures add about 15 seconds of sleep to the request time.
            waitBeforeRetry(responseStatusCode);
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
        }
        HttpClientUtils.closeQuietly(httpClient);

        // With validation off, the caller gets the raw last response, which may be null or carry
        // an error status.
        if(validateResponse) {
            validateResponse(response, url, retryCount);
        }

        return response;
    }

    /**
     * Perform HttpPost operation
     * @param credentials - credentials for the authorization header
     * @param url - request URL
     * @param payload - JSON request body
     * @param headerMap - additional request headers
     * @param validateResponse - whether to validate the final response
     * @return HttpResponse
     * @throws ValvoZaServiceException
     */
    public static HttpResponse doPost(Credentials credentials, String url, String payload, Map<String,String> headerMap,
                                      boolean validateResponse) throws ValvoZaServiceException {
        // Same retry flow as doGet. The payload is wrapped in a new entity on every attempt, so
        // each retry resends the full body.
        int retryCount = 0;
        HttpResponse response = null;
        int responseStatusCode = -1;
        HttpClient httpClient = buildHttpClient();

        while (retryCount < MAX_RETRY_COUNT) {
            retryCount++;

            try {
                Report.debug("valvoza", "POST Request attempt = " + retryCount + ", uri = " + url, null);

                // POST requests take no query parameters, so an empty map is passed.
                HttpUriRequest httpUriRequest = buildRequest(url, REQUEST_TYPE_POST, payload, credentials, headerMap, Collections.emptyMap());

                //Make the execution call
                response = executeBuffered(httpClient, httpUriRequest);

                StatusLine statusLine = response.getStatusLine();
                responseStatusCode = (statusLine != null) ? statusLine.getStatusCode() : -1;

                Report.debug("valvoza", "The request sent successfully to uri : " + url, null);

                boolean retry = checkResponseForRetry(responseStatusCode);

                if(!retry) {
                    break;
                }
            } catch (Throwable th) {
                Report.error("valvoza",
                    "Error while sending POST Request to uri : "+url + ", Error message : " + th.getMessage(), th);
            }
            finally {
                Report.debug("valvoza", "The POST request attempt "+retryCount+" is completed.", null);
            }

            // As in doGet, this also sleeps after the final failing attempt.
            waitBeforeRetry(responseStatusCode);
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
        }
        HttpClientUtils.closeQuietly(httpClient);

        if(validateResponse) {
            validateResponse(response, url, retryCount);
        }

        return response;
    }

    /**
     * Builds HttpClient with predefined configuration
     *
     * @return HttpClient
     */
    private static HttpClient buildHttpClient() {
        // Setting all three timeouts to 15000 ms bounds how long each attempt can hang before it
        // counts as a failure.
        RequestConfig requestConfig = requestConfigWithTimeouts().build();

        // useSystemProperties makes the client honour standard JVM settings such as the proxy and
        // TLS system properties.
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
     * Executes the request and reads the response body in full, so the connection is free and the
     * body stays readable after the client is closed.
     */
    private static HttpResponse executeBuffered(HttpClient httpClient, HttpUriRequest request) throws IOException {
        HttpResponse response = httpClient.execute(request);
        if (response.getEntity() != null)
            response.setEntity(new BufferedHttpEntity(response.getEntity()));
        return response;
    }

    /**
     * Returns an HttpGet or HttpPost to match the method name, and null for anything else; doGet
     * and doPost always pass GET or POST.
     */
    private static HttpRequestBase buildRequest(String url, String method, String payload, Credentials credentials,
                                                Map<String,String> headerMap, Map<String,Object> params) throws URISyntaxException {
        HttpRequestBase requestBase = null;
        if (REQUEST_TYPE_GET.equals(method)){
            requestBase = new HttpGet(url);
           // Parameters with null values are dropped, and setParameter replaces a same-named
           // parameter already in the URL. Example: url ?a=1 with params {a=2, b=null} becomes
           // ?a=2.
           if(params != null && !params.isEmpty()){
               URIBuilder uriBuilder = new URIBuilder(requestBase.getURI());
               for (Map.Entry<String, Object> paramEntry : params.entrySet()) {
                   if(paramEntry.getValue() != null) {
                       uriBuilder.setParameter(paramEntry.getKey(), paramEntry.getValue().toString());
                   }
               }
               requestBase.setURI(uriBuilder.build());
           }
        } else if (REQUEST_TYPE_POST.equals(method)){
            requestBase = new HttpPost(url);
            // A null payload sends a POST with no body. ContentType.APPLICATION_JSON encodes the
            // string as UTF-8.
            if (payload != null) {
                StringEntity body = new StringEntity(payload, ContentType.APPLICATION_JSON);
                ((HttpPost) requestBase).setEntity(body);
            }
        }

        if (requestBase != null) {
            // The Content-Type header is set on GET requests as well.
            requestBase.setHeader(HttpHeaders.CONTENT_TYPE, APPLICATION_JSON);

            String authHeader = constructAuthorizationHeader(credentials);
            if(authHeader != null) {
                requestBase.setHeader(HttpHeaders.AUTHORIZATION, authHeader);
            }

            // Applied after the defaults, so an entry named Content-Type or Authorization replaces
            // them.
            if (headerMap != null) {
                for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                    requestBase.setHeader(entry.getKey(), entry.getValue());
                }
            }
            // set proxy if configured
            String proxyHost = ConfigurationManager.getPersistentPropertiesManager()
                    .getString("process.connection.proxy.host");
            // Both proxy settings are read again for every request; a missing port gives -1.
            int proxyPort = ConfigurationManager.getPersistentPropertiesManager()
                    .getInteger("process.connection.proxy.port", -1);

            // The proxy is used only when the host is non-empty and a port is set, and its scheme
            // is always http.
            if (proxyHost != null && !proxyHost.isEmpty() && proxyPort != -1) {
                String proxyProtocol = "http";
                HttpHost proxy = new HttpHost(proxyHost, proxyPort, proxyProtocol);
                RequestConfig config = requestConfigWithTimeouts().setProxy(proxy).build();
                requestBase.setConfig(config);
            }
        }
        return requestBase;
    }

    /**
     * Waits before retrying
     */
    private static void waitBeforeRetry(int status) {
        // status only chooses which trace message is written; the delay is always 5000 ms.
        int sleepTime = DEFAULT_RETRY_ATTEMPT_DELAY;
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException ignore) {
            Thread.currentThread().interrupt();
            if (status != -1) {
                Report.trace("valvoza",
                        "Response status code received = " + status + ", going to retry again. Thread.sleep completed for time = "
                                + sleepTime + "ms before retrying.", null);
            } else {
                Report.trace("valvoza",
                        "No response received from server, going to retry again. Thread.sleep completed for time = "
                                + sleepTime + "ms before retrying.", null);
            }
            return;
        } catch (Throwable th) {
            if (status != -1) {
                Report.trace("valvoza",
                        "Response status code received = " + status + ", going to retry again. Thread.sleep completed for time = "
                                + sleepTime + "ms before retrying.", null);
            } else {
                Report.trace("valvoza",
                        "No response received from server, going to retry again. Thread.sleep completed for time = "
                                + sleepTime + "ms before retrying.", null);
            }
            throw th;
        }
        // Normal path: the trace is written after the full sleep.
        if (status != -1) {
            Report.trace("valvoza",
                    "Response status code received = " + status + ", going to retry again. Thread.sleep completed for time = " + sleepTime
                            + "ms before retrying.", null);
        } else {
            Report.trace("valvoza",
                    "No response received from server, going to retry again. Thread.sleep completed for time = " + sleepTime
                            + "ms before retrying.", null);
        }
    }

    /**
     * Return boolean stating if the request needs to retried.
     * @param statusCode
     * @return retry
     */
    private static boolean checkResponseForRetry(int statusCode) {
        boolean retry = false;

        // Examples: 200 and -1 give false because they are below 300, and 404 gives false because
        // it is listed. 500, 503, 301 and 406 give true.
        if (statusCode >= HttpStatus.SC_MULTIPLE_CHOICES
                && !Arrays.stream(RESPONSE_STATUS_CODE_WHITE_LIST).anyMatch(n -> n == statusCode)) {
            retry = true;
        }

        Report.debug("valvoza", "The response status code received = " + statusCode + ", going to retry ? " + retry, null);

        return retry;
    }

    /**
     * Validates the HTTP response.
     * @param response - the final response, or null if none was received
     * @param attemptCount - number of attempts made
     */
    private static void validateResponse(HttpResponse response, String url, int attemptCount) throws ValvoZaServiceException {

        //No response was received in any attempt
        if(response == null) {
            // No attempt produced a response; the attempt count and the URL become the message
            // arguments.
            throw new ValvoZaServiceException(null,
                    ValvoZaErrorCode.REQUEST_CONNECTION_ATTEMPT_FAILED_MSGID, "", "csPARequestConnectionFailure", new Object[]{attemptCount, url});
        }

        StatusLine statusLine = response.getStatusLine();
        int statusCode = (statusLine != null) ? statusLine.getStatusCode() : -1;

        // Only 200 passes; 201, 204 and every other code fall into the error branch.
        if (statusCode == HttpStatus.SC_OK) {
            //The status code indicates that the request was successfully received, understood, and accepted
            Report.debug("valvoza", "The status code indicates that the request was successfully received, understood, "
                    + "and accepted. Response status code = " + statusCode +", retry count = "+attemptCount, null);
        } else {
            //We received some client and server side errors, which are mapped to a well defined error message.
            String responseOutput = getResponseBody(response);
            Report.error("valvoza", "ERROR in processing the request, response status code = " + statusCode +", retry count = "+attemptCount
                    + ", server response = " + responseOutput, null);

            // The HTTP status becomes the exception's code and the body is carried with it,
            // because reading it here has already consumed the entity.
            throw new ValvoZaServiceException(null, statusCode, responseOutput, "csPARequestErrorResponse", new Object[0]);
        }
    }

    /**
     * Returns the status code from the response.
     * @param response - the response, may be null
     * @return statusCode, or -1 if unavailable
     */
    public static int getStatusCode(HttpResponse response) {
        // -1 covers both a null response and a missing status line.
        int statusCode = -1;
        if(response != null) {
            StatusLine statusLine = response.getStatusLine();
            statusCode = (statusLine != null) ? statusLine.getStatusCode() : -1;
        }
        return statusCode;
    }

    /**
     * Returns the body from the response as String
     * @param response - the response, may be null
     * @return the body, or an empty string
     */
    public static String getResponseBody(HttpResponse response) {
        String body = "";
        try {
            if(response != null) {
                HttpEntity entity = response.getEntity();
                if(entity != null) {
                    // Without a charset in the entity's content type, EntityUtils decodes with
                    // ISO-8859-1. It consumes the stream, so a later read of the same response can
                    // fail into the catch and yield an empty string.
                    body = EntityUtils.toString(entity);
                }
            }
        } catch (IOException e) {
            Report.error("valvoza", "Unable to get HTTP response body:", e);
        }

        return body;
    }

    /**
     * Returns the auth header
     * @param credentials
     * @return authHeader
     */
    private static String constructAuthorizationHeader(Credentials credentials) {
        String authHeader = null;

        try {
            // Null credentials, or any other Credentials type, leave the header null, and
            // buildRequest then sends no Authorization header.
            if (credentials instanceof BearerTokenCredentials) {
                BearerTokenCredentials bearerTokenCredentials = (BearerTokenCredentials) credentials;
                authHeader = getOAuthHeader(bearerTokenCredentials);

            } else if (credentials instanceof BasicCredentials) {
                BasicCredentials basicCredentials = (BasicCredentials) credentials;
                authHeader = getBasicAuthHeader(basicCredentials);
            }
        } finally {
            // The finally block only logs; it does not change the result or swallow errors.
            Report.debug("valvoza", "Constructing authorization header", null);
        }
        return authHeader;
    }

    /**
     * Returns the Basic Auth Header
     * @param basicCredentials
     * @return authHeaderEncoded
     */
    private static String getBasicAuthHeader(BasicCredentials basicCredentials) {
        // Example: user a and password b give the text a:b, which is encoded as Basic YTpi.
        String authString = basicCredentials.getUserName() + ":" + new String(basicCredentials.getPassword());
        return "Basic " + Base64.getEncoder().encodeToString(authString.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns the OAuth Header
     * @param bearerTokenCredentials
     * @return authToken
     */
    private static String getOAuthHeader(BearerTokenCredentials bearerTokenCredentials) {
        // The token is inserted unchanged after the Bearer prefix.
        return "Bearer " + bearerTokenCredentials.getAccessToken();
    }

    /**
     * Returns a fixed release marker string; the argument is not read.
     */
    public static Object idcVersionInfo(Object object) {
        return "releaseInfo=dev,releaseRevision=$Rev: 172716 $";
    }
}
