// Stand-in for the server core's collection helpers: an engine has a cycle of collection ids (first column
// of its CollectionID table, e.g. es1, es2); one is active (ActiveIndex), the next one is rebuilt.
package zendatra.indexer;

import zendatra.data.DataResultSet;
import zendatra.shared.ActiveIndexState;

public class CollectionHandlerUtils
{
	/** The active collection id; with isRebuild, the id after it in the table (the first when none is active). */
	public static String getActiveIndex(boolean isRebuild, DataResultSet collectionIds)
	{
		String active = ActiveIndexState.getActiveProperty("ActiveIndex");
		if (!isRebuild || collectionIds == null || collectionIds.isEmpty())
		{
			return active;
		}
		collectionIds.first();
		String first = collectionIds.getStringValue(0);
		for (boolean row = true; row; row = collectionIds.next())
		{
			if (collectionIds.getStringValue(0).equals(active))
			{
				return collectionIds.next() ? collectionIds.getStringValue(0) : first;
			}
		}
		return first;
	}
}
