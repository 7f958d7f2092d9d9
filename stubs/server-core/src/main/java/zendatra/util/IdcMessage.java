// Stand-in for the server core's message object: a string key with its arguments, kept encoded
// (see LocaleUtils).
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
