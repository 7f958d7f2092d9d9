// Stand-in for the server core's SQL text helpers (only those the components call).
package zendatra.data;

import zendatra.common.IdcStringBuilder;
import zendatra.common.StringUtils;

public class QueryUtils
{
	/** Appends value as an SQL string literal, its quotes doubled. */
	public static void appendValueWithQuotes(IdcStringBuilder builder, String value)
	{
		builder.append('\'').append(StringUtils.createQuotableString(value)).append('\'');
	}

	/** The clause in parentheses, so that its OR parts stay together when it is joined to others. */
	public static String enclosingQueryWithSafeParenthesis(String clause)
	{
		return "(" + clause + ")";
	}

	// Member for the indexer: a query definition row
	/** Adds a row (name, queryStr, parameters, workspace) to a set of query definitions for Workspace.addQueryDefs. */
	public static void addQueryDef(DataResultSet drs, String name, String query, String parameters, String workspace)
	{
		drs.addRow(java.util.List.of(name, query, parameters, workspace));
	}
}
