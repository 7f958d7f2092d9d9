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
import zendatra.elasticsearch.ElasticSearchUtils;
import zendatra.elasticsearch.client.ElasticSearchConnectionClient;
import zendatra.elasticsearch.search.ElasticSearchSearchUtils;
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

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.nio.entity.NStringEntity;
import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Response;

public class MultiThreadElasticSearchIndexerUtils {

	/**
	 * Returns true only when the delete call succeeds; any failure is logged and rethrown
	 * unchanged.
	 */
	public static boolean deleteItem(MultiThreadIndexerJob job) throws Throwable{

		boolean deleted = false;
		String sourceIndex = job.m_dCollectionID + ElasticSearchSearchUtils.es_indexColIdSeparator + job.m_dSecurityGroup.toLowerCase();

		try {
			ElasticSearchSearchUtils.deleteDocument(sourceIndex, job.m_dDocName.toUpperCase());
			Report.trace("multithreadindexer", "Item has been deleted from index. dDocName:" + job.m_dDocName, null);
			deleted = true;
		} catch (Throwable e) {
			Report.error("multithreadindexer", "Delete item failed.", e);
			throw e;
		}
		return deleted;
	}

	/**
	 * Returns true only when the item is gone from the main tables and QlatestReleasedIDByName
	 * finds no row, in which case nothing is sent; otherwise it inserts or updates and returns
	 * false.
	 */
	public static boolean indexItem(long dJobID, String dID, String dDocName, String collId, String action) throws ServiceException, DataException
	{
		Report.trace("multithreadindexer", "Indexing item : dJobID = " + dJobID +
				";" + "dID = " + dID + "; dDocName = "	+ dDocName + "; collId = " + collId + "; Job action = " + action, null);

		Properties props = makeIndexBinder(dJobID, dID, action);
		if (StringUtils.convertToBool(props.getProperty("isItemDeleted"), false))
		{
			DataBinder binder = new DataBinder(props);
			binder.putLocal("dDocName", dDocName);
			ResultSet rset = WorkspaceUtils.createResultSet("QlatestReleasedIDByName", binder);
			if (rset.isEmpty())
			{
				return true;
			}
		}

		props.put("dDocName", dDocName);

		try
		{
			DataBinder tmpBinder = new DataBinder(props);
			// The document URL is resolved from the same properties and stored as the URL field of
			// the indexed document.
			String url = MultiThreadElasticSearchIndexerUtils.computeDocUrl(tmpBinder, new ExecutionContextAdaptor(), false);
			props.put("URL", url);

			String securityGroup = props.getProperty("dSecurityGroup");
			String index = "";
			String id = "";

			// With no security group or dDocName the index or id stays empty, and the request
			// builders only skip a document when these are null.
			if (securityGroup != null) {
				index = collId + ElasticSearchSearchUtils.es_indexColIdSeparator + securityGroup.toLowerCase();
			}

			String docName = props.getProperty("dDocName");
			if (docName != null) {
				id = docName.toUpperCase();
			}

			props.put("esIndex", index);
			props.put("esId", id);

			boolean itemExists = ElasticSearchSearchUtils.checkIfDocExists(index, id);

			// An existence check picks the action: a new id gets a full document, an existing one
			// gets a merge script that keeps other stored fields.
			if (!itemExists) {
				insertRow(props, collId);
			}else {
				updateRow(props, collId);
			}
		}
		catch (DataException de)
		{
			throw de;
		}
		return false;
	}

	/**
	 * ServiceException from the existence check is logged and wrapped in a DataException, so
	 * callers see a single exception type.
	 */
	public static boolean checkDocumentExists(MultiThreadIndexerJob job) throws DataException {
		boolean exists = false;
		String index = job.m_dCollectionID + ElasticSearchSearchUtils.es_indexColIdSeparator + job.m_dSecurityGroup.toLowerCase();

		try {
			exists = ElasticSearchSearchUtils.checkIfDocExists(index, job.m_dDocName.toUpperCase());
		} catch (ServiceException e) {
			Report.error("multithreadindexer", "Error while checking if " + job.m_dDocName.toUpperCase() + " Exists", e.getCause());
			throw new DataException("Checking if " + job.m_dDocName.toUpperCase() + " Exists failed.", e);
		}
		return exists;
	}

