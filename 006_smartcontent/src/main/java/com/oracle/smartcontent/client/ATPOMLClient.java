/*
 * Sends images to an OML cognitive image classification service and turns the reply into a map of
 * tag labels to probability scores. One shared instance is built from configuration read through
 * ATPOMLConfigManager, and refreshConfiguration replaces it. Every tagging call first asks
 * getOMLOauthToken for a bearer token. That token is fetched with a password grant and cached in
 * BearerToken until it nears the expiry written inside it. The classification reply is then
 * filtered by the configured probability cutoff and exclusion list before being returned.
 */
package com.oracle.smartcontent.client;

import com.oracle.smartcontent.adapter.exceptions.NonRecoverableException;
import com.oracle.smartcontent.adapter.exceptions.RecoverableException;
import com.oracle.smartcontent.config.ATPOMLConfigManager;

import zendatra.common.Report;
import zendatra.data.Workspace;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.json.JsonString;
import javax.json.JsonValue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class ATPOMLClient {
    /**
     * The shared client returned by getInstance; refreshConfiguration sets it back to null so that
     * the next getInstance call reads the configuration again.
     */
    private static volatile ATPOMLClient instance = null;
    /**
     * Monitor guarding creation of the shared instance, so that concurrent first calls read the
     * configuration only once.
     */
    private static Object lock = new Object();

    private ATPOMLConfig atpConfig;
    /**
     * Token cache owned by this client and shared by all its callers; a client built by a refresh
     * starts with an empty cache, so its first call always fetches a new token.
     */
    private BearerToken bearerToken = new BearerToken();

    private ATPOMLClient(ATPOMLConfig atpConfig) {
        this.atpConfig = atpConfig;
    }

    /**
     * Reads the configuration from the workspace only when no instance exists yet; once one
     * exists, the ws argument is ignored.
     */
    public static ATPOMLClient getInstance(Workspace ws) {
        ATPOMLClient result = instance;
        if (result == null) {
            synchronized (lock) {
                result = instance;
                if (result == null) {
                    ATPOMLConfig atpConfig = ATPOMLConfigManager.readConfig(ws);
                    result = new ATPOMLClient(atpConfig);
                    instance = result;
                }
            }
        }
        return result;
    }

    /**
     * Builds a separate client from the given configuration without reading the workspace or
     * touching the shared instance.
     */
    public static ATPOMLClient getTestInstance(ATPOMLConfig atpConfig) {
        return new ATPOMLClient(atpConfig);
    }

    /**
     * Clearing the static field makes the getInstance call below build a new client from the
     * current workspace configuration, while the object this method runs on keeps its old
     * configuration and token. An invalid configuration is only logged, and the new instance stays
     * in place either way.
     */
    public void refreshConfiguration(Workspace ws) {
        // Wipe out cached instance
        synchronized (lock) {
            instance = null;
        }
        // Update the instance
        ATPOMLClient client = getInstance(ws);
        // Check if its a valid client
        if(!client.isValidClient()) {
            Report.error("smartcontent", "Invalid Smart tagging configuration", null);
        } else {
            Report.trace("smartcontent", "Smart tagging configuration is valid", null);
        }
        Report.info("smartcontent", "Flushed the ATPclient instance", null);
    }

    /**
     * Checks the configuration first and only then tries to get a token. Because getOMLOauthToken
     * returns null instead of throwing, any token failure makes this return false. This may make a
     * network call when no valid cached token exists.
     */
    public boolean isValidClient(){
        if(!ATPOMLConfigManager.isValidConfig(atpConfig)) {
            return false;
        } else {
            String token = getOMLOauthToken();
            if (null == token){
                return false;
            }
        }
        return true;
    }

    /**
     * Posts the image as multipart form data and returns the filtered tags. Connection failures
     * become RecoverableException, a non-200 status becomes a plain Exception carrying the status
     * code and body, and failures while reading the body become NonRecoverableException. The image
     * stream is consumed when the request executes and is not closed here, so the caller keeps
     * ownership of it.
     */
    public Map<String, Double> getTagResponseOMLServices(InputStream imageStream, HttpHost proxy) throws Exception{
        String responseString = null;
        final CloseableHttpClient httpClient;
        HttpResponse response = null;
        String OMLServicesFileParamName = "imageData";

        // A new HttpClient is built on every call, so no connections are pooled between requests.
        httpClient = HttpClientBuilder.create().build();
        try {
        String OMLServicesImageTaggingURL = atpConfig.getUrl() + "/omlmod/v1/cognitive-image/classification";
        final HttpPost httppost = new HttpPost(OMLServicesImageTaggingURL);

        try{
            // A missing token is only logged: the request below is still sent, just without an
            // Authorization header.
            String bearerToken = getOMLOauthToken();
            if(bearerToken != null && !"".equalsIgnoreCase(bearerToken)) {
                httppost.setHeader("Authorization", "Bearer " + bearerToken);
            }
            else
                Report.error("smartcontent", "getTagResponseOMLServices(): Failed to get oauth token", null);
        }catch(Throwable e){
            Report.error("smartcontent", "getTagResponseOMLServices(): Failed to get oauth token",e);
        }

        // The configured timeouts are in minutes and are converted to milliseconds; for example, a
        // connection timeout of 2 gives 120000 ms.
        RequestConfig.Builder paramBuilder = RequestConfig.custom()
                .setConnectTimeout((int)TimeUnit.MINUTES.toMillis(atpConfig.getConnectionTimeout()))
                .setSocketTimeout((int)TimeUnit.MINUTES.toMillis(atpConfig.getRequestTimeout()));

	    // The proxy is optional; with null the request goes direct.
	    if(proxy != null) {
		paramBuilder.setProxy(proxy);
	    }

            RequestConfig params = paramBuilder.build();
        httppost.setConfig(params);

        MultipartEntityBuilder entity = MultipartEntityBuilder.create();
        // The part is named imageData and given an empty file name; the stream is read only when
        // the request executes.
        entity.addPart(OMLServicesFileParamName, new InputStreamBody(imageStream, ""));
        // topN asks the service for at most the configured number of tags and is sent as plain
        // text.
        entity.addPart("topN", new StringBody(String.valueOf(atpConfig.getMaxNumberOfTags()), ContentType.TEXT_PLAIN));
        httppost.setEntity(entity.build());

        try {
            response = httpClient.execute(httppost);
        } catch (ClientProtocolException e) {
            Report.error("smartcontent", "Failed to get image tags from OMLServices (ClientProtocolException/RecoverableException): ", e);
            throw new RecoverableException("ClientProtocolException: Connection to OMLServices Failed: " +e.getMessage());
        } catch (ConnectTimeoutException e) {
            Report.error("smartcontent", "Failed to get image tags from OMLServices (ConnectTimeoutException/RecoverableException): ", e);
            throw new RecoverableException("ConnectTimeoutException: Connection to OMLServices Failed: " +e.getMessage());
        } catch (SocketTimeoutException e) {
            Report.error("smartcontent", "Failed to get image tags from OMLServices (SocketTimeoutException/RecoverableException): ", e);
            throw new RecoverableException("SocketTimeoutException: Request Timeout while getting tags from OMLServices: " +e.getMessage());
        } catch (IOException e) {
            Report.error("smartcontent", "Failed to get image tags from OMLServices (IOException/NonRecoverableException): ", e);
            throw new RecoverableException("IOException while getting tags from OMLServices: " + e.getMessage());
        }

        HttpEntity responseEntity = response.getEntity();
        try {
            // The body is read before the status is checked, so that error responses can carry the
            // server's message in the exception text.
            responseString = EntityUtils.toString(responseEntity, "UTF-8");
            int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode != 200) {
                String errMsg = "Failed to get image tags from OMLServices: statusCode " + statusCode + ". Error Message: " + responseString;
                Report.info("smartcontent", errMsg, null);

                // Statuses 502, 503 and 504 end the same way as every other non-200 status: a
                // plain Exception with the status and body in its message.
                if (statusCode == 502 || statusCode == 503 || statusCode == 504) {
                    /*
                        These are transient error codes.
                     */

                    throw new Exception(errMsg);
                } else {
                    throw new Exception(errMsg);
                }
            }
        } catch (ParseException e) {
            Report.error("smartcontent", "Failed to get image tags from OMLServices (NonRecoverableException): ", e);
            throw new NonRecoverableException("ParseException: Failed to get tags from OMLServices: " + e.getMessage());
        } catch (IOException e) {
            Report.error("smartcontent", "Failed to get image tags from OMLServices (NonRecoverableException): ", e);
            throw new NonRecoverableException("IOException: Failed to get tags from OMLServices: " + e.getMessage());
        }
        // Only reached on status 200.
        return parseOMLServicesSingleImageTagResponse(responseString);
        } finally {
            httpClient.close();
        }
    }

    /**
     * Parse the tag response received on OML service tag for a single image and extract
     * the tag label and probability score. The response will be in the format below:
     * {
     *   "scoringResults": [
     *       {
     *           "id": "0",
     *           "classifications": [
     *                {
     *                    "label": "Calm",
     *                    "probability": 0.9970116643514636
     *                },
     *               {
     *                   "label": "Peaceful_",
     *                   "probability": 0.9799181861076842
     *               }
     *           ]
     *       }
     *   ]
     * }
     *
     * @param OMLServicesResponse the json response received after a tag call to OMLServices
     * @return the tag labels above the probability cutoff, mapped to their probability scores
     */
    private Map<String, Double> parseOMLServicesSingleImageTagResponse(String OMLServicesResponse) {
        // Only the first scoringResults entry is read; a missing key or an empty array raises a
        // runtime exception that reaches the caller of getTagResponseOMLServices.
        JsonReader jsonParser = Json.createReader(new StringReader(OMLServicesResponse));
        JsonObject responseObject = jsonParser.readObject();
        //extract scoring results array
        JsonArray scoringResultsArray = responseObject.getJsonArray("scoringResults");
        // extract first element
        JsonObject jObject = scoringResultsArray.getJsonObject(0);
        // extract classification array
        JsonArray jsonArr = jObject.getJsonArray("classifications");
        Map<String,Double> tags = new HashMap<>();
        for(JsonValue jsonValue : jsonArr){
            JsonObject jsonObject = (JsonObject)jsonValue;
            String label = jsonObject.getString("label");
            double score = jsonObject.getJsonNumber("probability").doubleValue();
            // The cutoff test is strict: with a cutoff of 0.98, the sample reply keeps Calm
            // (0.997) and drops Peaceful_ (0.9799).
            if(score > atpConfig.getProbabilityCutoff()) {
                // The label is trimmed and lowercased only for the exclusion check; the map key
                // keeps the label as received, and a repeated label overwrites the earlier score.
                if (!containsBlackListWord(label.trim().toLowerCase())) {
                    tags.put(label, score);
                }
            }
        }
        return tags;
    }
    /**
     * Excludes a label when the whole string is in the exclusion list (a case-sensitive match) or
     * when any whitespace-separated word equals a list entry, ignoring case. For example, "red
     * car" with the list ["car"] is excluded through its second word, while "redcar" is not.
     */
    public boolean containsBlackListWord(String inputString){
        String [] words = inputString.split("\\s+");
        return this.atpConfig.getTagsToExclude().contains(inputString) ? true :
                Arrays.stream(words).anyMatch(word -> atpConfig.getTagsToExclude().stream().anyMatch(
                        word::equalsIgnoreCase));
    }

    /**
     * Returns the cached token while it is still valid. Otherwise it posts a JSON password grant
     * with the configured user name and password to the tenant and database token endpoint, then
     * caches the accessToken field of the reply. Every failure, including the exceptions thrown
     * inside, is caught by the outer Throwable handler, so callers get null rather than an
     * exception.
     */
    public String getOMLOauthToken() {
        if(!bearerToken.isValidAccessToken()) {
            // Example: with url U, tenancy T and dbName D, the request goes to
            // U/omlusers/tenants/T/databases/D/api/oauth2/v1/token.
            String authUrl = atpConfig.getUrl() + "/omlusers/tenants/" + atpConfig.getTenancy()
                    + "/databases/" + atpConfig.getDbName() + "/api/oauth2/v1/token";

            Report.info("smartcontent", authUrl, null);

            long responseTime = 0L;

            String token = null;
            final CloseableHttpClient httpClient;
            HttpResponse response = null;
            httpClient = HttpClientBuilder.create().build();

            try {
                HttpPost httppost = new HttpPost(authUrl);
                JsonObjectBuilder ipj = Json.createObjectBuilder();
                ipj.add("grant_type", "password");
                ipj.add("username", atpConfig.getUserName());
                ipj.add("password", atpConfig.getPassword());

                StringEntity entity = new StringEntity(ipj.build().toString(), "UTF-8");
                entity.setContentType("application/json");
                entity.setContentEncoding("UTF-8");
                httppost.setEntity(entity);

                try {
                    response = httpClient.execute(httppost);

                } catch (ClientProtocolException e) {
                    Report.info("smartcontent", "Failed to get OAuth token response (ClientProtocolException/RecoverableException): ", e);
                    throw new RecoverableException("ClientProtocolException: Connection to get OAuth token Failed: " + e.getMessage());
                } catch (ConnectTimeoutException e) {
                    Report.info("smartcontent", "Failed to get OAuth token response (ConnectTimeoutException/RecoverableException): ", e);
                    throw new RecoverableException("ConnectTimeoutException: Connection to get OAuth token Failed: " + e.getMessage());
                } catch (SocketTimeoutException e) {
                    Report.info("smartcontent", "Failed to get OAuth token response (SocketTimeoutException/RecoverableException): ", e);
                    throw new RecoverableException("SocketTimeoutException: Request Timeout while getting Oauth token " + e.getMessage());
                } catch (IOException e) {
                    Report.info("smartcontent", "Failed to get OAuth token response (SocketTimeoutException/NonRecoverableException): ", e);
                    throw new RecoverableException("IOException while getting OAuth token: " + e.getMessage());
                }

                HttpEntity responseEntity = response.getEntity();
                try {
                    String responseString = EntityUtils.toString(responseEntity, "UTF-8");
                    int statusCode = response.getStatusLine().getStatusCode();
                    // A non-200 reply throws NonRecoverableException, which the outer catch below
                    // turns into a logged error and a null token.
                    if (statusCode != 200) {
                        Report.info("smartcontent", "Failed to get OAUTH token from OMLServicesAdapter (NonRecoverableException): statusCode " + statusCode + ". Error Message: " + responseString, null);
                        throw new NonRecoverableException("Failed to get OAUTH token from OMLServicesAdapter. Status code: " + statusCode + ". Error Message: " + responseString);

                    }
                    JsonReader jsonParser = Json.createReader(new StringReader(responseString));
                    JsonObject jsonObj = jsonParser.readObject();
                    // The cast expects accessToken to be a JSON string; if the field is absent,
                    // get returns null and getString throws, which also ends in a null token.
                    JsonString jsonString = (JsonString) jsonObj.get("accessToken");
                    token = jsonString.getString();

                } catch (ParseException e) {
                    Report.error("smartcontent", "Failed to get OAuth token response (NonRecoverableException): ", e);
                    throw new NonRecoverableException("ParseException: Failed to get OAuth token response: " + e.getMessage());
                } catch (IOException e) {
                    Report.error("smartcontent", "Failed to get OAuth token response (NonRecoverableException): ", e);
                    throw new NonRecoverableException("IOException: Failed to get OAuth token response: " + e.getMessage());
                }
            }catch(Throwable e){
                Report.error("smartcontent", "Failed to get oauth token", e);
            } finally {
                try {
                    httpClient.close();
                } catch (IOException e) {
                    Report.error("smartcontent", "Failed to close the OAuth token http client", e);
                }
            }
            // Runs after success and failure alike, so a failed fetch replaces the cached token
            // with null and the next call tries again.
            bearerToken.setToken(token);

        }

        return bearerToken.getToken();
    }

    /**
     * Holds the current access token and its expiry in epoch seconds, read from the token's own
     * payload rather than from the token reply.
     */
    private class BearerToken {
        private String token;
        private long expiry;

        public String getToken() {
            return token;
        }

        /**
         * The token is stored before parsing, so a token whose payload cannot be read is still
         * kept. Its expiry then stays at the previous value, or 0 for a new client; a null token
         * or a 0 expiry makes isValidAccessToken return false.
         */
        public void setToken(String token) {
            this.token = token;
            try {
                // Read the expiry ("exp", in seconds) from the JWT payload
                String[] split_string = token.split("\\.");
                String base64EncodedBody = split_string[1];
                Base64.Decoder decoder = Base64.getUrlDecoder();
                String body = new String(decoder.decode(base64EncodedBody));
                JsonReader jsonParser = Json.createReader(new StringReader(body));
                JsonObject jsonObject = jsonParser.readObject();
                this.expiry = jsonObject.getJsonNumber("exp").longValue();
            }
            catch (Exception e) {
                Report.error("smartcontent","Error parsing the OAuth token to get the expiry", null);
            }
        }

        public boolean isValidAccessToken() {
           // An expiry of 0 means none has been parsed yet, so the token is treated as unusable.
           if (expiry == 0L || token == null || token.trim().isEmpty())
              return false;

            Date currentDate = new Date();

            // Token is not expired and will not expire in the next 5 minutes
            if( expiry > 0L && currentDate.compareTo(new Date(expiry * 1000L)) < 0 && ((expiry * 1000L) - currentDate.getTime() > 300000L) ) {
                return true;
            } else {
                return false;
            }

        }
    }

    /**
     * Returns a fixed version-information string.
     */
    public static Object idcVersionInfo(Object arg)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 173183 $";
    }
}
