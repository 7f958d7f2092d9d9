// Stand-in for the server core's file helpers (only those the components call).
package zendatra.common;

import java.io.File;

public class FileUtils
{
	/** Makes sure the directory exists, creating it (and missing parents) when needed. */
	public static void checkOrCreateDirectory(String dir, int maxLevels) throws ServiceException
	{
		File file = new File(dir);
		if (!file.isDirectory() && !file.mkdirs())
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csUnableToCreateDir", null, dir));
		}
	}

	public static void deleteFile(String path)
	{
		new File(path).delete();
	}
}
