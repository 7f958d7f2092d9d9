// Stand-in for the server core's upload helper: a temporary file for an uploaded field, which the binder
// removes when the request is done; its path is the local "<field>:path".
package zendatra.soap;

import java.io.File;
import java.io.IOException;

import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;

public class SoapUtils
{
	public static String getTempFile(DataBinder binder, String field, String fileName) throws ServiceException
	{
		try
		{
			String name = fileName == null ? "upload" : new File(fileName).getName();
			File file = File.createTempFile("upload", "-" + name);
			binder.addTempFile(file.getPath());
			binder.putLocal(field + ":path", file.getPath());
			return file.getPath();
		}
		catch (IOException e)
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csUnableToCreateTempFile", e.getMessage(), field), e);
		}
	}
}
