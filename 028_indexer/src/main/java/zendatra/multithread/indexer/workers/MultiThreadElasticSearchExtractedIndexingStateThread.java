/*
 * Connects the ExtractedIndexing state to Elasticsearch. The base class's external delete and
 * index calls are passed on to MultiThreadElasticSearchIndexerUtils.
 */
package zendatra.multithread.indexer.workers;

import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.multithread.indexer.MultiThreadElasticSearchIndexerUtils;
import zendatra.multithread.indexer.jobqueue.MultiThreadIndexerJob;

public class MultiThreadElasticSearchExtractedIndexingStateThread extends MultiThreadIndexerExtractedIndexingStateThread
{

	public MultiThreadElasticSearchExtractedIndexingStateThread( MultiThreadIndexerJob job )
	{
		super( job );
	}

	/**
	 * Delete item from third-party indexer.
	 * @param job
	 * @throws Throwable
	 */
	@Override
	public boolean deleteItemExternal( MultiThreadIndexerJob job ) throws Throwable
	{
		// The base deleteItem calls this only when the action allows an external delete, and it
		// ignores the returned boolean. A thrown error rolls back its transaction and marks the
		// job Failed.
		return MultiThreadElasticSearchIndexerUtils.deleteItem( job );
	}

	/**
	 * Index item in third-party indexer.
	 * @param dJobID
	 * @param dID
	 * @param dDocName
	 * @param dCollectionID
	 * @param isMetaOnly
	 * @param action
	 * @throws ServiceException
	 * @throws DataException
	 */
	@Override
	public boolean indexItemExternal( long dJobID, String dID, String dDocName, String dCollectionID,
			boolean isMetaOnly, String action )
			throws ServiceException, DataException
	{
		// The base indexItem treats a true result as a request to remove the item. It then calls
		// deleteItem for the same job.
		return MultiThreadElasticSearchIndexerUtils.indexItem( dJobID, dID, dDocName, dCollectionID, action );
	}

	public static Object idcVersionInfo( Object arg )
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 175016 $";
	}
}
