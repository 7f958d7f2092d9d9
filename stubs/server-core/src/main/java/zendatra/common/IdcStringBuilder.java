// Stand-in for the server core's string builder.
package zendatra.common;

public class IdcStringBuilder implements CharSequence
{
	protected StringBuilder m_builder = new StringBuilder();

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

	public IdcStringBuilder append(char[] chars, int offset, int length)
	{
		m_builder.append(chars, offset, length);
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
