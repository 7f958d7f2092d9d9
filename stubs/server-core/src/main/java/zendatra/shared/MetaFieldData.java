// Stand-in for the server core's metadata field definitions (rows of DocMetaDefinition) with the indexes
// of the name and type columns, and the option lists of their values: rows (dKey, dOption) of the shared
// table OptionLists.
package zendatra.shared;

import java.util.List;

import zendatra.data.DataException;
import zendatra.data.DataResultSet;

public class MetaFieldData extends DataResultSet
{
	public boolean isValueInOptionList(String optionListKey, String value)
	{
		DataResultSet lists = SharedObjects.getTable("OptionLists");
		for (boolean row = lists != null && lists.first(); row; row = lists.next())
		{
			if (lists.getStringValueByName("dKey").equals(optionListKey) && lists.getStringValueByName("dOption").equals(value))
			{
				return true;
			}
		}
		return false;
	}

	public int m_nameIndex;
	public int m_typeIndex;

	public void init(DataResultSet defs) throws DataException
	{
		if (defs == null)
		{
			throw new DataException(zendatra.common.LocaleUtils.encodeMessage("csMetaDefinitionsNotLoaded", null));
		}
		copy(defs);
		m_nameIndex = getFieldInfoIndex("dName");
		m_typeIndex = getFieldInfoIndex("dType");
	}

	/** The first row from startRow on whose column index holds value (the flags are not needed here). */
	public List<String> findRow(int index, String value, int startRow, int flags)
	{
		for (setCurrentRow(startRow); isRowPresent(); next())
		{
			if (value.equals(getStringValue(index)))
			{
				return m_rows.get(getCurrentRow());
			}
		}
		return null;
	}
}
