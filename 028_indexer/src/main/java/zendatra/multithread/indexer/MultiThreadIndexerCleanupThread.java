/*
 * Runs the indexer's periodic housekeeping for the current node. Each doAction pass first marks
 * dead jobs through UMultiThreadIndexerDeadJobs, retrying on later passes until that succeeds
 * once, then asks the monitor to reload its Failed, NewExtracting and ExtractedIndexing queues and
 * sleeps five seconds. When MTICleanupFinishedOldJobs is enabled it also deletes finished jobs
 * older than the retention period, at most once an hour. Database connections are released after
 * every step, and without a current node id the thread logs an error and returns 2 instead of 1.
 */
package zendatra.multithread.indexer;

import zendatra.common.LocaleResources;
import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.WorkspaceUtils;
import zendatra.server.IdcThread;
import zendatra.shared.SharedObjects;

import java.util.Date;

public class MultiThreadIndexerCleanupThread extends IdcThread {
	private MultiThreadIndexerMonitor m_monitor = null;
	/**
	 * ODBC-formatted creation time, passed as dStartDate to the dead-job query.
	 */
	private String m_startDate = null;
	private boolean cleanupComplete = false;
	/**
	 * Starts at construction, so the first finished-job cleanup happens no earlier than one hour
	 * after the thread is created.
	 */
	private long m_lastCleanupTime;

	public MultiThreadIndexerCleanupThread(MultiThreadIndexerMonitor monitor) {
		super("MultiThreadIndexerCleanupThread");
		Date date = new Date();
		m_startDate = LocaleUtils.formatODBC(date);
		m_monitor = monitor;
		m_lastCleanupTime = date.getTime();
	}

	public int doAction()
	{
		if(MultiThreadIndexerUtils.m_currentNodeId != null)
		{
			if(!cleanupComplete)
			{
				DataBinder binder = new DataBinder();
				binder.putLocal("dNodeID",MultiThreadIndexerUtils.m_currentNodeId);
				binder.putLocal("dStartDate",m_startDate);
				try
				{
					WorkspaceUtils.execute("UMultiThreadIndexerDeadJobs", binder);
					// Set only after the update succeeds, so a failed attempt is retried on the
					// next pass.
					cleanupComplete = true;
				}
				catch(DataException e)
				{
					Report.error("multithreadindexer", "Failed to clean up dead jobs.", e);
				}
				finally
				{
					MultiThreadIndexerWorkspaceUtils.releaseConnections();
				}
			}
			m_monitor.scheduleReload("Failed");
			m_monitor.scheduleReload("NewExtracting");
			m_monitor.scheduleReload("ExtractedIndexing");
			try
			{
				// An interrupt only ends this five-second pause early; the pass still continues to
				// the cleanup step.
				Thread.sleep(1000*5);
			}
			catch(InterruptedException e)
			{
				//never mind
			}
			
			boolean cleanUpFinishedJobs = SharedObjects.getEnvValueAsBoolean("MTICleanupFinishedOldJobs", false);
			// clean up finished old jobs once every hour
			if (cleanUpFinishedJobs) {
				try
				{
					//time difference greater than one hour
					if(System.currentTimeMillis() - m_lastCleanupTime >= 60 * 60 * 1000)
					{
						// Retention defaults to 86,400,000 ms, so the cutoff passed as dStartDate
						// is 24 hours before now, in ODBC format.
						final long timeout = SharedObjects.getEnvironmentLong("MTIRetainFinishedJobsTimeOut", 86400000L);
						Date dte = new Date(System.currentTimeMillis() - timeout);
						String str = LocaleResources.m_odbcFormat.format(dte);
						DataBinder binder = new DataBinder();
						binder.putLocal("dStartDate",str);
						WorkspaceUtils.execute("DMTIFinishedOldJobs", binder);
						// Updated only after a successful delete, so a failing delete is tried
						// again on the next pass instead of waiting another hour.
						m_lastCleanupTime = System.currentTimeMillis();
					}
				}
				catch(DataException de)
				{
					Report.error("multithreadindexer", "Failed to cleanup finished jobs.", de);
				}
				finally
				{
					MultiThreadIndexerWorkspaceUtils.releaseConnections();
				}
			}
			return 1;
		}
		else
		{
			Report.error("multithreadindexer", "Exiting MultiThreadIndexerCleanupThread as IDC_Id or IDC_Name is not configured!",null);
			return 2;
		}
	}


	@Override
	public boolean prepareInstance() {
		return true;
	}

	public static Object idcVersionInfo(Object obj){
		return "releaseInfo=dev,releaseRevision=$Rev: 174915 $";

	}

}
