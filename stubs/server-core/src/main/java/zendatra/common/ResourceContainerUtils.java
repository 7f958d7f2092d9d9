// Stand-in for the server core's access to resource tables: a component's "@resultset" table as a Table.
package zendatra.common;

import zendatra.data.DataResultSet;
import zendatra.shared.SharedObjects;

public class ResourceContainerUtils
{
	/** The rows of the shared table of that name, or null when there is none. */
	public static Table getDynamicTableResource(String name)
	{
		DataResultSet drs = SharedObjects.getTable(name);
		if (drs == null)
		{
			return null;
		}
		Table table = new Table();
		for (drs.first(); drs.isRowPresent(); drs.next())
		{
			String[] row = new String[drs.getNumFields()];
			for (int i = 0; i < row.length; i++)
			{
				row[i] = drs.getStringValue(i);
			}
			table.m_rows.add(row);
		}
		return table;
	}
}
