/*
 * Answers the NewExtracting state's document existence check by asking
 * MultiThreadElasticSearchIndexerUtils about the job held by the base state thread. The job is
 * passed through the constructor to the superclass.
 */
package zendatra.multithread.indexer.workers;

import zendatra.data.DataException;
import zendatra.multithread.indexer.MultiThreadElasticSearchIndexerUtils;
import zendatra.multithread.indexer.jobqueue.MultiThreadIndexerJob;

/**
 * NewExtracting state handler that checks document existence through the
 * Elasticsearch indexer utilities.
 */
public class MultiThreadElasticSearchNewExtractingStateThread extends MultiThreadIndexerNewExtractingStateThread
{

	public MultiThreadElasticSearchNewExtractingStateThread( MultiThreadIndexerJob job )
	{
		super( job );
	}

	/**
	 * Checks whether the job's document exists in the Elasticsearch index.
	 */
	@Override
	public boolean checkDocumentExists() throws DataException
	{
		return MultiThreadElasticSearchIndexerUtils.checkDocumentExists( m_job );
	}

	public static Object idcVersionInfo( Object arg )
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 174805 $";
	}
}
