/*
 * A daemon loop that moves pending jobs from the database into the monitor's in-memory queues, one
 * state at a time. prepareInstance blocks until a state is waiting, then takes the oldest from a
 * shared insertion-ordered set. doAction then reloads that state, or puts it back in the set if
 * its queue is over the limit. reload selects a capped batch of job rows, runs an update over
 * their IDs, reads jobs back and submits each to the monitor. Other threads call scheduleReload to
 * add a state and wake the poller, and every access to the set is synchronized on this object.
 */
package zendatra.multithread.indexer.jobqueue;

import zendatra.common.DateUtils;
import zendatra.common.IdcStringBuilder;
import zendatra.common.LocaleUtils;
import zendatra.common.NumberUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.SystemUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.ResultSet;
import zendatra.data.WorkspaceUtils;
import zendatra.multithread.indexer.MultiThreadIndexerMonitor;
import zendatra.multithread.indexer.MultiThreadIndexerUtils;
import zendatra.multithread.indexer.MultiThreadIndexerWorkspaceUtils;
import zendatra.server.IdcThread;
import zendatra.shared.SharedObjects;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;

public class MultiThreadIndexerJobPollingThread extends IdcThread
{
  private static final int MAX_QUEUE_SIZE = 50000;
  /**
   * Read from MTIQueueSizeLimit with a default of 50000; unlike the reload count, it is not
   * capped.
   */
  private int m_queueSizeLimit = -1;
  private static final int MAX_RELOAD_JOBCOUNT = 1000;
  /**
   * Read from MTIReloadJobCount and capped at MAX_RELOAD_JOBCOUNT, so a setting of 5000 becomes
   * 1000.
   */
  private int m_reloadJobCount = -1;

  /**
   * A set, so a state scheduled several times is queued once and keeps its first position;
   * iteration yields the oldest state first.
   */
  private LinkedHashSet<String> m_waitingStates = null;
  /**
   * Written by prepareInstance and read by doAction, so doAction depends on prepareInstance having
   * run first.
   */
  private String m_currentState = null;

  /**
   * 24 hours in milliseconds: the longest idle wait before the poller checks again.
   */
  private static final long DEFAULT_WAIT_TIME = 86400000L;
  private long m_waitTime = -1L;

  /**
   * One hour in milliseconds, used when MTIJobPollerTimeOut is unset or empty.
   */
  private static final long DEFAULT_TIME_OUT = 3600000L;
  private long m_timeOut = -1L;

  private MultiThreadIndexerMonitor m_monitor = null;

  public MultiThreadIndexerJobPollingThread(MultiThreadIndexerMonitor monitor)
  {
    this.m_monitor = monitor;

    setName("MTIJobPoller");
    setDaemon(true);

    this.m_waitingStates = new LinkedHashSet();

    this.m_reloadJobCount = SharedObjects.getEnvironmentInt("MTIReloadJobCount", MAX_RELOAD_JOBCOUNT);
    if (this.m_reloadJobCount > MAX_RELOAD_JOBCOUNT) {
      this.m_reloadJobCount = MAX_RELOAD_JOBCOUNT;
    }

    this.m_queueSizeLimit = SharedObjects.getEnvironmentInt("MTIQueueSizeLimit", MAX_QUEUE_SIZE);
    Report.trace("multithreadindexer", "Initialized Job Poller thread. Each reload loads " + this.m_reloadJobCount + " jobs and maximum pending jobs number is " + this.m_queueSizeLimit, null);
    try
    {
      String waitTime = SharedObjects.getEnvironmentValue("MTIJobPollerWaitTime");
      // The default is assigned before parsing, so it survives both an unset value and a
      // DataException from parseTime.
      this.m_waitTime = DEFAULT_WAIT_TIME;
      if ((waitTime != null) && (waitTime.length() != 0))
        this.m_waitTime = DateUtils.parseTime(waitTime);
    }
    catch (DataException e) {
      Report.error("multithreadindexer", "Failed to parse 'MTIJobPollerWaitTime' value.", e);
    }

    try
    {
      String timeout = SharedObjects.getEnvironmentValue("MTIJobPollerTimeOut");
      this.m_timeOut = DEFAULT_TIME_OUT;
      if ((timeout != null) && (timeout.length() != 0))
        this.m_timeOut = DateUtils.parseTime(timeout);
    }
    catch (DataException e) {
      Report.error("multithreadindexer", "Failed to parse 'MTIJobPollerTimeOut' value.", e);
    }
  }

