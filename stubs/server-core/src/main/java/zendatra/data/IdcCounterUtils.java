// Stand-in for the server core's counters: named rows of the Counters table (dCounterName, dNextIndex)
// that hand out increasing values, one at a time.
package zendatra.data;

import java.math.BigInteger;
import java.util.Properties;

public class IdcCounterUtils
{
	/** The counter, or null when none of that name is registered. */
	public static IdcBigIntCounter getBigIntCounter(Workspace ws, String name) throws DataException
	{
		ResultSet rs = ws.createResultSet("Qcounter", params(name, null));
		return rs.isRowPresent() ? new IdcBigIntCounter(name, new BigInteger(rs.getStringValueByName("dNextIndex"))) : null;
	}

	/** Registers the counter with its first value (the flags of the full core are not needed here). */
	public static void registerCounter(Workspace ws, String name, BigInteger start, int flags) throws DataException
	{
		ws.execute("Icounter", params(name, start));
	}

	/** The counter's next value; the server's threads take values one at a time. */
	public static synchronized BigInteger nextBigIntValue(Workspace ws, String name) throws DataException
	{
		IdcBigIntCounter counter = getBigIntCounter(ws, name);
		if (counter == null)
		{
			throw new DataException(zendatra.common.LocaleUtils.encodeMessage("csCounterNotRegistered", null, name));
		}
		ws.execute("Ucounter", params(name, counter.m_value.add(BigInteger.ONE)));
		return counter.m_value;
	}

	static Parameters params(String name, BigInteger value)
	{
		Properties props = new Properties();
		props.put("dCounterName", name);
		if (value != null)
		{
			props.put("dNextIndex", value.toString());
		}
		return new PropParameters(props);
	}
}
