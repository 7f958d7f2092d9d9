/*
 * Subclass of the extracted-indexing state thread that overrides its two external hooks. Deletion
 * and indexing of a job's item are sent to static MultiThreadOpenSearchIndexerUtils calls, and
 * their boolean results are returned unchanged.
 */
package zendatra.multithread.indexer.workers;

import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.multithread.indexer.MultiThreadOpenSearchIndexerUtils;
import zendatra.multithread.indexer.jobqueue.MultiThreadIndexerJob;

/**
 * Extracted indexing state thread that hands deleting and indexing of items to OpenSearch.
 */
public class MultiThreadOpenSearchExtractedIndexingStateThread extends MultiThreadIndexerExtractedIndexingStateThread
{
    /**
     * Passes the job straight to the superclass; this class keeps no state of its own.
     */
    public MultiThreadOpenSearchExtractedIndexingStateThread(MultiThreadIndexerJob job)
    {
        super(job);
    }

    @Override
    public boolean deleteItemExternal(MultiThreadIndexerJob job) throws Throwable
    {
        // Forwards the whole job, and any Throwable from deleteItem propagates to the caller.
        return MultiThreadOpenSearchIndexerUtils.deleteItem(job);
    }

    @Override
    public boolean indexItemExternal(long dJobID, String dID, String dDocName, String dCollectionID, boolean isMetaOnly, String action) throws ServiceException, DataException
    {
        // The six arguments are passed on in the same order.
        return MultiThreadOpenSearchIndexerUtils.indexItem(dJobID, dID, dDocName, dCollectionID, isMetaOnly, action);
    }

    public static Object idcVersionInfo(Object dummy)
    {
      return "releaseInfo=dev," +
             "releaseRevision=$Rev: 175016 $";
    }
}
