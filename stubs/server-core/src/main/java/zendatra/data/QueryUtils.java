// Stand-in for the server core's query-definition helpers.
package zendatra.data;

import java.util.List;

public class QueryUtils
{
	/** Adds a row (name, queryStr, parameters, workspace) to a set of query definitions for Workspace.addQueryDefs. */
	public static void addQueryDef(DataResultSet drs, String name, String query, String parameters, String workspace)
	{
		drs.addRow(List.of(name, query, parameters, workspace));
	}
}
