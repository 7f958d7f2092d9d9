// Stand-in for the web tier's request context: the attributes of the HTTP request (servername, serverport,
// ishttps, ORIGINALURI) that the web tier hands to the server.
package zendatra.idcwls;

public interface CalvoNorRequestContext
{
	Object getRequestAttribute(String name);
}
