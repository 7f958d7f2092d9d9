/*
 * Keeps the Elasticsearch integration's state and plumbing in one place. It reads and writes
 * name/value rows of a config tracker table through named workspace queries and copies those rows
 * into the shared environment. It raises and clears admin alerts and records upgrade markers in
 * the database config. It creates one index per collection and security group, builds
 * newline-delimited bulk payloads, posts them to the server's _bulk endpoint and parses the reply.
 * It also serializes collection designs and turns cluster stats into a result set.
 * setupAndInitializeES ties these together in a fixed order: mark configuration complete, load the
 * tracker rows into memory, create indexes, then drop the alerts.
 */
package zendatra.elasticsearch;

import zendatra.common.IdcCharArrayWriter;
import zendatra.common.LocaleUtils;
import zendatra.common.NumberUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.FieldInfo;
import zendatra.data.PropParameters;
import zendatra.data.ResultSet;
import zendatra.data.ResultSetUtils;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;
import zendatra.elasticsearch.client.ElasticSearchConnectionClient;
import zendatra.elasticsearch.search.ElasticSearchSearchUtils;
import zendatra.indexer.CollectionHandlerUtils;
import zendatra.indexer.IndexerConfig;
import zendatra.json.JsonUtils;
import zendatra.server.IdcSystemLoader;
import zendatra.server.SearchIndexerUtils;
import zendatra.server.SearchLoader;
import zendatra.server.SubjectManager;
import zendatra.server.alert.AlertUtils;
import zendatra.shared.ActiveIndexState;
import zendatra.shared.IndexerCollectionData;
import zendatra.shared.SearchFieldInfo;
import zendatra.shared.SharedObjects;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.nio.entity.NStringEntity;
import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Response;

/**
 * ES common utilities and constants
 *
 */
public class ElasticSearchUtils
{
    //ES_CONFIGURATIONS Table keys
    public static final String ES_CONFIGURATION_COMPLETE      = "ES_CONFIGURATION_COMPLETE";
    /**
     * Keys stored in the dName column of the tracker table; loadElasticConfigToMemory copies every
     * row into the environment under its dName, so getElasticServerInfo can read
     * ES_CONNECTION_STRINGS back by the same key.
     */
    public static final String ES_MIGRATION_COMPLETE = "ES_MIGRATION_COMPLETE";
    public static final String ES_INDEX_SETTINGS_UPTODATE     = "ES_INDEX_SETTINGS_UPTODATE";
    public static final String ES_CONNECTION_STRINGS          = "ES_CONNECTION_STRINGS";
    public static final String ES_CONNECTION_USERNAME         = "ES_CONNECTION_USERNAME";
    public static final String ES_CONNECTION_PASSWORD         = "ES_CONNECTION_PASSWORD";
    public static final String ES_SECURED_CERT_PATH           = "ES_SECURED_CERT_PATH";
    public static final String ES_SECURED_CERT_PASSWORD       = "ES_SECURED_CERT_PASSWORD";

    /* Es constants */
    public static final String ALERT_INDEX_SETTINGS_WARNING   = "ElasticSearchIndexSettingsWarning";
    /**
     * Alert identifiers; the same id is passed to setAlertSimple when raising, to existsAlert when
     * testing and to deleteAlertSimple when clearing, so each constant must stay identical across
     * those calls.
     */
    public static final String ALERT_CONFIGURATION_WARNING    = "ElasticSearchConfigurationWarning";
    public static final String ALERT_FULL_COLLECTION_REBUILD_WARNING    = "ElasticSearchFullRebuildWarning";
    public static final String ALERT_ES_REINDEX_WARNING   = "ElasticSearchESReindexWarning";

    public static final String OWSM_MAP      = "oracle.wsm.security";
    public static final String ES_CONN_CRED_KEY      = "ES_CONN_CRED";
    public static final String ES_SECURED_CERT_CRED_KEY = "ES_SECURED_CERT_CRED";
    public static final String ES_SECURED_CERT_KEY = "ES_SECURED_CERT_KEY";

    public static final String CONFIG_COMP_NAME = "ElasticSearch";
    public static final String CONFIG_COMP_VERSION = "12.1.4.0";
    /**
     * Section, component name and component version together form the key for getDBConfigValue and
     * setDBConfigValue; the stored value CONFIG_COMP_VERSION_UPGRADE_VAL under ComponentUpdate
     * marks the rebuild upgrade done, and CONFIG_COMP_ES_REINDEX_VAL under ReindexUpdate marks the
     * reindex done.
     */
    public static final String CONFIG_COMP_REBUILD_VERSION_UPGRADE_SECTION = "ComponentUpdate";
    public static final String CONFIG_COMP_VERSION_UPGRADE_VAL = "2" ;
    public static final String CONFIG_COMP_REINDEX_VERSION_UPGRADE_SECTION = "ReindexUpdate";
    public static final String CONFIG_COMP_ES_REINDEX_VAL = "1";
    /**
     * Properties key whose value is a comma-separated list of field names, written by
     * registerEmptyNonStringField and read back by getEmptyNonStringFields.
     */
    public static final String ES_EMPTY_NON_STRING_FIELDS_KEY = "esEmptyNonStringFields";

    /**
     * Every member is static, so instances carry no state.
     */
    public ElasticSearchUtils()
    {
    }

    /**
     * Tells whether the active search engine is ElasticSearch
     * @return
     */
    public static boolean isSearchEngineElastic()
    {
        // equalsIgnoreCase returns false for a null argument, so an unset SearchIndexerEngineName
        // gives false rather than an exception.
        String searchEngineName = SharedObjects.getEnvironmentValue("SearchIndexerEngineName");
        if (ElasticSearchSearchUtils.es_searchIndexerEngineName.equalsIgnoreCase(searchEngineName))
        {
            return true;
        }
        return false;
    }

