// Stand-in for the server core's file helpers (only those the components call).
package zendatra.common;

import java.io.File;

public class FileUtils
{
	public static void deleteFile(String path)
	{
		new File(path).delete();
	}
}
