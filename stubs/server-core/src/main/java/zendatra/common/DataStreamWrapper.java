// Stand-in for the server core's download stream: a file (or input stream) with its length, the part
// of it asked for by a Range header, and the buffer and counters of a copy in progress.
package zendatra.common;

import java.io.InputStream;

public class DataStreamWrapper
{
	public String m_streamId;
	public String m_filePath;
	public String m_clientFileName;
	public String m_dataType;
	public InputStream m_inStream;
	public boolean m_inStreamActive;
	public boolean m_hasStreamLength;
	public long m_streamLength;
	public boolean m_isRangeStream;
	public long m_rangeStart;
	public long m_rangeLength;
	public byte[] m_streamingBuffer;
	public int m_startBufferByte;
	public int m_numBufferBytes;
	public long m_remainingBytes;
	public long m_transferedBytes;
	public boolean m_isReadingBytes;
	public boolean m_isWritingBytes;

	/** Gives the wrapper a copy buffer if it has none yet. */
	public void checkCreateStreamingBuffer(DataStreamWrapper wrapper)
	{
		if (wrapper.m_streamingBuffer == null)
		{
			wrapper.m_streamingBuffer = new byte[64 * 1024];
		}
	}
}
