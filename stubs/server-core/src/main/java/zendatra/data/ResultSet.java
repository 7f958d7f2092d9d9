// Stand-in for the server core's result set: named fields and rows of string values, read through one cursor.
package zendatra.data;

public interface ResultSet
{
	boolean first();

	boolean next();

	boolean isRowPresent();

	boolean isEmpty();

	int getNumFields();

	String getFieldName(int index);

	/** The index of the field, or -1. */
	int getFieldInfoIndex(String name);

	String getStringValue(int index);

	String getStringValueByName(String name);

	// Members for the search components: getFieldInfo
	/** Fills fi with the field's name, index and type; false (index -1) when there is no such field. */
	default boolean getFieldInfo(String name, FieldInfo fi)
	{
		fi.m_name = name;
		fi.m_index = getFieldInfoIndex(name);
		return fi.m_index >= 0;
	}

	// Members for the indexer: field descriptions, skipping rows, releasing the set

	/** Moves the cursor up to count rows on; the count of rows it moved. */
	default int skip(int count)
	{
		int skipped = 0;
		for (; skipped < count && isRowPresent(); skipped++)
		{
			next();
		}
		return skipped;
	}

	/** Releases what a database-backed set holds; an in-memory set holds nothing. */
	default void closeInternals()
	{
	}

	default void setDateFormat(zendatra.common.IdcDateFormat format)
	{
	}


	// Member for the process-automation component: getDateValueByName
	/** The field's value as a date (database or ODBC "{ts '...'}" text); null when empty or missing. */
	default java.util.Date getDateValueByName(String name)
	{
		String value = getStringValueByName(name);
		value = value == null ? "" : value.replaceAll("^\\{ts '|'}$", "").trim();
		return value.isEmpty() ? null : java.sql.Timestamp.valueOf(value.length() == 10 ? value + " 00:00:00" : value);
	}
}
