/*
 * Builds OpenSearch documents for content items and sends them to or removes them from OpenSearch
 * for the multithreaded indexer. indexItem calls makeIndexBinder to turn the database rows for a
 * revision into a flat Properties document, adds the web URL and the target index and id, then
 * checks whether the id exists to choose between insertRow and updateRow. Both build a one-action
 * bulk body with createInsertRequest or createUpdateRequest and check the response's errors flag.
 * The target index is always the collection or provider id, the separator and the lowercased
 * security group, and the document id is always the uppercased dDocName; deleteItem and
 * checkDocumentExists use the same scheme, so they address the same document.
 */
package zendatra.multithread.indexer;

import zendatra.common.ExecutionContext;
import zendatra.common.ExecutionContextAdaptor;
import zendatra.common.LocaleResources;
import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.common.SystemUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataFormatUtils;
import zendatra.data.DataFormatter;
import zendatra.data.DataResultSet;
import zendatra.data.FieldInfo;
import zendatra.data.PropParameters;
import zendatra.data.ResultSet;
import zendatra.data.ResultSetUtils;
import zendatra.data.WorkspaceUtils;
import zendatra.filestore.JaldeTro;
import zendatra.filestore.JaldeTroLoader;
import zendatra.filestore.IdcFileDescriptor;
import zendatra.json.JsonUtils;
import zendatra.multithread.indexer.jobqueue.MultiThreadIndexerJob;
import zendatra.shared.PluginFilters;
import zendatra.shared.SharedObjects;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import opensearch.OpenSearchUtils;
import opensearch.client.OpenSearchConnectionClient;
import opensearch.client.OpenSearchRequest;
import opensearch.client.OpenSearchResponse;
import opensearch.indexer.OpenSearchIndexerUtils;

public class MultiThreadOpenSearchIndexerUtils
{

    /**
     * Returns true whenever it returns normally; a failed delete surfaces only as the rethrown
     * ServiceException, after a possible read-only pause.
     */
    public static boolean deleteItem(MultiThreadIndexerJob indexerJob) throws Throwable {
        boolean deleted = false;
        String sourceIndex = indexerJob.m_dCollectionID + OpenSearchUtils.os_indexColIdSeparator
                + indexerJob.m_dSecurityGroup.toLowerCase();
        try {
            // delete document from source index
            OpenSearchIndexerUtils.deleteDocument(sourceIndex, indexerJob.m_dDocName.toUpperCase());
            Report.trace("multithreadindexer", "Item has been deleted from index. dDocName:" + indexerJob.m_dDocName, null);
            deleted = true;
        } catch (ServiceException se) {
            // Pauses first, when the cluster is read-only, so the caller's retry of this job does
            // not fail again at once.
            handleIndexOperationException(se);
            Report.error("multithreadindexer", "Delete item failed. dDocName: " + indexerJob.m_dDocName, se);
            throw se;
        }
        return deleted;
    }

    /**
     * Returns true when indexing is skipped because no released revision exists, and false after
     * an insert or update was sent.
     */
    public static boolean indexItem(long extractJobID, String id, String docName, String providerName, boolean delete, String action) throws ServiceException, DataException {
        Report.trace("multithreadindexer", "Indexing item : dJobID = " + extractJobID + ";dID = " + id
                + "; dDocName = " + docName + "; collId = " + providerName + "; Job action = " + action, null);
        Properties props = makeIndexBinder(extractJobID, id, action);
        // skip indexing when no latest released revision is found for the item
        if(StringUtils.convertToBool(props.getProperty("isItemDeleted"), false))
        {
            DataBinder binder = new DataBinder(props);
            binder.putLocal("dDocName", docName);
            ResultSet rset = WorkspaceUtils.createResultSet("QlatestReleasedIDByName", binder);
            if (rset.isEmpty()) {
                return true;
            }
        }
        // Set before computeDocUrl because the file store descriptor is built from these props,
        // and also to restore the name when the query rows did not supply one.
        props.put("dDocName", docName);
        try {
            // Passing false requests a relative client URL; computeDocUrl also sets RenditionId on
            // this new binder, which does not touch props.
            String url = MultiThreadOpenSearchIndexerUtils.computeDocUrl(new DataBinder(props), new ExecutionContextAdaptor(), false);
            props.put("URL", url);
            
            String securityGroup = props.getProperty("dSecurityGroup");
            String index = "", docId = "";
            // With no security group, index and docId stay empty strings rather than null, so the
            // request builders still produce a body for them.
            if (securityGroup != null) {
                index = providerName + OpenSearchUtils.os_indexColIdSeparator + securityGroup.toLowerCase(); // targeted index
            }
                
            docName = props.getProperty("dDocName");
            if (docName != null)
                docId = docName.toUpperCase();
            props.put("osIndex", index);
            props.put("osDocId", docId);
            
            // if item does not exists in the index, insert it. Otherwise, update it
            if(!OpenSearchIndexerUtils.checkIfDocExists(index,docId))
            {
                insertRow(props, providerName);
            }
            else
            {
                updateRow(props, providerName);
            }
        } 
        catch (ServiceException se) {
            handleIndexOperationException(se);
            throw se;
        }
        return false;
    }

