// Stand-in for the credential store's generic credential (any object; here the stored text).
package oracle.security.jps.service.credstore;

public class GenericCredential implements Credential
{
	protected Object m_credential;

	public GenericCredential(Object credential)
	{
		m_credential = credential;
	}

	public Object getCredential()
	{
		return m_credential;
	}
}
