/*
 * Migrates the items of the content database into the Elasticsearch collection. A full migration fills
 * the collection that the next rebuild uses (recreated first: indexes per security group with their
 * settings and mapping) and then makes it the active index; an incremental one adds the items to the
 * active collection. Items (query QesMigrationItems, one column per field) go to the server in bulk
 * requests of ElasticSearchMigrationBatchSize items. The migration tracker row records the status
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
import zendatra.indexer.CollectionHandlerUtils;
import zendatra.indexer.IndexerConfig;
import zendatra.server.SearchIndexerUtils;
import zendatra.server.Service;
import zendatra.shared.SharedObjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
            IndexerConfig config = SearchIndexerUtils.getIndexerConfig(null, "update");
            String collectionId = CollectionHandlerUtils.getActiveIndex(!incremental,
                    config.getTable(ElasticSearchSearchUtils.es_searchIndexerEngineName, "CollectionID"));
            if (!incremental || !ElasticSearchSearchUtils.checkIfCollectionExists(collectionId))
            {
                ElasticSearchSearchUtils.createCollection(ws, collectionId);
            }

            int batchSize = SharedObjects.getEnvironmentInt("ElasticSearchMigrationBatchSize", 500);
            List<Map<String, String>> batch = new ArrayList<>();
            ResultSet items = ws.createResultSet("QesMigrationItems", binder);
            for (boolean row = items.first(); row; row = items.next())
            {
                Map<String, String> item = new HashMap<>();
                for (int i = 0; i < items.getNumFields(); i++)
                {
                    item.put(items.getFieldName(i), items.getStringValue(i));
                }
                batch.add(item);
                if (batch.size() >= batchSize)
                {
                    ingest(incremental, batch, counts);
                }
            }
            ingest(incremental, batch, counts);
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

    /** Sends the batch in one bulk request and counts its items as migrated or failed; empties the batch. */
    protected static void ingest(boolean incremental, List<Map<String, String>> batch, int[] counts)
        throws ServiceException, DataException
    {
        if (batch.isEmpty())
        {
            return;
        }
        StringBuilder body = ElasticSearchUtils.convertBulkIngestDataToJsonString(incremental, batch, "index");
        Map<String, Object> response = ElasticSearchUtils.doBulkIngest(body);
        for (Object item : (List) response.get("items"))
        {
            Map result = (Map) ((Map) item).values().iterator().next();
            counts[result.containsKey("error") ? 1 : 0]++;
            if (result.containsKey("error"))
            {
                Report.trace("elasticsearch", "Migration of item " + result.get("_id") + " failed: " + result.get("error"), null);
            }
        }
        batch.clear();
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
