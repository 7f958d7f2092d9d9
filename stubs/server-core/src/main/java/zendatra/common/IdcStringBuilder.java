// Stand-in for the server core's string builder (only the members the components call).
package zendatra.common;

public class IdcStringBuilder implements CharSequence
{
	protected StringBuilder m_builder;

	public IdcStringBuilder()
	{
		m_builder = new StringBuilder();
	}

	public IdcStringBuilder(String text)
	{
		m_builder = new StringBuilder(text);
		m_length = m_builder.length();
	}

	public IdcStringBuilder append(Object value)
	{
		m_builder.append(value);
		m_length = m_builder.length();
		return this;
	}

	public IdcStringBuilder append(char ch)
	{
		m_builder.append(ch);
		m_length = m_builder.length();
		return this;
	}

	public IdcStringBuilder append(char[] chars, int offset, int length)
	{
		m_builder.append(chars, offset, length);
		m_length = m_builder.length();
		return this;
	}

	public int length()
	{
		return m_builder.length();
	}

	public char charAt(int index)
	{
		return m_builder.charAt(index);
	}

	public CharSequence subSequence(int start, int end)
	{
		return m_builder.subSequence(start, end);
	}

	public String toString()
	{
		return m_builder.toString();
	}

	// Members for the office component: the length as a field, getTrimmedString
	public int m_length;

	/** The characters from start to end (exclusive), without leading and trailing white space. */
	public String getTrimmedString(int start, int end)
	{
		return m_builder.substring(start, Math.max(start, end)).trim();
	}
}