    /**
     * Reads the CollectionID table from the "update" cycle indexer config and asks
     * CollectionHandlerUtils for the active index with flag true; prepareSearchCollectionConfig
     * repeats this exact lookup.
     */
    public static String getSearchIndex()
        throws DataException, ServiceException
    {
        IndexerConfig config = SearchIndexerUtils.getIndexerConfig(null, "update");
    	DataResultSet drs = config.getTable(ElasticSearchSearchUtils.es_searchIndexerEngineName, "CollectionID");
        return CollectionHandlerUtils.getActiveIndex(true, drs);
    }

    /**
     * Changes the ActiveIndex in the SearchCollections table and
     * sets up the rebuilt index design as the current one.
     */
    public static void setSearchIndex()
        throws DataException, ServiceException
    {
        // The steps run in order: resolve the index, record it in ActiveIndexState, point the
        // SearchCollections row at it, save, publish it to the environment and shared tables,
        // install the rebuild design, then refresh the dependent subjects.
        String searchIndex = getSearchIndex();
        ActiveIndexState.setActiveProperty("ActiveIndex", searchIndex);

        String searchEngineName = SharedObjects.getEnvironmentValue("SearchIndexerEngineName");
        // The design comes from the "rebuild" cycle, and it is the one later installed as the
        // current index design, so the freshly rebuilt field layout becomes active together with
        // the new index.
        IndexerCollectionData collectionDef = SearchLoader.retrieveIndexDesignWithCycleId(searchEngineName, "rebuild");

        DataResultSet drset = SharedObjects.getTable("SearchCollections");
        try
        {
            // getIndexMustExist throws DataException when the column is missing; that exception is
            // caught below and rethrown as ServiceException.
            int idIdx = ResultSetUtils.getIndexMustExist(drset, "sCollectionID");
            int locIdx = ResultSetUtils.getIndexMustExist(drset, "sLocation");
            FieldInfo localeInfo = new FieldInfo();
            // sVerityLocale is treated as optional: when its field info index stays -1 the locale
            // column is skipped.
            drset.getFieldInfo("sVerityLocale", localeInfo);

            String idcName = SharedObjects.getEnvironmentValue("IDC_Name");
            // The row is keyed by this server's IDC_Name; if no such row exists the table is left
            // unchanged, but the active index is still saved and published below.
            Vector row = drset.findRow(idIdx, idcName);
            if (row != null)
            {
                row.setElementAt(searchIndex, locIdx);
                if (localeInfo.m_index != -1)
                {
                    String locale = SharedObjects.getEnvironmentValue("SystemLocale");
                    row.setElementAt(locale, localeInfo.m_index);
                }
                ActiveIndexState.setSearchCollections(drset);
            }
            
            // Security field infos are pushed only when the rebuild design actually has some; a
            // null or empty list leaves the existing active-index properties alone.
            if (!(collectionDef.m_securityInfos == null || collectionDef.m_securityInfos.isEmpty()))
            {
                SearchFieldInfo.setActiveIndexPropsOnCleanup(collectionDef.m_securityInfos);
            }
        }
        catch (DataException e)
        {
            // Wraps any DataException from the column lookups so callers only see ServiceException
            // for table-shape problems.
            throw new ServiceException(e);
        }

        // The state is persisted before it is published to the environment and the shared
        // SearchCollections table, so what runs after this line sees the same index that was
        // saved.
        ActiveIndexState.save();
        SharedObjects.putEnvironmentValue("ActiveIndex", searchIndex);
        SharedObjects.putTable("SearchCollections", drset);
        // Setup the new index design
        SearchLoader.setCurrentIndexDesign(searchEngineName, collectionDef);

        // Subject refreshes come last so the search, dynamic query and metadata caches reload only
        // after the new index and design are both in place.
        SubjectManager.forceRefresh("searchapi");
        SubjectManager.forceRefresh("dynamicqueries");
        SubjectManager.forceRefresh("metadata");
    }

    /**
     * Loads the elastic config metadata into idcsystem environment variables
     * @param ws
     * @throws DataException
     */
    public static void loadElasticConfigToMemory(Workspace ws)
        throws DataException
    {
        // A null workspace is a no-op, so the environment keeps whatever values it already had.
        if (ws != null)
        {
            // Every tracker row becomes an environment value named by dName; if two rows share a
            // name the later one overwrites the earlier.
            ResultSet rs = ws.createResultSet("QesConfigTrackerMetaData", null);
            if (rs != null && !rs.isEmpty())
            {
                // Positions the cursor on the first row before the loop tests isRowPresent.
                rs.first();
                while(rs.isRowPresent())
                {
                    String fieldName = rs.getStringValueByName("dName");
                    String fieldValue = rs.getStringValueByName("dValue");
                    SharedObjects.putEnvironmentValue(fieldName, fieldValue);

                    // Advancing the cursor is what ends the loop; without it the same row would be
                    // processed forever.
                    rs.next();
                }
            }
        }
    }

    /**
     * Returns esConnectionStrings
     * @return
     */
    public static String getElasticServerInfo()
    {
        // Returns null when no ES_CONNECTION_STRINGS row was loaded, for example before
        // loadElasticConfigToMemory has run.
        return SharedObjects.getEnvironmentValue(ES_CONNECTION_STRINGS);
    }

