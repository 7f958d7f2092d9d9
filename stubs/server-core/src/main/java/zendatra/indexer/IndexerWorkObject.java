// Stand-in for the server core's indexer work object: what one indexer run works with (workspace,
// collection design, debug level, abort flag, driver) and the objects it caches ("IndexerState", ...).
package zendatra.indexer;

import zendatra.common.ExecutionContextAdaptor;
import zendatra.data.Workspace;
import zendatra.shared.IndexerCollectionData;

public class IndexerWorkObject extends ExecutionContextAdaptor
{
	public Workspace m_workspace;
	public IndexerCollectionData m_collectionDef;
	public String m_debugLevel;
	public volatile boolean m_isAbort;
	public Object m_driver;

	/** Ends a rebuild: the state leaves rebuild mode. */
	public void clearRebuildFlags() throws zendatra.data.DataException
	{
		IndexerState state = (IndexerState) getCachedObject("IndexerState");
		if (state != null)
		{
			state.m_isRebuild = false;
		}
	}
}
