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
	}

	public IdcStringBuilder append(Object value)
	{
		m_builder.append(value);
		return this;
	}

	public IdcStringBuilder append(char ch)
	{
		m_builder.append(ch);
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
}