    /**
     * Checks whether elasticsearch configurations are completed
     * @param ws
     * @return
     * @throws DataException
     */
    public static boolean isConfigurationComplete(Workspace ws)
    throws DataException
    {
        // Queries the single tracker row named ES_CONFIGURATION_COMPLETE and converts its dValue;
        // a value that does not convert to a boolean yields the default false, so a missing or
        // blank flag reads as not complete.
        DataBinder binder = new DataBinder();
        binder.putLocal("dName", ES_CONFIGURATION_COMPLETE);
        ResultSet rs = ws.createResultSet("QesConfigTrackerMeta", binder);
        return StringUtils.convertToBool(rs.getStringValueByName("dValue"), false);
    }

    /**
     * Checks whether elasticsearch index settings are uptodate
     * @param ws
     * @return
     * @throws DataException
     */
    public static boolean isIndexSettingsUptodate(Workspace ws)
        throws DataException
    {
        // Same lookup pattern as isConfigurationComplete, for the ES_INDEX_SETTINGS_UPTODATE key.
        DataBinder binder = new DataBinder();
        binder.putLocal("dName", ES_INDEX_SETTINGS_UPTODATE);
        ResultSet rs = ws.createResultSet("QesConfigTrackerMeta", binder);
        return StringUtils.convertToBool(rs.getStringValueByName("dValue"), false);
    }
    
    /**
     * Checks whether elasticsearch migration is complete
     * @param ws
     * @return
     * @throws DataException
     */
    public static boolean isMigrationComplete(Workspace ws)
    throws DataException
    {
    	// Same lookup pattern, for ES_MIGRATION_COMPLETE; setupElasticSearchIndexes uses this flag
    	// to decide whether to force the index settings marker.
    	DataBinder binder = new DataBinder();
    	binder.putLocal("dName", ES_MIGRATION_COMPLETE);
    	ResultSet rs = ws.createResultSet("QesConfigTrackerMeta", binder);
    	return StringUtils.convertToBool(rs.getStringValueByName("dValue"), false);
    }

    /**
     * Marks configuration completion status
     * @param ws
     * @param value
     * @throws DataException
     */
    public static void updateConfigurationCompletionStatus(Workspace ws, String value)
        throws DataException
    {
        // Uses the update query, so the row is expected to exist already; setConfigTrackerMeta
        // inserts rows and isConfigTrackerMetaPresent tells which of the two to call.
        DataBinder configBinder = new DataBinder();
        configBinder.putLocal("dName", ES_CONFIGURATION_COMPLETE);
        configBinder.putLocal("dValue", value);
        ws.execute("UesConfigTrackerMeta", configBinder);
    }
    
    /**
     * Marks Migration completion status
     * @param ws
     * @param value
     * @throws DataException
     */
    public static void updateMigrationCompletionStatus(Workspace ws, String value)
    throws DataException
    {
    	// Mirrors updateConfigurationCompletionStatus for the migration key.
    	DataBinder configBinder = new DataBinder();
    	configBinder.putLocal("dName", ES_MIGRATION_COMPLETE);
    	configBinder.putLocal("dValue", value);
    	ws.execute("UesConfigTrackerMeta", configBinder);
    }

    /**
     * Updates an entry of the ElasticSearchConfigTracker table of elastic configurations.
     * @param ws
     * @param name
     * @param value
     * @throws DataException
     */
    public static void updateConfigTrackerMeta(Workspace ws, String name, String value)
        throws DataException
    {
        // General form of the two fixed-key update methods above; it updates an existing row
        // rather than creating one.
        DataBinder configBinder = new DataBinder();
        configBinder.putLocal("dName", name);
        configBinder.putLocal("dValue", value);
        ws.execute("UesConfigTrackerMeta", configBinder);
    }

    /**
     * Creates a new entry in ElasticSearchConfigTracker table for elastic service.
     * @param ws
     * @param name
     * @param value
     * @throws DataException
     */
    public static void setConfigTrackerMeta(Workspace ws, String name, String value)
        throws DataException
    {
        // Uses the insert query; calling it for a name that already has a row depends on how the
        // table treats duplicates, so callers can check isConfigTrackerMetaPresent first.
        DataBinder configBinder = new DataBinder();
        configBinder.putLocal("dName", name);
        configBinder.putLocal("dValue", value);
        ws.execute("IesConfigTrackerMeta", configBinder);
    }

    /**
     * Checks whether the meta data is already present in ElasticSearchConfigTracker
     * @param ws
     * @param name
     * @return
     * @throws DataException
     */
    public static boolean isConfigTrackerMetaPresent(Workspace ws, String name)
        throws DataException
    {
        DataBinder binder = new DataBinder();
        binder.putLocal("dName", name);
        ResultSet rs = ws.createResultSet("QesConfigTrackerMeta", binder);
        // Presence means the query returned a row at all; the row's dValue is not inspected, so a
        // stored "0" still counts as present.
        return !rs.isEmpty();
    }

    /**
     * Creates high priority elasticsearch configuration alert.
     * @throws ServiceException
     * @throws DataException
     */
    public static void setupConfigurationAlert()
        throws ServiceException, DataException
    {
        // The message holds a localization key inside a script expression, and the url sends the
        // admin to the configuration status service; the trailing 1 is the same value that the
        // clear methods pass to existsAlert.
        String alertMsg = "<$lcMessage('!csElasticSearchConfigurationWarning')$>";
        String url = "?IdcService=ES_GET_CONFIG_STATUS";

        AlertUtils.setAlertSimple(ALERT_CONFIGURATION_WARNING, alertMsg, url, 1);
    }

