// Stand-in for the server core's loader of search designs; DATABASE.METADATA, the design of the database
// metadata search, is the only one, and it needs nothing loaded.
package zendatra.server;

public class SearchLoader
{
	public static Object retrieveSearchDesign(String name)
	{
		return name;
	}
}
