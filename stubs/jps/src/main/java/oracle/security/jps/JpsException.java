// Stand-in for the platform security API's checked exception.
package oracle.security.jps;

public class JpsException extends Exception
{
	public JpsException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
