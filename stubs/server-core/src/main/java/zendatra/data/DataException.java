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

	// Members for the office component: the exception of an encoded message, with an error code
	public DataException(Throwable cause, String key, Object[] args)
	{
		this(zendatra.common.LocaleUtils.encodeMessage(key, null, args), cause);
	}

	public DataException(Throwable cause, int errorCode, String key, Object[] args)
	{
		this(cause, key, args);
		m_errorCode = errorCode;
	}
}
