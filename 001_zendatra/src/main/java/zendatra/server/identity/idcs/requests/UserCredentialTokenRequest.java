/*
 * Requests a token with the password grant. It sends the user's name and password together with
 * the client Basic authentication that the base class supplies, and the scope comes from getScope.
 */
package zendatra.server.identity.idcs.requests;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.server.identity.idcs.token.IDCSOAuthToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the request to fetch the token using the user's credential.
 */
public class UserCredentialTokenRequest extends AuthTokenRequest
{
	/**
	 * User name that will be used for the OAuth operation.
	 */
	private final String m_username;
	
	/**
	 * Password that will be used for the OAuth operation
	 */
	private final String m_password;
	
	/**
	 * Constructor to initialize the user credential for this request.
	 * 
	 * @param name Name of the user
	 * @param password Password of the user
	 */
	public UserCredentialTokenRequest(String name, String password)
	{
		// The base constructor has already tried to load the client details from the credential
		// store before these fields are assigned.
		m_username = name;
		m_password = password;
	}
	
	/**
	 * Calls IDCS and fetches token with scope that is passed for this request.
	 */
	@Override
	public IDCSOAuthToken getToken() throws ServiceException
	{
		IDCSOAuthToken retval = null;
		if (retval == null)
		{	
			Report.debug("idcsintegration", "Proceeding to fetch from IDCS the "
					+ "token for username : " + m_username + ", with scope : "
							+ getScope(), null);
			
			// Fetch the token from IDCS
			Map<String, String> formData = new HashMap<String, String>();
			formData.put("grant_type", "password");
			// getScope returns the value given to setScope, or the default resource scope if none
			// was given.
			formData.put("scope", getScope());
			formData.put("username", m_username);
			// The base class masks the password field when it logs the request, but the username
			// is logged as it is.
			formData.put("password", m_password);
			retval = getToken(formData);
		}
		return retval;
	}

	public static Object idcVersionInfo(Object mine)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 173095 $";
	}
}
