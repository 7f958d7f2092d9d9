// Stand-in for the platform security API's context: hands out its services by type.
package oracle.security.jps;

import oracle.security.jps.service.credstore.CredentialStore;

public class JpsContext
{
	protected CredentialStore m_credentialStore;

	public JpsContext(CredentialStore credentialStore)
	{
		m_credentialStore = credentialStore;
	}

	public <T> T getServiceInstance(Class<T> type) throws JpsException
	{
		return type.isInstance(m_credentialStore) ? type.cast(m_credentialStore) : null;
	}
}