    /**
     * Creates high priority index settings configuration alert
     * @throws ServiceException
     * @throws DataException
     */
    public static void setupIndexSettingsAlert()
        throws ServiceException, DataException
    {
        // Points the alert at the index settings form, where shard and replica values can be
        // changed.
        String alertMsg = "<$lcMessage('!csElasticSearchIndexSettingsWarning')$>";
        String url = "?IdcService=ES_CONFIG_INDEX_SETTINGS_FORM";

        AlertUtils.setAlertSimple(ALERT_INDEX_SETTINGS_WARNING, alertMsg, url, 1);
    }

    /**
     * Creates high priority Full Collection Rebuild alert
     * @throws ServiceException
     * @throws DataException
     */
    public static void setupFullCollectionRebuildAlert() throws ServiceException, DataException
    {
        // No url is passed, so this alert only shows the message and links nowhere.
        String alertMsg = "<$lcMessage('!csElasticSearchIndexColFullRebuildRequiredMsg')$>";
        AlertUtils.setAlertSimple(ALERT_FULL_COLLECTION_REBUILD_WARNING, alertMsg, null, 1);
    }
    
    /**
     * Creates high priority ES reindex alert
     * @throws ServiceException
     * @throws DataException
     */
    public static void setupESReindexAlert() throws ServiceException, DataException
    {
        // Also raised without a url; clearESReindexAlert removes it and records the reindex
        // marker.
        String alertMsg = "<$lcMessage('!csElasticSearchIndexColESReindexRequiredMsg')$>";
        AlertUtils.setAlertSimple(ALERT_ES_REINDEX_WARNING, alertMsg, null, 1);
    }

    /**
     * Clears the Full Rebuild Collection Alert and marks the component version upgrade as done.
     * @throws DataException
     * @throws ServiceException 
     */
    public static void clearFullRebuildCollectionAlert() throws DataException, ServiceException
    {
        // The alert is deleted only if it exists, but the upgrade marker is written
        // unconditionally, so isComponentConfigVersionUpgradeRequired returns false afterwards
        // either way.
        boolean fullRebuildAlertExists = AlertUtils.existsAlert(ALERT_FULL_COLLECTION_REBUILD_WARNING, 1);
        if (fullRebuildAlertExists)
        {
            AlertUtils.deleteAlertSimple(ALERT_FULL_COLLECTION_REBUILD_WARNING);
        }
        IdcSystemLoader.m_extendedLoader.setDBConfigValue(CONFIG_COMP_REBUILD_VERSION_UPGRADE_SECTION , CONFIG_COMP_NAME, CONFIG_COMP_VERSION, CONFIG_COMP_VERSION_UPGRADE_VAL);
    }
    
    /**
     * Clears the ES reindex alert and marks the reindex upgrade as done.
     * @throws DataException
     * @throws ServiceException
     */
    public static void clearESReindexAlert() throws DataException, ServiceException
    {
        // Same as clearFullRebuildCollectionAlert, but for the reindex alert and the ReindexUpdate
        // section.
        boolean reindexAlertExists = AlertUtils.existsAlert(ALERT_ES_REINDEX_WARNING, 1);
        if (reindexAlertExists)
        {
        	AlertUtils.deleteAlertSimple(ALERT_ES_REINDEX_WARNING);
        }
        IdcSystemLoader.m_extendedLoader.setDBConfigValue(CONFIG_COMP_REINDEX_VERSION_UPGRADE_SECTION , CONFIG_COMP_NAME, CONFIG_COMP_VERSION, CONFIG_COMP_ES_REINDEX_VAL);
    }

    /**
     * Checks whether the component version upgrade (full collection rebuild) is still required
     * @return
     * @throws DataException
     * @throws ServiceException
     */
    public static boolean isComponentConfigVersionUpgradeRequired() throws DataException, ServiceException
    {
        // Starts as required and is cleared only by an exact, case-insensitive match; for example
        // a stored "2" gives false, while null or any other value gives true.
        boolean update = true;
        String updateState = IdcSystemLoader.m_extendedLoader.getDBConfigValue(CONFIG_COMP_REBUILD_VERSION_UPGRADE_SECTION, CONFIG_COMP_NAME, CONFIG_COMP_VERSION);
        if((updateState != null) && (updateState.equalsIgnoreCase(CONFIG_COMP_VERSION_UPGRADE_VAL)))
        {
            update = false;
        }
        return update;
    }
    
    /**
     * Checks whether the ES reindex upgrade is still required
     * @return
     * @throws DataException
     * @throws ServiceException
     */
    public static boolean isComponentConfigUpgradeESReindexRequired() throws DataException, ServiceException
    {
        // Same rule as above against CONFIG_COMP_ES_REINDEX_VAL: a stored "1" gives false,
        // anything else including null gives true.
        boolean update = true;
        String updateState = IdcSystemLoader.m_extendedLoader.getDBConfigValue(CONFIG_COMP_REINDEX_VERSION_UPGRADE_SECTION, CONFIG_COMP_NAME, CONFIG_COMP_VERSION);
        if((updateState != null) && (updateState.equalsIgnoreCase(CONFIG_COMP_ES_REINDEX_VAL)))
        {
            update = false;
        }
        return update;
    }

