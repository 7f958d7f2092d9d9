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