	/**
	 * Builds the property set for one item: the metadata query row, per-file rendition data,
	 * length and emptiness rules per field type, plugin-supplied folder values and optional
	 * extracted text.
	 */
	public static Properties makeIndexBinder(long dJobID, String dID, String action) throws DataException, ServiceException
	{
		MultiThreadElasticSearchCommonUtils.loadMetaFields();
		ExecutionContextAdaptor ctxt = new ExecutionContextAdaptor();
		// Backed by the secure environment only for the deleted-item result below; a found item
		// gets a fresh Properties with no defaults.
		Properties props = new Properties(SharedObjects.getSecureEnvironment());
		props.put("indexID", dID);
		PropParameters args = new PropParameters(props);
		args.m_allowDefaults = false;
		ResultSet rset = WorkspaceUtils.createResultSet("MTI-INDEXER-QUERY-INSERT-INFO",args);
		rset.setDateFormat(LocaleResources.m_bulkloadFormat);
		DataResultSet drset = new DataResultSet();
		// Copying into a DataResultSet with the bulk-load date format makes date columns render in
		// one fixed format regardless of locale.
		drset.setDateFormat(LocaleResources.m_bulkloadFormat);
		drset.copy(rset);
		// No row means the item is gone from the main tables, so the caller receives only the
		// isItemDeleted marker.
		if (!drset.isRowPresent())
		{
			// Item has been deleted in main tables
			props.put("isItemDeleted", "1");
			return props;
		}
		props = new Properties();
		Hashtable fieldInfos = MultiThreadElasticSearchCommonUtils.m_collectionDef.m_fieldInfos;
		Enumeration e = fieldInfos.keys();
		while (e.hasMoreElements())
		{
			String name = (String)e.nextElement();
			String value = null;
			FieldInfo fieldInfo = (FieldInfo)fieldInfos.get(name);
			// dIndexerState is forced to "A" rather than read from the row; other fields take the
			// current row's value, and columns the query does not return are skipped.
			if (name.equals("dIndexerState"))
			{
				value = "A";
			}
			else
			{
				value = getValue(drset, fieldInfo.m_name, true);
			}
			if (value == null)
			{
				continue;
			}
			props.put(name, value);
		}

		drset.first();
		// Each row is one stored file of the item: primary files set VaultFileSize, others
		// WebFileSize, and when several rows match the same key the last row wins.
		while (drset.isRowPresent())
		{
			boolean isPrimary = StringUtils.convertToBool(ResultSetUtils.getValue(drset, "dIsPrimary"), false);
			boolean isWeb = StringUtils.convertToBool(ResultSetUtils.getValue(drset, "dIsWebFormat"), false);
			String fileSize = "VaultFileSize";
			if (!isPrimary)
			{
				fileSize = "WebFileSize";
			}

			props.put(fileSize, ResultSetUtils.getValue(drset, "dFileSize"));
			if (isWeb)
			{
				String webFormat = ResultSetUtils.getValue(drset, "dFormat");
				// A blank web format is replaced with application/unknown so the field is never
				// empty.
				if (webFormat == null || webFormat.trim().length() == 0)
				{
					props.put("webFormat", "application/unknown");
				}
				else
				{
					props.put("webFormat", webFormat);
				}
			}
			if (!isPrimary && !isWeb)
			{
				 String val = ResultSetUtils.getValue(drset, "dFormat");
				 props.put("AlternateFormat", val);
				 val = ResultSetUtils.getValue(drset, "dFileSize");
				 props.put("AlternateFileSize", val);
			}

			drset.next();
		}

		for (FieldInfo fi : MultiThreadElasticSearchCommonUtils.m_metaFields)
		{
			String value = props.getProperty(fi.m_name);
			if (fi.m_type == FieldInfo.STRING)
			{
				if (value != null && value.length() > MultiThreadElasticSearchCommonUtils.m_maxSize)
				{
					// Example: a 2500-character string value with m_maxSize at 2000 keeps its
					// first 2000 characters.
					value = value.substring(0, MultiThreadElasticSearchCommonUtils.m_maxSize);
					props.put(fi.m_name, value);
				}

			} else if(value == null || value.trim().isEmpty()) {
				// Non string type fields cannot have empty string values in ES.
				// Instead retain the default value
				props.remove(fi.m_name);
				// Registering the field lets createUpdateRequest remove it from an already stored
				// document instead of leaving an old value.
				ElasticSearchUtils.registerEmptyNonStringField(props, fi.m_name);
			}
		}
		try {
			DataBinder parentFldBinder= new DataBinder();
			parentFldBinder.putLocal("dDocName",(String)props.get("dDocName"));
			// The IndexingEsMetaValueFilter plugin filter may set xParentFolders and
			// xTaxonomyCategories on the side binder; any failure here is only traced, so indexing
			// continues without those fields.
			PluginFilters.filter("IndexingEsMetaValueFilter", MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace(), parentFldBinder, ctxt);
			String xParentFolders = parentFldBinder.getLocal("xParentFolders");
			if (xParentFolders != null) {
				props.put("xParentFolders",xParentFolders);
			}
			String xTaxonomyCategories = parentFldBinder.getLocal("xTaxonomyCategories");
			if (xTaxonomyCategories != null) {
				props.put("xTaxonomyCategories",xTaxonomyCategories);
			}
		}catch (Exception ignore) {
			Report.trace("multithreadindexer", "Executing indexer. Trying to add xParentFolders and xTaxonomyCategories", ignore);
		}

		// Only "create" jobs attach extracted text, read from the job's extraction file and
		// limited by the configured maximum indexable size; other actions leave the stored text
		// untouched on update.
		if(action.equals("create")) {
			String file = MultiThreadIndexerUtils.getExtractedFileLocation(dJobID);
			props.put(ElasticSearchSearchUtils.es_dataField, ElasticSearchSearchUtils.readContent(file, MultiThreadIndexerUtils.m_maxIndexableFileSize));
		}

		return props;
	}

