/*
 * Runs the multi-threaded indexer's worker pools. spawnStateHandlerThreads starts the job poller
 * and reads the state-handler table, building one fixed-size executor per state and recording each
 * state's action name, thread count and handler class. submitJob builds a worker for a job by
 * reflection and queues it on its state's executor. The mark methods update job rows through
 * workspace queries and ask the poller to reload a state so the next handler sees the change.
 * Until spawnStateHandlerThreads has run, the maps are empty, so submitted jobs are ignored.
 */
package zendatra.multithread.indexer;

import zendatra.common.ClassHelperUtils;
import zendatra.common.LocaleUtils;
import zendatra.common.NumberUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.common.SystemUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.ResultSet;
import zendatra.data.WorkspaceUtils;
import zendatra.multithread.indexer.jobqueue.MultiThreadIndexerJob;
import zendatra.multithread.indexer.jobqueue.MultiThreadIndexerJobPollingThread;
import zendatra.multithread.indexer.workers.MultiThreadIndexerStateThread;
import zendatra.shared.SharedObjects;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/*
 * Multi-Threaded Indexer monitor.
 *
 * Holds one ThreadPoolExecutor per state.  Each executor runs a configurable number of
 * threads for that state.  Jobs submitted while all threads of a state are busy are
 * queued until a thread becomes free.  This gives each state its own configurable
 * degree of parallelism.
 */
public class MultiThreadIndexerMonitor {
  // One thread pool per state
  private Map<String, ThreadPoolExecutor> m_threadPools;
  /**
   * Handler class per state, filled at startup and also lazily by createIndexerThread, which
   * caches the class for later jobs.
   */
  private Map<String, Class> m_indexerThreadClasses;
  private Map <String, String>m_actionNames;
  /**
   * Holds every non-duplicate state's count, including zero or negative counts that never get a
   * pool.
   */
  private Map <String, Integer>m_threadCounts;

  /**
   * Set only by spawnStateHandlerThreads; scheduleReload just logs while it is null.
   */
  private MultiThreadIndexerJobPollingThread m_poller;

  /**
   * Only creates empty maps; no pools or poller exist until spawnStateHandlerThreads is called.
   */
  public MultiThreadIndexerMonitor() throws ServiceException, DataException {
    this.m_threadPools = new HashMap<String, ThreadPoolExecutor>();
    this.m_indexerThreadClasses = new HashMap<String, Class>();
    this.m_actionNames = new HashMap <String, String>();
    this.m_threadCounts = new HashMap<String, Integer>();
  }

