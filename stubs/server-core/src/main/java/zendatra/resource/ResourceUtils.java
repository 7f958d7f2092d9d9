// Stand-in for the server core's resource files: a binder's local data kept as key=value lines in a file.
package zendatra.resource;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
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
}