  public boolean prepareInstance()
  {
    // Returns true as soon as a state is taken; returns false only once the server is stopped.
    while (!SystemUtils.m_isServerStopped) {
      try
      {
        try
        {
          synchronized (this)
          {
            // next() throws NoSuchElementException on an empty set, and that exception serves as
            // the empty check.
            this.m_currentState = this.m_waitingStates.iterator().next();
            this.m_waitingStates.remove(this.m_currentState);
          }

          return true;
        }
        catch (NoSuchElementException ne) {
          if (SystemUtils.m_verbose) {
            Report.trace("multithreadindexer", "Reindex expired jobs.", null);
          }

          // Database connections are released before a possibly long wait.
          MultiThreadIndexerWorkspaceUtils.releaseConnections();

          synchronized (this) {
            // The set is checked again under the lock, because scheduleReload may have added a
            // state since next() failed, and waiting then would miss its notify.
            if (this.m_waitingStates.isEmpty())
              try {
                if (SystemUtils.m_verbose) {
                  Report.trace("multithreadindexer", "Finish all jobs. Wait till new job comes in.", null);
                }

                // Returns on notify from scheduleReload or after m_waitTime; either way the loop
                // tries the set again.
                wait(this.m_waitTime);
              } catch (InterruptedException ie) {
                Report.trace(null, null, ie);
              }
          }
        }
      }
      catch (Throwable t) {
        // Any other error is logged, and the loop keeps polling.
        Report.trace(null, "JobPoller-getNextServiceInstance()", t);
      }
    }
    return false;
  }

  public int doAction()
  {
    try {
      int size = this.m_monitor.getQueueSize(this.m_currentState);
      // The comparison is inclusive: with a limit of 50000, a size of 50000 reloads, while 50001
      // puts the state back in the waiting set.
      if (size <= this.m_queueSizeLimit)
        reload(this.m_currentState);
      else
        scheduleReload(this.m_currentState);
    }
    catch (Throwable e)
    {
      Report.error(null, "Failed reloading queues", e);
      return 1;
    } finally {
      // Runs on success and on failure, so no connection is held between iterations.
      MultiThreadIndexerWorkspaceUtils.releaseConnections();
    }

    return 1;
  }

  public int handleException()
  {
    return 1;
  }

