/*
 * Turns indexer batches into a single Elasticsearch bulk request and maps the per-item results
 * back onto the batch. prepareIndexDoc runs first for each document: it sets the item's status to
 * STATUS_NOT_DONE, derives the target index and id, truncates or drops field values, and adds values supplied by
 * the IndexingEsMetaValueFilter filter. executeIndexer then builds one newline-delimited body from
 * the delete, update and insert builders, POSTs it to /_bulk and sets each item's status from the
 * response. The metadata field list is loaded once from the collection definition and reused
 * across documents.
 */
package zendatra.elasticsearch.indexer;

import zendatra.common.NumberUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataFormatUtils;
import zendatra.data.DataFormatter;
import zendatra.data.DataResultSet;
import zendatra.data.FieldInfo;
import zendatra.elasticsearch.ElasticSearchUtils;
import zendatra.elasticsearch.client.ElasticSearchConnectionClient;
import zendatra.elasticsearch.search.ElasticSearchSearchUtils;
import zendatra.indexer.IndexerExecution;
import zendatra.indexer.IndexerExecutionHandler;
import zendatra.indexer.IndexerInfo;
import zendatra.json.JsonUtils;
import zendatra.shared.PluginFilters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.nio.entity.NStringEntity;
import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Response;

public class ElasticSearchIndexerHandler extends IndexerExecutionHandler {

	protected DataResultSet m_queryTable;
	protected FieldInfo[] m_metaFields;
	protected ArrayList<String> m_dateFields;

	protected String m_tracingSection = "indexer"; //$NON-NLS-1$
	protected boolean m_useLog;
	/**
	 * Maximum length kept for values of fields whose type is FieldInfo.STRING; prepareIndexDoc cuts longer values
	 * to this many characters.
	 */
	protected int m_maxSize = 2000;

	protected long m_maxIndexableFileSize = 10485760;

	/**
	 * Loads the query table, metadata fields, tracing settings and the
	 * maximum indexable file size.
	 * @throws ServiceException 
	 */
	@Override
	public void init(IndexerExecution exec) throws ServiceException {
		super.init(exec);
		m_queryTable = m_config.getTable("IndexerCollectionQueryTable");
		loadMetaFields();
		
		String debugLevel = m_config.getValue("IndexerDebugLevel");
		// A debug level on the indexer data overrides the configured IndexerDebugLevel. Any value
		// other than none moves tracing to a separate section, and debug also sets m_useLog.
		if (m_data.m_debugLevel != null) {
			debugLevel = m_data.m_debugLevel;
		}
		if (debugLevel != null && !debugLevel.equalsIgnoreCase("none")) { //$NON-NLS-1$
			this.m_tracingSection = "elasticsearchindexer"; //$NON-NLS-1$
			if (debugLevel.equalsIgnoreCase("debug")) { //$NON-NLS-1$
				m_useLog = true;
			}
		}
		
		// Reads MaxIndexableFileSize from the configuration, passing the built-in value as the
		// default; this cap is later handed to readContent for each inserted document.
		m_maxIndexableFileSize = NumberUtils.parseLong(m_config.getConfigValue("MaxIndexableFileSize"), m_maxIndexableFileSize);
	}

