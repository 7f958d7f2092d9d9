// Stand-in for the server core's older path locator.
package zendatra.server;

import java.io.File;

import zendatra.shared.SharedObjects;

public class LegacyDirectoryLocator
{
	/** The vault's temporary folder (setting VaultTempDir, else vaulttemp in the temporary folder), made when missing. */
	public static String getVaultTempDirectory()
	{
		String dir = SharedObjects.getEnvironmentValue("VaultTempDir");
		File folder = dir == null || dir.isEmpty() ? new File(System.getProperty("java.io.tmpdir"), "zendatra-vaulttemp") : new File(dir);
		folder.mkdirs();
		return folder.getPath() + "/";
	}
}
