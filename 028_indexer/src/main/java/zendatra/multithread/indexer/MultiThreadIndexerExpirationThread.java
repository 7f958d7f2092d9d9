/*
 * Moves documents that the feeder query reports as due for expiration into a new release state and
 * queues an "expire" indexing job for each one. doAction runs batches in a loop, one transaction
 * per batch: it reads up to maxRows feeder rows, queues the state updates with addBatch, inserts
 * the jobs, then executes the batch and commits. The loop ends only when the feeder query returns
 * no rows or an exception is raised, so it relies on the committed updates taking processed rows
 * out of the feeder's result. The finally block closes the feeder result set, rolls back any open
 * transaction and releases connections after every pass, and postAction sleeps before the next
 * run.
 */
package zendatra.multithread.indexer;

import zendatra.common.LocaleResources;
import zendatra.common.NumberUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.server.IdcThread;
import zendatra.shared.SharedObjects;

import java.math.BigInteger;
import java.util.Date;

public class MultiThreadIndexerExpirationThread extends IdcThread
{
    /**
     * Default row cap for one feeder pass, used both as the JDBC statement limit and as the copy
     * limit; MTIExpireMaxRows overrides it.
     */
    private static final int DEFAULT_MAX_ROWS = 10000;

    /**
     * Default JDBC fetch size; MTIExpireFetchSize overrides it. The constant itself, not the
     * configured value, is also the count at which queued updates are flushed with executeBatch.
     */
    private static final int DEFAULT_FETCH_SIZE = 1000;

    private static final int DEFAULT_SLEEP_TIME_SEC = 60;

    /**
     * Default thread timeout of 1800 seconds; MTIExpireSQLTimeout overrides it.
     */
    private static final int DEFAULT_SQL_TIMEOUT_SEC = 30 * 60;

    /**
     * Action recorded on every indexing job this thread inserts.
     */
    private static final String INDEXING_ACTION = "expire";

    public MultiThreadIndexerExpirationThread()
    {
        setName("MultiThreadIndexerExpirationThread");
        setDaemon(true);
    }

    @Override
    public int doAction()
    {
        // Expiration processing is on unless MTIProcessExpiration is set to false. The disabled
        // path returns 2, while every other exit returns 1.
        boolean enabled = SharedObjects.getEnvValueAsBoolean("MTIProcessExpiration", true);
        if (!enabled)
        {
            Report.trace("multithreadindexer", "MultiThreadIndexerExpirationThread is disabled", null);
            return 2;
        }

        int maxRows;
        int fetchSize;
        int timeout;

        DataBinder binder = new DataBinder();
        long now = System.currentTimeMillis();
        Date dte = new Date(now + 60000l); // 1 minute from now
        // The cut-off time is formatted with the ODBC date format and passed to the feeder query
        // as dDate through the shared binder.
        String str = LocaleResources.m_odbcFormat.format(dte);
        binder.putLocal("dDate", str);

        maxRows = SharedObjects.getEnvironmentInt("MTIExpireMaxRows", DEFAULT_MAX_ROWS);
        fetchSize = SharedObjects.getEnvironmentInt("MTIExpireFetchSize", DEFAULT_FETCH_SIZE);
        timeout = SharedObjects.getEnvironmentInt("MTIExpireSQLTimeout", DEFAULT_SQL_TIMEOUT_SEC);

        // These binder values shape how the feeder statement is run: a forward-only cursor, a row
        // limit and a fetch size.
        binder.putLocal("UseForwardOnlyCursor", "1");
        binder.putLocal("JdbcStmtMaxRows", "" + maxRows);
        binder.putLocal("JdbcStmtFetchSize", "" + fetchSize);

        // When set, only the revision returned by the feeder is updated; otherwise every revision
        // of the document up to and including that dID is updated.
        boolean expireRevisionOnly = SharedObjects.getEnvValueAsBoolean("ExpireRevisionOnly", false);

        Workspace ws = MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace();
        ws.setThreadTimeout(timeout);

        boolean inTrans = false;
        ResultSet expiredRS = null;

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
                    Report.trace("multithreadindexer", "Begin of transaction for expiration.", null);
                }


                // The feeder result set is stored outside the try block so that the finally block
                // can close it on success, on the empty return and on an exception.
                expiredRS = ws.createResultSet("MT-INDEXER-PRE1-TO-EXPIRED-FEEDER", binder);
                DataResultSet drs = new DataResultSet();
                // Copies at most maxRows rows into memory, which frees the cursor before the
                // per-row queries below run on the same workspace.
                drs.copy(expiredRS, maxRows);

                if (drs.getNumRows() == 0)
                {
                    if (Report.m_verbose)
                    {
                        Report.trace("multithreadindexer", "No more rows to process for expiration.", null);
                    }
                    // This return happens inside the transaction with inTrans still true, so the
                    // finally block rolls back the empty transaction.
                    return 1;
                }

                if (Report.m_verbose)
                {
                    Report.trace("multithreadindexer", drs.getNumRows() + " rows to process for expiration.", null);
                }

