// Stand-in for the server core's result set helpers.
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

	// Members for the object-storage component: getCurrentRowProps, sortResultSet
	public static java.util.Properties getCurrentRowProps(DataResultSet rs)
	{
		return rs.getCurrentRowProps();
	}

	/** Sorts the rows by the fields named, in that order of precedence. */
	public static void sortResultSet(DataResultSet rs, String[] fields)
	{
		java.util.Comparator<java.util.Vector<String>> order = (a, b) -> 0;
		for (String field : fields)
		{
			int index = rs.getFieldInfoIndex(field);
			order = order.thenComparing(row -> row.get(index));
		}
		rs.m_rows.sort(order);
		rs.first();
	}

	// Member for the smart content component: createResultSetFromProperties
	/** A result set of one row: a field per property. */
	public static DataResultSet createResultSetFromProperties(java.util.Properties props)
	{
		java.util.List<String> names = new java.util.ArrayList<>(props.stringPropertyNames());
		DataResultSet drs = new DataResultSet(names);
		drs.addRow(names.stream().map(props::getProperty).toList());
		return drs;
	}

	// Member for the process-automation component: getIndexMustExist
	/** The index of the field; a missing field is an error. */
	public static int getIndexMustExist(DataResultSet drs, String field) throws DataException
	{
		int index = drs.getFieldInfoIndex(field);
		if (index < 0)
		{
			throw new DataException(zendatra.common.LocaleUtils.encodeMessage("csResultSetFieldMissing", null, field));
		}
		return index;
	}
}
