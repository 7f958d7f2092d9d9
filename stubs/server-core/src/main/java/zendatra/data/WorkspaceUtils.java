// Stand-in for the server core's workspace helpers; "user" (the users' tables) is the system database too.
package zendatra.data;

import zendatra.provider.Provider;
import zendatra.provider.Providers;

public class WorkspaceUtils
{
	/** The workspace of a database provider; "system" is the system database. */
	public static Workspace getWorkspace(String name)
	{
		Provider provider = Providers.getProvider(name.equalsIgnoreCase("system") || name.equalsIgnoreCase("user")
				? "SystemDatabase" : name);
		return provider == null ? null : (Workspace) provider.getProvider();
	}

	/** Whether the table exists; false when the database cannot tell. */
	public static boolean doesTableExist(Workspace ws, String table, Object unused)
	{
		try
		{
			return ws.getColumnList(table).length > 0;
		}
		catch (DataException e)
		{
			zendatra.common.Report.trace("system", "Unable to read the columns of " + table, e);
			return false;
		}
	}

	// Members for the indexer: named queries on the system workspace, table checks
	public static ResultSet createResultSet(String queryName, Parameters params) throws DataException
	{
		return getWorkspace("system").createResultSet(queryName, params);
	}

	public static long execute(String queryName, Parameters params) throws DataException
	{
		return getWorkspace("system").execute(queryName, params);
	}

	// Members for the file chunk component: named queries on a workspace by name
	public static ResultSet createResultSet(String queryName, Parameters params, String workspaceName) throws DataException
	{
		return getWorkspace(workspaceName).createResultSet(queryName, params);
	}

	public static long execute(String queryName, Parameters params, String workspaceName) throws DataException
	{
		return getWorkspace(workspaceName).execute(queryName, params);
	}
}
