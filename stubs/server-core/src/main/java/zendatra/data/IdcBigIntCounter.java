// Stand-in for the server core's registered big-integer counter: a row of the Counters table.
package zendatra.data;

import java.math.BigInteger;

public class IdcBigIntCounter
{
	public String m_name;
	public BigInteger m_value;

	public IdcBigIntCounter(String name, BigInteger value)
	{
		m_name = name;
		m_value = value;
	}
}