  private void reload(String state) throws DataException, ServiceException
  {
    if (SystemUtils.m_verbose) {
      Report.trace("multithreadindexer", "Load jobs for state:" + state + ".", null);
    }

    boolean isStickyIndexer = MultiThreadIndexerUtils.m_isStickyIndexer;
    boolean isInitialState = MultiThreadIndexerUtils.isInitialState(state);

    DataBinder binder = new DataBinder();
    binder.putLocal("dState", state);
    binder.putLocal("dLastAction", this.m_monitor.getActionName(state));
    binder.putLocal("dLastActionNodeID", MultiThreadIndexerUtils.m_currentNodeId);
    // These binder values feed the selection query, the UMTIJobs update and QMTIEnqueue.
    binder.putLocal("dCurrentTimestamp", LocaleUtils.formatODBC(new Date()));

    String query = null;
    // Four query variants: sticky ones only when sticky mode is on and a node ID is set, each
    // split by whether the state is initial.
    if ((isStickyIndexer) && (MultiThreadIndexerUtils.m_currentNodeId != null))
    {
      if (isInitialState)
        query = "QMTIJobInitialSticky";
      else
        query = "QMTIJobSticky";
    }
    else if (isInitialState)
      query = "QMTIJobInitial";
    else {
      query = "QMTIJob";
    }
    try
    {
      ResultSet rset = WorkspaceUtils.createResultSet(query, binder);
      if (rset.isEmpty())
      {
        if (SystemUtils.m_verbose) {
          Report.trace("multithreadindexer", "No job is available for state:" + state + "  Number of pending jobs: " + this.m_monitor.getQueueSize(state), null);
        }

        return;
      }

      DataResultSet drset = new DataResultSet();
      // At most m_reloadJobCount rows are copied, and isCopyAborted reports that the copy was cut
      // short. For example, 1500 rows with a cap of 1000 copy 1000 and set hasMoreJobs, which
      // reschedules the state for the rest.
      drset.copy(rset, this.m_reloadJobCount);
      boolean hasMoreJobs = drset.isCopyAborted();

      IdcStringBuilder isb = new IdcStringBuilder();

      drset.first();
      while (drset.isRowPresent())
      {
        String dJobID = drset.getStringValueByName("dJobID");
        isb.append(dJobID);
        isb.append(',');

        drset.next();
      }

      // Drops the trailing comma: IDs 7 and 9 give "7,9". The empty check above guarantees at
      // least one ID here.
      String jobStr = (String)isb.subSequence(0, isb.length() - 1);
      binder.putLocal("dJobIDs", jobStr);

      WorkspaceUtils.execute("UMTIJobs", binder);

      if (SystemUtils.m_verbose) {
        Report.trace("multithreadindexer", drset.getNumRows() + " jobs are found for state:" + state + " : [" + jobStr + "]", null);
      }

      if (hasMoreJobs) {
        if (SystemUtils.m_verbose) {
          Report.trace("multithreadindexer", "JobPoller - reload() - hasMoreJobs=true.", null);
        }
        scheduleReload(state);
      }
    } catch (Exception e) {
      Report.error("multithreadindexer", "Failed to get jobs for state:" + state, e);
      // Pauses three seconds before rescheduling, so a persistent database failure is retried at
      // intervals rather than in a tight loop.
      SystemUtils.sleep(3000L);
      scheduleReload(state);

      return;
    }

    int threadCount = this.m_monitor.getThreadCount(state);
    // With no threads for the state, processing stops after the update and no jobs are put on a
    // queue.
    if (threadCount == 0) {
      Report.trace("multithreadindexer", "No ThreadPool configured. Finished Reloading jobs for State:" + state, null);

      return;
    }

    ResultSet rset = WorkspaceUtils.createResultSet("QMTIEnqueue", binder);
    if (rset.isEmpty())
    {
      if (SystemUtils.m_verbose) {
        Report.trace("multithreadindexer", "No job is available for state:" + state + "  Number of pending jobs: " + this.m_monitor.getQueueSize(state), null);
      }

      return;
    }

    DataResultSet drset = new DataResultSet();
    drset.copy(rset);

    drset.first();
    while (drset.isRowPresent())
    {
      String dJobID = drset.getStringValueByName("dJobID");
      // An ID that is not a number becomes 0.
      long jobID = NumberUtils.parseLong(dJobID, 0L);
      String dID = drset.getStringValueByName("dID");
      String dDocName = drset.getStringValueByName("dDocName");
      String dSecurityGroup = drset.getStringValueByName("dSecurityGroup");
      String dRetryCount = drset.getStringValueByName("dRetryCount");
      String dCollectionID = drset.getStringValueByName("dCollectionID");
      String dOperation = drset.getStringValueByName("dOperation");

      MultiThreadIndexerJob job = new MultiThreadIndexerJob(jobID, dID, dDocName, dSecurityGroup, dRetryCount, dCollectionID, dOperation, state);
      try
      {
        // A failure on one job is logged, and the remaining rows are still submitted.
        this.m_monitor.submitJob(job);
      }
      catch (Throwable t)
      {
        Report.error("multithreadindexer", "Failed to load job to queue " + job, t);
      }

      drset.next();
    }

    Report.trace("multithreadindexer", "Finished Reloading jobs for State:" + state + " Queue size is " + this.m_monitor.getQueueSize(state), null);
  }

  public void scheduleReload(String state)
  {
    synchronized (this) {
      // Adding a state that is already present leaves the set unchanged.
      this.m_waitingStates.add(state);

      if (SystemUtils.m_verbose) {
        Report.trace("multithreadindexer", "Waiting state queue is: " + Arrays.toString(this.m_waitingStates.toArray()), null);
      }

      // Wakes the poller if it is waiting in prepareInstance; notify must be called while holding
      // this lock.
      notify();
    }

    // Traced outside the lock, so the queue size lookup does not hold up the poller.
    if (SystemUtils.m_verbose)
      Report.trace("multithreadindexer", "Need to load jobs for State:" + state + " Size of queue is " + this.m_monitor.getQueueSize(state), null);
  }

  public static Object idcVersionInfo(Object me)
  {
    return "releaseInfo=dev,releaseRevision=$Rev: 174915 $";
  }
}
