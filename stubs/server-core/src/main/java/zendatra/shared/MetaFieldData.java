// Stand-in for the server core's metadata field definitions (the DocMetaDefinition rows) with the option
// lists of their values: rows (dKey, dOption) of the shared table OptionLists.
package zendatra.shared;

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
}
