// Stand-in for the server core's in-memory result set: field infos, rows of strings, one cursor.
package zendatra.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DataResultSet implements ResultSet
{
	protected List<FieldInfo> m_fields = new ArrayList<>();
	protected List<Vector<String>> m_rows = new ArrayList<>();
	protected int m_currentRow;

	public DataResultSet()
	{
	}

	public DataResultSet(String[] fieldNames)
	{
		this(List.of(fieldNames));
	}

	public DataResultSet(List<String> fieldNames)
	{
		for (String name : fieldNames)
		{
			addField(name);
		}
	}

	protected void addField(String name)
	{
		FieldInfo fi = new FieldInfo();
		fi.m_name = name;
		fi.m_index = m_fields.size();
		m_fields.add(fi);
	}

	public void addRow(List<String> row)
	{
		m_rows.add(new Vector<>(row));
	}

	/** Replaces fields and rows by those of rs, from its first row on; the cursor goes to the first row. */
	public void copy(ResultSet rs)
	{
		m_fields.clear();
		m_rows.clear();
		for (int i = 0; i < rs.getNumFields(); i++)
		{
			addField(rs.getFieldName(i));
		}
		for (rs.first(); rs.isRowPresent(); rs.next())
		{
			Vector<String> row = new Vector<>();
			for (int i = 0; i < rs.getNumFields(); i++)
			{
				row.add(rs.getStringValue(i));
			}
			m_rows.add(row);
		}
		first();
	}

	public int getNumRows()
	{
		return m_rows.size();
	}

	public int getCurrentRow()
	{
		return m_currentRow;
	}

	public void setCurrentRow(int row)
	{
		m_currentRow = row;
	}

	public boolean first()
	{
		m_currentRow = 0;
		return isRowPresent();
	}

	public boolean next()
	{
		m_currentRow++;
		return isRowPresent();
	}

	public boolean isRowPresent()
	{
		return m_currentRow < m_rows.size();
	}

	public boolean isEmpty()
	{
		return m_rows.isEmpty();
	}

	public int getNumFields()
	{
		return m_fields.size();
	}

	public String getFieldName(int index)
	{
		return m_fields.get(index).m_name;
	}

	public int getFieldInfoIndex(String name)
	{
		for (FieldInfo fi : m_fields)
		{
			if (fi.m_name.equals(name))
			{
				return fi.m_index;
			}
		}
		return -1;
	}

	public String getStringValue(int index)
	{
		return m_rows.get(m_currentRow).get(index);
	}

	public String getStringValueByName(String name)
	{
		int index = getFieldInfoIndex(name);
		return index < 0 || !isRowPresent() ? null : getStringValue(index);
	}

	/** Moves the cursor to the first row whose value in column index equals value and returns it, else null. */
	public Vector<String> findRow(int index, String value)
	{
		for (first(); isRowPresent(); next())
		{
			if (value.equals(getStringValue(index)))
			{
				return m_rows.get(m_currentRow);
			}
		}
		return null;
	}

	// Members for the REST layer: a row of values of any type, as their text
	public void addRowWithList(List<?> row)
	{
		Vector<String> values = new Vector<>();
		row.forEach(value -> values.add(value == null ? "" : value.toString()));
		m_rows.add(values);
	}
}
