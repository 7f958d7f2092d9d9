// Stand-in for the server core's date format: a java.text pattern that parses and formats dates.
package zendatra.common;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import zendatra.data.DataException;

public class IdcDateFormat
{
	protected String m_pattern;

	public IdcDateFormat(String pattern)
	{
		m_pattern = pattern;
	}

	public String format(Date date)
	{
		return new SimpleDateFormat(m_pattern).format(date);
	}

	public Date parseDate(String text) throws ParseException
	{
		ParsePosition pos = new ParsePosition(0);
		Date date = new SimpleDateFormat(m_pattern).parse(text.trim(), pos);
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
}
