// Stand-in for the server core's look-up of a workspace by name: "system" is the system database.
package zendatra.data;

import zendatra.provider.Providers;

public class WorkspaceUtils
{
	public static Workspace getWorkspace(String name)
	{
		String provider = "system".equalsIgnoreCase(name) ? "SystemDatabase" : name;
		return (Workspace) Providers.getProvider(provider).getProvider();
	}
}