  public void spawnStateHandlerThreads() {
    try {
      m_poller = new MultiThreadIndexerJobPollingThread(this);
      // The poller starts before any pool is built.
      m_poller.start();

      DataResultSet drset = SharedObjects.getTable("MultiThreadIndexer_StateHandlers");
      if (drset == null) {
        String error = LocaleUtils.encodeMessage("csMultiThreadIndexerErrorLoadingHandlersTable", null);
        Report.trace("multithreadindexer", error, null);
      } else {
        String searchIndexerEngine = SharedObjects.getEnvironmentValue("SearchIndexerEngineName");
        for (drset.first(); drset.isRowPresent(); drset.next()) {
          String state = drset.getStringValueByName("state");

          // skip entries that are bound to a different search indexer engine
          if (state != null && state.indexOf("(") != -1 && state.indexOf(")") != -1) {
            // Uses the first '(' and first ')': for "(EngineA)StateB" the engine is "EngineA" and
            // the state becomes "StateB"; any text before '(' is dropped.
            int startIndex = state.indexOf("(");
            int endIndex = state.indexOf(")");
            String searchEngine = state.substring(startIndex + 1, endIndex);
            state = state.substring(endIndex + 1, state.length());

            // The engine match ignores case and surrounding spaces; a row whose engine differs
            // from SearchIndexerEngineName is skipped entirely, so its state gets no action name
            // or pool.
            if (searchEngine != null && !searchEngine.trim().equalsIgnoreCase(searchIndexerEngine)) {
              continue;
            }
          }

          String handler = drset.getStringValueByName("handler");
          String actionName = drset.getStringValueByName("actionName");
          m_actionNames.put(state, actionName);
          String threadCountConfigStr = "MultiThreadIndexerThreadCount_" + state;
          // An environment value named after the state overrides the table's threadCount column; 1
          // is passed as the fallback for parsing.
          String threadCountStr = SharedObjects.getEnvironmentValue(threadCountConfigStr);
          if (threadCountStr == null || threadCountStr.length() == 0) {
            threadCountStr = drset.getStringValueByName("threadCount");
          }
          int threadCount = NumberUtils.parseInteger(threadCountStr, 1);
          // The first row for a state wins; later rows for the same state are logged and skipped.
          if (m_threadCounts.get(state) == null) {
            m_threadCounts.put(state, threadCount);
          } else {
            Report.error("multithreadindexer",
                String.format("Ignoring duplicate state handler for state: %s, handler: %s", state, handler), null);
            continue;
          }

          // A state with a count of zero or less gets no pool, so submitJob ignores its jobs and
          // getStates leaves it out, while getThreadCount still returns the stored count.
          if (threadCount <= 0) {
            continue;
          }

          // If the handler class cannot be created, the exception reaches the outer catch, which
          // ends the loop; pools built for earlier rows remain.
          Class cl = ClassHelperUtils.createClass(handler);
          m_indexerThreadClasses.put(state, cl);
          // Set the queue size to unlimited so we never throw an exception
          // when we run out of threads to service the jobs.
          Report.trace("multithreadindexer", "Spawning thread pool - max " + threadCount + " threads of " + handler, null);
          // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
          // past threadCount; threads are started as jobs arrive, and the 60-second keep-alive
          // does not apply to core threads by default.
          ThreadPoolExecutor executor = new ThreadPoolExecutor(threadCount, threadCount, 60, TimeUnit.SECONDS,
              new LinkedBlockingQueue<Runnable>(),
              new MultiThreadIndexerThreadFactory("MTI_" + state));
          m_threadPools.put(state, executor);
        }
      }
    } catch (Throwable t) {
      // Any failure, including one from starting the poller, is only logged; it is not rethrown to
      // the caller.
      String error = LocaleUtils.encodeMessage("csMultiThreadIndexerErrorCreatingHandlers", null);
      Report.error("multithreadindexer", error, t);
    }
  }

  /**
   * Returns the size of the job queue for the requested job state.
   *
   * @param state The state to fetch the queue length for
   * @return The number of jobs for the specified state waiting in the job queue
   */
  public int getQueueSize(String state) {
    int size = 0;
    if (m_threadPools != null) {
      ThreadPoolExecutor executor = m_threadPools.get(state);
      if (executor != null && executor.getQueue() != null) {
        // Counts only jobs waiting in the queue, not those already running; an unknown state
        // yields 0.
        size = executor.getQueue().size();
      }
    }
    if (SystemUtils.m_verbose) {
      Report.trace("multithreadindexer", "Queue size for state " + state + " is " + size, null);
    }
    return size;
  }

  /**
   * Hands the job to the thread pool of its state, if one exists.
   *
   * @param job    Added to queue.
   */
  public void submitJob(MultiThreadIndexerJob job)throws IllegalArgumentException,
           SecurityException, ServiceException, InstantiationException,
           IllegalAccessException, InvocationTargetException,
           NoSuchMethodException {
    String state = job.m_dState;
    if (m_threadPools != null) {
      ThreadPoolExecutor executor = m_threadPools.get(state);
      // A job whose state has no pool is dropped without an error; only the verbose trace below
      // shows it.
      if (executor != null) {
        // Reflection errors from building the worker propagate to the caller, and the job is then
        // not queued.
        MultiThreadIndexerStateThread thread = createIndexerThread(job);
        executor.execute(thread);
      }
      if (SystemUtils.m_verbose) {
        Report.trace("multithreadindexer", "Queue size for state " + state + " is " + getQueueSize(state), null);
      }
    }
  }

