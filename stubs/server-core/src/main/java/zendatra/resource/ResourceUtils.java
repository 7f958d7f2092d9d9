// Stand-in for the server core's data files: a binder kept as binder text (DataBinder.send/receive).
package zendatra.resource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;

public class ResourceUtils
{
	/** The binder of the file in dir, or null when there is no such file. */
	public static DataBinder readDataBinder(String dir, String file) throws ServiceException
	{
		return readDataBinderFromPath(new File(dir, file).getPath());
	}

	public static DataBinder readDataBinderFromPath(String path) throws ServiceException
	{
		File file = new File(path);
		if (!file.exists())
		{
			return null;
		}
		DataBinder binder = new DataBinder();
		try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8))
		{
			binder.receive(in);
		}
		catch (IOException e)
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csUnableToReadFile", null, path), e);
		}
		return binder;
	}

	/** Writes the binder into dir/file (dir made when missing), through a temporary file. */
	public static void serializeDataBinder(String dir, String file, DataBinder binder, boolean isReplace, boolean isLocked)
			throws ServiceException
	{
		File target = new File(dir, file);
		File temp = new File(dir, file + ".tmp");
		target.getParentFile().mkdirs();
		try (Writer out = Files.newBufferedWriter(temp.toPath(), StandardCharsets.UTF_8))
		{
			binder.send(out);
		}
		catch (IOException e)
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csUnableToWriteFile", null, target), e);
		}
		if (!temp.renameTo(target))
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csUnableToWriteFile", null, target));
		}
	}
}