    /**
     * Does the final set of config such as loading metadata into memory, creating elastic indexes
     * removing configuration alerts
     * @param ws
     * @throws ServiceException
     * @throws DataException
     */
    public static void setupAndInitializeES(Workspace ws)
        throws ServiceException, DataException
    {
        /* 1. Mark configuration completion entry in table */
        Report.trace("elasticsearch", "Marking configuration complete.", null);
        // The completion flag is written first, so if a later step throws, the tracker still says
        // configuration is complete.
        updateConfigurationCompletionStatus(ws, "1");

        /* 2. Load configuration metadata into memory, adds them to Env object */
        Report.trace("elasticsearch", "Loading configuration metadata to memory.", null);
        // Loading the tracker rows before index creation puts their values into the environment
        // for the steps that follow.
        loadElasticConfigToMemory(ws);

        /* 3. Setup elastic indexes on elasticsearch server */
        Report.trace("elasticsearch", "Setting up indices on Elasticsearch server.", null);
        setupElasticSearchIndexes(ws);

        /* 4. Delete alerts on configuration */
        Report.trace("elasticsearch", "Configuration completed, removing alerts.", null);
        // Alerts are removed only when every earlier step returned normally; failures on single
        // indexes are caught inside setupElasticSearchIndexes and do not stop this step.
        AlertUtils.deleteAlertSimple(ALERT_CONFIGURATION_WARNING);
        AlertUtils.deleteAlertSimple(ALERT_INDEX_SETTINGS_WARNING);
    }
    
    /**
     * Returns total number of items available in idcsystem database
     * @param ws
     * @return
     * @throws DataException
     */
    public static int getTotalItemsCount(Workspace ws)
    throws DataException
    {
        // Reads the first column of the first row; an empty result or a null or empty value gives
        // 0, and a non-numeric value makes Integer.valueOf throw NumberFormatException.
        int totalItemsCount = 0;
        ResultSet totalItemsResultSet = ws.createResultSet("QesMigrationTotalItemsCount", null);
        if(!totalItemsResultSet.isEmpty())
        {
            totalItemsResultSet.first();
            String totalItemsCountVal = totalItemsResultSet.getStringValue(0);

            if(null!=totalItemsCountVal && !totalItemsCountVal.isEmpty())
            {
                totalItemsCount = Integer.valueOf(totalItemsResultSet.getStringValue(0));
            }
        }
        return totalItemsCount;
	}
    

    /**
     * Same single-value count pattern as getTotalItemsCount, driven by the QMin100ItemsCheckCount
     * query.
     */
    public static int getMin100ItemsCheckCount(Workspace ws)
    throws DataException
    {
        int totalItemsCount = 0;
        ResultSet totalItemsResultSet = ws.createResultSet("QMin100ItemsCheckCount", null);
        if(!totalItemsResultSet.isEmpty())
        {
            totalItemsResultSet.first();
            String totalItemsCountVal = totalItemsResultSet.getStringValue(0);

            if(null!=totalItemsCountVal && !totalItemsCountVal.isEmpty())
            {
                totalItemsCount = Integer.valueOf(totalItemsResultSet.getStringValue(0));
            }
        }
        return totalItemsCount;
    }

    /**
     * Creates elastic indexes for each security-group and also
     * stores shard size and replica count of indexes into the tracker table for reference.
     * @param ws
     * @throws ServiceException
     * @throws DataException
     */
    private static void setupElasticSearchIndexes(Workspace ws)
        throws ServiceException, DataException
    {
        // With no securityGroups option list nothing is done, including the migration check below.
        Vector groups = SharedObjects.getOptList("securityGroups");
        if (groups != null)
        {
            /* Get collection design for index creation */
            String searchEngineName = SharedObjects.getEnvironmentValue("SearchIndexerEngineName");
            // The current searchable field design supplies the field infos and field design map
            // used to build every index mapping.
            IndexerCollectionData collectionDef = SearchLoader.getCurrentSearchableFieldsAllowInit(searchEngineName);
            Hashtable fieldInfos = collectionDef.m_fieldInfos;
            Hashtable fieldDesignMap = collectionDef.m_fieldDesignMap;

            /*
             * If migration is complete but the active collection does not exist,
             * mark index settings as uptodate so migration code won't be executed
             */
            String activeIndex = CollectionHandlerUtils.getActiveIndex(false, null);
            // When migration is marked complete but the active collection is missing on the
            // server, the settings are flagged up to date, which keeps the migration path from
            // running.
            if(isMigrationComplete(ws) && !ElasticSearchSearchUtils.checkIfCollectionExists(activeIndex))
            {
                ElasticSearchUtils.updateConfigTrackerMeta(ws,  ElasticSearchUtils.ES_INDEX_SETTINGS_UPTODATE, "1");
            }

            // Copied into a DataResultSet so findRow can search it by column.
            DataResultSet indexesdrs = new DataResultSet();
            ResultSet indexes = ws.createResultSet("QallESIndexSettings", null);
            indexesdrs.copy(indexes);
            
            boolean needAdd = false;
            /* For each content group
                1. check the tracker table if both shard size and replica
                2. deploy the index with that shard size and replica sizes
             */
            for(int i=0; i<groups.size(); i++)
            {
                String group = (String)groups.elementAt(i);
                /* check the tracker table if both shard size and replica
                 * dShardCount - #shards. default is 5
                 * dReplicaCount - #replicas. default is 1
                 */
                Vector indexRow = indexesdrs.findRow(0, group.toLowerCase());

                // Stored counts override these defaults only when they parse; for example
                // dShardCount "3" and dReplicaCount "" give 3 shards and 1 replica.
                int shardCount = 5;
                int replicaCount = 1;

                if(indexRow != null)
                {
                    shardCount = NumberUtils.parseInteger((String)indexRow.get(ResultSetUtils.getIndexMustExist(indexesdrs, "dShardCount")), shardCount);
                    replicaCount = NumberUtils.parseInteger((String)indexRow.get(ResultSetUtils.getIndexMustExist(indexesdrs, "dReplicaCount")), replicaCount);
                }

                // The same parameters serve both the settings insert and the index mapping call,
                // so a new row always matches the index that gets created.
                Properties props = new Properties();
                props.put("dShardCount", ""+shardCount);
                props.put("dReplicaCount", ""+replicaCount);
                props.put("dIndexName", group.toLowerCase());
                PropParameters params = new PropParameters(props);

                // Groups with no settings row get a default row queued in the batch, and needAdd
                // records that the batch has something to run.
                if(indexRow == null)
                {
                	needAdd = true;
                    Report.trace("elasticsearch", "Index Settings for group " + group + " not found. Setting Defaults.", null);
                    ws.addBatch("IesIndexSettings", params);
                }

                /* 2. deploy the index with that shard size and replica sizes */
                for(String collectionID : ElasticSearchSearchUtils.es_collectionIDs)
                {
                    String index = collectionID + ElasticSearchSearchUtils.es_indexColIdSeparator + group.toLowerCase();
                    try
                    {
                        // Indexes that already exist are left untouched, so changed shard or
                        // replica values take effect only for newly created indexes.
                        if(!ElasticSearchSearchUtils.checkIfIndexExists(index))
                        {
                            ElasticSearchSearchUtils.addIndexWithMapping(index, fieldInfos,fieldDesignMap, params);
                        }
                    }
                    catch(Exception ex)
                    {
                        // A failure on one index is logged and the loop moves on to the remaining
                        // indexes and groups.
                        Report.trace("elasticsearch", "Could not create index : " + index, ex);
                    }
                }
            }
            // The batch runs once, after all groups, and only when at least one insert was queued.
            if (needAdd)
            {
            	ws.executeBatch();
            }
        }
    }

