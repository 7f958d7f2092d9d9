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

	// Members for the object-storage component: directory reservations and long-term locks
	// (a lock file in the directory), getDirectory, checkOrCreateDirectoryPrepareForLocks
	protected static final java.util.Set<String> s_reserved = new java.util.HashSet<>();

	/** Waits until no other thread of this server holds the directory, then holds it. */
	public static void reserveDirectory(String dir) throws ServiceException
	{
		reserveDirectory(dir, false);
	}

	public static void reserveDirectory(String dir, boolean isCreate) throws ServiceException
	{
		if (isCreate)
		{
			new File(dir).mkdirs();
		}
		synchronized (s_reserved)
		{
			while (!s_reserved.add(new File(dir).getAbsolutePath()))
			{
				try
				{
					s_reserved.wait(100);
				}
				catch (InterruptedException e)
				{
					throw new ServiceException(e);
				}
			}
		}
	}

	public static void releaseDirectory(String dir)
	{
		releaseDirectory(dir, false);
	}

	public static void releaseDirectory(String dir, boolean isCreate)
	{
		synchronized (s_reserved)
		{
			s_reserved.remove(new File(dir).getAbsolutePath());
			s_reserved.notifyAll();
		}
	}

	/** Takes the lock file {name}.lock in dir (made when isCreate); false when someone holds it. */
	public static boolean reserveLongTermLock(String dir, String name, String agent, long timeout, boolean isCreate)
			throws ServiceException
	{
		if (isCreate)
		{
			new File(dir).mkdirs();
		}
		try
		{
			return new File(dir, name + ".lock").createNewFile();
		}
		catch (java.io.IOException e)
		{
			throw new ServiceException(e);
		}
	}

	public static void releaseLongTermLock(String dir, String name, String agent)
	{
		new File(dir, name + ".lock").delete();
	}

	/** The directory part of a path, with a trailing '/'. */
	public static String getDirectory(String path)
	{
		String dir = path.endsWith("/") ? path : new File(path).getParent();
		return dir.endsWith("/") ? dir : dir + "/";
	}

	public static void checkOrCreateDirectoryPrepareForLocks(String dir, int maxLevels, boolean isLocks) throws ServiceException
	{
		checkOrCreateDirectory(dir, maxLevels);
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
