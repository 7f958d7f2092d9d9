/*
 * Backs the search index migration screen. loadElasticMigrationStatus fills the binder with an
 * EngineNames result set and the migration tracker rows, then sets enable flags for the controls
 * from the first tracker row's status. performSearchIndexMigration checks the item count and
 * completion status before passing the workspace, binder and service to
 * ElasticSearchIngestorImplementor. Both methods work only through m_binder and the service's
 * workspace.
 */
package zendatra.elasticsearch.ingestor;

import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinderUtils;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.elasticsearch.ElasticSearchUtils;
import zendatra.server.ServiceHandler;
import zendatra.shared.ActiveIndexState;

import java.util.Vector;

/**
 * This class has the services exposed to UI for search index migration
 *
 */
public class ElasticSearchIngestorHandler extends ServiceHandler
{
    /**
     * PreProcess existing migration status for ES from ES tracker table.
     * EngineNames ResultSet is always there.
     * Controls are enabled based on the migration status.
     *
     * @throws DataException
     * @throws ServiceException
     */
    public void loadElasticMigrationStatus() throws ServiceException, DataException
    {
        // The page template is set first, so it stays set even if the tracker query below throws.
        m_service.getServiceData().m_htmlPage = "ES_MIGRATION_STATUS_TEMPLATE";
        // EngineNames Resultset example: EngineName -> METADATA
        DataResultSet searchEngineRS = new DataResultSet(new String[] {"EngineName"});
        m_binder.addResultSet("EngineNames", searchEngineRS);
        Vector engineMeta = new Vector();
        // metadata search engine is always there.
        engineMeta.add("METADATA");
        searchEngineRS.addRow(engineMeta);
        // complete text search engine meta data added based on active index
        String activeIndex = ActiveIndexState.getActiveProperty("ActiveIndex");
        // ActiveIndex "ots..." yields the rows METADATA and ORACLETEXTSEARCH, and "IdcColl..."
        // yields METADATA and FULLTEXT. A null ActiveIndex or any other prefix yields METADATA
        // alone.
        if (activeIndex != null && activeIndex.startsWith("ots"))
        {
            engineMeta = new Vector();
            engineMeta.add("ORACLETEXTSEARCH");
            searchEngineRS.addRow(engineMeta);
        }
        else if(activeIndex != null && activeIndex.startsWith("IdcColl"))
        {
            engineMeta = new Vector();
            engineMeta.add("FULLTEXT");
            searchEngineRS.addRow(engineMeta);
        }

        Workspace ws = m_service.getWorkspace();

        // provide all the tracker data
        DataResultSet migrationTrackerRS = new DataResultSet();
        m_binder.addResultSet("MigrationTrackerMeta", migrationTrackerRS);
        // Runs the QesMigrationTrackerMeta query with no parameters and copies its rows into the
        // result set registered just above.
        ResultSet rs = ws.createResultSet("QesMigrationTrackerMeta", null);
        migrationTrackerRS.copy(rs);
        if (migrationTrackerRS != null && !migrationTrackerRS.isEmpty())
        {
            migrationTrackerRS.first();
            // Only the first tracker row is consulted, and its status is compared ignoring case.
            // Running enables Pause and Cancel, Paused enables Resume and Cancel, Failed enables
            // Retry and Cancel, and any other status sets no flag.
            String status = migrationTrackerRS.getStringValueByName("dMigrationStatus");
            // enables the controls based on the migration status
            if (status.equalsIgnoreCase("Running"))
            {
                m_binder.putLocal("PauseEnable", "True");
                m_binder.putLocal("CancelEnable", "True");
            }
            else if(status.equalsIgnoreCase("Paused"))
            {
                m_binder.putLocal("ResumeEnable", "True");
                m_binder.putLocal("CancelEnable", "True");
            }
            else if(status.equalsIgnoreCase("Failed"))
            {
                m_binder.putLocal("RetryEnable", "True");
                m_binder.putLocal("CancelEnable", "True");
            }
        }
    }

    /**
     * Perform segregated documents count check, get the parameter useIncrementalMigration.
     * If it is true; then reset the migration completion status. Determine if
     * the migration is completed, if not; continue with the migration.
     *
     * @throws ServiceException
     * @throws DataException
     */
    public void performSearchIndexMigration() throws ServiceException, DataException
    {
        Workspace ws = m_service.getWorkspace();
        // check if ES search index migration is needed.
        int totalItemsCount = ElasticSearchUtils.getTotalItemsCount(ws);
        // The count goes into the binder before the check, so the response carries it even when
        // the call fails.
        m_binder.putLocal("dTotalItemsCount", String.valueOf(totalItemsCount));
        // throw error if there's no valid documents for migration
        if(totalItemsCount <= 0)
        {
            // A count of zero or less stops the migration before any setting is read.
            throw new ServiceException(LocaleUtils.encodeMessage(
                    "csElasticSearchMigrationNoItem", null, null));
        }

        // get use incremental migration setting
        boolean useIncrementalMigration = DataBinderUtils.getLocalBoolean(m_binder,
                "useIncrementalMigration", false);

        // useIncrementalMigration defaults to false when the binder does not carry it.
        if (useIncrementalMigration)
        {
            // Resets the completion status to "0" so an incremental run is not treated as already
            // done.
            ElasticSearchUtils.updateMigrationCompletionStatus(ws, "0");
            if (Report.m_verbose)
            {
                Report.trace("elasticsearch", "Cleared migration completion status.", null);
            }
        }
        // check if migration is already completed.
        if (! useIncrementalMigration && ElasticSearchUtils.isMigrationComplete(ws))
        {
            // Only a non-incremental request is rejected when migration is already complete. An
            // incremental request always reaches the implementor.
            throw new ServiceException(LocaleUtils.encodeMessage(
                    "csElasticSearchMigrationCompleteError", null, null));
        }
        // Passes the same workspace, binder and service on, so values placed in the binder above,
        // such as dTotalItemsCount, are visible to it.
        ElasticSearchIngestorImplementor.performSearchIndexMigration(ws, m_binder, m_service);
    }

    /**
     * Return information about idcVersionInfo
     *
     * @return  idcVersionInfo of this class for debugging purposes
     * @param arg not used
     */
    public static Object idcVersionInfo(Object arg)
    {
        // Ignores arg and always returns the same constant string.
        return "releaseInfo=dev,releaseRevision=$Rev: 174140 $";
    }
}   // end of class ElasticSearchIngestorHandler
