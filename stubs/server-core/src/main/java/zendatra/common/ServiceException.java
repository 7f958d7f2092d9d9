// Stand-in for the server core's checked exception for a failed service request; the message is an
// encoded message (see LocaleUtils) or plain text.
package zendatra.common;

import zendatra.util.IdcMessage;

public class ServiceException extends Exception
{
	public int m_errorCode = -1;

	public ServiceException(String msg)
	{
		super(msg);
	}

	public ServiceException(int errorCode, String msg)
	{
		super(msg);
		m_errorCode = errorCode;
	}

	public ServiceException(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	public ServiceException(Throwable cause)
	{
		super(cause.getMessage(), cause);
	}

	// members for the identity component: ServiceException(int, String, Throwable), ServiceException(Throwable, String, Object...)
	public ServiceException(int errorCode, String msg, Throwable cause)
	{
		super(msg, cause);
		m_errorCode = errorCode;
	}

	/** The message is the key encoded with its arguments (see LocaleUtils). */
	public ServiceException(Throwable cause, String key, Object... args)
	{
		super(LocaleUtils.encodeMessage(key, null, args), cause);
	}

	// Members for the REST layer: the message as an IdcMessage
	public IdcMessage getIdcMessage()
	{
		return new IdcMessage(getMessage());
	}
}
