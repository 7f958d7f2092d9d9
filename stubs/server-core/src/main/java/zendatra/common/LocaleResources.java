// Stand-in for the server core's locale resources: the message strings that the components register
// (their "@strings"), the locales of the IdcLocales table, and localizing of encoded messages.
// A string's "{1}", "{2}" ... stand for the message arguments.
package zendatra.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import zendatra.data.DataResultSet;
import zendatra.shared.SharedObjects;
import java.util.Date;

public class LocaleResources
{
	protected static Map<String, String> m_strings = new ConcurrentHashMap<>();

	public static void putString(String key, String text)
	{
		m_strings.put(key, text);
	}

	public static String getString(String key, ExecutionContext cxt, Object... args)
	{
		String text = m_strings.get(key);
		if (text == null)
		{
			return null;
		}
		for (int i = 0; i < args.length; i++)
		{
			text = text.replace("{" + (i + 1) + "}", String.valueOf(args[i]));
		}
		return text;
	}

	/** Turns an encoded message into text; text that is not encoded comes back as it is. */
	public static String localizeMessage(String msg, ExecutionContext cxt)
	{
		if (msg == null || !msg.startsWith("!"))
		{
			return msg;
		}
		StringBuilder out = new StringBuilder();
		for (List<String> part : split(msg.substring(1), '!'))
		{
			String text = part.get(0).startsWith("$") ? part.get(0).substring(1) : null;
			if (text == null)
			{
				Object[] args = part.subList(1, part.size()).toArray();
				text = getString(part.get(0), cxt, args);
				if (text == null)
				{
					text = part.get(0) + (args.length > 0 ? " " + part.subList(1, part.size()) : "");
				}
			}
			out.append(out.length() > 0 ? " " : "").append(text);
		}
		return out.toString();
	}

	/** Splits at unescaped sep, then each piece at unescaped commas, removing the escapes. */
	static List<List<String>> split(String s, char sep)
	{
		List<List<String>> parts = new ArrayList<>();
		List<String> fields = new ArrayList<>();
		StringBuilder cur = new StringBuilder();
		for (int i = 0; i <= s.length(); i++)
		{
			char ch = i < s.length() ? s.charAt(i) : sep;
			if (ch == '\\' && i + 1 < s.length())
			{
				cur.append(s.charAt(++i));
			}
			else if (ch == ',' || ch == sep)
			{
				fields.add(cur.toString());
				cur.setLength(0);
				if (ch == sep)
				{
					parts.add(fields);
					fields = new ArrayList<>();
				}
			}
			else
			{
				cur.append(ch);
			}
		}
		return parts;
	}

	/** The locale with this name, else the one whose language tag matches ("fr_FR" finds "fr-FR", then "fr"). */
	public static IdcLocale getLocale(String name)
	{
		DataResultSet locales = SharedObjects.getTable("IdcLocales");
		if (name == null || locales == null)
		{
			return null;
		}
		Locale wanted = Locale.forLanguageTag(name.replace('_', '-'));
		IdcLocale byLanguage = null;
		for (locales.first(); locales.isRowPresent(); locales.next())
		{
			IdcLocale locale = new IdcLocale(locales.getStringValueByName("lcLocaleId"),
					locales.getStringValueByName("lcLanguageId"), locales.getStringValueByName("lcDateTimeFormat"));
			Locale tag = Locale.forLanguageTag(locale.m_languageId);
			if (locale.m_name.equalsIgnoreCase(name) || tag.equals(wanted))
			{
				return locale;
			}
			if (byLanguage == null && tag.getLanguage().equals(wanted.getLanguage()) && wanted.getLanguage().length() > 0)
			{
				byLanguage = locale;
			}
		}
		return byLanguage;
	}

	public static IdcLocale getSystemLocale()
	{
		return getLocale(SharedObjects.getEnvironmentValue("SystemLocale"));
	}

	// Members for the search components: m_odbcFormat, m_systemDateFormat
	/** ODBC timestamps, {ts 'yyyy-MM-dd HH:mm:ss.SSS'}. */
	public static IdcDateFormat m_odbcFormat = new IdcDateFormat("'{ts '''yyyy-MM-dd HH:mm:ss.SSS'''}'");
	/** The system locale's date format (English-US's until a locale is known). */
	public static IdcDateFormat m_systemDateFormat = new IdcDateFormat("M/d/yy h:mm a");


	// Members for the REST layer: the ISO 8601 format, parsing a date by the context's format
	public static IdcDateFormat m_iso8601Format = new IdcDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

	/** The date in the context's "UserDateFormat", else in ISO 8601. */
	public static Date parseDate(String text, ExecutionContext cxt) throws ServiceException
	{
		Object format = cxt == null ? null : cxt.getCachedObject("UserDateFormat");
		try
		{
			return (format instanceof IdcDateFormat f ? f : m_iso8601Format).parseDate(text);
		}
		catch (java.text.ParseException e)
		{
			throw new ServiceException(e.getMessage(), e);
		}
	}

	// Member for the object-storage component: localizeDate
	/** A date (or its ODBC text) in the user's date format; other values as their text. */
	public static String localizeDate(Object date, ExecutionContext cxt)
	{
		return date instanceof Date ? m_iso8601Format.format((Date) date) : String.valueOf(date);
	}

	// Members for the indexer: the ODBC timestamp format and the bulk-load format of dates
	public static IdcDateFormat m_bulkloadFormat = new IdcDateFormat("yyyy-MM-dd HH:mm:ss");

	// Member for the smart content component: localizeDate
	/** A date in ISO 8601 or the bulk-load form, written in the system date format. */
	public static String localizeDate(String text, ExecutionContext cxt)
	{
		try
		{
			Date date = text.contains("T") ? java.util.Date.from(java.time.OffsetDateTime.parse(text).toInstant())
					: m_bulkloadFormat.parseDate(text.length() > 19 ? text.substring(0, 19) : text);
			return m_systemDateFormat.format(date);
		}
		catch (java.text.ParseException | RuntimeException e)
		{
			return text;
		}
	}
}
