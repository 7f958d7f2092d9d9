// Stand-in for the server core's locator of the vault's folders.
package zendatra.server;

import java.io.File;

import zendatra.shared.SharedObjects;

public class LegacyDirectoryLocator
{
	/** The vault's temporary folder (temp/ in VaultDir, else in zendatra-vault of the temporary folder), with a trailing '/'. */
	public static String getVaultTempDirectory()
	{
		String dir = SharedObjects.getEnvironmentValue("VaultDir");
		File temp = new File(dir == null || dir.isEmpty() ? new File(System.getProperty("java.io.tmpdir"), "zendatra-vault") : new File(dir), "temp");
		temp.mkdirs();
		return temp.getAbsolutePath() + "/";
	}

	// Member for the indexer: executables of the document-conversion engine
	/**
	 * Looks for the conversion engine's item name (an executable when type is "type_executable") under
	 * setting OitDir; puts "path" when found, and adds the tried path to the list "attemptedPaths".
	 */
	@SuppressWarnings("unchecked")
	public static java.util.Map getOitMap(java.util.Map args, String name, String type)
	{
		String oitDir = SharedObjects.getEnvironmentValue("OitDir");
		File file = new File(oitDir == null ? "oit" : oitDir, name);
		java.util.List<String> attempted = (java.util.List<String>) args.computeIfAbsent("attemptedPaths",
				k -> new java.util.ArrayList<String>());
		attempted.add(file.getPath());
		if (file.isFile() && (!"type_executable".equals(type) || file.canExecute()))
		{
			args.put("path", file.getAbsolutePath());
			args.put("environment_settings", "LD_LIBRARY_PATH=" + file.getAbsoluteFile().getParent());
		}
		return args;
	}

	// Member for the smart content component: getAppDataDirectory
	public static String getAppDataDirectory()
	{
		return DirectoryLocator.getAppDataDirectory();
	}
}