    /**
     * Converts a list of bulk ingest data to json string.representation
     *
     * Returns a string of data that can be used for ES bulk ingest
     * @param incrementalMigration
     * @param ingestDataList
     * @param actionType
     * @return
     * @throws ServiceException
     * @throws DataException
     */
    public static StringBuilder convertBulkIngestDataToJsonString(boolean incrementalMigration, List<Map<String, String>> ingestDataList, String actionType)
        throws ServiceException, DataException
    {
        // Builds the newline-delimited bulk body: one action line per map and, unless the action
        // is delete, a source line after it, each ending in a newline as the bulk API requires.
        StringBuilder jsonStringBulkIngestData = new StringBuilder();

        for(Map<String, String> ingestDataMap : ingestDataList)
        {
            String jsonStringActionRequest = convertActionDataToJsonString(incrementalMigration, ingestDataMap, actionType);
            /* Add ActionRequest to bulk ingest data */
            jsonStringBulkIngestData.append(jsonStringActionRequest);
            jsonStringBulkIngestData.append("\n"); //newline after action request for valid bulk requests

            /* if not delete, add ingest data as well */
            if (actionType != null && (!actionType.equalsIgnoreCase("delete")))
            {
                // For update the source is wrapped as {"doc": ...} so the fields are applied as a
                // partial update; index actions send the map as the whole document. A null
                // actionType produces action lines only.
                String jsonStringIngestData = convertIngestDataToJsonString(ingestDataMap);
                if (actionType.equalsIgnoreCase("update")) {
                    jsonStringIngestData = "{ \"doc\" : " + jsonStringIngestData + " } ";
                }
                jsonStringBulkIngestData.append(jsonStringIngestData);
                jsonStringBulkIngestData.append("\n"); //newline after data for valid bulk requests
            }
        }

        return jsonStringBulkIngestData;
    }

    /**
     * Prepares Action Request body for the given action type.
     * Each action needs data like action.metadata and optional source.
     * This data is needed for resolving the action as well as data for the doc. Action Request prepared like shown below:<br>
     * <pre>
     * {
     *      index : {
     *          _index : widx_tat,
     *          _id : 123456
     *      }
     * }
     * </pre>
     * @param incrementalMigration
     * @param ingestDataMap
     * @param actionType
     * @return
     * @throws ServiceException
     * @throws DataException
     */
    public static String convertActionDataToJsonString(boolean incrementalMigration, Map<String, String> ingestDataMap, String actionType)
        throws ServiceException, DataException
    {
        // Builds the action line by string concatenation; for example action "index",
        // dSecurityGroup "Public", dDocName "abc" and active index X give {"index" : { "_index" :
        // "X<separator>public", "_id" : "ABC" } }.
        String jsonStringActionRequest = "{\""+actionType+"\" : { ";
        String index = ingestDataMap.get("dSecurityGroup").toLowerCase();
        // The document id is uppercased, so the same dDocName in any case maps to one document.
        String id = ingestDataMap.get("dDocName").toUpperCase();

        if (index != null && !index.isEmpty())
        {
            // Same active-index lookup as getSearchIndex, except the flag is
            // !incrementalMigration, so incremental migration resolves the index with false and
            // full runs with true.
            IndexerConfig config = SearchIndexerUtils.getIndexerConfig(null, "update");
        	DataResultSet drs = config.getTable(ElasticSearchSearchUtils.es_searchIndexerEngineName, "CollectionID");
            String activeIndex = CollectionHandlerUtils.getActiveIndex(!incrementalMigration, drs);
            /* append the index id */
            index = activeIndex + ElasticSearchSearchUtils.es_indexColIdSeparator + index.toLowerCase();
            jsonStringActionRequest = jsonStringActionRequest + "\"_index\" : \"" + index + "\"";
        }

        if(id!= null && !id.isEmpty())
        {
            jsonStringActionRequest = jsonStringActionRequest + ", \"_id\" : \"" + id + "\" } }";
        }

        return jsonStringActionRequest;
    }

