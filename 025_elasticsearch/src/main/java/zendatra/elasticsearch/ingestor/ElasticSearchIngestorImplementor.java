/*
 * Migrates the items of the content database into the Elasticsearch collection. A full migration fills
 * the collection that the next rebuild uses (recreated first: indexes per security group with their
 * settings and mapping) and then makes it the active index; an incremental one adds the items to the
 * active collection. Items (query QesMigrationItems, the newest released revision of each) go in batches of
 * ElasticSearchMigrationBatchSize items to the indexer's handler, which sends each as the indexer does (its
 * fields, state fields and text) in one bulk request. The migration tracker row records the status
 * (Running, Completed, Failed) and the counts, which loadElasticMigrationStatus shows; on success the
 * migration is marked complete and the binder gets the settings of the collection's indexes (ESIndices).
 */
package zendatra.elasticsearch.ingestor;

import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataBinderUtils;
import zendatra.data.DataException;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.elasticsearch.ElasticSearchUtils;
import zendatra.elasticsearch.search.ElasticSearchSearchUtils;
import zendatra.indexer.IndexerExecution;
import zendatra.indexer.IndexerInfo;
import zendatra.server.IndexerMonitor;
import zendatra.server.Service;
import zendatra.shared.SharedObjects;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class ElasticSearchIngestorImplementor
{
    public static final String MIGRATION_ID = "ElasticSearch";

    public static void performSearchIndexMigration(Workspace ws, DataBinder binder, Service service)
        throws ServiceException, DataException
    {
        boolean incremental = DataBinderUtils.getLocalBoolean(binder, "useIncrementalMigration", false);
        int[] counts = new int[2]; // migrated, failed
        updateTracker(ws, "Running", binder.getLocal("dTotalItemsCount"), counts, incremental);
        try
        {
            IndexerExecution exec = new IndexerExecution(ElasticSearchSearchUtils.es_searchIndexerEngineName,
                    incremental ? "update" : "rebuild", ws);
            String collectionId = exec.m_activeCollectionId;
            if (!incremental || !ElasticSearchSearchUtils.checkIfCollectionExists(collectionId))
            {
                ElasticSearchSearchUtils.createCollection(ws, collectionId);
            }

            int batchSize = SharedObjects.getEnvironmentInt("ElasticSearchMigrationBatchSize", 500);
            Vector<IndexerInfo> batch = new Vector<>();
            Hashtable<String, Properties> docs = new Hashtable<>();
            ResultSet items = ws.createResultSet("QesMigrationItems", binder);
            for (boolean row = items.first(); row; row = items.next())
            {
                IndexerMonitor.add(batch, docs, IndexerMonitor.indexerDocument(items));
                if (batch.size() >= batchSize)
                {
                    ingest(exec, batch, docs, counts);
                }
            }
            ingest(exec, batch, docs, counts);
            if (counts[1] > 0)
            {
                throw new ServiceException(LocaleUtils.encodeMessage("csElasticSearchMigrationItemsFailed", null,
                        counts[1], counts[0] + counts[1]));
            }

            if (!incremental)
            {
                ElasticSearchUtils.setSearchIndex();
            }
            if (ElasticSearchUtils.isConfigTrackerMetaPresent(ws, ElasticSearchUtils.ES_MIGRATION_COMPLETE))
            {
                ElasticSearchUtils.updateMigrationCompletionStatus(ws, "1");
            }
            else
            {
                ElasticSearchUtils.setConfigTrackerMeta(ws, ElasticSearchUtils.ES_MIGRATION_COMPLETE, "1");
            }
            updateTracker(ws, "Completed", binder.getLocal("dTotalItemsCount"), counts, incremental);
            binder.putLocal("dMigratedItemsCount", String.valueOf(counts[0]));
            binder.putLocal("dMigrationStatus", "Completed");
            ElasticSearchSearchUtils.getAllIndexSettings(binder,
                    collectionId + ElasticSearchSearchUtils.es_indexColIdSeparator + "*");
        }
        catch (ServiceException | DataException e)
        {
            Report.error("elasticsearch", "Search index migration failed.", e);
            updateTracker(ws, "Failed", binder.getLocal("dTotalItemsCount"), counts, incremental);
            throw e;
        }
    }

    /** Indexes the batch through the indexer's handler and counts its items as migrated or failed; empties the batch. */
    protected static void ingest(IndexerExecution exec, Vector<IndexerInfo> batch, Hashtable<String, Properties> docs,
        int[] counts) throws ServiceException
    {
        if (batch.isEmpty())
        {
            return;
        }
        exec.indexBatch(batch, docs);
        for (IndexerInfo info : batch)
        {
            counts[info.m_indexStatus == IndexerInfo.STATUS_INDEXED ? 0 : 1]++;
        }
        batch.clear();
        docs.clear();
    }

    protected static void updateTracker(Workspace ws, String status, String total, int[] counts, boolean incremental)
        throws DataException
    {
        DataBinder tracker = new DataBinder();
        tracker.putLocal("dMigrationID", MIGRATION_ID);
        tracker.putLocal("dMigrationStatus", status);
        tracker.putLocal("dTotalItemsCount", total == null ? "0" : total);
        tracker.putLocal("dMigratedItemsCount", String.valueOf(counts[0]));
        tracker.putLocal("dFailedItemsCount", String.valueOf(counts[1]));
        tracker.putLocal("dIsIncremental", incremental ? "1" : "0");
        if (ws.execute("UesMigrationTrackerMeta", tracker) == 0)
        {
            ws.execute("IesMigrationTrackerMeta", tracker);
        }
    }
}
