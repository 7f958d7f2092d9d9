// Stand-in for the server core's result set helpers.
package zendatra.data;

public class ResultSetUtils
{
	/** The index of the field; a missing field is a DataException. */
	public static int getIndexMustExist(ResultSet rs, String name) throws DataException
	{
		int index = rs.getFieldInfoIndex(name);
		if (index < 0)
		{
			throw new DataException(zendatra.common.LocaleUtils.encodeMessage("csResultSetFieldMissing", null, name));
		}
		return index;
	}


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

	// Members for the indexer: field indexes that must exist, values of the current row

	/** The named value of the current row, or null. */
	public static String getValue(ResultSet rs, String name)
	{
		return rs.getStringValueByName(name);
	}
}