  /**
   * Creates a new MultiThreadIndexerStateThread for the requested MultiThreadIndexerJob.
   *
   * @param job  Indexer job to execute on worker thread.
   * @return MultiThreadIndexerStateThread object ready to run.
   */
  public MultiThreadIndexerStateThread createIndexerThread(MultiThreadIndexerJob job)
      throws IllegalArgumentException, InstantiationException, IllegalAccessException,
            InvocationTargetException, SecurityException, NoSuchMethodException, ServiceException {

    Class cl = m_indexerThreadClasses.get(job.m_dState);
    // No handler class loaded yet for this state.
    if (cl == null) {
      //check table one more time
      DataResultSet drset = SharedObjects.getTable("MultiThreadIndexer_StateHandlers");
      String workerHandler = null;
      if (drset != null) {
        // Matches the job's state against column 0 of the table and reads the handler name from
        // column 1 of the first matching row.
        List list = drset.findRow(0, job.m_dState, 0, 0);
        if (list != null && list.size() > 0) {
          workerHandler = (String) list.get(1);
          Report.trace("multithreadindexer", null, "csMultiThreadIndexerUseWorker",new Object[] {workerHandler, job.m_dState});
        }
      }
      // With no table, no matching row or an empty handler name, the default worker class is used.
      if (workerHandler == null || workerHandler.length() == 0) {
        workerHandler = MultiThreadIndexerStateThread.class.getName();
        Report.trace("multithreadindexer", null, "csMultiThreadIndexerNoCustomWorkers",new Object[] {job.m_dState});
      }
      cl = ClassHelperUtils.createClass(workerHandler);
      // Caching the class means later jobs for this state skip the table lookup.
      m_indexerThreadClasses.put(job.m_dState, cl);
    }
    // The handler class needs a public constructor taking a MultiThreadIndexerJob, or
    // NoSuchMethodException is thrown; the cast below fails if the class is not a
    // MultiThreadIndexerStateThread.
    Constructor<?> ctor = cl.getConstructor(MultiThreadIndexerJob.class);
    MultiThreadIndexerStateThread thread = (MultiThreadIndexerStateThread) ctor.newInstance(job);
    if (SystemUtils.m_verbose) {
      Report.trace("multithreadindexer", "Created indexer thread for job " + job, null);
    }
    return thread;
  }

  public void scheduleReload(String state) {
    //Reload jobs for state.
    if (m_poller != null) {
      m_poller.scheduleReload(state);
    } else {
      Report.trace("multithreadindexer", "Poller is null.", null);
    }
  }

  /**
   * Return a set containing all of the states that this MultiThreadIndexer manages.
   *
   * @return Set of all states
   */
  public Set<String> getStates() {
    Set set = new HashSet();
    if (m_threadPools != null) {
      // Returns the map's live key set rather than a copy, so later changes to the pools map show
      // through it.
      set = m_threadPools.keySet();
    }
    return set;
  }

  /**
   * Returns the action defined for the current state.
   * @param state String value
   * @return String value
   */
  public String getActionName(String state) {
    String action = m_actionNames.get(state);
    // A missing or all-whitespace action yields "unknown", and the error is logged again on every
    // call.
    if (action == null || action.trim().length() == 0) {
      action = "unknown";
      Report.error("multithreadindexer", "State:" + state +
                   " does not have an action name. Check multithreadindexer_tables.idoc file.",
                   null);
    }
    return action;
  }

  /**
   * Returns number of threads servicing the requested state.
   *
   * @param state
   * @return Number of threads.
   */
  public int getThreadCount(String state) {
    Integer count = m_threadCounts.get(state);
    if (count != null) {
      return count;
    }
    return 0;
  }

  /**
   * Marks the specified jobs as old.
   *
   * @param jobIDsList List  List of jobIDs to mark as old
   */
  public void markJobsOld(List<String> jobIDsList) throws DataException {
    // All IDs go to the update as one combined dJobIDs value, so a single statement marks the
    // whole list.
    String dJobIDs = StringUtils.createStringSimple(jobIDsList);
    DataBinder binder = new DataBinder();
    binder.putLocal("dJobIDs", dJobIDs);
    WorkspaceUtils.execute("UMultiThreadIndexerJobOld", binder);
    if (SystemUtils.m_verbose) {
      Report.trace("multithreadindexer", "Mark job outdated - " + jobIDsList, null);
    }
  }

