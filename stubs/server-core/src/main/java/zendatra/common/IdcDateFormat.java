// Stand-in for the server core's date format: a java.text pattern that parses and formats dates.
package zendatra.common;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import zendatra.data.DataException;
import java.util.TimeZone;

public class IdcDateFormat
{
	protected String m_pattern;

	public IdcDateFormat(String pattern)
	{
		m_pattern = pattern;
	}

	public String format(Date date)
	{
		return formatter().format(date);
	}

	public Date parseDate(String text) throws ParseException
	{
		ParsePosition pos = new ParsePosition(0);
		Date date = formatter().parse(text.trim(), pos);
		if (date == null || pos.getIndex() != text.trim().length())
		{
			throw new ParseException(LocaleUtils.encodeMessage("csDateParseError", null, text, m_pattern), pos.getIndex());
		}
		return date;
	}

	/** The two further arguments (time zone and parse flags) are not needed here; the pattern decides. */
	public Date parseDate(String text, Object timeZone, Object flags) throws DataException
	{
		try
		{
			return parseDate(text);
		}
		catch (ParseException e)
		{
			throw new DataException(e.getMessage(), e);
		}
	}


	// Members for the REST layer: a format set up from a pattern ("iso8601" for ISO 8601) and a time zone
	protected TimeZone m_timeZone = TimeZone.getDefault();

	public IdcDateFormat()
	{
		this("yyyy-MM-dd HH:mm:ss");
	}

	public void init(String pattern, TimeZone timeZone, TimeZoneFormat tzFormat, IdcNumberFormat numberFormat)
		throws ParseStringException
	{
		String javaPattern = "iso8601".equalsIgnoreCase(pattern) ? "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" : pattern;
		try
		{
			new SimpleDateFormat(javaPattern);
		}
		catch (IllegalArgumentException e)
		{
			throw new ParseStringException(LocaleUtils.encodeMessage("csDateFormatInvalid", e.getMessage(), pattern));
		}
		m_pattern = javaPattern;
		m_timeZone = timeZone;
	}

	protected SimpleDateFormat formatter()
	{
		SimpleDateFormat format = new SimpleDateFormat(m_pattern);
		format.setTimeZone(m_timeZone);
		return format;
	}

	@Override
	public String toString()
	{
		return m_pattern + " " + m_timeZone.getID();
	}
}