    /**
     * Only cluster block or read-only messages cause a pause, whose length comes from
     * MTISecondsToPauseOnReadOnlyClusterException (default 60, so 60 * 1000 = 60000 ms). The
     * exception is not consumed; callers still rethrow it.
     */
    private static void handleIndexOperationException(ServiceException se) {
        String msg = se.getMessage();
        if (msg != null && (msg.contains("cluster_block_exception") || msg.contains("cluster_read_only_exception"))) {
            Report.trace("multithreadindexer", "Pausing indexer thread as Opensearch cluster is read-only", null);
            long pauseSeconds = SharedObjects.getEnvironmentLong("MTISecondsToPauseOnReadOnlyClusterException", 60);
            try {
                Thread.sleep(pauseSeconds * 1000);
            } catch (InterruptedException ie) {
                // Restores the interrupt flag that sleep cleared, so the thread's owner can still
                // see the interruption.
                Thread.currentThread().interrupt();
                Report.trace("multithreadindexer", "Indexer thread interrupted during pause", null);
            }
        }
    }

    public static boolean checkDocumentExists(MultiThreadIndexerJob indexerJob) throws DataException {
        boolean exists = false;
        String index = indexerJob.m_dCollectionID + OpenSearchUtils.os_indexColIdSeparator + indexerJob.m_dSecurityGroup.toLowerCase(); // targeted index
        try {
            exists = OpenSearchIndexerUtils.checkIfDocExists(index, indexerJob.m_dDocName.toUpperCase());
        } catch (ServiceException e) {
            Report.error("multithreadindexer", "Error while checking if " + indexerJob.m_dDocName.toUpperCase() + " Exists", e.getCause());
            // Unlike the index and delete paths, there is no read-only pause here; the failure is
            // wrapped as a DataException.
            throw new DataException("Checking if " + indexerJob.m_dDocName.toUpperCase() + " Exists failed.", e);
        }
        return exists;
    }

