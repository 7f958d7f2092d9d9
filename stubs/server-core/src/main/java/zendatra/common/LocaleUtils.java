// Stand-in for the server core's message encoding. An encoded message is "!key,arg1,arg2"; a prior message
// follows it ("!key,arg!priorKey"), plain prior text is kept as "!$text". '\' escapes ',', '!' and '\'.
// LocaleResources.localizeMessage turns it into text.
package zendatra.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocaleUtils
{
	public static String encodeMessage(String key, String priorMessage, Object... args)
	{
		StringBuilder buf = new StringBuilder("!").append(escape(key));
		for (Object arg : args == null ? new Object[0] : args)
		{
			buf.append(',').append(escape(arg == null ? "" : arg.toString()));
		}
		if (priorMessage != null && priorMessage.length() > 0)
		{
			buf.append(priorMessage.startsWith("!") ? priorMessage : "!$" + escape(priorMessage));
		}
		return buf.toString();
	}

	/** A date as a JDBC/ODBC timestamp literal: {ts 'yyyy-MM-dd HH:mm:ss.SSS'}. */
	public static String formatODBC(Date date)
	{
		return "{ts '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date) + "'}";
	}

	static String escape(String s)
	{
		return s.replace("\\", "\\\\").replace(",", "\\,").replace("!", "\\!");
	}

	// Members for the REST layer: a message object in its encoded form
	public static String encodeMessage(zendatra.util.IdcMessage msg)
	{
		return msg == null ? null : msg.m_msgEncoded;
	}

	// Member for the smart content component: parseDateMillis
	/** The date as the workspace gives it (yyyy-MM-dd HH:mm:ss[.f]) or as ODBC ({ts '...'}); null if empty. */
	public static Date parseDateMillis(String text)
	{
		String ts = text == null ? "" : text.replaceAll("^\\{ts '|'}$", "").trim();
		return ts.isEmpty() ? null : new Date(java.sql.Timestamp.valueOf(ts.length() == 10 ? ts + " 00:00:00" : ts).getTime());
	}
	// Member for the office component: the UTC date format of ODBC timestamps
	public static IdcDateFormat m_utcOdbcDateFormat = new IdcDateFormat("yyyy-MM-dd HH:mm:ss");
}
