/*
 * Hooks the multi-thread indexer into server filter events; the event is picked by the cached
 * "filterParameter" value, and nothing is done unless the indexer is enabled. On server start it
 * defaults the search cache setting, checks the counter, initialises the indexer utilities, starts
 * the monitor and the background threads, and registers a reload callback for dynamic queries.
 * After document history changes it turns the history action into indexing jobs. On "indexChange"
 * it wakes the monitor's threads. It also returns -1 to stop legacy indexer cycles that the
 * multi-thread indexer replaces. Every failure inside an event is caught and logged, so the caller
 * sees only the return code.
 */
package zendatra.multithread.indexer;

import zendatra.common.ExecutionContext;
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
import zendatra.data.ResultSetUtils;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;
import zendatra.server.Service;
import zendatra.server.SubjectCallbackAdapter;
import zendatra.server.SubjectManager;
import zendatra.shared.FilterImplementor;
import zendatra.shared.SharedObjects;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

/**
 * Description: Class for handling logic based on filter for MultiThreadIndexer feature.
 */
public class MultiThreadIndexerFilterImplementor implements FilterImplementor
{
    /**
     * Set to the "system" workspace on each call, overwriting any earlier value, while the method
     * itself receives a different ws argument.
     */
    Workspace m_ws;
    /**
     * The binder and context of the current filter call. They are overwritten on every call, so
     * one instance holds only the most recent call's state.
     */
    DataBinder m_binder;
    ExecutionContext m_cxt;

