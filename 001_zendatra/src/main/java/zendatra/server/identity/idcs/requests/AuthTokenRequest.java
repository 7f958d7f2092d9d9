/*
 * Base class for requests that post form data to the IDCS OAuth token endpoint. They authenticate
 * with HTTP Basic, using a client id and secret read from the idcs.credentials entry of the
 * credential store. Subclasses build the grant-specific form map and call the protected
 * getToken(Map). That method builds the headers, form-encodes the body, posts it and parses the
 * response into a token. Client details are loaded in the constructor and reloaded lazily by each
 * accessor while they are still missing. The scope falls back to the default resource scope when
 * none was set.
 */
package zendatra.server.identity.idcs.requests;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.server.identity.idcs.csf.IDCSIntegrationCSFManager;
import zendatra.server.identity.idcs.token.IDCSOAuthToken;
import zendatra.server.identity.idcs.util.IDCSRESTUtil;
import zendatra.server.identity.idcs.util.IDCSUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import oracle.security.jps.service.credstore.PasswordCredential;

import org.apache.http.HttpResponse;

/**
 * Request to fetch authentication token from the IDCS endpoint
 */
public abstract class AuthTokenRequest
{
	/**
	 * Scope for requesting the access token
	 */
	private String m_scope;
	
	/**
	 * Client ID from CSF.
	 */
	private String m_clientID;
	
	/**
	 * Client secret from CSF.
	 */
	private String m_clientSecret;
	
	/**
	 * Default constructor. Initialize client details like, clientID and client
	 * secret one time for this object. 
	 */
	public AuthTokenRequest()
	{
		// This runs before any subclass constructor body. A missing credential leaves the fields
		// null, and the accessors retry the load later. A credential store error propagates as a
		// RuntimeException out of the constructor.
		ensureClientDetails();
	}
	
	/**
	 * This should produce the token based on the type of request instance created.
	 * 
	 * @return {@link IDCSOAuthToken} object
	 * @throws ServiceException
	 */
	public abstract IDCSOAuthToken getToken() throws ServiceException;
	
	/**
	 * Sets the scope of the token on this request
	 * 
	 * @param scope String representation of scope for this request
	 */
	public void setScope(String scope)
	{
		m_scope =  scope;
	}

	/**
	 * Builds default scope considering the resource url of the target resource.
	 * 
	 * @return {@link String} indicating the default scope
	 */
	protected String getDefaultScope()
	{
		return IDCSUtil.getDefaultResourceScope();
	}

	/**
	 * Retrieves scope defined for this object.
	 *
	 * @return <code>String</code> representing the scope.
	 */
	protected String getScope()
	{
		// Calling setScope(null) goes back to the default scope.
		return m_scope != null ? m_scope : getDefaultScope();
	}

	/**
	 * Retrieves clientID for the oAuth request.
	 * @return <code>String</code> representing the clientID.
	 */
	protected String getClientID()
	{
		ensureClientDetails();
		return m_clientID; 
	}

	/**
	 * Retrieves clientSecret for the oAuth request.
	 * @return <code>String</code> representing the clientSecret.
	 */
	protected String getClientSecret()
	{
		ensureClientDetails();
		return m_clientSecret; 
	}

	/**
	 * Utility function to build Basic Auth String required for the given client
	 * Id / Client Secret pair.
	 * 
	 * @return {@link String} indicating the Basic auth
	 * @throws ServiceException 
	 */
	protected String getAuthHeader() throws ServiceException
	{
		ensureClientDetails();
		// Both values can still be null if the store has no password credential under the key;
		// they are passed on unchanged.
		return IDCSUtil.getBasicAuthorizationHeader(m_clientID, m_clientSecret);
	}
		
	/**
	 * Returns the base URL for IDCS requests
	 * @return - <code>String</code> baseUrl for IDCS
	 * @throws ServiceException
	 */
	protected String getIDCSBaseURL() throws ServiceException
	{
		return IDCSUtil.buildIDCSServiceURL().toString();
	}

	/**
	 * Returns the endpoint for the IDCS OAuth token operations
	 *
	 * @return - <code>String</code> endpoint url for IDCS OAuth
	 * @throws ServiceException
	 */
	protected String getIDCSEndpoint() throws ServiceException
	{
		String retval = null;
		try
		{
			retval = IDCSUtil.buildIDCSEndpointURI(getIDCSBaseURL(), 
					"/oauth2/v1/token");
		}
		catch(Exception e)
		{
			throw new ServiceException(e,"csIDCSFailedToBuildServiceUrl", new Object[0]);
		} 
		return retval;		
	}
	
