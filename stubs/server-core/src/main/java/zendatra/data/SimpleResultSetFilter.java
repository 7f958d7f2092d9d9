// Stand-in for the server core's plain row filter: keeps every row, at most m_maxRows when m_isFilterMaxRows.
package zendatra.data;

import java.util.Vector;

public class SimpleResultSetFilter implements ResultSetFilter
{
	public boolean m_isFilterMaxRows;
	public int m_maxRows;

	public int checkRow(String val, int curNumRows, Vector row)
	{
		return m_isFilterMaxRows && curNumRows >= m_maxRows ? -1 : 1;
	}
}
