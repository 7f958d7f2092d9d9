/*
 * Supports fetching OAuth tokens from an IDCS endpoint. It reads the endpoint URL and scope from
 * persistent configuration, builds a Basic authorization header from client credentials, and joins
 * the base endpoint with a sub-path such as OAUTH_END_POINT. It also turns an HTTP token response
 * into an IDCSOAuthToken, reading status and body through IDCSRESTUtil. Missing configuration is
 * thrown as ValvoZaServiceException, while a token response without a usable token
 * yields null.
 */
package valvoza.auth.util;

import zendatra.common.Report;

import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.spi.JsonProvider;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

import zendatra.server.identity.idcs.token.IDCSOAuthToken;
import valvoza.configuration.manager.ConfigurationManager;
import valvoza.exceptions.ValvoZaErrorCode;
import valvoza.exceptions.ValvoZaServiceException;
import valvoza.provider.util.JSONUtil;

public class IDCSUtil {
    
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String ASSERTION = "assertion";
    public static final String GRANT_TYPE = "grant_type";
    public static final String SCOPE = "scope";
    public static final String PASSWORD_GRANT_TYPE = "password";
    public static final String OFFLINE_ACCESS = "offline_access";
    public static final String OAUTH_END_POINT = "/oauth2/v1/token";
      
    /**
     * JSON member names that processTokenResponse reads from a successful token response.
     */
    private static final String ACCESS_TOKEN_ARG = "access_token";
    
    private static final String TOKEN_TYPE_ARG = "token_type";
        
    private static final String EXPIRES_IN_ARG = "expires_in";
    
    /**
     * Returns the configured scope unchanged; a null or empty value is logged and thrown with code
     * 1012.
     */
    public static String getDefaultResourceScope() {
        ConfigurationManager configManager = ConfigurationManager.getPersistentPropertiesManager();
        String defaultResourceScope = configManager.getString("process.connection.idcs.scope");
        
        if (defaultResourceScope != null && !defaultResourceScope.isEmpty()) {
            return defaultResourceScope;
        }
        Report.error("valvoza", "The scope is either null or empty", null);
        throw new ValvoZaServiceException(null, ValvoZaErrorCode.PROCESS_AUTOMATION_SCOPE_NOT_FOUND,
                   " ", "csPAIdentityScopeNullOrEmpty", new Object[0]);

    }
    
    /**
     * Trims both values, joins them with a colon and Base64-encodes the UTF-8 bytes. For example,
     * "a" and " b " become "a:b" and the header "Basic YTpi". A null on either side throws before
     * encoding.
     */
    public static String getBasicAuthorizationHeader(String userPrincipal, String userPwd) {
        String retVal;
        if ((userPrincipal == null) || (userPwd == null)) throw new ValvoZaServiceException(null, "csPAMissingClientIdOrSecret");
                
        String authString = userPrincipal.trim() + ":" + userPwd.trim();
        retVal = "Basic " + Base64.getEncoder().encodeToString(authString.getBytes(StandardCharsets.UTF_8));
        retVal = retVal.replace("\r\n", "");
        return retVal;
    }
    
    public static String buildIDCSEndpointURI(String idcsEndPoint, String subPath) {
        if (idcsEndPoint.endsWith("/")) idcsEndPoint = idcsEndPoint.substring(0, idcsEndPoint.length() - 1);
        return idcsEndPoint + subPath;
    }
    
    /**
     * A missing or empty configured value and a malformed URL each throw their own
     * ValvoZaServiceException.
     */
    public static URL buildIDCSServiceURL() {
        URL retVal = null;
        ConfigurationManager configManager = ConfigurationManager.getPersistentPropertiesManager();
        String idcsUrl = configManager.getString("process.connection.idcs.endpoint");
        
        if (idcsUrl != null && !idcsUrl.isEmpty()) {
            try {
                retVal = new URL(idcsUrl);
            } catch (Exception e) {
                throw new ValvoZaServiceException(e, "csPAFailedToBuildIDCSServiceUrl");
            }
        } else {
            throw new ValvoZaServiceException(null, "csPAMissingIDCSEndpoint");
        }
        return retVal;
    }
    
    /**
     * Returns null for a non-200 status or an empty JSON object. A 200 body that is not a JSON
     * object, or that lacks any of the three members or holds one of the wrong type, is rethrown
     * with code 1002.
     */
    public static IDCSOAuthToken processTokenResponse(HttpResponse response) {
        IDCSOAuthToken oauthToken = null;
        try {

            int statusCode = IDCSRESTUtil.getStatusCode(response);
            Report.debug("valvoza", "Status code : " + statusCode, null);
            String strResponse = IDCSRESTUtil.getResponseBody(response);
            if (statusCode == HttpStatus.SC_OK) {
                JsonProvider jsonProvider = JSONUtil.getJsonProvider();
                JsonReader jsonReader = jsonProvider.createReader(new StringReader(strResponse));
                JsonObject responseObj = jsonReader.readObject();
                jsonReader.close();
                if (responseObj != null && !responseObj.isEmpty()) {
                    String bearerToken = responseObj.getString(ACCESS_TOKEN_ARG);
                    String tokenType = responseObj.getString(TOKEN_TYPE_ARG);
                    int expiresIn = responseObj.getInt(EXPIRES_IN_ARG);
                    oauthToken = new IDCSOAuthToken();
                    oauthToken.setAccessToken(bearerToken);
                    oauthToken.setTokenType(tokenType);
                    oauthToken.setExpiresIn(expiresIn);
                    // The expiry is fixed at parse time: expires_in 3600 gives now plus 3,600,000
                    // ms, and 1000L keeps the product in long arithmetic.
                    oauthToken.setExpriyDateInMillis(System.currentTimeMillis() + (oauthToken.getExpiresIn() * 1000L));
                }
            }

        } catch (Exception e) {
            Report.error("valvoza", "JsonException while processing the response from IDCS, Error message = "+e.getMessage(), e);
            throw new ValvoZaServiceException(e, ValvoZaErrorCode.JSON_EXCEPTION_MSGID, e.getMessage(), "csPAJsonResponseProcessingError", new Object[0]);
        } 
        return oauthToken;
    }

    /**
     * Ignores its argument and returns a fixed release description.
     */
    public static Object idcVersionInfo(Object idcVersionInfo) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
    }
    
}
