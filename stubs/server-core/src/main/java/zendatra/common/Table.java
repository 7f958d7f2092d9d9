// Stand-in for the server core's resource table: rows of string cells.
package zendatra.common;

import java.util.ArrayList;
import java.util.List;

public class Table
{
	public List<String[]> m_rows = new ArrayList<>();

	public int getNumRows()
	{
		return m_rows.size();
	}

	public String[] getRow(int row)
	{
		return m_rows.get(row);
	}

	public String getString(int row, int column)
	{
		return m_rows.get(row)[column];
	}
}
