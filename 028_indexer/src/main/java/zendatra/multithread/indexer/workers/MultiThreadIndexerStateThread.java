/*
 * Base worker that runs one indexer job. doAction first waits for earlier jobs on the same item,
 * then calls processJob, which subclasses override for each state. If earlier jobs remain after
 * the allowed attempts, the job is handed back by resetting its pickup and action fields, so a
 * later cycle can take it. Failures mark the job Failed through the shared monitor, and workspace
 * connections are released after every run.
 */
package zendatra.multithread.indexer.workers;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.SystemUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.ResultSet;
import zendatra.data.WorkspaceUtils;
import zendatra.multithread.indexer.MultiThreadIndexerMonitor;
import zendatra.multithread.indexer.MultiThreadIndexerWorkspaceUtils;
import zendatra.multithread.indexer.jobqueue.MultiThreadIndexerJob;
import zendatra.server.IdcThread;
import zendatra.shared.SharedObjects;

/**
 * This class represents the thread that works on an individual MultiThreadIndexer Job
 */
public class MultiThreadIndexerStateThread extends IdcThread
{
	/** The job information */
	protected MultiThreadIndexerJob m_job;
	/** The job state */
	protected String m_state;
	/** The job action */
	protected String m_action = "none";
	/** The indexer monitor */
	protected MultiThreadIndexerMonitor m_monitor;
	/** If we should check preceding jobs to avoid processing the current job before
	 * other preceding jobs are processed*/
	protected boolean m_checkPrecedingJobs = true;
	/** By default we try to this many times to see if there are preceding jobs to be processed before current job*/
	public static final int MAX_PRECEDING_JOB_ATTEMPTS = 3;
	/** The wait time between each retry to see if some other preceding jobs should be processed first*/
	public static final int DEFAULT_PRECEDING_JOB_RETRY_TIMEOUT_MILLIS = 50;

	/**
	 * create an indexer state thread
	 * @param job
	 */
	public MultiThreadIndexerStateThread(MultiThreadIndexerJob job)
	{
		m_job = job;
		// The monitor comes from shared global objects; when the indexer did not start, it is null
		// and only a trace is written.
		m_monitor = (MultiThreadIndexerMonitor) SharedObjects.getObject("globalObjects", "MultiThreadIndexerMonitorObject");
		if (m_monitor == null)
		{
			Report.trace("multithreadindexer", "Indexer initialization was not successful during server start. Please refer to content server log.", null);
		}
	}

	/**
	 * The thread calls this to do any action that needs to be done
	 * @return the thread action code
	 */
	@Override
	public int doAction()
	{
		try
		{
			DataBinder binder = new DataBinder();
			binder.putLocal("dID", m_job.m_dID);
			binder.putLocal("dDocName", m_job.m_dDocName);
			binder.putLocal("dJobID", Long.toString(m_job.m_dJobID));
			binder.putLocal("dCollectionID", m_job.m_dCollectionID);			
			
			// With m_checkPrecedingJobs off the job runs at once; otherwise it runs only once an
			// attempt finds no earlier job for the same item.
			boolean proceedWithJob = !m_checkPrecedingJobs;
			if(m_checkPrecedingJobs)
			{
				int retryCount = 0;
				int maxRet = SharedObjects.getEnvironmentInt("MTIMaxPrecedingJobAttempts", MAX_PRECEDING_JOB_ATTEMPTS);
				int timeout = SharedObjects.getEnvironmentInt("MTIPrecedingJobRetryTimeout", DEFAULT_PRECEDING_JOB_RETRY_TIMEOUT_MILLIS);				

				// Example: with the defaults of 3 attempts and 50 ms, at most three queries run
				// and the thread sleeps up to 150 ms, including one sleep after the last attempt.
				while(retryCount < maxRet)
				{
					ResultSet rset = WorkspaceUtils.createResultSet("QMultiThreadIndexerSameItemEarlierJobs", binder);				
					// A null or empty result means no earlier job remains for this item.
					if(rset == null || rset.isEmpty())
					{
						proceedWithJob = true;
						break;
					}
					else
					{
						String precedingJobID      = rset.getStringValueByName("dJobID");
						String precedingJobDID     = rset.getStringValueByName("dID");
						String precedingJobPickupNodeID = rset.getStringValueByName("dPickupNodeID");
						String precedingJobSecurityGroup = rset.getStringValueByName("dSecurityGroup");
						String precedingJobRetryCount    = rset.getStringValueByName("dRetryCount");
						String precedingJobCollectionID  = rset.getStringValueByName("dCollectionID");
						String precedingJobOperation     = rset.getStringValueByName("dOperation");

						Report.trace("multithreadindexer", 
								String.format("Defer processing to later as current Job '%s' (dID=%s, dOperation=%s, dDocName=%s) is preceded by JobID=%s (dID=%s, dPickupNodeID=%s, SecurityGroup=%s, dRetryCount=%s, dCollectionID=%s, dOperation=%s)", 
										m_job.m_dJobID, m_job.m_dID, m_job.m_dOperation, m_job.m_dDocName,
										precedingJobID, precedingJobDID, precedingJobPickupNodeID, 
										precedingJobSecurityGroup, precedingJobRetryCount, 
										precedingJobCollectionID, precedingJobOperation), null);
					}

					retryCount++;
					try
					{
						Thread.sleep(timeout);
					}
					catch (InterruptedException e)
					{
						// The interrupt flag is restored and waiting stops; proceedWithJob stays
						// false, so the job is handed back instead of processed.
						Thread.currentThread().interrupt();
						Report.error("multithreadindexer", 
								"Interrupted while waiting to retry", e);
						break;
					}
				}
			}
			
			if (proceedWithJob)
			{
				if (SystemUtils.m_verbose)
				{
					Report.trace("multithreadindexer",
							"Processing " + m_job + " Queue size is "
									+ m_monitor.getQueueSize(m_job.m_dState), null);
				}
				processJob();
				if (SystemUtils.m_verbose)
				{
					Report.trace("multithreadindexer",
							"Done Processing " + m_job, null);
				}
			}
			else
			{
				// The update is keyed by dJobIDs holding only this job's ID and sets the last
				// action, action node and pickup node to "none"; its result is not checked.
				binder.putLocal("dJobIDs", Long.toString(m_job.m_dJobID));
				binder.putLocal("dLastAction", "none");
				binder.putLocal("dLastActionNodeID", "none");
				binder.putLocal("dPickupNodeID", "none");
				//fire-and-forget update and skip processing an already preceded job
				//that preceded jobs should be available in the next processing cycle
				WorkspaceUtils.execute("UMTIJobs", binder);
			}
		}
		catch (Throwable t)
		{
			Report.error("multithreadindexer", "Failed to process job " + m_job, t);
			try
			{
				// A failure to mark the job is logged and not rethrown, so the finally block still
				// runs.
				m_monitor.markState(m_job.m_dJobID, "Failed");
			}
			catch (DataException de)
			{
				Report.error("multithreadindexer", "Failed to mark job Failed " + m_job, de);
			}
		}
		finally
		{
			// Connections are released on every path, including after a failure.
			MultiThreadIndexerWorkspaceUtils.releaseConnections();
		}
		return 2;
	}

	/**
	 * Process the job
	 * @throws DataException
	 * @throws ServiceException
	 */
	public void processJob() throws DataException, ServiceException
	{
	}

	public static Object idcVersionInfo(Object arg)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 174868 $";
	}
}
