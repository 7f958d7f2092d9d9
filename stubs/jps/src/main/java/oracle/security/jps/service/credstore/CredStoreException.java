// Stand-in for the credential store's exception.
package oracle.security.jps.service.credstore;

import oracle.security.jps.JpsException;

public class CredStoreException extends JpsException
{
	public CredStoreException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
