// Stand-in for the server core's result set helpers (only those the components call).
package zendatra.data;

public class ResultSetUtils
{
	public static int getIndexMustExist(ResultSet rs, String field) throws DataException
	{
		int index = rs.getFieldInfoIndex(field);
		if (index < 0)
		{
			throw new DataException(zendatra.common.LocaleUtils.encodeMessage("csFieldNotFound", null, field));
		}
		return index;
	}

	/** The field's value in the current row, or null. */
	public static String getValue(ResultSet rs, String field)
	{
		return rs.getStringValueByName(field);
	}
}