    @Override
    public int doFilter(Workspace ws, DataBinder binder, ExecutionContext cxt)
            throws DataException, ServiceException
    {
        m_ws = WorkspaceUtils.getWorkspace("system");
        m_binder = binder;
        m_cxt = cxt;

        // 0 is returned unless a branch below sets -1.
        int returnCode = 0;
        String parameter = (String)cxt.getCachedObject("filterParameter");
        boolean isMTIndexingEnabled = MultiThreadOTSCommonUtils.isMultiThreadIndexerEnabled();

        if (parameter != null && isMTIndexingEnabled)
        {
            try
            {
                if (parameter.equals("continueLegacyIndexerCycle"))
                {
                    Map<String, String> extraParams = (Map<String, String>) m_cxt.getCachedObject("extraParams");
                    // A missing or empty parameter map also gives -1, the same result as an
                    // aborted cycle.
                    if (null != extraParams && !extraParams.isEmpty())
                    {
                        String searchIndexerEngine = SharedObjects.getEnvironmentValue("SearchIndexerEngineName");
                        boolean isOTSSearchEngine = "ORACLETEXTSEARCH".equalsIgnoreCase(searchIndexerEngine);
                        boolean isESSearchEngine = "ELASTICSEARCH".equalsIgnoreCase(searchIndexerEngine);
                        boolean isOSSearchEngine = "OPENSEARCH".equalsIgnoreCase(searchIndexerEngine);
                        boolean isRebuild = "rebuild".equals(extraParams.get("cycleID"));
                        boolean isFastRebuild = StringUtils.convertToBool(extraParams.get("fastRebuild"), false) && isRebuild;
                        boolean isESFullRebuild = StringUtils.convertToBool(extraParams.get("esFullRebuild"), false) && isRebuild;
                        boolean isESOSSearchEngine = isESSearchEngine || isOSSearchEngine;
                        // The cycle is stopped when it is not a rebuild, when it is an Oracle Text
                        // rebuild that is not fast, or when it is an Elasticsearch or OpenSearch
                        // full rebuild that is not fast. For example, cycleID "rebuild" with
                        // fastRebuild true runs on any engine, and an empty cycleID is always
                        // stopped.
                        if (!isRebuild || (isOTSSearchEngine && !isFastRebuild) ||
                                (isESOSSearchEngine && !isFastRebuild && isESFullRebuild))
                        {
                            if(SystemUtils.m_verbose)
                            {
                                Report.trace("multithreadindexer", "Aborting update/full-collection rebuild indexer cycle as " +
                                        "MultiThreadIndexer is enabled." , null);
                            }
                            returnCode = -1;
                        }
                    }
                    else
                    {
                        returnCode = -1;
                    }
                }
                else if (parameter.equals("extraBeforeCacheLoadInit"))
                {
                    // Sets the search cache to off only when it is not configured, so an explicit
                    // setting still applies.
                    if (SharedObjects.getEnvironmentValue("UseSearchCache") == null)
                    {
                        SharedObjects.putEnvironmentValue("UseSearchCache", "0");
                    }
                    MultiThreadIndexerUtils.checkAndCreateCounter();
                }
                else if (parameter.equals("initSearchIndexer"))
                {
                    // Its result is returned, but the reload callback below is registered even
                    // when initialisation failed and returned -1.
                    returnCode = initSearchIndexer();

                    SubjectCallbackAdapter mtiReloadQueries = new SubjectCallbackAdapter()
                    {
                        @Override
                        public void refresh(String subject) throws DataException, ServiceException
                        {
                            // The engine name is read each time the subject refreshes, so a
                            // changed SearchIndexerEngineName picks the matching init on the next
                            // reload. Any engine other than Elasticsearch or OpenSearch uses the
                            // Oracle Text utilities.
                            boolean isESSearchEngine = "ELASTICSEARCH".
                                                       equalsIgnoreCase(SharedObjects.getEnvironmentValue("SearchIndexerEngineName"));
                            boolean isOSSearchEngine = "OPENSEARCH".
                                                       equalsIgnoreCase(SharedObjects.getEnvironmentValue("SearchIndexerEngineName"));
                            if (isESSearchEngine)
                            {
                                MultiThreadElasticSearchCommonUtils.init(true);
                            }
                            else if (isOSSearchEngine)
                            {
                                MultiThreadOpenSearchCommonUtils.init(true);
                            }
                            else
                            {
                                MultiThreadOTSCommonUtils.init(true);
                            }
                        }
                    };
                    mtiReloadQueries.setWorkspace(MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace());

                    SubjectManager.registerCallback("dynamicqueries", mtiReloadQueries);

                }
                else if (parameter.equals("postDocHistoryInfo"))
                {
                    String action = "create";
                    String dID = m_binder.get("dID");
                    // dDocName and dAction come only from local data, while dID and dSecurityGroup
                    // use binder.get.
                    String dDocName = m_binder.getLocal("dDocName");
                    String dSecurityGroup = m_binder.get("dSecurityGroup");
                    String dAction = m_binder.getLocal("dAction");

                    if ("Checkin".equals(dAction))
                    {
                        // Filter should not do anything for check-ins
                        return returnCode;
                    }
                    else if ("Delete Document".equals(dAction))
                    {
                        action = "deleteDoc";
                    }
                    else if ("Delete Revision".equals(dAction))
                    {
                        // Do not do anything when the revision is removed as part of a DELETE_DOC request
                        if (m_cxt instanceof  Service)
                        {
                            // When the revision removal is part of the DELETE_DOC service, no job
                            // is created here.
                            String serviceName = ((Service)m_cxt).getServiceData().m_name;
                            if ("DELETE_DOC".equals(serviceName))
                            {
                                return returnCode;
                            }
                        }
                        action = "delete";

                        // Loads the document's revisions with the current binder as parameters. If
                        // no rows come back, this branch falls through to insert the plain
                        // "delete" job at the end.
                        ResultSet rset = WorkspaceUtils.createResultSet("Qrevisions", binder);
                        DataResultSet drset = new DataResultSet();
                        drset.copy(rset);
                        rset.closeInternals();
                        if (drset != null && drset.first())
                        {
                            BigInteger deletedRevdID = NumberUtils.parseBigInteger(dID);
                            try
                            {
                                int dIDIndex = ResultSetUtils.getIndexMustExist(drset, "dID");
                                int dReleaseStateIndex = ResultSetUtils.getIndexMustExist(drset, "dReleaseState");

                                /*
                                 * Check if the deleted revision was the latest released one or not.
                                 * If the deleted revision is an older revision just create a deleteOldRev job. Else, create a delete job along with
                                 * another create job of immediate previous released revision.
                                 */
                                List<String> revisionRow = drset.findRow(dIDIndex, dID, 0, 0);
                                // Only acts when the deleted dID is among the returned revisions
                                // and its state is not "N". If the dID is absent, no job is
                                // created at all and the method returns below.
                                if (null != revisionRow && !revisionRow.isEmpty() && "N".indexOf(revisionRow.get(dReleaseStateIndex)) < 0)
                                {
                                    // Read from the current row, which is the row findRow just
                                    // located.
                                    BigInteger revdID = NumberUtils.parseBigInteger(drset.getStringValueByName("dID"));
                                    String revReleaseState = drset.getStringValueByName("dReleaseState");
                                    boolean isLatestReleased = "YUI".indexOf(revReleaseState) >=0 ? true : false;
                                    // A deleted revision in state "Y", "U" or "I" gets a delete
                                    // job plus a create job for the next row in state "O" found
                                    // from that point. Any other state gets a single deleteOldRev
                                    // job.
                                    if (isLatestReleased && deletedRevdID.compareTo(revdID) == 0)
                                    {
                                        MultiThreadIndexerUtils.insertNewJob(dID, dDocName, dSecurityGroup, action);
                                        /*
                                         * drset.findRow leaves the current row on the found row, so the search for an
                                         * older released revision starts from the deleted revision.
                                         */
                                        List<String> prevReleasedRow = drset.findRow(dReleaseStateIndex, "O", drset.getCurrentRow(), 0);
                                        if (null != prevReleasedRow && !prevReleasedRow.isEmpty())
                                        {
                                            BigInteger prevRevdID = NumberUtils.parseBigInteger(drset.getStringValueByName("dID"));
                                            MultiThreadIndexerUtils.insertNewJob(prevRevdID.toString(), dDocName, dSecurityGroup, "create");
                                        }
                                    }
                                    else
                                    {
                                        MultiThreadIndexerUtils.insertNewJob(dID, dDocName, dSecurityGroup, "deleteOldRev");
                                    }
                                }
                            }
                            catch (NumberFormatException nfe)
                            {
                                // The wrapped exception is still caught by the outer Throwable
                                // handler and logged, so the filter returns normally.
                                throw new ServiceException(nfe);
                            }
                            // Returns here so that the common job insertion below is not run a
                            // second time for this revision.
                            return returnCode;
                        }
                    }
                    else if ("Update".equals(dAction))
                    {
                        String revReleaseState = m_binder.getLocal("dReleaseState");
                        // A state of "Y", "U" or "I" produces an "update" job. Any other state
                        // produces no job.
                        boolean isLatestReleased = "YUI".indexOf(revReleaseState) >=0 ? true : false;

                        if (isLatestReleased)
                        {
                            action = "update";
                        }
                        else
                        {
                            // Not creating a MTI job for any updates on not latest released revision of the document.
                            if (Report.m_verbose)
                            {
                                Report.trace("multithreadindexer", "Not Creating a MTI job for not latest Relased revision of the document dID: " + dID, null);
                            }
                            returnCode = 0;
                            return returnCode;
                        }
                    }
                    else
                    {
                        // Any other history action creates no job.
                        returnCode = 0;
                        return returnCode;
                    }

                    // Reached for "Delete Document", for "Update" on a revision in state "Y", "U"
                    // or "I", and for "Delete Revision" when Qrevisions returned no rows.
                    BigInteger jobID = MultiThreadIndexerUtils.insertNewJob(dID, dDocName, dSecurityGroup, action);
                    if (SystemUtils.m_verbose)
                    {
                        if (jobID != null)
                        {
                            Report.trace("multithreadindexer", "Filter Job Insertion: postDocHistoryInfo "
                                    + "item:" + dDocName + " action:" + action + " dJobID:" + jobID.toString(), null);
                        }
                    }

                }
                else if (parameter.equals("indexChange"))
                {
                    // The monitor is present only after startThreads has stored it, so this stays
                    // null if initialisation failed before that point.
                    MultiThreadIndexerMonitor monitor = (MultiThreadIndexerMonitor)SharedObjects.getObject("globalObjects",
                            "MultiThreadIndexerMonitorObject");
                    if (monitor != null)
                    {
                        monitor.wakeUpIndexerThreads();
                    }
                    else
                    {
                        Report.trace("multithreadindexer", "Indexer initialization was not successful during server start. Please refer to content server log.", null);
                    }
                }
            }
            catch (Throwable t)
            {
                // Also catches ServiceException and DataException from the branches above, so
                // those are never passed to the caller despite the method's throws clause.
                Report.error("multithreadindexer", "Indexer job insertion failed.", t);
            }
        }

        return returnCode;
    }

