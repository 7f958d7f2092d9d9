/*
 * Finds documents whose future release time has come, queues a state update for each one and
 * inserts a "create" indexing job so that each one gets indexed. doAction loops over batches of at
 * most maxRows rows, one transaction per batch, and returns when the feeder query gives no rows or
 * an exception occurs. The finally block closes the feeder result set, rolls back any uncommitted
 * transaction and releases connections after every pass, and postAction sleeps between runs.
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

public class MultiThreadIndexerFutureReleaseThread extends IdcThread
{
    /**
     * Default row cap for one pass, used as the JDBC statement limit and as the copy limit;
     * MTIFutureReleaseMaxRows overrides it.
     */
    private static final int DEFAULT_MAX_ROWS = 10000;

    /**
     * Default JDBC fetch size; MTIFutureReleaseFetchSize overrides it. The constant itself is also
     * the queued-update count at which executeBatch runs.
     */
    private static final int DEFAULT_FETCH_SIZE = 1000;

    /**
     * Default sleep between runs. A configured value below 5 seconds is replaced by it.
     */
    private static final int DEFAULT_SLEEP_TIME_SEC = 10;

    private static final int DEFAULT_SQL_TIMEOUT_SEC = 30 * 60;

    private static final String INDEXING_ACTION = "create";

    public MultiThreadIndexerFutureReleaseThread()
    {
        setName("MultiThreadIndexerFutureReleaseThread");
        setDaemon(true);
    }

    @Override
    public int doAction()
    {
        // Processing is on unless MTIProcessFutureRelease is false. The disabled path returns 2,
        // while every other exit returns 1.
        boolean enabled = SharedObjects.getEnvValueAsBoolean("MTIProcessFutureRelease", true);
        if (!enabled)
        {
            Report.trace("multithreadindexer", "MultiThreadIndexerFutureReleaseThread is disabled.", null);
            return 2;
        }

        int maxRows;
        int fetchSize;
        int timeout;

        DataBinder binder = new DataBinder();
        long now = System.currentTimeMillis();
        Date dte = new Date(now + 60000l); // 1 minute from now
        String str = LocaleResources.m_odbcFormat.format(dte);
        // The time one minute ahead, in ODBC format, is given to the feeder query as dDate.
        binder.putLocal("dDate", str);

        maxRows = SharedObjects.getEnvironmentInt("MTIFutureReleaseMaxRows", DEFAULT_MAX_ROWS);
        fetchSize = SharedObjects.getEnvironmentInt("MTIFutureReleaseFetchSize", DEFAULT_FETCH_SIZE);
        timeout = SharedObjects.getEnvironmentInt("MTIFutureReleaseSQLTimeout", DEFAULT_SQL_TIMEOUT_SEC);

        // Forward-only cursor, row limit and fetch size used for the feeder statement.
        binder.putLocal("UseForwardOnlyCursor", "1");
        binder.putLocal("JdbcStmtMaxRows", "" + maxRows);
        binder.putLocal("JdbcStmtFetchSize", "" + fetchSize);

        Workspace ws = MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace();
        ws.setThreadTimeout(timeout);

        boolean inTrans = false;
        ResultSet futureReleaseRS = null;

        while (true)
        {
            try
            {
                int count = 0;

                ws.setThreadTimeout(timeout);
                ws.beginTran();
                inTrans = true;
                if (Report.m_verbose)
                {
                    Report.trace("multithreadindexer", "Begin of transaction for future release.", null);
                }

                futureReleaseRS = ws.createResultSet("MT-INDEXER-PRE2-UPDATE-TO-R-FEEDER", binder);
                DataResultSet drs = new DataResultSet();
                // Copying at most maxRows rows frees the feeder cursor before the per-row work on
                // the same workspace.
                drs.copy(futureReleaseRS, maxRows);

                if (drs.getNumRows() == 0)
                {
                    if (Report.m_verbose)
                    {
                        Report.trace("multithreadindexer", "No more rows to process for future release.", null);
                    }
                    // Returns with the transaction still open, so the finally block rolls it back.
                    return 1;
                }

                if (Report.m_verbose)
                {
                    Report.trace("multithreadindexer", drs.getNumRows() + " rows to process for future release.", null);
                }

                drs.first();
                while (drs.isRowPresent())
                {
                    String dID = drs.getStringValueByName("dID");

                    // Each update gets its own binder that holds only dID.
                    DataBinder newBinder = new DataBinder();
                    newBinder.putLocal("dID", dID);

                    ws.addBatch("MT-INDEXER-PRE2-UPDATE-TO-R", newBinder);
                    if (Report.m_verbose)
                    {
                        Report.trace("multithreadindexer", "Batched MT-INDEXER-PRE2-UPDATE-TO-R for dID=" + dID, null);
                    }


                    String dDocName = drs.getStringValueByName("dDocName");
                    String dSecurityGroup = drs.getStringValueByName("dSecurityGroup");

                    // The job is inserted right after its update is queued, and both are committed
                    // together at the end of the pass.
                    MultiThreadIndexerUtils.insertNewJob(dID, dDocName, dSecurityGroup, INDEXING_ACTION);
                    if (Report.m_verbose)
                    {
                        Report.trace("multithreadindexer", "Inserted create job for dID=" + dID, null);
                    }

                    // Here the counter is incremented inside the test, so with the default of 1000
                    // the first flush happens after the thousandth row.
                    if (++count >= DEFAULT_FETCH_SIZE)
                    {
                        ws.executeBatch();
                    }
                    drs.next();
                }
                // Runs the remaining queued updates so that they are included in the commit.
                if (count > 0)
                {
                    ws.executeBatch();
                }
                ws.commitTran();
                inTrans = false;
                if (Report.m_verbose)
                {
                    Report.trace("multithreadindexer", "Comitted transaction for future release.", null);
                }
            }
            catch (DataException | ServiceException e)
            {
                Report.error("multithreadindexer", "Exception in MultiThreadIndexerFutureReleaseThread doAction()", e);
                return 1;
            }
            finally
            {
                if (futureReleaseRS != null)
                {
                    futureReleaseRS.closeInternals();
                }
                // Still true only when the commit was not reached, meaning an exception or the
                // empty-result return.
                if (inTrans)
                {
                    ws.rollbackTran();
                    if (Report.m_verbose)
                    {
                        Report.trace("multithreadindexer", "Rollback of transaction for future release!", null);
                    }
                }
                MultiThreadIndexerWorkspaceUtils.releaseConnections();
                ws.clearThreadTimeout();
            }
        }
    }

    @Override
    public void postAction()
    {
        try
        {
            int waitInSec = SharedObjects.getEnvironmentInt("MTIFutureReleaseThreadWaitInSec", DEFAULT_SLEEP_TIME_SEC);
            // A setting below 5 falls back to the 10-second default. For example, 3 gives a
            // 10-second sleep, while 7 is used as given.
            if (waitInSec < 5)
            {
                waitInSec = DEFAULT_SLEEP_TIME_SEC;
            }

            if (Report.m_verbose)
            {
                Report.trace("multithreadindexer", "Sleeping for " + waitInSec * 1000, null);
            }

            // An interrupt cuts the sleep short without being reported.
            Thread.sleep(waitInSec * 1000);
        }
        catch (InterruptedException ex)
        {
            // Just keep quiet
        }
    }

    @Override
    public int handleException()
    {
        return 1;
    }

    public static Object idcVersionInfo(Object o)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 174936 $";
    }
}
