// Stand-in for the credential store's credential factory.
package oracle.security.jps.service.credstore;

public class CredentialFactory
{
	public static PasswordCredential newPasswordCredential(String name, char[] password)
	{
		return new PasswordCredential(name, password);
	}
}
