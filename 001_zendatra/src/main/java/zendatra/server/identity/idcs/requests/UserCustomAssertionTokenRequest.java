/*
 * Obtains an OAuth token for one named user by posting a signed custom user assertion as a JWT
 * bearer grant. getToken asks AssertionGenerator for the assertion, built from the username, the
 * inherited client ID and the Service held in m_service, then hands the form fields to the
 * inherited getToken(Map). setService must be called before getToken; otherwise the generator
 * receives a null service.
 */
package zendatra.server.identity.idcs.requests;

import zendatra.common.ServiceException;
import zendatra.server.Service;
import zendatra.server.identity.idcs.AssertionGenerator;
import zendatra.server.identity.idcs.token.IDCSOAuthToken;

import java.util.HashMap;
import java.util.Map;

public class UserCustomAssertionTokenRequest extends AuthTokenRequest {

    private final String m_username;
    private Service m_service;

    public UserCustomAssertionTokenRequest(String name) {
        m_username = name;
    }

    /*
    Requests a token with the JWT bearer grant, using a signed custom
    assertion for the user and the offline_access scope.
    Returns null when no assertion could be generated.
    */
    @Override
    public IDCSOAuthToken getToken()
        throws ServiceException {

        String userAssertion = this.generateAssertion();

        // A null assertion, or one holding only whitespace, sends no request and yields null
        // instead.
        if ((null != userAssertion) && (!(userAssertion.trim().isEmpty()))) {
            Map<String, String> formData = new HashMap<String, String>();
            formData.put("grant_type", "urn:ietf:params:oauth:grant-type:jwt-bearer");
            // The inherited scope gets offline_access appended after a single space, so a scope of
            // "A B" is sent as "A B offline_access".
            formData.put("scope", getScope() + " " + "offline_access");
            formData.put("assertion", userAssertion);

            return (getToken(formData));
        } else {
            return (null);
        }
    }

    private String generateAssertion()
        throws ServiceException {
        
        AssertionGenerator assertionGenerator =  new AssertionGenerator();    
        return assertionGenerator.generateUserAssertion(m_username, this.getClientID(), m_service); 
    }
    
    public void setService(Service service)
    {
        m_service = service;
    }

    public Service getService(Service service)
    {
        return m_service;
    }
    

  /**
   * Show version information for this class.
   * @param obj A reference to this class
   * @return The version information string for the class
   */
  public static Object idcVersionInfo(Object obj)
  {
    return "releaseInfo=dev,releaseRevision=$Rev: 173124 $";
  }
}
