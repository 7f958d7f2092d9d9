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

	// Member for the file chunk component: closeObjectEx
	/** Closes a stream, reader or other closeable object; null and other objects are left alone. */
	public static void closeObjectEx(Object obj) throws java.io.IOException
	{
		if (obj instanceof java.io.Closeable c)
		{
			c.close();
		}
	}
}
