// Stand-in for the server core's workspace helpers.
package zendatra.data;

import zendatra.provider.Provider;
import zendatra.provider.Providers;

public class WorkspaceUtils
{
	/** The workspace of a database provider; "system" is the system database. */
	public static Workspace getWorkspace(String name)
	{
		Provider provider = Providers.getProvider(name.equalsIgnoreCase("system") ? "SystemDatabase" : name);
		return provider == null ? null : (Workspace) provider.getProvider();
	}

	public static boolean doesTableExist(Workspace ws, String table, Object unused) throws DataException
	{
		return ws.getColumnList(table).length > 0;
	}
}
