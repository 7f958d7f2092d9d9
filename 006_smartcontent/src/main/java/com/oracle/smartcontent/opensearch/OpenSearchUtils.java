package com.oracle.smartcontent.opensearch;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.FieldInfo;
import zendatra.data.ResultSet;
import zendatra.data.ResultSetUtils;
import zendatra.data.Workspace;
import zendatra.indexer.CollectionHandlerUtils;
import zendatra.indexer.IndexerConfig;
import zendatra.server.SearchIndexerUtils;
import zendatra.server.SearchLoader;
import zendatra.server.SubjectManager;
import zendatra.shared.ActiveIndexState;
import zendatra.shared.IndexerCollectionData;
import zendatra.shared.SearchFieldInfo;
import zendatra.shared.SharedObjects;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class OpenSearchUtils
{

    public static String os_searchIndexerEngineName = "OPENSEARCH";

    public static final String OS_CONNECTION_STRINGS = "OS_CONNECTION_STRINGS";
    public static final String OS_CONNECTION_USERNAME = "OS_CONNECTION_USERNAME";
    public static final String OS_CONNECTION_PASSWORD = "OS_CONNECTION_PASSWORD";
    public static final String OS_CERT_TYPE = "OS_CERT_TYPE";
    public static final String OS_CERT_TYPE_ROOT = "ROOT";
    public static final String OS_CERT_PATH = "OS_CERT_PATH";
    public static final String OS_CERT_KEY_PATH = "OS_CERT_KEY_PATH";
    public static final String OS_CERT_KEY_PASSWORD = "OS_CERT_KEY_PASSWORD";
    public static final String OWSM_MAP = "oracle.wsm.security";
    public static final String OS_CONN_CRED_KEY = "OS_CONN_CRED";
    public static final String OS_CERT_CRED_KEY = "OS_CERT_CRED";
    public static final String OS_CERT_KEY = "OS_CERT_KEY";

    public static final String CONFIG_COMP_VERSION_UPGRADE_VAL = "0";
    public static final String CONFIG_COMP_OPENSEARCH_REINDEX_VAL = "0";

    /**
     * Checks if OpenSearch is the default search engine on the system.
     *
     * @return true if 'OpenSearch' is the default search engine, false otherwise
     */
    public static boolean isSearchEngineOpenSearch()
    {
        String searchEngineName = SharedObjects.getEnvironmentValue("SearchIndexerEngineName");
        if (os_searchIndexerEngineName.equalsIgnoreCase(searchEngineName))
        {
            return true;
        }
        return false;
    }

    /**
     * Checks if conversational search is enabled on the system and if it supports OpenSearch engine
     * 
     * @return true if 'IsConversationalSearchEnabled' is enabled 
     *         and its dependent on OpenSearch engine, false otherwise
     */
    public static boolean isConversationalSearchEnabled()
    {
        String conversationalSearchEnabled = SharedObjects.getEnvironmentValue("IsConversationalSearchEnabled");
        if("true".equalsIgnoreCase(conversationalSearchEnabled) && isSearchEngineOpenSearch())
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the current index associated with the default search collection.
     * 
     * @return the index previously setup on the system.
     * @throws DataException Thrown if an data exception occurs.
     * @throws ServiceException Thrown if an service exception occurs.
     */
    public static String getSearchIndex() throws DataException, ServiceException
    {
        IndexerConfig config = SearchIndexerUtils.getIndexerConfig(null, "update");
        DataResultSet drs = config.getTable(os_searchIndexerEngineName, "CollectionID");
        return CollectionHandlerUtils.getActiveIndex(true, drs);
    }

    /**
     *Sets up the search engine on the system.
     *
     * @throws DataException Thrown if an data exception occurs.
     * @throws ServiceException Thrown if an service exception occurs.
     */
    public static void setSearchIndex() throws DataException, ServiceException
    {
        // compute search config
        String searchIndex = getSearchIndex();
        ActiveIndexState.setActiveProperty("ActiveIndex", searchIndex);
        String searchEngineName = SharedObjects.getEnvironmentValue("SearchIndexerEngineName");
        IndexerCollectionData collectionDef = SearchLoader.retrieveIndexDesignWithCycleId(searchEngineName, "rebuild");

        // save to state file
        DataResultSet drset = SharedObjects.getTable("SearchCollections");
        try
        {
            int idIdx = ResultSetUtils.getIndexMustExist(drset, "sCollectionID");
            int locIdx = ResultSetUtils.getIndexMustExist(drset, "sLocation");
            FieldInfo localeInfo = new FieldInfo();
            drset.getFieldInfo("sVerityLocale", localeInfo);

            String idcName = SharedObjects.getEnvironmentValue("IDC_Name");
            Vector v = drset.findRow(idIdx, idcName);
            if (v != null)
            {
                v.setElementAt(searchIndex, locIdx);
                if (localeInfo.m_index != -1)
                {
                    String locale = SharedObjects.getEnvironmentValue("SystemLocale");
                    v.setElementAt(locale, localeInfo.m_index);
                }
                // Save
                ActiveIndexState.setSearchCollections(drset);
            }
            if (!(collectionDef.m_securityInfos == null || collectionDef.m_securityInfos.isEmpty()))
            {
                SearchFieldInfo.setActiveIndexPropsOnCleanup(collectionDef.m_securityInfos);
            }
        }
        catch (DataException e)
        {
            throw new ServiceException(e);
        }

        ActiveIndexState.save();

        // update config structures
        SharedObjects.putEnvironmentValue("ActiveIndex", searchIndex);
        SharedObjects.putTable("SearchCollections", drset);
        SearchLoader.setCurrentIndexDesign(searchEngineName, collectionDef);

        // notify objects
        SubjectManager.forceRefresh("searchapi");
        SubjectManager.forceRefresh("dynamicqueries");
        SubjectManager.forceRefresh("metadata");

    }

    /**
     * Loads OpenSearch configuration stored in the QosConfigTrackerMetaData table to memory.
     * 
     * @param ws
     * @throws DataException Thrown if an data exception occurs.
     */
    public static void loadOpenSearchConfigToMemory(Workspace ws) throws DataException
    {
        if (ws != null)
        {
            ResultSet rs = ws.createResultSet("QosConfigTrackerMetaData", (DataBinder)null);
            if (rs != null && !rs.isEmpty())
            {
                for (rs.first(); rs.isRowPresent(); rs.next()) 
                {
                    String fieldName = rs.getStringValueByName("dName");
                    String fieldValue = rs.getStringValueByName("dValue");

                    SharedObjects.putEnvironmentValue(fieldName, fieldValue);
                }
            }
        }
    }

    /**
     * Get the file extension from the provided file path
     *
     * @param filepath file path as a String
     * @return the extracted extension from the provided path.
     */
    public static String getFileExtension(String filepath)
    {
        String ext = null;
        if (filepath != null)
        {
            File file = new File(filepath);
            String filename = file.getName();

            if (filename.lastIndexOf(".") != -1 && filename.lastIndexOf(".") != 0)
                ext = filename.substring(filename.lastIndexOf(".") + 1);
        }
        return ext;
    }
    //read AI Chat parameters from QSmartContentConfigurations
    public static Map<String,String> readOpenSearchAIParams(Workspace m_ws) 
    {
    		Map <String, String> map = new HashMap <String, String>();
        try {
             DataBinder fileBinder = new DataBinder();
             fileBinder.putLocal("dConfigGroup", "AICHAT");
             ResultSet rset = m_ws.createResultSet("QSmartContentConfigurations", fileBinder);
             if(rset != null && !rset.isEmpty())
             {
            	 for (rset.first(); rset.isRowPresent(); rset.next()) {
            		  String name=  rset.getStringValueByName("dConfigName");
            		  String value=  rset.getStringValueByName("dConfigValue");
            		  map.put(name, value);
                }
             }
     }catch (Exception e) { Report.error("smartcontent", "Exception", e); 
     }
    return map;
 }

    public static Object idcVersionInfo(Object arg)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 172900 $";
    }

}
