// Stand-in for the server core's result set helpers.
package zendatra.data;

public class ResultSetUtils
{
	/** The valueField of the first row whose keyField is key, else null. */
	public static String findValue(ResultSet rs, String keyField, String key, String valueField) throws DataException
	{
		if (rs == null)
		{
			return null;
		}
		for (rs.first(); rs.isRowPresent(); rs.next())
		{
			if (key.equals(rs.getStringValueByName(keyField)))
			{
				return rs.getStringValueByName(valueField);
			}
		}
		return null;
	}
}
