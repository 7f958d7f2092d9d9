// Stand-in for the server core's file helper: the local copy of a descriptor's file (its "path").
package zendatra.filestore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import zendatra.common.ExecutionContext;

public class BaseFileHelper
{
	/** Writes the stream into the descriptor's local file. */
	public void storeFromCacheCopy(IdcFileDescriptor descriptor, InputStream in, Map args, ExecutionContext cxt) throws IOException
	{
		File file = new File(descriptor.getProperty("path"));
		file.getParentFile().mkdirs();
		Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Deletes the descriptor's local file; with isAllowFailure, a file that can't go is no error. */
	public void deleteFile(IdcFileDescriptor descriptor, Map args, ExecutionContext cxt) throws IOException
	{
		File file = new File(descriptor.getProperty("path"));
		if (file.exists() && !file.delete() && (args == null || !"1".equals(args.get("isAllowFailure"))))
		{
			throw new IOException("Unable to delete " + file);
		}
	}
}
