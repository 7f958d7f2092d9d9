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
}
