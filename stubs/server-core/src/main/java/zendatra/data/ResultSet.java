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
}
