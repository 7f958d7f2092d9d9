// Stand-in for the credential store's name/password credential.
package oracle.security.jps.service.credstore;

/**
 * Returns the name and password array as given.
 */
public class PasswordCredential implements Credential
{
	protected String m_name;
	protected char[] m_password;

	public PasswordCredential(String name, char[] password)
	{
		m_name = name;
		m_password = password;
	}

	public String getName()
	{
		return m_name;
	}

	public char[] getPassword()
	{
		return m_password;
	}
}