    /**
     * Returns the document fields as Properties. When the insert-info query finds no rows it
     * returns only indexID and isItemDeleted=1 on top of secure-environment defaults.
     */
    public static Properties makeIndexBinder(long extractJobID, String id, String action) throws DataException, ServiceException {
        MultiThreadOpenSearchCommonUtils.loadMetaFields();
        ExecutionContextAdaptor ctxt = new ExecutionContextAdaptor();
        Properties props = new Properties(SharedObjects.getSecureEnvironment());
        
        props.put("indexID", id);        
        PropParameters args = new PropParameters(props);
        // Turning defaults off makes the query take indexID only from props itself.
        args.m_allowDefaults=false;
        ResultSet rset = WorkspaceUtils.createResultSet("MTI-INDEXER-QUERY-INSERT-INFO", args);

        // Both result sets use the bulkload date format so that dates copied into drset render the
        // same way.
        rset.setDateFormat(LocaleResources.m_bulkloadFormat);

        DataResultSet drset = new DataResultSet();
        drset.setDateFormat(LocaleResources.m_bulkloadFormat);
        drset.copy(rset);

        // if no values are found specific fields with the given id then the
        // item has been deleted instead of checked in -> indexing skip and return
        if (!drset.isRowPresent()) {
            props.put("isItemDeleted", "1");
            return props;
        }
        // A fresh Properties without defaults, so environment values cannot be serialized into the
        // document.
        props = new Properties();

        Hashtable fieldInfos = MultiThreadOpenSearchCommonUtils.m_collectionDef.m_fieldInfos;
        for (Enumeration e = fieldInfos.keys() ; e.hasMoreElements() ;) {
            String name = (String) e.nextElement();
            String value = null;
            FieldInfo fieldInfo = (FieldInfo)fieldInfos.get(name);

            // dIndexerState is always written as A, whatever the row holds.
            if (name.equals("dIndexerState"))
            {
                value = "A";
            }
            else
            {
                // Reads the current row of drset; a column missing from the query gives null and
                // the field is skipped, while a present but null column becomes an empty string.
                value = getValue(drset, fieldInfo.m_name, true);
            }

            if (value == null)
            {
                continue;
            }

            props.put(name, value);
        }

        // Each row is one rendition of the revision. Primary rows set VaultFileSize and other rows
        // WebFileSize. Web rows set webFormat. Rows that are neither set the alternate fields, so
        // when there are several such rows the last one wins.
        for( drset.first(); drset.isRowPresent(); drset.next() )
        {
            boolean isPrimary = StringUtils.convertToBool(ResultSetUtils.getValue(drset, "dIsPrimary"), false);
            boolean isWeb = StringUtils.convertToBool(ResultSetUtils.getValue(drset, "dIsWebFormat"), false);
            String fileSize = "VaultFileSize";
            if( !isPrimary )
            {
                fileSize = "WebFileSize";
            }
            props.put(fileSize, ResultSetUtils.getValue(drset, "dFileSize"));
            if( isWeb )
            {
                String webFormat = ResultSetUtils.getValue(drset, "dFormat");
                if(webFormat==null || webFormat.trim().length()== 0){
                    webFormat = "application/unknown";
                }
                props.put("webFormat", webFormat);
                
            }
            if( !(isPrimary || isWeb) )
            {
                // add alternate information...
                String val = ResultSetUtils.getValue(drset, "dFormat");
                props.put("AlternateFormat", val);
                val = ResultSetUtils.getValue(drset, "dFileSize");
                props.put("AlternateFileSize", val);
            }
        }

        // truncate string values to the maximum size; drop empty non-string values
        for (FieldInfo fi : MultiThreadOpenSearchCommonUtils.m_metaFields) {
            String value = props.getProperty(fi.m_name);
            // String values longer than m_maxSize are cut to their first m_maxSize characters,
            // e.g. 150 characters with m_maxSize 100 keeps 100.
            if (fi.m_type == FieldInfo.STRING) {
                if (value != null && value.length() > MultiThreadOpenSearchCommonUtils.m_maxSize) {
                    value = value.substring(0, MultiThreadOpenSearchCommonUtils.m_maxSize);
                    props.put(fi.m_name, value);
                }
            } else {
                // check if empty
                if (value == null || value.trim().isEmpty()) {
                    // Empty non-string fields are dropped, because OpenSearch cannot take an empty
                    // string for them, and they are recorded so that createUpdateRequest can
                    // delete them from the stored document.
                    props.remove(fi.m_name);
                    OpenSearchUtils.registerEmptyNonStringField(props, fi.m_name);
                }
            }
        }
        
        // add xParentFolders and xTaxonomyCategories fields if added by the components
        try
        {
            // The filter sees a binder holding only dDocName and reports results through the
            // xParentFolders and xTaxonomyCategories locals.
            DataBinder parentFldBinder = new DataBinder();
            parentFldBinder.putLocal("dDocName", (String)props.get("dDocName"));
            PluginFilters.filter("IndexingEsMetaValueFilter", MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace(), parentFldBinder, ctxt);
            String xParentFolders = parentFldBinder.getLocal("xParentFolders");
            if (xParentFolders != null)
            {
                props.put("xParentFolders", xParentFolders);
            }
            String xTaxonomyCategories = parentFldBinder.getLocal("xTaxonomyCategories");
            if (xTaxonomyCategories != null)
            {
                props.put("xTaxonomyCategories", xTaxonomyCategories);
            }
        }
        catch (Exception ignore)
        {
            // Filter failures are only traced, so the document is still indexed without these
            // fields.
            Report.trace("multithreadindexer", "Executing indexer. Trying to add xParentFolders and xTaxonomyCategories", ignore);
        }

        // Only the create action attaches extracted text, read from the job's extraction file and
        // capped at m_maxIndexableFileSize.
        if (action.equals("create")) {
            String file = MultiThreadIndexerUtils.getExtractedFileLocation(extractJobID);
            props.put(OpenSearchUtils.os_dataField, OpenSearchIndexerUtils.readContent(file, MultiThreadIndexerUtils.m_maxIndexableFileSize));
        }

        return props;
    }

