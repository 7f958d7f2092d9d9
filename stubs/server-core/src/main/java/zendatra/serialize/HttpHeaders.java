// Stand-in for the server core's list of HTTP headers that a service adds to its reply.
package zendatra.serialize;

import java.util.ArrayList;
import java.util.List;

public class HttpHeaders
{
	public List<HttpHeader> m_httpHeaders = new ArrayList<>();

	public static class HttpHeader
	{
		public String m_key;
		public String m_value;
	}
}