	public void prepareIndexDoc(Properties prop, IndexerInfo ii) {
		// Items start with STATUS_NOT_DONE and keep it unless a bulk response later sets them to
		// STATUS_INDEXED or STATUS_FAILED, so a failed request leaves this value in place.
		ii.m_indexStatus = IndexerInfo.STATUS_NOT_DONE;
		loadMetaFields();
		String fileName = prop.getProperty("DOC_FN");
		prop.put("esContentFile", fileName);

		String indexName = prop.getProperty("dSecurityGroup");
		if (indexName != null) {
			// Example: active collection c1 and security group Public give c1, then the separator,
			// then public; the dDocName is upper-cased for the document id.
			indexName = m_execution.m_activeCollectionId + ElasticSearchSearchUtils.es_indexColIdSeparator
					+ indexName.toLowerCase();
			prop.put("esIndex", indexName);
		}

		String docName = prop.getProperty("dDocName");
		if (docName != null) {
			prop.put("esId", docName.toUpperCase());
		}

		if (!ii.m_isDelete) {
			for (FieldInfo fi : m_metaFields) {
				String value = prop.getProperty(fi.m_name);
				if (fi.m_type == FieldInfo.STRING) {
					if (value != null && value.length() > m_maxSize) {
						// Example: with m_maxSize 2000, a 2500-character value keeps its first
						// 2000 characters.
						value = value.substring(0, m_maxSize);
						prop.put(fi.m_name, value);
					}
				} else {
					// Elasticsearch doesn't accept empty values for non-string
					// fields, so drop them and record them as empty.
					if (value == null || value.trim().isEmpty()) {

						prop.remove(fi.m_name);
						ElasticSearchUtils.registerEmptyNonStringField(prop, fi.m_name);
					}
				}

			}
		}

		// Add parent folder values supplied by filters
		try {
			DataBinder parentFldBinder = new DataBinder();
			parentFldBinder.putLocal("dDocName", docName);
			// The filter receives only dDocName in its binder. Any xParentFolders or
			// xTaxonomyCategories it sets are copied into the document, and a filter failure is
			// traced without stopping indexing.
			PluginFilters.filter("IndexingEsMetaValueFilter", m_data.m_workspace, parentFldBinder, m_data);
			String xParentFolders = parentFldBinder.getLocal("xParentFolders");
			if (xParentFolders != null)
				prop.put("xParentFolders", xParentFolders);
			// taxonomy
			String xTaxonomyCategories = parentFldBinder.getLocal("xTaxonomyCategories");
			if (xTaxonomyCategories != null)
				prop.put("xTaxonomyCategories", xTaxonomyCategories);
		} catch (Exception ignore) {
			Report.trace("elasticsearchindexer", "Executing indexer. Trying to add xParentFolders and xTaxonomyCategories", ignore);
		}

	}

