// Stand-in for the server core's checked exception for data and database errors.
package zendatra.data;

import zendatra.util.IdcMessage;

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

	// Members for the REST layer: the message as an IdcMessage
	public IdcMessage getIdcMessage()
	{
		return new IdcMessage(getMessage());
	}
}
