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

	public void addRow(List<?> row)
	{
		m_rows.add(new Vector<>(row.stream().map(value -> value == null ? "" : value.toString()).toList()));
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
		Object value = ((List<?>) m_rows.get(m_currentRow)).get(index);
		return value == null ? null : value.toString();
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
			if (java.util.Objects.equals(value, getStringValue(index)))
			{
				return m_rows.get(m_currentRow);
			}
		}
		return null;
	}

	// Members for the search components: findRow(int, String, int, int), createEmptyRow
	/** Like findRow(index, value), searching from row start on (the flags ask for no more). */
	public List findRow(int index, String value, int start, int flags)
	{
		for (m_currentRow = start; isRowPresent(); next())
		{
			if (java.util.Objects.equals(value, getStringValue(index)))
			{
				return m_rows.get(m_currentRow);
			}
		}
		return null;
	}

	/** A row of empty values, one per field, not yet added. */
	public Vector createEmptyRow()
	{
		Vector<String> row = new Vector<>();
		m_fields.forEach(f -> row.add(""));
		return row;
	}


	// Members for the REST layer: a row of values of any type, as their text
	public void addRowWithList(List<?> row)
	{
		Vector<String> values = new Vector<>();
		row.forEach(value -> values.add(value == null ? "" : value.toString()));
		m_rows.add(values);
	}


	// Members for the taxonomy component: skip, addRowWithList, copyFieldInfo, removeFields, copyFiltered, copyFilteredEx.
	/** Moves the cursor forward by up to count rows; returns how many it moved. */
	public int skip(int count)
	{
		int skipped = Math.max(0, Math.min(count, m_rows.size() - m_currentRow));
		m_currentRow += skipped;
		return skipped;
	}

	/** Takes the fields of rs, with no rows. */
	public void copyFieldInfo(ResultSet rs)
	{
		m_fields.clear();
		m_rows.clear();
		for (int i = 0; i < rs.getNumFields(); i++)
		{
			addField(rs.getFieldName(i));
		}
	}

	public void removeFields(String[] names)
	{
		for (String name : names)
		{
			int index = getFieldInfoIndex(name);
			if (index >= 0)
			{
				m_fields.remove(index);
				m_rows.forEach(row -> row.remove(index));
				for (int i = 0; i < m_fields.size(); i++)
				{
					m_fields.get(i).m_index = i;
				}
			}
		}
	}

	/** Takes the fields of rs and, from its first row, the rows that filter keeps (key: field whose value it is told). */
	public void copyFiltered(ResultSet rs, String key, ResultSetFilter filter)
	{
		copyFilteredEx(rs, key, filter, true);
	}

	/** As copyFiltered, from the first row of rs when fromFirst, else from its current row; rs ends after the last row read. */
	public void copyFilteredEx(ResultSet rs, String key, ResultSetFilter filter, boolean fromFirst)
	{
		copyFieldInfo(rs);
		int keyIndex = key == null ? -1 : rs.getFieldInfoIndex(key);
		for (boolean more = fromFirst ? rs.first() : rs.isRowPresent(); more; more = rs.next())
		{
			Vector<String> row = new Vector<>();
			for (int i = 0; i < rs.getNumFields(); i++)
			{
				row.add(rs.getStringValue(i));
			}
			int code = filter.checkRow(keyIndex < 0 ? null : row.get(keyIndex), m_rows.size(), row);
			if (code < 0)
			{
				break;
			}
			if (code > 0)
			{
				m_rows.add(row);
			}
		}
		first();
	}

	// Members for the indexer: bounded copies, searches from a row, row properties, field infos, date format
	protected zendatra.common.IdcDateFormat m_dateFormat = zendatra.common.LocaleResources.m_bulkloadFormat;

	/** Like copy(rs), but at most maxRows rows (all when maxRows <= 0), from rs's current row on. */
	public void copy(ResultSet rs, int maxRows)
	{
		copyFieldInfo(rs);
		for (; rs.isRowPresent() && (maxRows <= 0 || m_rows.size() < maxRows); rs.next())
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

	public boolean isCopyAborted()
	{
		return false;
	}

	/** The current row as field name -> value. */
	public java.util.Properties getCurrentRowProps()
	{
		java.util.Properties props = new java.util.Properties();
		for (FieldInfo fi : m_fields)
		{
			props.put(fi.m_name, getStringValue(fi.m_index));
		}
		return props;
	}

	@Override
	public boolean getFieldInfo(String name, FieldInfo fi)
	{
		int index = getFieldInfoIndex(name);
		if (index < 0)
		{
			return false;
		}
		FieldInfo own = m_fields.get(index);
		fi.m_name = own.m_name;
		fi.m_index = own.m_index;
		fi.m_type = own.m_type;
		fi.m_maxLen = own.m_maxLen;
		return true;
	}

	@Override
	public void setDateFormat(zendatra.common.IdcDateFormat format)
	{
		m_dateFormat = format;
	}

	public zendatra.common.IdcDateFormat getDateFormat()
	{
		return m_dateFormat;
	}


	// Members for the object-storage and office components: createEmptyRowAsList, mergeFields, merge,
	// mergeWithFlags, setRowWithList, setCurrentValue, getCurrentRowMap, getDateValueByName
	public List<String> createEmptyRowAsList()
	{
		return (List<String>) createEmptyRow();
	}

	/** Adds the fields of rs that this set lacks (empty in every row). */
	public void mergeFields(DataResultSet rs)
	{
		for (FieldInfo fi : rs.m_fields)
		{
			if (getFieldInfoIndex(fi.m_name) < 0)
			{
				addField(fi.m_name);
				m_rows.forEach(row -> row.add(""));
			}
		}
	}

	/** Lays the rows of rs over the rows of the same key value (added when missing), field by field. */
	public void merge(String key, DataResultSet rs, boolean isKeepExisting)
	{
		int keyIndex = rs.getFieldInfoIndex(key);
		for (Vector<String> theirs : rs.m_rows)
		{
			List<String> mine = keyIndex < 0 ? null : findRow(getFieldInfoIndex(key), theirs.get(keyIndex), 0, 0);
			if (mine != null && isKeepExisting)
			{
				continue;
			}
			if (mine == null)
			{
				m_rows.add(createEmptyRow());
				mine = m_rows.get(m_rows.size() - 1);
			}
			for (FieldInfo fi : rs.m_fields)
			{
				int index = getFieldInfoIndex(fi.m_name);
				if (index >= 0)
				{
					mine.set(index, theirs.get(fi.m_index));
				}
			}
		}
		first();
	}

	/**
	 * Adds the fields of rs this set lacks, then merges its rows by the key field; flag 128 keeps the rows this
	 * set has already (the smart content component's flag 16 and the object-storage component's 128).
	 */
	public void mergeWithFlags(String key, DataResultSet rs, int flags, int keyType)
	{
		mergeFields(rs);
		merge(key, rs, (flags & 128) != 0);
	}

	public void setRowWithList(List<?> row, int index)
	{
		Vector<String> values = new Vector<>();
		row.forEach(value -> values.add(value == null ? "" : value.toString()));
		m_rows.set(index, values);
	}

	public void setCurrentValue(int index, String value)
	{
		m_rows.get(m_currentRow).set(index, value);
	}

	public java.util.Map<String, String> getCurrentRowMap()
	{
		java.util.Map<String, String> map = new java.util.HashMap<>();
		for (FieldInfo fi : m_fields)
		{
			map.put(fi.m_name, getStringValue(fi.m_index));
		}
		return map;
	}

	/** The value as a date (ODBC text), or null. */
	public java.util.Date getDateValueByName(String name)
	{
		String value = getStringValueByName(name);
		try
		{
			return value == null || value.isEmpty() ? null : java.sql.Timestamp.valueOf(value.replaceAll("^\\{ts '|'}$", "").trim());
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** A row of this set's fields with the values params holds for them (empty when it has none). */
	public List<String> createRowAsList(Parameters params) throws DataException
	{
		List<String> row = createEmptyRow();
		for (FieldInfo fi : m_fields)
		{
			String value = params.getSystem(fi.m_name);
			row.set(fi.m_index, value == null ? "" : value);
		}
		return row;
	}
}
