/*
 * Obtains OAuth access tokens from the IDCS token endpoint for subclasses, which build
 * grant-specific form fields and pass them to getToken(Map). The client ID and secret are loaded
 * from the credential store under the key named by the process.connection.idcs.creds.csf.key
 * property. They are loaded first in the constructor and again on demand while either is missing,
 * and are sent as a Basic Authorization header. The form is URL-encoded and posted, and the
 * response becomes an IDCSOAuthToken; any failure is logged and yields null rather than an
 * exception.
 */
package valvoza.auth.requests;

import zendatra.common.Report;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

import valvoza.auth.security.CredentialStore;
import valvoza.auth.security.credentials.PasswordCredential;
import zendatra.server.identity.idcs.token.IDCSOAuthToken;
import valvoza.auth.util.IDCSRESTUtil;
import valvoza.auth.util.IDCSUtil;
import valvoza.configuration.manager.ConfigurationManager;
import valvoza.exceptions.ValvoZaServiceException;

public abstract class AuthTokenRequest {

	private String fScope;

	private String fClientID;

	private String fClientSecret;

	/**
	 * Loads client credentials eagerly; getClientID, getClientSecret and getAuthHeader repeat the
	 * load only while a field is still null.
	 */
	public AuthTokenRequest() {
		ensureClientDetails();
	}

	public abstract IDCSOAuthToken getToken();

	public void setScope(String scope) {
		fScope = scope;
	}

	protected String getDefaultScope() {
		return IDCSUtil.getDefaultResourceScope();
	}

	/**
	 * A scope set through setScope wins; otherwise the IDCSUtil default resource scope is fetched
	 * on each call.
	 */
	protected String getScope() {
		return fScope != null ? fScope : getDefaultScope();
	}

	protected String getClientID() {
		ensureClientDetails();

		return fClientID;
	}

	protected String getClientSecret() {
		ensureClientDetails();

		return fClientSecret;
	}

	protected String getAuthHeader() {
		ensureClientDetails();

		return IDCSUtil.getBasicAuthorizationHeader(fClientID, fClientSecret);
	}

	protected String getIDCSBaseURL() {
		return IDCSUtil.buildIDCSServiceURL().toString();
	}

	/**
	 * Appends the token path to the service base URL; any failure while building it is rethrown as
	 * ValvoZaServiceException with key csPAFailedToBuildIDCSServiceUrl.
	 */
	protected String getIDCSEndpoint() {
		String retval = null;

		try {
			retval = IDCSUtil.buildIDCSEndpointURI(getIDCSBaseURL(), "/oauth2/v1/token");
		} catch (Exception e) {
			throw new ValvoZaServiceException(e, "csPAFailedToBuildIDCSServiceUrl");
		}

		return retval;
	}

	/**
	 * Any Throwable from credential loading, posting or response parsing is logged with the masked
	 * request and becomes a null return, so callers must test for null.
	 */
	protected IDCSOAuthToken getToken(Map<String, String> formData) {
		String IDCSEndpoint = getIDCSEndpoint();

		Report.debug("valvoza",
				"Request : " + getLoggableRequestString(IDCSEndpoint, formData), null);

		IDCSOAuthToken oauthToken = null;

		try {
			Map<String, String> headerMap = getHeaderMap();

			HttpResponse response = IDCSRESTUtil.doPost(IDCSEndpoint, mapToFormString(formData), headerMap, true);

			oauthToken = IDCSUtil.processTokenResponse(response);
		} catch (Throwable t) {
			Report.error("valvoza",
					"Could not generate access token. Request: " + getLoggableRequestString(IDCSEndpoint, formData),
					t);
		}

		return oauthToken;
	}

	private Map<String, String> getHeaderMap() {
		Map<String, String> headerMap = new HashMap<>();

		headerMap.put("Authorization", getAuthHeader());
		headerMap.put("Content-Type", "application/x-www-form-urlencoded");

		return headerMap;
	}

	/**
	 * Keys and values are URL-encoded as UTF-8, entries with a null value are left out, and pairs
	 * follow the map's iteration order. For {grant_type=password, scope=a b} the builder holds
	 * "grant_type=password&scope=a+b&", and the trailing '&' is then cut.
	 */
	private String mapToFormString(Map<String, String> formData) throws UnsupportedEncodingException {
		StringBuilder formBuilder = new StringBuilder();

		for (Map.Entry<String, String> entry : formData.entrySet()) {
			if (entry.getValue() != null) {

				formBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));

				formBuilder.append("&");
			}
		}

		formBuilder.setLength(formBuilder.length() - 1);

		return formBuilder.toString();
	}

	private void ensureClientDetails() {
		if (fClientID == null || fClientSecret == null) {
			PasswordCredential passwordCredential = getPasswordCredentials(CredentialStore.CSF_MAP_NAME,
					ConfigurationManager.getPersistentPropertiesManager()
							.getString("process.connection.idcs.creds.csf.key"));

			// A null credential leaves both fields unset, so the next getter tries the lookup
			// again.
			if (passwordCredential != null) {
				fClientID = passwordCredential.getName();
				fClientSecret = passwordCredential.getPassword().toClearTextString();
			}
		}
	}

	private String getLoggableRequestString(String endpoint, Map<String, String> formData) {
		StringBuilder logString = new StringBuilder();

		logString.append("IDCS Endpoint: ").append(endpoint).append("\n");

		if (formData != null) {
			logString.append("Form data: " + "\n");

			for (Map.Entry<String, String> entry : formData.entrySet()) {
				// Values under password, assertion and refresh_token, matched case-insensitively,
				// are masked; the client secret never enters this string because it travels only
				// in the header.
				if ("password".equalsIgnoreCase(entry.getKey())
						|| "assertion".equalsIgnoreCase(entry.getKey())
						|| "refresh_token".equalsIgnoreCase(entry.getKey())) {
					logString.append(entry.getKey()).append(": ").append("*****");
				} else {
					logString.append(entry.getKey()).append(": ").append(entry.getValue());
				}

				logString.append("\n");
			}
		}

		return logString.toString();
	}

	/**
	 * Overridable hook for the credential lookup; by default it delegates to CredentialStore.
	 */
	protected PasswordCredential getPasswordCredentials(String mapName, String keyName) {
		return CredentialStore.getPasswordCredential(mapName, keyName);
	}

	/**
	 * Returns a fixed release-information string and ignores its argument.
	 */
	public static Object idcVersionInfo(Object arg) {
                return
                        "releaseInfo=dev,releaseRevision=$Rev: 172619 $";
         } 
}
