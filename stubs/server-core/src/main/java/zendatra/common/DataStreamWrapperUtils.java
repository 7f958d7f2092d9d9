// Stand-in for the server core's download stream helpers: open the wrapper's file (at the start of its
// range, if any) and copy the stream to an output stream.
package zendatra.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataStreamWrapperUtils
{
	public static void openFileStream(DataStreamWrapper wrapper) throws IOException
	{
		FileInputStream in = new FileInputStream(wrapper.m_filePath);
		if (wrapper.m_isRangeStream)
		{
			in.getChannel().position(wrapper.m_rangeStart);
		}
		wrapper.m_inStream = in;
		wrapper.m_inStreamActive = true;
	}

	public static void copyInStreamToOutputStream(DataStreamWrapper wrapper, OutputStream out) throws IOException
	{
		if (!wrapper.m_inStreamActive)
		{
			openFileStream(wrapper);
		}
		try (InputStream in = wrapper.m_inStream)
		{
			long length = wrapper.m_isRangeStream ? wrapper.m_rangeLength : wrapper.m_streamLength;
			byte[] buf = new byte[8192];
			for (int n; length > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, length))) > 0; length -= n)
			{
				out.write(buf, 0, n);
				wrapper.m_transferedBytes += n;
			}
		}
	}
}
