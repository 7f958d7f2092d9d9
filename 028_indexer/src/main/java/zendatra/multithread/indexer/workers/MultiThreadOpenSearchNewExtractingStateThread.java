/*
 * Extracting-state thread whose only change is to answer the document-existence check through
 * MultiThreadOpenSearchIndexerUtils, using the job held by the superclass.
 */
package zendatra.multithread.indexer.workers;

import zendatra.data.DataException;
import zendatra.multithread.indexer.MultiThreadOpenSearchIndexerUtils;
import zendatra.multithread.indexer.jobqueue.MultiThreadIndexerJob;

public class MultiThreadOpenSearchNewExtractingStateThread extends MultiThreadIndexerNewExtractingStateThread
{
    public MultiThreadOpenSearchNewExtractingStateThread(MultiThreadIndexerJob job)
    {
        super(job);
    }

    @Override
    public boolean checkDocumentExists() throws DataException
    {
        // m_job is the job field inherited from the superclass; a DataException from the lookup
        // propagates unchanged.
        return MultiThreadOpenSearchIndexerUtils.checkDocumentExists(m_job);
    }

    public static Object idcVersionInfo(Object dummy)
    {
      return "releaseInfo=dev," +
             "releaseRevision=$Rev: 174805 $";
    }
}