                drs.first();
                while (drs.isRowPresent())
                {
                    // Merging puts the feeder row's columns, such as dID and dReleaseState, into
                    // the binder's local data. Those values then serve as parameters for
                    // INDEXER-MAX-ALL below.
                    binder.mergeResultSetRowIntoLocalData(drs);

                    String dID = binder.get("dID");

                    if (expireRevisionOnly)
                    {
                        String releaseState = binder.get("dReleaseState");
                        // A current state found in "YIU" becomes "U", and any other state becomes
                        // "R". For example, "Y" gives "U" and "N" gives "R".
                        String newReleaseState = computeNewReleaseState("YIU", releaseState, "U", "R");

                        // A fresh binder carries only dID and the computed state, so no other
                        // merged feeder columns go into the update.
                        DataBinder newBinder = new DataBinder();
                        newBinder.putLocal("dID", dID);
                        newBinder.putLocal("newReleaseState", newReleaseState);
                        ws.addBatch("MT-INDEXER-PRE1-TO-EXPIRED-SPECIFIC-REV", newBinder);
                        ++count;

                        if (Report.m_verbose)
                        {
                            Report.trace("multithreadindexer", "Batched MT-INDEXER-PRE1-TO-EXPIRED-SPECIFIC-REV for dID=" + dID, null);
                        }
                    }
                    else
                    {
                        BigInteger idValue = NumberUtils.parseBigInteger(dID, 0L);

                        // Returns the document's revisions based on the values just merged from
                        // the feeder row. The rows are copied in full because the inner loop
                        // merges each one back into the same binder.
                        ResultSet rset = ws.createResultSet("INDEXER-MAX-ALL", binder);
                        DataResultSet revisionSet = new DataResultSet();
                        revisionSet.copy(rset);
                        rset = null;

                        revisionSet.first();
                        while (revisionSet.isRowPresent())
                        {
                            // This overwrites dID and dReleaseState in the shared binder. The
                            // outer dID local keeps the feeder value, and the next outer iteration
                            // merges its own feeder row again.
                            binder.mergeResultSetRowIntoLocalData(revisionSet);
                            String id = binder.get("dID");
                            BigInteger thisId = NumberUtils.parseBigInteger(id,  0L);
                            // Only revisions whose dID is at most the feeder's dID are updated.
                            // For example, with feeder dID 120, revisions 100 and 120 are queued
                            // and revision 130 is skipped.
                            if (thisId.compareTo(idValue) <= 0)
                            {
                                String releaseState = binder.get("dReleaseState");
                                String newReleaseState = releaseState;
                                // A revision in state "O" keeps that state. Any other state goes
                                // through the same "YIU" mapping as above.
                                if (!releaseState.equals("O"))
                                {
                                    newReleaseState = computeNewReleaseState("YIU", releaseState, "U", "R");
                                }
                                binder.putLocal("newReleaseState", newReleaseState);

                                ws.addBatch("MT-INDEXER-PRE1-TO-EXPIRED-SPECIFIC-REV", binder);
                                ++count;

                                if (Report.m_verbose)
                                {
                                    Report.trace("multithreadindexer", "Batched MT-INDEXER-PRE1-TO-EXPIRED-SPECIFIC-REV for dID=" + dID, null);
                                }
                            }

                            revisionSet.next();
                        }
                    }

                    // These values are read from the feeder row, not from the binder, because the
                    // inner revision loop may have overwritten the binder's copy.
                    String dDocName = drs.getStringValueByName("dDocName");
                    String dSecurityGroup = drs.getStringValueByName("dSecurityGroup");

                    // The job is inserted for the feeder's dID whichever update path was taken, so
                    // a document gets one expire job even when several revisions were updated.
                    MultiThreadIndexerUtils.insertNewJob(dID, dDocName, dSecurityGroup, INDEXING_ACTION);
                    if (Report.m_verbose)
                    {
                        Report.trace("multithreadindexer", "Inserted expire job for dID=" + dID, null);
                    }

                    // Flushes queued updates once the count reaches the fetch-size constant, so
                    // the statement batch does not grow without limit for large passes.
                    if (count >= DEFAULT_FETCH_SIZE)
                    {
                        ws.executeBatch();
                    }
                    drs.next();
                }
                // Runs the remaining queued updates before the commit, so the state changes and
                // the jobs are committed together.
                if (count > 0)
                {
                    ws.executeBatch();
                }
                ws.commitTran();
                inTrans = false;
                if (Report.m_verbose)
                {
                    Report.trace("multithreadindexer", "Comitted transaction for expiration.", null);
                }
            }
            catch (DataException | ServiceException e)
            {
                Report.error("multithreadindexer", "Exception in MultiThreadIndexerExpirationThread doAction()", e);
                return 1;
            }
            finally
            {
                // On a second or later pass, this closes the same feeder result set again until it
                // is replaced.
                if (expiredRS != null)
                {
                    expiredRS.closeInternals();
                }
                // inTrans is still true here only if the commit was not reached, meaning an
                // exception or the empty-result return.
                if (inTrans)
                {
                    ws.rollbackTran();
                    if (Report.m_verbose)
                    {
                        Report.trace("multithreadindexer", "Rollback of transaction for expiration!", null);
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
            // A configured wait under 10 seconds is replaced by the 60-second default rather than
            // raised to 10. For example, a setting of 5 results in a 60-second sleep.
            int waitInSec = SharedObjects.getEnvironmentInt("MTIExpirationThreadWaitInSec", DEFAULT_SLEEP_TIME_SEC);
            if (waitInSec < 10)
            {
                waitInSec = DEFAULT_SLEEP_TIME_SEC;
            }

            if (Report.m_verbose)
            {
                Report.trace("multithreadindexer", "Sleeping for " + waitInSec * 1000, null);
            }

            // An interrupt ends the sleep early and is not passed on, so the next run simply
            // starts sooner.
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
        // Returns the same code as doAction's normal exits.
        return 1;
    }

    /**
     * Picks one of two states by a substring test: if state occurs anywhere in trueStates,
     * newStateTrue is returned; otherwise newStateFalse is returned.
     */
    protected String computeNewReleaseState(String trueStates, String state, String newStateTrue, String newStateFalse)
    {
        if (trueStates.indexOf(state) >= 0)
        {
            return newStateTrue;
        }

        return newStateFalse;
    }

    public static Object idcVersionInfo(Object o)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 174936 $";
    }
}