    /**
     * Converts map of ingest data into json string representation
     * Input as like below :
     * "AcnAct", "sDocAuthorsWithPermission", "sDocType" ......
     * Output like with curly braces :
     * { "AcnAct": "000000000", "sDocAuthorsWithPermission":"00000000000000", ...}
     * @param ingestDataMap
     * @return
     * @throws ServiceException
     */
    public static String convertIngestDataToJsonString(Map<String, String> ingestDataMap)
        throws ServiceException
    {
        // Serialization of keys and values is delegated entirely to JsonUtils.mapToJsonString.
        return JsonUtils.mapToJsonString(ingestDataMap);
    }

    /**
     * Sends jsonIngestData as http body using ElasticSearchConnectionClient request for bulk ingest
     * @param jsonIngestData
     * @return
     * @throws ServiceException
     */
    public static Map<String, Object> doBulkIngest(StringBuilder jsonIngestData)
        throws ServiceException
    {
        try
        {
            // No query parameters are sent; the payload is posted as a JSON entity to the _bulk
            // endpoint.
            HashMap<String, String> param  = new HashMap<>();
            HttpEntity body = new NStringEntity(jsonIngestData.toString(), ContentType.APPLICATION_JSON);

            Report.trace("elasticsearch", "Bulk ingest data to elasticsearch server begin.", null);
            Response response = ElasticSearchConnectionClient.performRequest("POST", "_bulk", param, body);
            Report.trace("elasticsearch", "Bulk ingest data to elasticsearch server completed.", null);

            // The whole response body is read as a string and parsed from offset 0 over its full
            // length into a map that callers can inspect for per-item results.
            String responseBody = EntityUtils.toString(response.getEntity());
            return JsonUtils.createObject(responseBody.toCharArray(), new int[]{0}, responseBody.length());
        }
        catch(IOException ioe)
        {
            // Only IOException is caught here; other exceptions from the client reach the caller
            // unchanged.
            Report.trace("elasticsearch", "Exception in bulk ingest data performing doBulkIngest().", ioe);
            throw new ServiceException(ioe);
        }
    }
    
    /**
     * Retrieve and save the active collection's config.
     */
    public static void prepareSearchCollectionConfig() throws ServiceException, DataException
    {
        // Stores the current searchable field design under the active index id, resolved the same
        // way as in getSearchIndex.
        String searchEngineName = SharedObjects.getEnvironmentValue("SearchIndexerEngineName");
        IndexerCollectionData collectionDef = 
            SearchLoader.getCurrentSearchableFieldsAllowInit(searchEngineName);
        IndexerConfig config = SearchIndexerUtils.getIndexerConfig(null, "update");
        DataResultSet drs = config.getTable(ElasticSearchSearchUtils.es_searchIndexerEngineName, "CollectionID");
        String activeIndex = CollectionHandlerUtils.getActiveIndex(true, drs);
        storeCollectionDesign(activeIndex, collectionDef);
    }
    
    /**
    * Store the collection design of active collection as a serialized
	* DataBinder. The entire collection design is serialized.
    */
    public static void storeCollectionDesign(String collectionId, IndexerCollectionData data) throws ServiceException
    {
        try
        {
            // Makes sure the table exists, serializes the design binder into text, then puts that
            // text and the collection id back into the same binder as query parameters.
            Workspace ws = WorkspaceUtils.getWorkspace("system");            
            checkOrCreateCollectionConfigTable("SearchCollectionConfig");           
            DataBinder binder = data.prepareBinderForSerialization();            
            IdcCharArrayWriter sw = new IdcCharArrayWriter();
            binder.send(sw);
            sw.close();
            // The writer is closed before its contents are taken, so the full serialized text is
            // in the binder.
            binder.putLocal("collectionConfig", sw.toStringRelease());            
            binder.putLocal("collectionId", collectionId);
            ResultSet rset = ws.createResultSet("QsearchCollectionConfig", binder);
            // Whether a row already exists for the collection decides update or insert, so
            // repeated calls overwrite one row per collection.
            if(rset.isRowPresent())
                ws.execute("UsearchCollectionConfig", binder);
            else
                ws.execute("IsearchCollectionConfig", binder);
        }
        catch(Exception e)
        {           
            // Any failure, including table creation or query errors, is reported under a single
            // localized message with the cause attached.
            String msg = LocaleUtils.encodeMessage("csElasticSearchUnableStoreCollectionDesign", null);
            throw new ServiceException(msg, e);
        }
    }
    
    /**
     * This function will create SearchCollectionConfig table if its not avaialble
     * @param table
     * @throws ServiceException
     */
    public static void checkOrCreateCollectionConfigTable(String table) throws ServiceException
    {
        // Creates a two-column table only when it is absent, so repeated calls are cheap and never
        // recreate it.
        FieldInfo config, idFI;
        Workspace ws = WorkspaceUtils.getWorkspace("system");
        boolean cfgTableExists = WorkspaceUtils.doesTableExist(ws, "SearchCollectionConfig", null);
        if(!cfgTableExists) 
        {
            idFI = new FieldInfo();
            idFI.m_name = "dTextCollectionID";            
            idFI.m_isFixedLen = true;
            // The collection id column is fixed length with a maximum of 50 characters.
            idFI.m_maxLen = 50;
            config = new FieldInfo();
            config.m_name = "dTextCollectionConfig";
            config.m_type = 10;
            try 
            {
                // dTextCollectionID is the primary key, which holds one stored design per
                // collection.
                ws.createTable(table, new FieldInfo[] { idFI, config }, new String[] { idFI.m_name });
            }
            catch(DataException e)
            {
                String msg = LocaleUtils.encodeMessage("csUnableCreateSearchCollectionConfigTable", null);
                throw new ServiceException(msg, e);
            }

        }
    }


