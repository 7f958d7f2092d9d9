// Stand-in for the server core's resource file helpers: a binder kept as binder text (DataBinder.send/receive).
package zendatra.resource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;

public class ResourceUtils
{
	/** Writes the binder to the file as DataBinder.send writes it. */
	public static void serializeDataBinder(File file, DataBinder binder, boolean isMakeDirs, boolean unused) throws IOException
	{
		if (isMakeDirs && file.getParentFile() != null)
		{
			file.getParentFile().mkdirs();
		}
		try (Writer out = new FileWriter(file))
		{
			binder.send(out);
		}
	}

	// Member for the process-automation component: readDataBinder
	/**
	 * The binder in the file (as DataBinder.send writes it) of a directory or of a class-path location (URL);
	 * null when the directory has no such file.
	 */
	public static DataBinder readDataBinder(String dir, String fileName) throws ServiceException
	{
		if (!dir.contains(":/") && !new File(dir, fileName).exists())
		{
			return null;
		}
		DataBinder binder = new DataBinder();
		try (java.io.InputStream in = dir.contains(":/") ? new java.net.URL(dir + "/" + fileName).openStream()
				: new java.io.FileInputStream(new File(dir, fileName)))
		{
			binder.receive(new java.io.BufferedReader(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)));
		}
		catch (IOException e)
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csUnableToReadFile", null, dir + "/" + fileName), e);
		}
		return binder;
	}

	// Members for the object-storage component: readDataBinderFromPath, serializeDataBinder of a folder's file
	public static DataBinder readDataBinderFromPath(String path) throws ServiceException
	{
		File file = new File(path);
		return readDataBinder(file.getParent(), file.getName());
	}

	/**
	 * With isWrite, writes the binder into dir/file (dir made when missing) through a temporary file;
	 * else reads the file into the binder. Whether the file was there (or written).
	 */
	public static boolean serializeDataBinder(String dir, String file, DataBinder binder, boolean isWrite, boolean isLocked)
			throws ServiceException
	{
		File target = new File(dir, file);
		if (!isWrite)
		{
			DataBinder read = readDataBinder(dir, file);
			if (read != null)
			{
				binder.getLocalData().putAll(read.getLocalData());
				read.getResultSets().forEach((name, rs) -> binder.addResultSet(name, (zendatra.data.ResultSet) rs));
			}
			return read != null;
		}
		File temp = new File(dir, file + ".tmp");
		try
		{
			serializeDataBinder(temp, binder, true, false);
		}
		catch (IOException e)
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csUnableToWriteFile", null, target), e);
		}
		if (!temp.renameTo(target))
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csUnableToWriteFile", null, target));
		}
		return true;
	}
}
