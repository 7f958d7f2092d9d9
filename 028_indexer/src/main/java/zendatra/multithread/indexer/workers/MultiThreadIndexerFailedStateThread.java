/*
 * Handles jobs in the Failed state by scheduling another attempt, with a delay that grows with the
 * retry count. processJob first removes the job's temporary text-extraction files when OIT
 * extraction is used, then increments the stored retry count and passes it, with the delay in
 * milliseconds, to the monitor. Past ten retries the revision is also marked failed in the
 * database. When configured, jobs beyond a maximum count are marked Dead instead of retried.
 */
package zendatra.multithread.indexer.workers;

import zendatra.common.NumberUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.WorkspaceUtils;
import zendatra.multithread.indexer.MultiThreadIndexerUtils;
import zendatra.multithread.indexer.jobqueue.MultiThreadIndexerJob;
import zendatra.shared.SharedObjects;

/**
 * Handler for jobs in the Failed state, which schedules retries with an
 * increasing delay.
 */
public class MultiThreadIndexerFailedStateThread extends MultiThreadIndexerStateThread
{

  public MultiThreadIndexerFailedStateThread( MultiThreadIndexerJob job )
  {
    super( job );
    m_state = "Failed";
    m_action = m_monitor.getActionName(m_state);
    m_checkPrecedingJobs = false;
  }

  /* (non-Javadoc)
   * @see zendatra.multithread.indexer.workers.MultiThreadIndexerStateThread#processJob()
   */
  @Override
  public void processJob() throws DataException, ServiceException
  {
  	if(MultiThreadIndexerUtils.m_isUseOITTextExtraction)
  	{
  		MultiThreadIndexerUtils.cleanupTempFiles( m_job.m_dJobID );
  	}
    // A missing or unparsable stored count counts as 0, so the first pass gives retryCount 1 and a
    // 10 second delay. A stored 3 becomes 4 and waits 900 seconds.
    int retryCount = NumberUtils.parseInteger( m_job.m_dRetryCount, 0 );
    retryCount++;
    long delay = getRetryDelay( retryCount );
    // From the eleventh retry on, every pass rewrites the revision as failed before deciding
    // whether to retry again.
    if ( retryCount > 10 )
    {
      //update docmeta table as failed after 10 attempts.
      DataBinder binder = new DataBinder();
      binder.putLocal( "dID", m_job.m_dID );
      binder.putLocal( "dReleaseState", "N" );
      binder.putLocal( "dMessage", "!csIndexerFailure" );
      WorkspaceUtils.execute( "UrevisionIndexFailed", binder );

      int maxRetryCount = SharedObjects.getEnvironmentInt("MTIFailedJobsMaxRetryCount",15);
      boolean allowMarkingDead = SharedObjects.getEnvValueAsBoolean("MTIAllowMarkingFailedJobsDead", false);

      // Marking Dead needs MTIAllowMarkingFailedJobsDead true (default false) and retryCount above
      // MTIFailedJobsMaxRetryCount (default 15). With the defaults, a job keeps being retried at
      // the daily delay.
      if (allowMarkingDead && retryCount > maxRetryCount)
      {
        m_monitor.markStateEx( m_job.m_dJobID, "Dead", false );

        Report.error( "multithreadindexer", "Failed processing indexer job for dID=" + m_job.m_dID+
                " marking dStatus='GENWWW' after retry attempts.", null );
        return;
      }

    }

    // delay is in seconds and the monitor is given milliseconds, e.g. 300 becomes 300000.
    m_monitor.markRetry( m_job.m_dJobID, retryCount, delay * 1000 );
  }

  private long getRetryDelay(int retryCount)
  {
    long retryDelay;
    // Counts 1 to 4 step from 10 seconds up to 900 seconds, counts 5 through 9 wait 3600 seconds,
    // and any other count, including every count above 9, waits 86400 seconds.
    switch ( retryCount )
    {
    case 1:
      retryDelay = 10; // seconds
      break;
    case 2:
      retryDelay = 60; // seconds
      break;
    case 3:
      retryDelay = 300; // seconds
      break;
    case 4:
      retryDelay = 900; // seconds
      break;
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
      retryDelay = 3600; // seconds
      break;
    default:
      retryDelay = 86400; // seconds
    }
    return retryDelay;
  }

  public static Object idcVersionInfo(Object arg)
  {
  	return "releaseInfo=dev,releaseRevision=$Rev: 174936 $";
  }
}
