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

	// members for the object-storage component: getAppDataDirectory, getSystemBaseDirectory
	/** The folder of the server's own data (setting AppDataDir, default data/appdata/), with a trailing '/'. */
	public static String getAppDataDirectory()
	{
		String dir = SharedObjects.getEnvironmentValue("AppDataDir");
		dir = dir == null || dir.isEmpty() ? "data/appdata/" : dir;
		return dir.endsWith("/") ? dir : dir + "/";
	}

	/** The folder of the kind named (log, ...) below the server's data folder, with a trailing '/'. */
	public static String getSystemBaseDirectory(String kind)
	{
		return new java.io.File(getAppDataDirectory()).getParent() + "/" + kind + "/";
	}
}
