/*
 * Extracted-indexing worker for the O.T.S collection. It keeps the state handling inherited from
 * MultiThreadIndexerExtractedIndexingStateThread and routes the two external operations, deleting
 * and indexing an item, to MultiThreadOTSIndexerUtils.
 */
package zendatra.multithread.indexer.workers;

import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.multithread.indexer.MultiThreadOTSIndexerUtils;
import zendatra.multithread.indexer.jobqueue.MultiThreadIndexerJob;

public class MultiThreadOTSExtractedIndexingStateThread extends MultiThreadIndexerExtractedIndexingStateThread
{
	/**
	 * @param job
	 */
	public MultiThreadOTSExtractedIndexingStateThread(MultiThreadIndexerJob job)
	{
		super(job);
	}

	/**
	 * Delete the job's item from the O.T.S index.
	 * @param job
	 * @throws Throwable
	 */
	@Override
	public boolean deleteItemExternal(MultiThreadIndexerJob job) throws Throwable
	{
		return MultiThreadOTSIndexerUtils.deleteItem(job);
	}

	/**
	 * Index the item in the O.T.S index.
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
	public boolean indexItemExternal(long dJobID, String dID, String dDocName, String dCollectionID,
							boolean isMetaOnly, String action) throws ServiceException, DataException
	{
		// All job fields and the meta-only flag are forwarded unchanged, and the boolean from
		// indexItem is returned as is.
		return MultiThreadOTSIndexerUtils.indexItem(dJobID, dID, dDocName, dCollectionID, isMetaOnly, action);
	}

	public static Object idcVersionInfo(Object o)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 175016 $";
	}
}
