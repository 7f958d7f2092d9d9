// Stand-in for the server core's resource file helpers.
package zendatra.resource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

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
}