    private static void insertRow(Properties props, String activeIndex) throws DataException, ServiceException
    {
        if (SystemUtils.m_verbose)
        {
            Report.trace("multithreadindexer", "inserting new document into " + activeIndex, null);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(createInsertRequest(props));

        // The bulk endpoint takes a body of newline-terminated action and source lines, which the
        // request builders produce.
        OpenSearchRequest request = new OpenSearchRequest("POST", "/_bulk", sb.toString());
        OpenSearchResponse response = OpenSearchConnectionClient.performRequest(request);
        // A bulk call can succeed at the HTTP level while items fail, so the body's errors flag is
        // checked too.
        checkBulkIndexResponseForErrors(response);
    }

    private static void updateRow(Properties props, String activeIndex) throws DataException, ServiceException
    {
        if (SystemUtils.m_verbose)
        {
            Report.trace("multithreadindexer", "updating new document into " + activeIndex, null);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(createUpdateRequest(props));
        
        OpenSearchRequest request = new OpenSearchRequest("POST", "/_bulk", sb.toString());
        OpenSearchResponse response = OpenSearchConnectionClient.performRequest(request);
        checkBulkIndexResponseForErrors(response);
    }

    private static void checkBulkIndexResponseForErrors(OpenSearchResponse response) throws DataException {
        try {
            String entity = response.getEntity();
            // The response body is parsed as a JSON object starting at offset 0; a body without an
            // errors key is treated as success.
            Map<String, Object> responseParams = JsonUtils.createObject(entity.toCharArray(), new int[]{0}, entity.length());
            if (!responseParams.isEmpty() && responseParams.containsKey("errors")) {
                Boolean errors = (Boolean)responseParams.get("errors");
                if (errors) {
                    throw new DataException("Failed to index items: " + responseParams, null);
                }
            }
        } catch (IOException e) {
            throw new DataException("Failed to parse opensearch response", e);
        }
    }

    /**
     * Returns an empty builder when osIndex or osDocId is absent, so nothing is sent for that
     * document.
     */
    public static StringBuilder createInsertRequest(Properties props) throws ServiceException
    {
        String index = props.getProperty("osIndex");
        String id = props.getProperty("osDocId");

        if (index == null || id == null)
        {
            return new StringBuilder("");
        }

        DataFormatter jsonFormat = new DataFormatter("json,rows=-1,noshowenv");

        // The routing and bookkeeping entries are removed before serializing so they do not become
        // document fields.
        removeExtraProps(props);

        DataFormatUtils.appendProperties(jsonFormat, "", props, 0);
        String jsonDoc = jsonFormat.toString();

        // The formatter wraps the properties, so only the text from the first opening brace to the
        // last closing brace is kept as the object.
        int beginIndex = jsonDoc.indexOf('{');
        int lastIndex = jsonDoc.lastIndexOf('}');
        jsonDoc = jsonDoc.substring(beginIndex, lastIndex + 1);
        // Newlines are removed because each bulk source must sit on one line; a newline would
        // split the document into separate bulk lines.
        jsonDoc = jsonDoc.replaceAll("\\n", "");
        
        StringBuilder request = new StringBuilder();
        request.append("{ \"index\" : { \"_index\" : \"").append(index)
            .append("\", \"_id\" : \"").append(id)
            .append("\" } }").append("\n");
        request.append(jsonDoc).append("\n");

        return request;

    }
    
    public static StringBuilder createUpdateRequest(Properties props) throws ServiceException
    {
        String index = props.getProperty("osIndex");
        String id = props.getProperty("osDocId");

        if (index == null || id == null)
        {
            return new StringBuilder("");
        }
        
        // The empty-field list is read before removeExtraProps, which strips the helper entries
        // from props.
        String fieldsToRemoveFromDoc[] = OpenSearchUtils.getEmptyNonStringFields(props);
        removeExtraProps(props);

        DataFormatter jsonFormat = new DataFormatter("json,rows=-1,noshowenv");

        DataFormatUtils.appendProperties(jsonFormat, "", props, 0);
        String jsonDoc = jsonFormat.toString();

        int beginIndex = jsonDoc.indexOf('{');
        int lastIndex = jsonDoc.lastIndexOf('}');
        jsonDoc = jsonDoc.substring(beginIndex, lastIndex + 1);
        jsonDoc = jsonDoc.replaceAll("\\n", "");
        
        StringBuilder request = new StringBuilder();
        request.append("{ \"update\" : { \"_index\" : \"").append(index)
            .append("\", \"_id\" : \"").append(id)
            .append("\" } }").append("\n");
        // putAll merges the new values into the stored source, keeping stored fields that props
        // lacks; each listed empty field is then removed.
        request.append("{ \"script\": {\"source\": \"ctx._source.putAll(params.docValues);");
        for (String fieldToRemove : fieldsToRemoveFromDoc) {
            // The escaped quotes place \" inside the JSON source string, so a field xDate yields
            // ctx._source.remove(\"xDate\"); in the script text.
            request.append("ctx._source.remove(\\\"")
                .append(fieldToRemove)
                .append("\\\");");
        }
        request.append("\", \"params\": {\"docValues\": ").append(jsonDoc)
            .append("} } }").append("\n");

        return request;
    }
    
    /**
     * Accepts any Hashtable so that Properties callers can pass their document directly.
     */
    public static void removeExtraProps(Hashtable prop) {
        // remove redundant fields
        prop.remove("DOC_FN");
        prop.remove("osContentFile");
        prop.remove("osIndex");
        prop.remove("osDocId");
        prop.remove("conversionPerformed");
        prop.remove("osEmptyNonStringFields");
    }
    
    /** Gets a value from a DataResultSet; null if the field is missing and allowed to be. */
    public static String getValue(DataResultSet drs, String name, boolean allowMissing)
            throws DataException {
        // drs.getFieldInfo fills info, including its column index, only when the column exists.
        FieldInfo info = new FieldInfo();
        if (drs.getFieldInfo(name, info)) {
            String value = drs.getStringValue(info.m_index);
            if (value == null) {
                value = "";
            }
            return value;
        }

        if (allowMissing) {
            return null;
        }
        throw new DataException(LocaleUtils.
            encodeMessage("csIndexerUnableToFind", null, name));
    }
    
    /** Computes the web viewable URL of a document. Doesn't take other filters into account */
    public static String computeDocUrl(DataBinder binder, ExecutionContext context, boolean isAbsolute)
        throws DataException, ServiceException
    {
        JaldeTro fs = JaldeTroLoader.initFileStore(context);
        binder.putLocal("RenditionId", "webViewableFile");
        IdcFileDescriptor d = fs.createDescriptor(binder, null, context);
    
        HashMap fsArgs = new HashMap();
        fsArgs.put("useAbsolute", isAbsolute ? "1" : "0");
        return fs.getClientURL(d, null, fsArgs, context);
    }
    
    /**
     * Returns a fixed release-info string whatever table is passed.
     */
    public static Object idcVersionInfo(Object componentTable)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 175016 $";
    }
}
