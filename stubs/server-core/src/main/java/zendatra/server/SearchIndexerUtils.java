// Stand-in for the server core's search indexer helpers: the engine in use (setting SearchIndexerEngineName)
// and its indexer configuration per cycle ("update", "rebuild").
package zendatra.server;

import zendatra.indexer.IndexerConfig;
import zendatra.shared.SharedObjects;
import zendatra.shared.CommonSearchConfig;

public class SearchIndexerUtils
{
	public static IndexerConfig getIndexerConfig(Object cxt, String cycleId)
	{
		return new IndexerConfig(getSearchEngineName(cxt), cycleId);
	}

	public static String getSearchEngineName(Object cxt)
	{
		return SharedObjects.getEnvironmentValue("SearchIndexerEngineName");
	}


	public static CommonSearchConfig getCommonSearchConfig(Service service)
	{
		return new CommonSearchConfig();
	}
}
