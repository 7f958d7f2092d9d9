/*
 * Supplies the document-existence check for NewExtracting jobs of the O.T.S collection by querying
 * that collection's own index table.
 */
package zendatra.multithread.indexer.workers;

import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.ResultSet;
import zendatra.data.WorkspaceUtils;
import zendatra.multithread.indexer.MultiThreadOTSCommonUtils;
import zendatra.multithread.indexer.jobqueue.MultiThreadIndexerJob;

/**
 *	Thread responsible for handling jobs in NewExtracting state for the O.T.S indexer collection.  If it passes the 
 *  test of whether the document exists in the local index table, then the indexing state is marked ExtractedIndexing 
 *  for the job.  Otherwise it is deleted.
 */
public class MultiThreadOTSNewExtractingStateThread extends MultiThreadIndexerNewExtractingStateThread
{

	/**
	 * @param job
	 */
	public MultiThreadOTSNewExtractingStateThread(MultiThreadIndexerJob job)
	{
		super(job);
	}

	/**
	 * Returns true given the metadata is found in the local index table for the specified indexer collection.
	 */
	@Override
	public boolean checkDocumentExists() throws DataException
	{
		DataBinder binder = new DataBinder();
		// The table name is derived from the job's collection ID, so each collection is checked
		// against its own table; the lookup matches on dDocName only, not on dID.
		String tableName = MultiThreadOTSCommonUtils.getIndexTableName(m_job.m_dCollectionID);
		binder.putLocal("tableName", tableName); //set table name
		binder.putLocal("dDocName", m_job.m_dDocName);

		ResultSet rset = WorkspaceUtils.createResultSet("QMTOTSItemBydDocName", binder);
		// A null result set, or one with no first row, counts as absent, which makes the parent
		// class delete an update job.
		if (rset != null && rset.first())
		{
			//document exists
			return true;
		}
		else
		{
			//document does not exist in local index table
			return false;
		}
	}

	public static Object idcVersionInfo(Object o)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 174805 $";
	}
}
