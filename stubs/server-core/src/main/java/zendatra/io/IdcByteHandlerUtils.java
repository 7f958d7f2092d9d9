// Stand-in for the server core's stream copy helpers.
package zendatra.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IdcByteHandlerUtils
{
	/** Copies the stream through the buffer: length bytes, or all of it when length is negative; the number copied. */
	public static long copyStreamWithListenerAndBuffer(InputStream in, OutputStream out, long length, Object listener,
		Object state, byte[] buffer) throws IOException
	{
		long copied = 0;
		for (int n; (length < 0 || copied < length)
				&& (n = in.read(buffer, 0, (int) (length < 0 ? buffer.length : Math.min(buffer.length, length - copied)))) > 0;)
		{
			out.write(buffer, 0, n);
			copied += n;
		}
		return copied;
	}
}