	public void executeIndexer(Vector list, Hashtable props) throws ServiceException {

		StringBuilder sb = new StringBuilder();
		int len = list.size();
		Report.trace("elasticsearchindexer", "Prepare executing indexer. Size of batch ->" + len, null);
		List<IndexerInfo> sentItems = new ArrayList<IndexerInfo>();

		for (int i = 0; i < len; i++) {
			IndexerInfo ii = (IndexerInfo) list.elementAt(i);
			Properties prop = (Properties) props.get(ii.m_indexKey);
			boolean isDelete = ii.m_isDelete;
			boolean isUpdate = ii.m_isUpdate;
			int before = sb.length();

			// Delete wins over update when both flags are set. A delete adds one action line,
			// while updates and inserts add an action line plus a document line.
			if (isDelete) {
				Report.trace("elasticsearchindexer", "Executing indexer. Deleting Item ->"
						+ prop.getProperty("esId") + " from index -> " + prop.getProperty("esIndex"), null);
				sb.append(createDeleteRequest(prop));
				
			} else if (isUpdate) {
				Report.trace("elasticsearchindexer", "Executing indexer. Updating Item ->"
						+ prop.getProperty("esId") + " in index -> " + prop.getProperty("esIndex"), null);
				sb.append(createUpdateRequest(prop));
			} else {
				sb.append(createInsertRequest(prop));
			}
			if (sb.length() > before) {
				sentItems.add(ii);
			}
		}

		Map<String, Object> responseParams = new HashMap<String, Object>();

		try {
			HttpEntity body = new NStringEntity(sb.toString(), ContentType.APPLICATION_JSON);
			HashMap<String, String> param = new HashMap<String, String>();

			Response response = ElasticSearchConnectionClient.performRequest("POST", "/_bulk", param, body);
			String responseBody = EntityUtils.toString(response.getEntity());
			responseParams = (Map<String, Object>) JsonUtils.createObject(responseBody.toCharArray(), new int[] { 0 },
					responseBody.length());
		} catch (IOException iex) {
			// On an I/O failure the response map stays empty, so the finally block changes no
			// statuses.
			Report.trace("elasticsearchindexer", null, iex);
		}

		finally {
			// Set the status of each item from the bulk response; failed
			// items are logged.
			if (!responseParams.isEmpty() && responseParams.containsKey("errors")) {
				Boolean errors = (Boolean) responseParams.get("errors");
				if (errors.booleanValue() == true) {

					if (responseParams.containsKey("items")) {
						// Response items are matched by position: entry i describes the i-th
						// item that was added to the request body.
						List items = (List) responseParams.get("items");
						for (int i = 0; i < items.size(); i++) {
							Map actionRespMap = (Map) items.get(i);
							Iterator actionRespMapItr = actionRespMap.keySet().iterator();
							while (actionRespMapItr.hasNext()) {
								// Each item map is keyed by its action name, such as index, update
								// or delete; its value holds the _id and, on failure, an error
								// object.
								Map actionResultsRespMap = (Map) actionRespMap.get(actionRespMapItr.next());
								IndexerInfo ii = sentItems.get(i);

								String id = (String) actionResultsRespMap.get("_id");

								if (actionResultsRespMap.containsKey("error")) {
									Map errorDetailsMap = (Map) actionResultsRespMap.get("error");
									String errorDetails = (String) errorDetailsMap.get("reason");
									ii.m_indexStatus = IndexerInfo.STATUS_FAILED;
									Report.trace(m_tracingSection,
											"Error occurred in content '" + id + "', " + errorDetails, null);
								} else {
									ii.m_indexStatus = IndexerInfo.STATUS_INDEXED;
								}
							}
						}
					}
				} else //Marking everything success if there are no errors
			  {
					// With no errors, every batch item is marked STATUS_INDEXED without reading the
					// items array.
					for (int i = 0; i < len; i++) {
						IndexerInfo ii = (IndexerInfo) list.elementAt(i);
						ii.m_indexStatus = IndexerInfo.STATUS_INDEXED;
					}
				}
			}
		}

	}

	/**
	 * Removes keys that only steer request building, so they are not sent as document fields.
	 */
	public void removeExtraProps(Hashtable prop) {
		prop.remove("DOC_FN");
		prop.remove("esContentFile");
		prop.remove("esIndex");
		prop.remove("esId");
		prop.remove("conversionPerformed");
		prop.remove("esEmptyNonStringFields");
	}

	public String createDeleteRequest(Properties prop) throws ServiceException {

		String index = prop.getProperty("esIndex");
		String id = prop.getProperty("esId");

		if (index == null || id == null) {
			return "";
		}
		
		// Deletes need only the action line, since bulk delete actions take no document line.
		return "{ \"delete\" : { \"_index\" : \"" + index + "\", \"_id\" : \"" + id + "\" } }\n";
	}

	public StringBuilder createInsertRequest(Properties prop) throws ServiceException {

		String index = prop.getProperty("esIndex");
		String id = prop.getProperty("esId");
		String file = prop.getProperty("esContentFile");

		if (index == null || id == null || file == null) {
			return new StringBuilder("");
		}

		// Fetch Value from File
		prop.put(ElasticSearchSearchUtils.es_dataField,
				ElasticSearchSearchUtils.readContent(file, m_maxIndexableFileSize));

		DataFormatter jsonFormat = new DataFormatter("json,rows=-1,noshowenv");
		
		// Runs after the file content was stored as the data field and after esIndex, esId and
		// esContentFile were read, because it deletes those keys from prop.
		removeExtraProps(prop);
		DataFormatUtils.appendProperties(jsonFormat, "", prop, 0);
		String jsonDoc = jsonFormat.toString();

		int beginIndex, lastIndex;
		// Keeps only the text from the first '{' to the last '}', inclusive, dropping whatever the
		// formatter writes around the object. Removing newlines then puts the document on one line,
		// as the bulk format needs.
		beginIndex = jsonDoc.indexOf('{');
		lastIndex = jsonDoc.lastIndexOf('}');
		jsonDoc = jsonDoc.substring(beginIndex, lastIndex + 1);
		jsonDoc = jsonDoc.replaceAll("\\n", "");

		StringBuilder request = new StringBuilder();
		request.append("{ \"index\" : { \"_index\" : \"").append(index).append("\", \"_id\" : \"").append(id)
		.append("\" } }\n");
		request.append(jsonDoc).append("\n");

		return request;

	}