	/**
	 * activeIndex is used only in the trace message; the target index and id come from esIndex and
	 * esId inside props.
	 */
	private static void insertRow(Properties props, String activeIndex) throws DataException, ServiceException
	{
		if (SystemUtils.m_verbose)
		{
			Report.trace("multithreadindexer", "inserted new row to " + activeIndex, null);
		}
		StringBuilder sb = new StringBuilder();
		sb.append(createInsertRequest(props));
		try {
			final HttpEntity body = new NStringEntity(sb.toString(), ContentType.APPLICATION_JSON);
			HashMap<String, String> param = new HashMap<String, String>();
			// Sent to the shared client with no query parameters; an IOException becomes a
			// ServiceException, while a response reporting errors becomes a DataException.
			Response response = ElasticSearchConnectionClient.performRequest("POST", "/_bulk",param, body);
			checkBulkIndexResponseForErrors(response);
		} catch (IOException iex) {
			Report.trace("multithreadindexer", "Exception in bulk ingest performing insertRow().", iex);
			throw new ServiceException(iex);
		}
	}

	/**
	 * Reads the whole response body as JSON and fails only when an "errors" key is present and
	 * true; a missing key or false passes, and the thrown message carries the full parsed
	 * response.
	 */
	private static void checkBulkIndexResponseForErrors(Response response) throws DataException {
		try {
			String entity = EntityUtils.toString(response.getEntity());
			Map<String,Object> responseParams = JsonUtils.createObject(entity.toCharArray(), new int[] {0}, entity.length());
			if( !responseParams.isEmpty() && responseParams.containsKey("errors")) {
				Boolean errors = (Boolean) responseParams.get("errors");
				if(errors) {
					throw new DataException("Failed to index items: " + responseParams, null);
				}
			}
		} catch (IOException e) {
			throw new DataException("Failed to parse elasticsearch response", e);
		}
	}

	/**
	 * Produces the two newline-terminated lines a bulk request needs, an action line then the
	 * document. Example: esIndex "idx" and esId "DOC1" yield { "index" : { "_index" : "idx", "_id"
	 * : "DOC1" } } followed by the document JSON on the next line.
	 */
	public static StringBuilder createInsertRequest(Properties props ) throws ServiceException {
		String index = props.getProperty("esIndex");
		String id  = props.getProperty("esId");
		// Skip the document without index or id
		if(index == null || id == null) {
			return new StringBuilder("");
		}
		DataFormatter jsonFormat = new DataFormatter("json,rows=-1,noshowenv");
		// Must run before formatting so the routing and bookkeeping entries do not become document
		// fields; this mutates the caller's props.
		removeExtraProps(props);
		DataFormatUtils.appendProperties(jsonFormat,"",props,0);
		String jsonDoc = jsonFormat.toString();
		int beginIndex,lastIndex;
		// The formatter output is cut to the outermost braces and its newlines are stripped,
		// because each bulk entry must sit on a single line.
		beginIndex = jsonDoc.indexOf('{'); //Find the first occurrence
		lastIndex = jsonDoc.lastIndexOf('}');
		jsonDoc = jsonDoc.substring(beginIndex, lastIndex+1);
		jsonDoc = jsonDoc.replaceAll("\\n", "");
		StringBuilder request = new StringBuilder();
		request.append("{ \"index\" : { \"_index\" : \"");
		request.append(index);
		request.append("\", \"_id\" : \"");
		request.append(id);
		request.append("\" } }\n");
		request.append(jsonDoc);
		request.append("\n");
		return request;
	}