    /**
     * Creates a DataResultSet from parsing the given response result map
     * @param responseParams
     * @return
     */
    public static DataResultSet parseESResponseForProperties(Map<String, Object> responseParams)
    {
        // Builds a two-column name/value result set with one row per recognized statistic; unknown
        // keys are ignored and an empty map gives an empty set with just the columns.
        String[] fieldNames = new String[]{"dPropertyName","dPropertyValue"};
        DataResultSet propertiesDRS = new DataResultSet(fieldNames);

        if(!responseParams.isEmpty())
        {
            if (responseParams.containsKey("cluster_name"))
            {
                Vector propertyRow = new Vector();
                propertyRow.add("ES cluster name");
                propertyRow.add(responseParams.get("cluster_name"));
                propertiesDRS.addRow(propertyRow);
            }

            if (responseParams.containsKey("status"))
            {
                // String.valueOf accepts any parsed type, so a status "green" shows as "GREEN".
                String status = String.valueOf(responseParams.get("status"));
                Vector propertyRow = new Vector();
                propertyRow.add("ES server status");
                propertyRow.add(status.toUpperCase());
                propertiesDRS.addRow(propertyRow);
            }

            if (responseParams.containsKey("nodes"))
            {
                // nodes and its count entry are cast to Map, so they must be JSON objects in the
                // response.
                Map nodesMap = (Map)responseParams.get("nodes");

                if (nodesMap.containsKey("versions"))
                {
                    Vector propertyRow = new Vector();
                    propertyRow.add("ES server version");
                    // The versions value is added as whatever object the parser produced, for
                    // example a list.
                    propertyRow.add(nodesMap.get("versions"));
                    propertiesDRS.addRow(propertyRow);
                }

                if(nodesMap.containsKey("count"))
                {
                    Map nodesCountMap = (Map) nodesMap.get("count");

                    // Each count below becomes a row only when its key exists, in a fixed order;
                    // for example count {"total":3,"data":2} gives "Total Number of Nodes" 3 then
                    // "Data Nodes" 2.
                    if(nodesCountMap.containsKey("total"))
                    {
                        Vector propertyRow = new Vector();
                        propertyRow.add("Total Number of Nodes");
                        propertyRow.add(nodesCountMap.get("total"));
                        propertiesDRS.addRow(propertyRow);
                    }

                    if(nodesCountMap.containsKey("master"))
                    {
                        Vector propertyRow = new Vector();
                        propertyRow.add("Master-eligible Nodes");
                        propertyRow.add(nodesCountMap.get("master"));
                        propertiesDRS.addRow(propertyRow);
                    }

                    if(nodesCountMap.containsKey("data"))
                    {
                        Vector propertyRow = new Vector();
                        propertyRow.add("Data Nodes");
                        propertyRow.add(nodesCountMap.get("data"));
                        propertiesDRS.addRow(propertyRow);
                    }

                    if(nodesCountMap.containsKey("ingest"))
                    {
                        Vector propertyRow = new Vector();
                        propertyRow.add("Ingest Nodes");
                        propertyRow.add(nodesCountMap.get("ingest"));
                        propertiesDRS.addRow(propertyRow);
                    }

                    if(nodesCountMap.containsKey("coordinating_only"))
                    {
                        Vector propertyRow = new Vector();
                        propertyRow.add("Coordinating only Nodes");
                        propertyRow.add(nodesCountMap.get("coordinating_only"));
                        propertiesDRS.addRow(propertyRow);
                    }

                    if(nodesCountMap.containsKey("ml"))
                    {
                        Vector propertyRow = new Vector();
                        propertyRow.add("Machine Learning Nodes");
                        propertyRow.add(nodesCountMap.get("ml"));
                        propertiesDRS.addRow(propertyRow);
                    }

                    if(nodesCountMap.containsKey("voting_only"))
                    {
                        Vector propertyRow = new Vector();
                        propertyRow.add("Voting-only master-eligible Nodes");
                        propertyRow.add(nodesCountMap.get("voting_only"));
                        propertiesDRS.addRow(propertyRow);
                    }

                }
            }
        }

        return propertiesDRS;
    }
    
    /* Appends a field to the comma-separated list of empty non-string fields */
    public static void registerEmptyNonStringField(Properties props, String emptyField)
    {
        // A null or blank existing value is replaced outright; otherwise the field is appended
        // after a comma, so "a" then "b" gives "a,b". Duplicates are not filtered.
        String existing = props.getProperty(ES_EMPTY_NON_STRING_FIELDS_KEY);
        if (existing == null || existing.trim().isEmpty())
        {
            props.setProperty(ES_EMPTY_NON_STRING_FIELDS_KEY, emptyField);
        }
        else
        {
            props.setProperty(ES_EMPTY_NON_STRING_FIELDS_KEY, existing + "," + emptyField);
        }
    }
    
    /* Returns the registered empty non-string fields, trimmed */
    public static String[] getEmptyNonStringFields(Properties props)
    {
        // A null or blank value gives an empty array; otherwise the list is split on commas and
        // each part trimmed, so " a , b" gives ["a","b"], while ",," leaves empty strings.
        String value = props.getProperty(ES_EMPTY_NON_STRING_FIELDS_KEY);
        if (value == null || value.trim().isEmpty())
        {
            return new String[0];
        }
        String[] fields = value.split(",");
        for (int i = 0; i < fields.length; i++)
        {
            fields[i] = fields[i].trim(); 
        }
        return fields;
    }

    /**
     * Returns a fixed descriptive string; the argument is ignored.
     */
    public static Object idcVersionInfo(Object arg) {
    	return "releaseInfo=dev,releaseRevision=$Rev: 175016 $";
    }
    

}