	/**
	 * Posts the incoming form data to the IDCS token endpoint and builds the
	 * token from the response.
	 * 
	 * @param formData Param tuples for inclusion in the request payload building
	 * @return {@link IDCSOAuthToken} built from the token response
	 */
	protected IDCSOAuthToken getToken(Map<String, String> formData) throws ServiceException
	{
		String IDCSEndpoint = getIDCSEndpoint();
		// Goes through getLoggableRequestString so that secret form fields are masked in the log.
		Report.debug("idcsintegration", "Request : "
				+ getLoggableRequestString(IDCSEndpoint, formData), null);

		IDCSOAuthToken oauthToken = null;
		try
		{
			Map<String, String> headerMap = getHeaderMap();
			HttpResponse response = IDCSRESTUtil.doPost(IDCSEndpoint, 
					mapToFormString(formData), headerMap, true);
			oauthToken = IDCSUtil.processTokenResponse(response);
		}
		catch(Exception e)
		{
			Report.error("idcsintegration", "Could not generate access token. "
					+ "Request: " + getLoggableRequestString(IDCSEndpoint, formData), e);
			// The same exception is rethrown after logging, so callers still receive the original
			// failure.
			throw e;
		}
				
		return oauthToken;
	}

	/**
	 * Constructs map of headers required for making the get token request
	 * 
	 * @return {@link Map} indicating the required headers
	 */
	private Map<String, String> getHeaderMap() throws ServiceException
	{
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Authorization", getAuthHeader());
		headerMap.put("Content-Type", "application/x-www-form-urlencoded");
		return headerMap;
	}
	
	/**
	 * Builds the form data based on the incoming map of form data, skipping
	 * entries without a value.
	 * 
	 * @param formData
	 * @return
	 */
	private String mapToFormString(Map<String, String> formData)
	{
		StringBuilder formBuilder = new StringBuilder();
		// Example: grant_type=password and username=a b become grant_type=password&username=a+b.
		// The pairs appear in the map's iteration order, which HashMap does not fix.
		for (Map.Entry<String, String> entry : formData.entrySet())
		{
			if (entry.getValue() != null)
			{
				formBuilder.append(encodeFormValue(entry.getKey())).append("=")
						.append(encodeFormValue(entry.getValue()));
				formBuilder.append("&");
			}
		}
		// Drops the trailing ampersand left after the last appended pair.
		formBuilder.setLength(formBuilder.length() - 1);
		return formBuilder.toString();
	}

	/**
	 * Encodes a form field name or value as application/x-www-form-urlencoded.
	 */
	private static String encodeFormValue(String value)
	{
		try
		{
			// Every Java runtime supports UTF-8, so the catch branch is not expected to run.
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Retrieves the client details from CSF and caches them locally to be used
	 * for the lifetime of this object.
	 */
	private void ensureClientDetails()
	{
		// The load runs only while either value is missing, so once it succeeds it does not run
		// again for this object.
		if (m_clientID == null || m_clientSecret == null)
		{
			PasswordCredential passwordCredential = IDCSIntegrationCSFManager
					.getCSFCredential("idcs.credentials");

			if (passwordCredential != null)
			{
				m_clientID = passwordCredential.getName();
				// The secret is copied from the credential's char array into a String that this
				// object keeps for its whole life.
				m_clientSecret = new String(passwordCredential.getPassword());				
			}
		}
	}

	/**
	 * Makes the request loggable by masking the password, assertion and
	 * refresh_token fields in the request.
	 *
	 * @param endpoint
	 *            <code>String</code> query for this request
	 * @param formData
	 *            <code>Map</code> form data for this request.
	 * @return <code>String</code> loggable value for the request data.
	 */
	private String getLoggableRequestString(String endpoint, Map<String, String> formData)
	{
		StringBuilder logString = new StringBuilder();
		logString.append("IDCS Endpoint: ").append(endpoint).append("\n");

		if (formData != null)
		{
			logString.append("Form data: \n");
			for (Map.Entry<String, String> entry : formData.entrySet())
			{
				// Keys are matched without regard to case, so PASSWORD is masked as well. Every
				// other value, including username and scope, is logged in clear text.
				if ("password".equalsIgnoreCase(entry.getKey())
						|| "assertion".equalsIgnoreCase(entry.getKey())
						|| "refresh_token".equalsIgnoreCase(entry.getKey()))
				{
					logString.append(entry.getKey()).append(": ").append("*****");
				}
				else
				{
					logString.append(entry.getKey()).append(": ").append(entry.getValue());
				}
				logString.append("\n");
			}
		}
		return logString.toString();
	}

	public static Object idcVersionInfo(Object mine)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 172950 $";
	}
}
