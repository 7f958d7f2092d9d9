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

	// Members for the object-storage component: directory reservations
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


	// Member for the file chunk component: closeObjectEx
	/** Closes a stream, reader or other closeable object; null and other objects are left alone. */
	public static void closeObjectEx(Object obj) throws java.io.IOException
	{
		if (obj instanceof java.io.Closeable c)
		{
			c.close();
		}
	}

	// Members for the indexer: directories, checks and copies
	/** 0 when the path exists (as a file when mustBeFile is 1, any kind otherwise), -16 when it does not. */
	public static int checkFile(String path, int mustBeFile)
	{
		File f = new File(path);
		return f.exists() && (mustBeFile != 1 || f.isFile()) ? 0 : -16;
	}

	public static void copyFile(String from, String to) throws ServiceException
	{
		try
		{
			java.nio.file.Files.copy(new File(from).toPath(), new File(to).toPath(),
					java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		catch (java.io.IOException e)
		{
			throw new ServiceException(LocaleUtils.encodeMessage("syUnableToCopyFile", e.getMessage(), from, to), e);
		}
	}

	/** Deletes what the directory holds, and the directory itself when deleteSelf. */
	public static void deleteDirectory(File dir, boolean deleteSelf)
	{
		File[] children = dir.listFiles();
		for (File child : children == null ? new File[0] : children)
		{
			if (child.isDirectory())
			{
				deleteDirectory(child, true);
			}
			child.delete();
		}
		if (deleteSelf)
		{
			dir.delete();
		}
	}

	/** The path up to its last '/' (or '\'), without it. */
	public static String getDirectory(String path)
	{
		int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return i < 0 ? "" : path.substring(0, i);
	}

	// Members for the smart content component: long-term locks (a lock is the file <dir>/<name>.lock holding the
	// owner's agent name and the time it expires; reserving it again renews it), m_touchMonitorInterval
	/** How often (ms) a holder touches its long-term locks. */
	public static int m_touchMonitorInterval = 10000;

	public static void checkOrCreateDirectoryPrepareForLocks(String dir, int maxLevels, boolean isPrepare) throws ServiceException
	{
		checkOrCreateDirectory(dir, maxLevels);
	}

	/** Takes (or renews) the lock for agent unless another agent holds it unexpired; true when agent holds it now. */
	public static synchronized boolean reserveLongTermLock(String dir, String name, String agent, long expiration, boolean killAgentProcess)
	{
		String[] holder = lockHolder(dir, name);
		if (holder != null && !holder[0].equals(String.valueOf(agent)))
		{
			return false;
		}
		try
		{
			java.nio.file.Files.writeString(new File(dir, name + ".lock").toPath(), agent + "|" + (System.currentTimeMillis() + expiration));
			return true;
		}
		catch (java.io.IOException e)
		{
			return false;
		}
	}

	public static synchronized void releaseLongTermLock(String dir, String name, String agent)
	{
		String[] holder = lockHolder(dir, name);
		if (holder != null && holder[0].equals(String.valueOf(agent)))
		{
			new File(dir, name + ".lock").delete();
		}
	}

	/** Whether an agent holds the lock (unexpired). */
	public static boolean checkLongTermLock(String dir, String name)
	{
		return lockHolder(dir, name) != null;
	}

	/** {agent, expiry} of the unexpired lock, else null. */
	protected static String[] lockHolder(String dir, String name)
	{
		try
		{
			String[] holder = java.nio.file.Files.readString(new File(dir, name + ".lock").toPath()).split("\\|");
			return holder.length == 2 && Long.parseLong(holder[1]) > System.currentTimeMillis() ? holder : null;
		}
		catch (java.io.IOException | NumberFormatException e)
		{
			return null;
		}
	}
	// Members for the office component: getExtension, writeFile
	/** The text after the last '.' of the file name ("" when none); the flag asks for no more. */
	public static String getExtension(String path, boolean unused)
	{
		String name = new File(path).getName();
		return name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
	}

	/** Writes the text to the file in the encoding; the error message (encoded) when that fails. */
	public static void writeFile(String text, File file, String encoding, int flags, String errMsg) throws ServiceException
	{
		try
		{
			java.nio.file.Files.write(file.toPath(), text.getBytes(encoding));
		}
		catch (java.io.IOException e)
		{
			throw new ServiceException(errMsg, e);
		}
	}
}
