/*
 * Decides what happens to a job in the NewExtracting state, going by its operation. Delete and
 * expire jobs go straight to ExtractedIndexing, and create jobs may first have their text
 * extracted. Update jobs move on only if the subclass's checkDocumentExists finds the document,
 * and unknown operations are only logged. Any throwable marks the job Failed.
 */
package zendatra.multithread.indexer.workers;

import zendatra.common.NumberUtils;
import zendatra.common.Report;
import zendatra.data.DataException;
import zendatra.multithread.indexer.MultiThreadIndexerDocInfoNotFoundDuringExtractionException;
import zendatra.multithread.indexer.MultiThreadIndexerUtils;
import zendatra.multithread.indexer.jobqueue.MultiThreadIndexerJob;

/**
 * This class represents a MultiThreadIndexer job in the NewExtracting State.
 */
public abstract class MultiThreadIndexerNewExtractingStateThread extends
		MultiThreadIndexerStateThread
{
	/**
	 * Create a MultiThreadIndexerNewExtractingStateThread instance
	 * @param job
	 */
	public MultiThreadIndexerNewExtractingStateThread(MultiThreadIndexerJob job)
	{
		super (job);
		m_state = "NewExtracting";
		m_action = m_monitor.getActionName(m_state);
	}

	/**
	 * process a job in the NewExtracting state
	 */
	@Override
	public void processJob() throws DataException
	{
		long dJobID = m_job.m_dJobID;
		String dID = m_job.m_dID;
		String dDocName = m_job.m_dDocName;
		String dRetryCount = m_job.m_dRetryCount;
		String dOperation = m_job.m_dOperation;
		String dCollectionID = m_job.m_dCollectionID;
		// Only the second colon-separated part is kept: for "retry:update" the value "update" is
		// used.
		if (dOperation != null && dOperation.contains(":"))
		{
			String[] parts = dOperation.split(":");
			dOperation = parts[1];
		}

		try
		{
			// The prefix test matches both "delete" and "deleteOldRev".
			if (dOperation.startsWith("delete") || "expire".equals(dOperation))
			{
				m_monitor.markState(m_job.m_dJobID, "ExtractedIndexing");
				return;
			}
			else if ("create".equalsIgnoreCase(dOperation))
			{
				boolean isNeedExtraction = MultiThreadIndexerUtils.m_isUseOITTextExtraction;
				// skip extraction if prior retries failed
				int retryCount = NumberUtils.parseInteger(dRetryCount, 0);
				// Extraction runs only with OIT extraction enabled and fewer than three prior
				// retries; parseInteger falls back to 0 for the retry count.
				if (retryCount >= 3 
						|| !"create".equalsIgnoreCase(dOperation))
				{
					isNeedExtraction = false;
				}
				if(isNeedExtraction)
				{
					try
					{
						MultiThreadIndexerUtils.doExtraction(m_job);
					}
					catch (MultiThreadIndexerDocInfoNotFoundDuringExtractionException indexDIDException)
					{
						// When no document info is found, the job row is deleted and the
						// method returns without marking the job.
						MultiThreadIndexerUtils.deleteJob(m_job.m_dJobID);
						return;
					}
				}
			}
			else if ("update".equalsIgnoreCase(dOperation))
			{
				if (checkDocumentExists())
				{
					m_monitor.markState(m_job.m_dJobID,
							"ExtractedIndexing");
				}	
				else
				{
					MultiThreadIndexerUtils.deleteJob(m_job.m_dJobID);
				}
				return;
			}
			else
			{
				Report.error("multithreadindexer",
						"An Unknown operation found from an indexer job: " + dOperation, null);
				return;
			}
		}
		catch (Throwable t)
		{
			String messageKey = "!csMultiThreadIndexerFailedToExtractFileContent";
			Report.trace("multithreadindexer", t, 
					messageKey, new Object[0]);
			m_monitor.markState(dJobID, "Failed");
			return;
		}
		m_monitor.markState(dJobID, "ExtractedIndexing");
	}
	
	/**
	 * Check if the document exists in the local index table of the job's collection.
	 * @return true/false
	 * @throws DataException
	 */
	public abstract boolean checkDocumentExists() throws DataException;

	public static Object idcVersionInfo(Object arg)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 174805 $";
	}

}
