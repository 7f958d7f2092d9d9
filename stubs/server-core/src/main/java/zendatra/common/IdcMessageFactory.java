// Stand-in for the server core's message factory: messages from a string key and its arguments.
package zendatra.common;

import zendatra.util.IdcMessage;

public class IdcMessageFactory
{
	/** Nothing to set up: messages are encoded as they are made. */
	public static void init()
	{
	}

	public static IdcMessage lc(String key, Object... args)
	{
		return new IdcMessage(key, args);
	}
}
