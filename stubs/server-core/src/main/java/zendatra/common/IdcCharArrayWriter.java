// Stand-in for the server core's in-memory character writer.
package zendatra.common;

import java.io.CharArrayWriter;

public class IdcCharArrayWriter extends CharArrayWriter
{
	/** The written text; the buffer is emptied. */
	public String toStringRelease()
	{
		String text = toString();
		reset();
		return text;
	}
}
