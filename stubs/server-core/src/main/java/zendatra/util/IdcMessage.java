// Stand-in for the server core's message: its key and arguments, and the encoded form (see LocaleUtils).
package zendatra.util;

import zendatra.common.LocaleUtils;

public class IdcMessage
{
	public String m_msgEncoded;

	public IdcMessage(String key, Object... args)
	{
		m_msgEncoded = key != null && key.startsWith("!") ? key : LocaleUtils.encodeMessage(key, null, args);
	}

	public String toString()
	{
		return m_msgEncoded;
	}
}