    private int initSearchIndexer() throws ServiceException
    {

        try
        {
            // Initialises the utilities and the cache before any thread starts, so the threads
            // find them ready. Any failure, including one thrown while starting threads, is logged
            // as fatal and returns -1.
            MultiThreadIndexerUtils.init();
            MultiThreadIndexerCacheUtils.init();
            startThreads();
            return 0;
        }
        catch (Throwable e)
        {
            String msg = LocaleUtils.encodeMessage("csMultiThreadIndexerNotInitialized", null);
            Report.fatal("multithreadindexer", msg, e);
            return -1;
        }
    }

    private void startThreads() throws ServiceException, DataException
    {
        //Start the worker threads for MultiThreadIndexer here

        MultiThreadIndexerMonitor monitor = new MultiThreadIndexerMonitor();
        // The monitor is published before any thread starts, so an "indexChange" event can reach
        // it as soon as the threads are running.
        SharedObjects.putObject("globalObjects", "MultiThreadIndexerMonitorObject", monitor);

        boolean isDisableIndexing = SharedObjects.getEnvValueAsBoolean("MultiThreadIndexerDisableIndexing", false);
        // Only the state-handler threads depend on MultiThreadIndexerDisableIndexing. The cleanup,
        // expiration, future-release and unqueued-event polling threads always start.
        if (!isDisableIndexing)
        {
            monitor.spawnStateHandlerThreads();
        }

        Thread cleanupThread = new MultiThreadIndexerCleanupThread(monitor);
        cleanupThread.start();

        Thread expiryThread = new MultiThreadIndexerExpirationThread();
        expiryThread.start();

        Thread futureReleaseThread = new MultiThreadIndexerFutureReleaseThread();
        futureReleaseThread.start();

        Thread unqueuedEventPollingThread = new MultiThreadIndexerUnqueuedEventPollingThread();
        unqueuedEventPollingThread.start();
    }

    public static Object idcVersionInfo(Object o)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 174799 $";
    }
}
