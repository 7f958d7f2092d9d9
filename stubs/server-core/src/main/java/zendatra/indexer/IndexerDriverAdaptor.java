// Stand-in for the server core's indexer driver: the binder of the indexer run's state (esFullRebuild, ...).
package zendatra.indexer;

import zendatra.data.DataBinder;

public class IndexerDriverAdaptor
{
	protected DataBinder m_stateBinder = new DataBinder();

	public DataBinder getIndexerStateBinder()
	{
		return m_stateBinder;
	}
}