  /**
   * Determines whether the job has been marked old.
   *
   * @param jobID long  JobID of indexer job to check
   * @return true if marked old, otherwise false
   */
  public boolean isJobOld(long jobID) throws DataException {
    DataBinder binder = new DataBinder();
    binder.putLocal("dJobID", Long.toString(jobID));
    ResultSet rset = WorkspaceUtils.createResultSet("QMultiThreadIndexerJobState", binder);
    // Reads the first column of the result's current row; the constant-first comparison gives
    // false rather than failing when that value is null.
    String state = rset.getStringValue(0);
    boolean ans = "OLD".equals(state);
    if (SystemUtils.m_verbose) {
      Report.trace("multithreadindexer", "JobID:" + jobID + " is old? " + ans, null);
    }
    return ans;
  }

  /**
   * Schedules a reload of the jobs in the NewExtracting state.
   */
  public void wakeUpIndexerThreads() {
    // Only the NewExtracting state is reloaded; threads of other states are not notified.
    scheduleReload("NewExtracting");
    if (SystemUtils.m_verbose) {
      Report.trace("multithreadindexer", "Filter - notify NewExtracting threads.", null);
    }
  }

  /**
   * Wrapper to the marking state method.  This method calls the other marking state method with the
   * necessary flag set.
   *
   * @param dJobID long
   * @param state String
   */
  public void markState(long dJobID, String state) throws DataException {
    // Always asks the poller to reload the new state after the update.
    markStateEx(dJobID, state, true);
  }

  /**
   * Marks the requested job state.  If requested, schedules a reload of the jobs
   * of that state.
   *
   * @param dJobID long
   * @param state String
   * @param isNotifyNext boolean
   */
  public void markStateEx(long dJobID, String state, boolean isNotifyNext) throws DataException {
    DataBinder binder = new DataBinder();
    binder.putLocal("dJobID", Long.toString(dJobID));
    binder.putLocal("dState", state);
    // The database update comes first, so the reload below sees the job in its new state.
    WorkspaceUtils.execute("UMultiThreadIndexerJobState", binder);
    Report.trace("multithreadindexer", "Marked State. MultiThreadIndexerJobID:" +
                 dJobID + "; State:" + state, null);

    // Passing false leaves the poller unaware until something else schedules a reload of that
    // state.
    if (isNotifyNext) {
      Report.trace("multithreadindexer", "Notify All " + state + " state handlers using SubjectManager.", null);
      scheduleReload(state);
    }
  }

  /**
   * Marks a job for retry after the given delay.  Also wakes up
   * any threads that are waiting for a change in state.
   *
   * @param jobID long
   * @param retryCount int
   * @param delay long
   */
  public void markRetry(long jobID, int retryCount, long delay)
      throws DataException, ServiceException {
    DataBinder binder = new DataBinder();
    binder.putLocal("dJobID", Long.toString(jobID));
    binder.putLocal("dRetryCount", Integer.toString(retryCount));
    // The delay is in milliseconds: a delay of 30000 sets futureTime 30 seconds after now.
    Date futureDate = new Date(System.currentTimeMillis() + delay);
    String futureTime = LocaleUtils.formatODBC(futureDate);
    // Pass future time as Workspace parameter.
    binder.putLocal("futureTime", futureTime);
    WorkspaceUtils.execute("UMultiThreadIndexerJobRetry", binder);
    Report.trace("multithreadindexer", "Marked Retry. MultiThreadIndexerJobID:" +
                 jobID + "; RetryNumber:" + retryCount + "\n" +
                 "Notify All New state handlers using SubjectManager.", null);
    // Retried jobs are announced through the NewExtracting reload, whatever state the job was in.
    wakeUpIndexerThreads();
  }

  /**
   * Returns a fixed release descriptor string and ignores its argument.
   */
  public static Object idcVersionInfo(Object o) {
    return "releaseInfo=dev,releaseRevision=$Rev: 174353 $";
  }
}
