// Stand-in for the server core's checked exception for data and database errors.
package zendatra.data;

public class DataException extends Exception
{
	public int m_errorCode = -1;

	public DataException(String msg)
	{
		super(msg);
	}

	public DataException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
