// Stand-in for the server core's locator of paths and web addresses.
package zendatra.server;

import zendatra.shared.SharedObjects;

public class DirectoryLocator
{
	/** The path that serves ?IdcService= requests, absolute as http://HttpServerAddress/path. */
	public static String getCgiWebUrl(boolean isAbsolute)
	{
		String path = SharedObjects.getEnvironmentValue("HttpCgiPath");
		return isAbsolute ? "http://" + SharedObjects.getEnvironmentValue("HttpServerAddress") + path : path;
	}

	// members for the identity component: getProviderDirectory
	/** The directory of the provider definitions (setting ProviderDir), with a trailing '/'. */
	public static String getProviderDirectory()
	{
		String dir = SharedObjects.getEnvironmentValue("ProviderDir");
		return dir.endsWith("/") ? dir : dir + "/";
	}

	// Member for the indexer: the directory of the server's own data (setting AppDataDir, default data/appdata/)
	public static String getAppDataDirectory()
	{
		String dir = SharedObjects.getEnvironmentValue("AppDataDir");
		dir = dir == null ? "data/appdata/" : dir;
		return dir.endsWith("/") ? dir : dir + "/";
	}

	// Member for the process-automation component: getWebRoot
	/** The web root (setting HttpRelativeWebRoot, default "/"), absolute as http://HttpServerAddress/root. */
	public static String getWebRoot(boolean isAbsolute)
	{
		String root = SharedObjects.getEnvironmentValue("HttpRelativeWebRoot");
		root = root == null ? "/" : root;
		return isAbsolute ? "http://" + SharedObjects.getEnvironmentValue("HttpServerAddress") + root : root;
	}
}
