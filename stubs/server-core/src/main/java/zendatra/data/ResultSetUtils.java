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
}
