// Stand-in for the server core's look-up of a workspace by name: "system" is the system database, and so is
// "user" (the users' tables live there).
package zendatra.data;

import zendatra.provider.Providers;

public class WorkspaceUtils
{
	public static Workspace getWorkspace(String name)
	{
		String provider = "system".equalsIgnoreCase(name) || "user".equalsIgnoreCase(name) ? "SystemDatabase" : name;
		return (Workspace) Providers.getProvider(provider).getProvider();
	}

	// Members for the file chunk component: doesTableExist, and named queries on a workspace by name
	public static boolean doesTableExist(Workspace ws, String table, String[] columns) throws DataException
	{
		return ws.getColumnList(table).length > 0;
	}

	public static ResultSet createResultSet(String queryName, Parameters params, String workspaceName) throws DataException
	{
		return getWorkspace(workspaceName).createResultSet(queryName, params);
	}

	public static long execute(String queryName, Parameters params, String workspaceName) throws DataException
	{
		return getWorkspace(workspaceName).execute(queryName, params);
	}
}
