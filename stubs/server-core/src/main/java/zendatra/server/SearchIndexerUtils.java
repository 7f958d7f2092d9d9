// Stand-in for the server core's search and indexer configuration access.
package zendatra.server;

import zendatra.shared.CommonSearchConfig;

public class SearchIndexerUtils
{
	public static CommonSearchConfig getCommonSearchConfig(Service service)
	{
		return new CommonSearchConfig();
	}
}