	public StringBuilder createUpdateRequest(Properties prop) throws ServiceException {

		String index = prop.getProperty("esIndex");
		String id = prop.getProperty("esId");

		if (index == null || id == null) {
			return new StringBuilder("");
		}

		// Read before removeExtraProps, which strips esEmptyNonStringFields along with the other
		// bookkeeping keys.
		String[] fieldsToRemoveFromDoc = ElasticSearchUtils.getEmptyNonStringFields(prop);

		removeExtraProps(prop);

		DataFormatter jsonFormat = new DataFormatter("json,rows=-1,noshowenv");
		DataFormatUtils.appendProperties(jsonFormat, "", prop, 0);
		String jsonDoc = jsonFormat.toString();

		int beginIndex, lastIndex;
		beginIndex = jsonDoc.indexOf('{');
		lastIndex = jsonDoc.lastIndexOf('}');
		jsonDoc = jsonDoc.substring(beginIndex, lastIndex + 1);
		jsonDoc = jsonDoc.replaceAll("\\n", "");

		StringBuilder request = new StringBuilder();
		request.append("{ \"update\" : { \"_index\" : \"").append(index).append("\", \"_id\" : \"").append(id)
		.append("\" } }\n");
		// The update script merges the new values into the stored source, then deletes each field
		// that was emptied, so clearing a non-string field removes it from the stored document.
		request.append("{ \"script\": {\"source\": \"ctx._source.putAll(params.docValues);");

		for (String fieldToRemove : fieldsToRemoveFromDoc) {
			// The quotes are written backslash-escaped because the field name sits inside the JSON
			// string that holds the script source.
			request.append("ctx._source.remove(\\\"").append(fieldToRemove).append("\\\");");	
		}

		request.append("\", \"params\": {\"docValues\": ").append(jsonDoc).append("} } }\n");

		return request;
	}

	/**
	 * Loads the metadata field definitions once.
	 */
	protected void loadMetaFields() {
		// m_dateFields doubles as the loaded flag, so init and every prepareIndexDoc call share
		// the field list read the first time.
		if (m_dateFields != null) {
			return;
		}
		m_dateFields = new ArrayList();
		m_metaFields = getMetaFields(m_dateFields);
	}

	/**
	 * Collects the collection's metadata fields and adds the names of date
	 * fields to the given list.
	 * 
	 * @param dateFields receives the date field names
	 * @return the metadata fields
	 */
	protected FieldInfo[] getMetaFields(ArrayList<String> dateFields) {
		Set set = m_data.m_collectionDef.m_fieldInfos.entrySet(); // field name
																	// to field
																	// info
		FieldInfo[] metaFields = new FieldInfo[set.size()];
		Map.Entry[] entries = new Map.Entry[set.size()];
		set.toArray(entries);
		for (int i = 0; i < entries.length; i++) {
			// separate date fields
			metaFields[i] = (FieldInfo) entries[i].getValue();
			// Fields of type FieldInfo.DATE are also listed in dateFields; the array keeps the iteration
			// order of the collection definition's map.
			if (metaFields[i].m_type == FieldInfo.DATE) {
				dateFields.add(metaFields[i].m_name);
			}
		}
		return metaFields;
	}

	public static Object idcVersionInfo(Object arg) {
		return "releaseInfo=dev,releaseRevision=$Rev: 175016 $"; //$NON-NLS-1$
	}

}
