/*
 * Builds the credential objects that ValvoZaRESTUtil turns into Authorization headers.
 * Both read the process administrator's name and password from the credential store. One wraps
 * them in BasicCredentials. The other exchanges them for an OAuth token at the default resource
 * scope and wraps that token in BearerTokenCredentials, fetching a new token on every call.
 */
package valvoza.provider.util;

import valvoza.auth.requests.AuthTokenRequest;
import valvoza.auth.requests.UserCredentialTokenRequest;
import valvoza.auth.security.CredentialStore;
import valvoza.auth.security.credentials.PasswordCredential;
import zendatra.server.identity.idcs.token.IDCSOAuthToken;
import valvoza.auth.util.IDCSUtil;
import valvoza.configuration.manager.ConfigurationManager;
import valvoza.exceptions.ValvoZaErrorCode;
import valvoza.exceptions.ValvoZaServiceException;
import valvoza.provider.auth.impl.BasicCredentials;
import valvoza.provider.auth.impl.BearerTokenCredentials;

/**
 * Authentication Utility
 */
public class AuthenticationUtil {

    /**
     * Returns a new BasicCredentials on each call, built from the credential stored under the
     * same key as the one generateBearerTokenCreds reads.
     */
    public static BasicCredentials generateBasicAuthCredsForOPADev() {
        PasswordCredential credential = CredentialStore.getPasswordCredential("oracle.wsm.security", ConfigurationManager.getPersistentPropertiesManager().getString("process.connection.provider.creds.csf.key"));
        return new BasicCredentials(credential.getName(), credential.getPassword().toClearTextString());
    }

    public static BearerTokenCredentials generateBearerTokenCreds() {
        // The store key is read from persistent properties on every call, so a changed key takes
        // effect without a restart.
        PasswordCredential credential = CredentialStore.getPasswordCredential("oracle.wsm.security", ConfigurationManager.getPersistentPropertiesManager().getString("process.connection.provider.creds.csf.key"));
        String adminUsername = credential.getName();
        String adminPassword = credential.getPassword().toClearTextString();
        String scope = IDCSUtil.getDefaultResourceScope();

        // The clear-text password is used only to request the token; it is not kept in the
        // returned credentials.
        AuthTokenRequest tokenRequest = new UserCredentialTokenRequest(adminUsername, adminPassword);
        tokenRequest.setScope(scope);
        IDCSOAuthToken idcsoAuthToken = tokenRequest.getToken();
        // A null token means the exchange produced nothing, so error 1003 is thrown rather than
        // returning credentials without a token.
        if(idcsoAuthToken == null)  {
            throw new ValvoZaServiceException(null,
                    ValvoZaErrorCode.OAUTH_TOKEN_NOT_AVAILABLE_MSGID, "", "csPAProviderAdminTokenFetchError", new Object[0]);
        }
        // expires_in is narrowed to int by the cast, and the admin user name travels with the
        // token.
        return new BearerTokenCredentials(idcsoAuthToken.getAccessToken(), (int)idcsoAuthToken.getExpiresIn(),
                        null, idcsoAuthToken.getTokenType(), adminUsername);
    }

    public static Object idcVersionInfo(Object object) {
        return "releaseInfo=dev,releaseRevision=$Rev: 172619 $";
    }
}