	/**
	 * Builds an update action whose painless script merges the new values into the stored source
	 * and then removes each registered empty non-string field.
	 */
	public static StringBuilder createUpdateRequest(Properties props) throws ServiceException {
		String index = props.getProperty("esIndex");
		String id  = props.getProperty("esId");
		// Skip the document without index or id
		if(index == null || id == null) {
			return new StringBuilder("");
		}
		// Read first, since removeExtraProps below strips bookkeeping entries from props.
		String[] fieldsToRemoveFromDoc = ElasticSearchUtils.getEmptyNonStringFields(props);
		removeExtraProps(props);
		DataFormatter jsonFormat = new DataFormatter("json,rows=-1,noshowenv");
		DataFormatUtils.appendProperties(jsonFormat,"",props,0);
		String jsonDoc = jsonFormat.toString();
		int beginIndex,lastIndex;
		beginIndex = jsonDoc.indexOf('{'); //Find the first occurrence
		lastIndex = jsonDoc.lastIndexOf('}');
		jsonDoc = jsonDoc.substring(beginIndex, lastIndex+1);
		jsonDoc = jsonDoc.replaceAll("\\n", "");
		StringBuilder request = new StringBuilder();
		request.append("{ \"update\" : { \"_index\" : \"").append(index).append("\", \"_id\" : \"").append(id).append("\" } }\n");
		request.append("{ \"script\": {\"source\": \"ctx._source.putAll(params.docValues);");
		for(String fieldToRemove: fieldsToRemoveFromDoc) {
			// Quotes are escaped because the script sits inside a JSON string; example: field
			// xDate adds ctx._source.remove(\"xDate\"); to the source.
			request.append("ctx._source.remove(\\\"").append(fieldToRemove).append("\\\");");
		}
		request.append("\", \"params\": {\"docValues\": ").append(jsonDoc).append("} } }\n");
		return request;
	}

	/**
	 * Removes routing and bookkeeping keys in place, so after a request is built the caller's
	 * props no longer hold esIndex or esId.
	 */
	public static void removeExtraProps(Hashtable prop ) {
		prop.remove("DOC_FN");
		prop.remove("esContentFile");
		//The index and ID are obtained from these two props. Safe to remove them from the object
		prop.remove("esIndex");
		prop.remove("esId");
		prop.remove("conversionPerformed");
		prop.remove("esEmptyNonStringFields");
	}

	private static void updateRow(Properties props, String activeIndex) throws DataException, ServiceException {
		if (SystemUtils.m_verbose) {
			Report.trace("multithreadindexer", "updating new document into " + activeIndex, null);
		}

		StringBuilder sb = new StringBuilder();
		sb.append(createUpdateRequest(props));
		try {
			final HttpEntity body = new NStringEntity(sb.toString(), ContentType.APPLICATION_JSON);
			HashMap<String, String> param = new HashMap<String, String>();
			Response response = ElasticSearchConnectionClient.performRequest("POST", "/_bulk", param, body);
			checkBulkIndexResponseForErrors(response);
		} catch (IOException iex) {
			Report.trace("multithreadindexer", "Exception in bulk ingest performing updateRow().", iex);
			throw new ServiceException(iex);
		}
	}

	  /**
	   * Returns "" for a column that exists with a null value, null for a missing column when
	   * allowMissing is true, and otherwise throws a localized DataException naming the column.
	   */
	  public static String getValue(DataResultSet drs, String name, boolean allowMissing)
		      throws DataException
	{
		    FieldInfo info = new FieldInfo();
		    if (drs.getFieldInfo(name, info))
		    {
		      String value = drs.getStringValue(info.m_index);
		      if (value == null) {
		        return "";
		      }
		      return value;
		    }
		    if (allowMissing) {
		      return null;
		    }
		    throw new DataException(LocaleUtils.encodeMessage( "csIndexerUnableToFind", null, name));
	}

	/**
	 * Sets RenditionId to webViewableFile on the caller's binder, builds a file descriptor from it
	 * and asks the file store for a client URL, relative unless isAbsolute is true.
	 */
	public static String computeDocUrl(DataBinder binder,
            ExecutionContext context, boolean isAbsolute)
			throws DataException, ServiceException {

		JaldeTro fs = JaldeTroLoader.initFileStore(context);
		binder.putLocal("RenditionId","webViewableFile");
		IdcFileDescriptor d = fs.createDescriptor(binder, null, context);
		HashMap fsArgs = new HashMap();
		fsArgs.put("useAbsolute", isAbsolute?"1":"0");
		return fs.getClientURL(d, null, fsArgs, context);
	}

	public static Object idcVersionInfo(Object object) {
		return "releaseInfo=dev,releaseRevision=$Rev: 175016 $";
	}



}
