/*
 * Requests a client-credentials token from IDCS, authenticating only with the client id and secret
 * that the base class loads from the credential store.
 */
package zendatra.server.identity.idcs.requests;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.server.identity.idcs.token.IDCSOAuthToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the request to fetch the token using the service's credential.
 */
public class ServiceCredentialTokenRequest extends AuthTokenRequest
{
	
	/**
	 * Calls IDCS and fetches a client credentials token.
	 */
	@Override
	public IDCSOAuthToken getToken() throws ServiceException
	{
		IDCSOAuthToken retval = null;
		if (retval == null)
		{	
			// The logged scope comes from getScope, which may differ from the scope actually sent
			// below.
			Report.debug("idcsintegration", "Proceeding to fetch from IDCS the "
					+ "token with scope : " + getScope(), null);
			
			// Fetch the token from IDCS
			Map<String, String> formData = new HashMap<String, String>();
			formData.put("grant_type", "client_credentials");
			// The form always sends this fixed scope value rather than getScope(), so setScope has
			// no effect on this request.
			formData.put("scope", "urn:opc:idm:__myscopes__");
			retval = getToken(formData);
		}
		
		return retval;
	}

	public static Object idcVersionInfo(Object mine)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 173095 $";
	}
}
