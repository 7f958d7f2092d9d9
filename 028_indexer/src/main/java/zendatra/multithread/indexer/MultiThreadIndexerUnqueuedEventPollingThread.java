/*
 * Finds revisions that have no indexing job yet and inserts a delete or update job for each one,
 * running as a background daemon thread. doAction first handles deletes and then updates through
 * submitJobsForUnqueuedItems. Each pass repeatedly queries, copies up to maxRows rows, inserts one
 * job per row and commits, stopping only when a query returns no rows or fails. postAction pauses
 * between cycles. Connections are released after every batch and once more after the whole cycle.
 */
package zendatra.multithread.indexer;

import zendatra.common.LocaleResources;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.server.IdcThread;
import zendatra.shared.SharedObjects;

import java.util.Date;

public class MultiThreadIndexerUnqueuedEventPollingThread
  extends IdcThread
{
  private static final int DEFAULT_MAX_ROWS = 10000;
  private static final int DEFAULT_FETCH_SIZE = 1000;
  private static final int DEFAULT_SLEEP_TIME_SEC = 10;
  private static final int DEFAULT_SQL_TIMEOUT_SEC = 300;

  public MultiThreadIndexerUnqueuedEventPollingThread()
  {
    setName("MultiThreadIndexerUnqueuedEventPollingThread");
    setDaemon(true);
  }

  public int doAction()
  {

    // The setting defaults to true; when it is off, the method returns 2 and never touches the
    // database.
    if (!SharedObjects.getEnvValueAsBoolean("MTIProcessUnqueuedEvent", true))
    {
      Report.trace("multithreadindexer", "MultiThreadIndexerUnqueuedEventPollingThread is disabled.", null);
      return 2;
    }
    try
    {
      // The delete pass runs its full batch loop to completion before the update pass starts.
      submitJobsForUnqueuedItems("QMTIRetrieveUnqueuedDeletedRevisions", "delete", "unqueued deletes");

      submitJobsForUnqueuedItems("QMTIRetrieveUnqueuedUpdateRevisions", "update", "unqueued updates");
    }
    finally {
      // Runs even if a runtime exception escapes either pass.
      MultiThreadIndexerWorkspaceUtils.releaseConnections();
    }
    return 1;
  }

  private void submitJobsForUnqueuedItems(String queryName, String jobAction, String traceInfo) {
    // Defaults are 10000 rows, 1000 rows per fetch and 300 seconds of SQL timeout.
    int maxRows = SharedObjects.getEnvironmentInt("MTIUnqueuedEventPollerMaxRows", DEFAULT_MAX_ROWS);

    int fetchSize = SharedObjects.getEnvironmentInt("MTIUnqueuedEventPollerFetchSize", DEFAULT_FETCH_SIZE);

    int timeout = SharedObjects.getEnvironmentInt("MTIUnqueuedEventPollerSQLTimeout", DEFAULT_SQL_TIMEOUT_SEC);

    DataBinder binder = new DataBinder();
    // A forward-only cursor with JDBC max-rows set means each query yields at most maxRows rows,
    // read fetchSize at a time.
    binder.putLocal("UseForwardOnlyCursor", "1");
    binder.putLocal("JdbcStmtMaxRows", ""+maxRows);
    binder.putLocal("JdbcStmtFetchSize", ""+fetchSize);

    Workspace ws = MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace();
    ws.setThreadTimeout(timeout);

    boolean inTrans = false;
    ResultSet unqueuedItemsRS = null;
    // Keep processing batches until a query returns no rows or fails.
    while (true)
    {
      try
      {
        int insertedJobsCount = 0;

        ws.setThreadTimeout(timeout);
        ws.beginTran();
        inTrans = true;
        if (Report.m_verbose)
        {
          Report.trace("multithreadindexer", "Begin of transaction for retrieving " + traceInfo, null);
        }

        // Both values are set again on every batch, so each query sees the current time.
        binder.putLocal("dDate", LocaleResources.m_odbcFormat.format(new Date()));
        binder.putLocal("dCollectionID", MultiThreadIndexerCacheUtils.getCollectionId());

        try
        {
          unqueuedItemsRS = ws.createResultSet(queryName, binder);
        }
        catch (DataException e)
        {
          String msg = e.getMessage();
          String causeMsg = (e.getCause() != null) ? e.getCause().getMessage() : null;
          // ORA-01013 is checked in both the message and its cause; a match is traced as a timeout
          // and ends the pass quietly, and finally rolls back the open transaction. Any other
          // DataException is rethrown to the outer catch.
          if (((msg != null) && (msg.contains("ORA-01013"))) || ((causeMsg != null) && (causeMsg.contains("ORA-01013"))))
          {
            Report.trace("multithreadindexer", "MultiThreadIndexerUnqueuedEventPollingThread query " + queryName + " timed out. ", null);

            return;
          }

          throw e;
        }

        DataResultSet drs = new DataResultSet();
        // Copying at most maxRows rows into memory lets the live result set be closed in finally.
        drs.copy(unqueuedItemsRS, maxRows);

        // An empty batch ends the pass, and since inTrans is still true, finally rolls back the
        // empty transaction.
        if (drs.getNumRows() == 0) {
          if (Report.m_verbose)
          {
            Report.trace("multithreadindexer", "No more rows to process for unqueued deletes.", null);
          }

          return;
        }

        if (Report.m_verbose)
        {
          Report.trace("multithreadindexer", drs.getNumRows() + " rows to process for unqueued deletes.", null);
        }

        drs.first();
        while (drs.isRowPresent())
        {
          String dID = drs.getStringValueByName("dID");
          String dDocName = drs.getStringValueByName("dDocName");
          String dSecurityGroup = drs.getStringValueByName("dSecurityGroup");

          DataBinder newBinder = new DataBinder();
          newBinder.putLocal("dID", dID);

          // Every insert in the batch shares one transaction, so a failure partway leaves none of
          // them committed.
          MultiThreadIndexerUtils.insertNewJob(dID, dDocName, dSecurityGroup, jobAction);
          insertedJobsCount++;

          if (Report.m_verbose)
          {
            Report.trace("multithreadindexer", "Inserted delete job for dID=" + dID, null);
          }

          drs.next();
        }

        ws.commitTran();
        // inTrans is cleared only after the commit, so finally does not roll back committed work.
        inTrans = false;

        // continue starts the next batch once finally has run.
        if (!(Report.m_verbose))
          continue;
        Report.trace("multithreadindexer", "Committed transaction for " + traceInfo + ". Total jobs inserted: " + insertedJobsCount, null);

      }
      catch (DataException e)
      {
        // A DataException, including a rethrown non-timeout one, ends the pass; finally rolls back
        // and cleans up.
        Report.error("multithreadindexer", "Exception in MultiThreadIndexerUnqueuedEventPollingThread doAction()", e);

        return;
      }
      catch (ServiceException e)
      {
        Report.error("multithreadindexer", "Exception in MultiThreadIndexerUnqueuedEventPollingThread doAction()", e);

        return;
      }
      finally
      {
        if (unqueuedItemsRS != null)
        {
          unqueuedItemsRS.closeInternals();
        }

        // Reached with an open transaction on an early return, a caught error, or an uncaught
        // exception.
        if (inTrans)
        {
          ws.rollbackTran();
          if (Report.m_verbose)
          {
            Report.trace("multithreadindexer", "Rollback of transaction for unqueued deletes!", null);
          }

        }

        // Connections are released and the thread timeout cleared after every batch, not only at
        // the end of the pass.
        MultiThreadIndexerWorkspaceUtils.releaseConnections();

        ws.clearThreadTimeout();
      }
    }
  }

  public void postAction()
  {
    try
    {
      if (Report.m_verbose)
      {
        Report.trace("multithreadindexer", "Sleeping for 10000", null);
      }

      // The pause between cycles is a fixed 10 seconds; an interrupt only ends the sleep early.
      Thread.sleep(10000L);
    }
    catch (InterruptedException e)
    {
    }
  }

  public int handleException()
  {
    // Returns the same value doAction returns after a completed cycle.
    return 1;
  }

  public static Object idcVersionInfo(Object arg)
  {
    // A fixed string is returned and arg is ignored.
    return
      "releaseInfo=dev,releaseRevision=$Rev: 174936 $";
  }
}
