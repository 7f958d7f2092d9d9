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

	// Member for the indexer: a binder file in a directory, written or read
	/** Writes (isWrite) or reads the binder file; a read tells whether the file was there. */
	public static boolean serializeDataBinder(String dir, String fileName, DataBinder binder, boolean isWrite,
			boolean mustExist) throws zendatra.common.ServiceException
	{
		File file = new File(dir, fileName);
		try
		{
			if (isWrite)
			{
				serializeDataBinder(file, binder, true, false);
			}
			else if (file.isFile())
			{
				try (java.io.BufferedReader in = new java.io.BufferedReader(new java.io.FileReader(file)))
				{
					binder.receive(in);
				}
			}
			else if (mustExist)
			{
				throw new IOException("missing " + file);
			}
			return file.isFile();
		}
		catch (IOException e)
		{
			throw new zendatra.common.ServiceException(zendatra.common.LocaleUtils.encodeMessage("syUnableToReadFile",
					e.getMessage(), file), e);
		}
	}

	// Member for the process-automation component: readDataBinder
	/**
	 * The binder in the file (as DataBinder.send writes it) of a directory or of a class-path location (URL);
	 * null when the directory or location has no such file (a location outside a jar's entries included).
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
		catch (java.io.FileNotFoundException | java.net.MalformedURLException e)
		{
			return null;
		}
		catch (IOException e)
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csUnableToReadFile", null, dir + "/" + fileName), e);
		}
		return binder;
	}

	// Member for the object-storage component: readDataBinderFromPath
	public static DataBinder readDataBinderFromPath(String path) throws ServiceException
	{
		File file = new File(path);
		return readDataBinder(file.getParent(), file.getName());
	}
}
