// Stand-in for the server core's resource files: a binder's local data kept as key=value lines in a file.
package zendatra.resource;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import java.io.Writer;
import zendatra.data.DataBinder;

public class ResourceUtils
{
	/** Writes (isWrite) or reads the binder's local data; a read tells whether the file was there. */
	public static boolean serializeDataBinder(String dir, String file, DataBinder binder, boolean isWrite,
			boolean mustExist) throws ServiceException
	{
		File f = new File(dir, file);
		try
		{
			if (isWrite)
			{
				try (FileWriter out = new FileWriter(f))
				{
					binder.getLocalData().store(out, null);
				}
				return true;
			}
			if (!f.isFile())
			{
				if (mustExist)
				{
					throw new ServiceException(LocaleUtils.encodeMessage("syFileDoesNotExist", null, f));
				}
				return false;
			}
			Properties props = new Properties();
			try (FileReader in = new FileReader(f))
			{
				props.load(in);
			}
			props.forEach((k, v) -> binder.putLocal((String) k, (String) v));
			return true;
		}
		catch (IOException e)
		{
			throw new ServiceException(LocaleUtils.encodeMessage("syUnableToReadFile", e.getMessage(), f), e);
		}
	}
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
	/** The binder in the file (as DataBinder.send writes it) of a directory or of a class-path location (URL). */
	public static DataBinder readDataBinder(String dir, String fileName) throws IOException
	{
		DataBinder binder = new DataBinder();
		try (java.io.InputStream in = dir.contains(":/") ? new java.net.URL(dir + "/" + fileName).openStream()
				: new java.io.FileInputStream(new File(dir, fileName)))
		{
			binder.receive(new java.io.BufferedReader(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)));
		}
		return binder;
	}
}
