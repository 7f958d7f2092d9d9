// Stand-in for the server core's locale: its name, language tag and date pattern (rows of the IdcLocales table).
package zendatra.common;

public class IdcLocale
{
	public String m_name;
	public String m_languageId;
	public IdcDateFormat m_dateFormat;

	public IdcLocale(String name, String languageId, String datePattern)
	{
		m_name = name;
		m_languageId = languageId;
		m_dateFormat = new IdcDateFormat(datePattern);
	}

	public String toString()
	{
		return m_name;
	}
}
