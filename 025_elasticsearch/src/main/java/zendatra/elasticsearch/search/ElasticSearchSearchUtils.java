/*
 * Builds JSON request bodies by hand and sends them through ElasticSearchConnectionClient to
 * manage the Elasticsearch side of a search collection: it creates one index per security group
 * with shard, replica and analyzer settings, applies field mappings, reindexes, updates or strips
 * fields by query, counts documents and checks existence. A collection is a family of indexes
 * named collection ID + "_" + lowercased group, so collection-wide calls target the wildcard
 * pattern "collectionID_*". Query helpers escape reserved characters, swap wildcards and
 * parentheses for placeholder words so they survive analysis, and expand span_near clauses into
 * per-token span queries using the index's _analyze endpoint. The escape and placeholder tables
 * are static and built on first use. Long-running reindex and update-by-query calls are sent
 * without waiting and then followed to the end through ElasticSearchTaskManager.
 */
package zendatra.elasticsearch.search;

import zendatra.common.IdcStringBuilder;
import zendatra.common.LocaleResources;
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
import zendatra.elasticsearch.client.ElasticSearchConnectionClient;
import zendatra.elasticsearch.indexer.tasks.ElasticSearchTaskInfo;
import zendatra.elasticsearch.indexer.tasks.ElasticSearchTaskManager;
import zendatra.indexer.IndexerWorkObject;
import zendatra.json.JsonUtils;
import zendatra.server.SearchIndexerUtils;
import zendatra.server.SearchLoader;
import zendatra.shared.IndexerCollectionData;
import zendatra.shared.SharedObjects;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonValue;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.nio.entity.NStringEntity;
import org.elasticsearch.client.Response;

/**
 * Class ElasticSearchSearchUtils contains Utility methods used
 * for Elastic Search operations
 */

public class ElasticSearchSearchUtils
{
    //min/max/default SearchIndexerShardCount/ReplicaCount
	public final static int		es_defaultIndexShardCount	= 5;
    /**
     * Shard and replica ranges; when no stored or parsable value exists, createCollection and
     * createIndexSettings fall back to the defaults of 5 shards and 1 replica.
     */
    public final static int		es_minIndexShardCount		= 1;
    public final static int		es_maxIndexShardCount		= 300;
    public final static int		es_defaultIndexReplicaCount	= 1;
    public final static int		es_minIndexReplicaCount		= 1;
    public final static int		es_maxIndexReplicaCount		= 2;
    
    /**
     * Lowercased, this name is the trace section for every Report.trace call in this class.
     */
    public static String es_searchIndexerEngineName 		= "ELASTICSEARCH";
    /**
     * Joins the collection ID and the index suffix; for example collection "es1" and group
     * "Public" give index "es1_public", and "es1_*" matches every index of that collection.
     */
    public static String es_indexColIdSeparator 			= "_";
    /**
     * createIndexMapping maps this field as stored text with a stem sub-field, and every other
     * text field copies its value into it.
     */
    public static String es_dataField 						= "data";		
    public static String es_scoreField 						= "SCORE";
    /**
     * Mapping type placed in document URLs of the form /index/_doc/id by deleteDocument and
     * checkIfDocExists.
     */
    public static String es_defaultMappingType 				= "_doc";
    
    public static String es_collectionIDs[] 				= {"es1","es2"};
    
    /**
     * replaceNormalizeSecurityFields rewrites each of these names in a query to name.normalize,
     * the lowercased keyword sub-field from createIndexMapping.
     */
    public static List<String> es_securityFields 			= new ArrayList<String>(Arrays.asList("xClbraUserList", "xClbraAliasList", "xClbraRoleList", "dDocAccount","dSecurityGroup"));
    /**
     * Pairs of {character, replacement}; filled once by initElasticsearchReserveCharEscapeMap and
     * read by escapeElasticsearchReservedChars.
     */
    public static String es_reserveCharMap[][]        		= null;	
    /**
     * Pairs of {character, placeholder word}; filled on the first call to replaceMiscChars.
     */
    public static String es_fieldCharReplaceMap[][]        	= null;	
    /**
     * Pairs of {wildcard, placeholder word}; filled on the first call to replaceWildChars.
     */
    public static String es_wildCharReplaceMap[][]        	= null;	
    public static String es_or                         		= "ES_OR";
    public static String es_and                     		= "ES_AND";
    public static String es_not                        	= "ES_NOT"; 
    
    //Initialize map of reserved characters in ElasticSearch query string
    public static synchronized void initElasticsearchReserveCharEscapeMap()
    {
     	// The table is built only once; later calls find it non-null and return at once.
     	if(es_reserveCharMap == null)
    	{
	 		// Covers the control code points 0 through 31.
	 		final int RESERVED_CHARS_COUNT = 32;
			
	 		String jsonCtrlCharsEscapeMap[][] = new String[RESERVED_CHARS_COUNT][2];
	 		
			// Each replacement carries two backslashes in the output text: the query is embedded
			// in a JSON string, where \\ decodes to one backslash, so the query parser then
			// receives for example \+ for "+". A space is escaped too so it does not split a term.
			String reserveCharMap[][] = 
			{
				{" " , "\\\\ "},
				{"+", "\\\\+"}, 
				{"-", "\\\\-"},
				{"!", "\\\\!"}, 
				{"~", "\\\\~"},
				{"^", "\\\\^"},
				{"[", "\\\\["},
				{"]", "\\\\]"},
				{"{", "\\\\{"}, 
				{"}", "\\\\}"},
				{"\"", "\\\\\\\""},
				{"(", "\\\\("}, 
				{")", "\\\\)"}, 
				{":", "\\\\:"}, 
				{"/", "\\\\/"}, 
				{"\\", "\\\\\\\\"},
				{"\n", "\\\\\n"}, 
				{"\t", "\\\\\t"}, 
				{"\b", "\\\\\b"},
				{"\r", "\\\\\r"},
				{"\f", "\\\\\f"}
			};
	 		
	 		//JSON Controls characters of Ascii Value less than 32
	 		for (int i = 0; i < RESERVED_CHARS_COUNT; i++) 
	 		{
	 			// The loop index is the code point itself, so row i describes the character with
	 			// value i.
	 			char c = (char)(i);
	 			
	 			String temp = "000" + Integer.toHexString(c);
	 			String escapeStr = "\\u" + temp.substring(temp.length() - 4);
	 			jsonCtrlCharsEscapeMap[i][0] = c+"";	
	 			jsonCtrlCharsEscapeMap[i][1] = escapeStr;
	 			
			}
	 		
	 		//combine both JSON control chars and basic reserved chars of elasticsearch
	 		String fullMap[][] = new String[reserveCharMap.length + jsonCtrlCharsEscapeMap.length][];
	 		System.arraycopy( reserveCharMap, 0, fullMap, 0, reserveCharMap.length );
	 		System.arraycopy( jsonCtrlCharsEscapeMap, 0, fullMap, reserveCharMap.length, jsonCtrlCharsEscapeMap.length );
	 		es_reserveCharMap = fullMap;
    	}
    }
    
    /**
     * With beforeQueryParse true, parentheses are replaced by placeholder words so they are not
     * read as query grouping; with false, the placeholders are turned back into parentheses.
     */
    public static String replaceMiscChars(String str, boolean beforeQueryParse)
    {
    	// Built on the first call and kept for later calls.
    	if(es_fieldCharReplaceMap == null)
    	{
    		es_fieldCharReplaceMap = new String[][] 
    		{
    			{"(" , "idcesOpenParanthesesChar"},
    			{")" , "idcesCloseParanthesesChar"},
    		};
    	}
    	
    	for (String replacefieldChar[] : es_fieldCharReplaceMap)
		{
			// Records the positions of occurrences that are not escaped: positions 0 and 1 always
			// count, and any later position counts only if neither of the two preceding characters
			// is a backslash.
			if(beforeQueryParse) 
			{
				String ch = replacefieldChar[0];
				Integer index = str.indexOf(ch);
				List<Integer> replaceIndices = new ArrayList<Integer>();
				
				while(index >= 0)
				{
					//cannot escape at 0th index or 1st index
					//if any other position then escape only if its not already escaped
					if(index == 0 || index == 1 || (index > 1 && str.charAt(index-1) != '\\' && str.charAt(index-2) != '\\'))
					{
						replaceIndices.add(index);
					}
				    // Continues the search one past the last hit so every occurrence is visited.
				    index = str.indexOf(ch, index+1);
				}

				// Replaces only the recorded positions, last first, so earlier positions stay valid
				// and escaped occurrences are left as they are.
				for(int ri=replaceIndices.size()-1; ri>=0; ri--)
				{
					str = str.substring(0, replaceIndices.get(ri)) + replacefieldChar[1] + str.substring(replaceIndices.get(ri) + ch.length());
				}
			}
			else
			{
				// replaceAll reads the placeholder as a regular expression; the placeholders hold
				// only letters, so they match literally.
				str = str.replaceAll(replacefieldChar[1], replacefieldChar[0]);
			}
		}

    	return str;
    }
    
    /**
     * With beforeQueryParse true, "?" and "*" become letter-only placeholder words, which the
     * whitespace tokenizer and word_delimiter filter keep as part of one token; with false, they
     * are restored after analysis.
     */
    public static String replaceWildChars(String str, boolean beforeQueryParse)
    {
    	if(es_wildCharReplaceMap == null)
    	{
    		es_wildCharReplaceMap = new String[][] 
    		{
    			{"?" , "idcesWildCharForOneChar"},
    			{"*" , "idcesWildCharForManyChars"},
    		};
    	}
    	
    	for (String replaceWildChar[] : es_wildCharReplaceMap)
		{
			if(beforeQueryParse) 
			{
				// For example "te*t" becomes "teidcesWildCharForManyCharst", a single token for
				// the analyzer.
				str = str.replace(replaceWildChar[0], replaceWildChar[1]);
			}
			else
			{
				// Analyzed tokens come back lowercased by the analyzer's lowercase filter, so the
				// lowercase placeholder is searched for: "teidceswildcharformanycharst" turns back
				// into "te*t".
				str = str.replace(replaceWildChar[1].toLowerCase(), replaceWildChar[0]);
			}
		}
    	
    	return str;
    }
    
    /**
     * Drops every index of the collection, then recreates one index per security group with stored
     * or default shard and replica counts, and finally applies the current field mapping to all of
     * them.
     */
    public static void createCollection(Workspace ws, String collectionID) throws ServiceException, DataException
    {
    	//Delete existing collection by deleting all Indexes beginning with collection name
    	deleteIndex(collectionID+es_indexColIdSeparator+"*");
    	
    	// The search design provides the field definitions that the mapping is built from.
    	String searchEngineName = SearchIndexerUtils.getSearchEngineName(null);
        IndexerCollectionData collectionDef = SearchLoader.getCurrentSearchableFields(searchEngineName);
        // When no current searchable fields are loaded, the stored design is tried; if neither
        // exists, an error is reported and the method returns after the old indexes have already
        // been deleted.
        if(collectionDef == null)
        {
	        collectionDef = SearchLoader.retrieveSearchDesign(searchEngineName);
	        if(collectionDef == null)
	        {
        		//No Collection. Do nothing
        		Report.error(null, "!csSearchNoCollection", null);
        		return;
	        }	        
        }
        
		Hashtable fieldInfos = collectionDef.m_fieldInfos;
		Hashtable fieldDesignMap = collectionDef.m_fieldDesignMap;

    	// Add Indexes beginning with collection name for each of the groups
		Vector groupNames = SharedObjects.getOptList("securityGroups");
		
		// Without a securityGroups option list, no index is created and no mapping is applied.
		if(groupNames != null)
		{
			// Copying the query result into a DataResultSet lets findRow search it by column.
			DataResultSet indexesdrs = new DataResultSet();
			ResultSet indexes = ws.createResultSet("QallESIndexSettings", null);
			indexesdrs.copy(indexes);
			boolean needAdd = false;
			
			for(int i=0; i<groupNames.size(); i++)
			{
				String group = (String)groupNames.elementAt(i);
				// Column 0 holds the index name, which is stored as the lowercased group name,
				// matching the dIndexName written below.
				Vector v = indexesdrs.findRow(0,group.toLowerCase());
				int shardCount = es_defaultIndexShardCount;
				int replicaCount = es_defaultIndexReplicaCount;
				if(v != null)
				{
					// A blank or unparsable stored value falls back to the default count.
					shardCount = NumberUtils.parseInteger((String)v.get(ResultSetUtils.getIndexMustExist(indexesdrs,"dShardCount")),es_defaultIndexShardCount);
					replicaCount = NumberUtils.parseInteger((String)v.get(ResultSetUtils.getIndexMustExist(indexesdrs,"dReplicaCount")),es_defaultIndexReplicaCount);
				}
				
				Properties props = new Properties();
				props.put("dShardCount", ""+shardCount);
				props.put("dReplicaCount", ""+replicaCount);
				props.put("dIndexName", group.toLowerCase());
				PropParameters params = new PropParameters(props);
				
				// A group with no stored settings gets a row with the default counts queued, so
				// later calls find it; the batch runs once after the loop.
				if(v == null)
				{
					needAdd = true;
					Report.trace(es_searchIndexerEngineName.toLowerCase(), "Index Settings for group " + group + " not found. Setting Defaults.", null);
					ws.addBatch("IesIndexSettings",params);
				}
							
				// For example collection "es1" and group "Finance" give the index "es1_finance".
				String index = collectionID + es_indexColIdSeparator + group.toLowerCase();
						
				// Indexes are created with settings only; the mapping is applied to all of them
				// afterwards in one request.
				addIndex(index,params);
			}			
			
			if(needAdd)
			{
				// Runs the queued inserts only when at least one group lacked stored settings.
				ws.executeBatch();
			}	
			
			//Need to modify mapping of all Indexes in the collection
			updateCollectionMapping(collectionID, fieldInfos, fieldDesignMap);
		}
		
    }
    
    /**
     * Accepts a wildcard pattern, as createCollection uses; an IOException from the request is
     * rethrown as a ServiceException naming the index.
     */
    public static void deleteIndex(String index) throws ServiceException
    {
    	try
    	{
    		Report.trace(es_searchIndexerEngineName.toLowerCase(), "deleting Index ::" + index, null);
    		ElasticSearchConnectionClient.performRequest("DELETE", "/" + index);
    		
    	}
    	catch(IOException ioe)
    	{
    		throw new ServiceException(LocaleUtils.encodeMessage("csIndexerElasticSearchCanNotDeleteIndex", ioe.getLocalizedMessage(), index));
    	}
    }
    
    /**
     * Checks with a HEAD request first, so a DELETE is sent only for a document that exists.
     */
    public static void deleteDocument(String index, String docId) throws ServiceException
    {
    	try
    	{
    		Report.trace(es_searchIndexerEngineName.toLowerCase(), "deleting document "+docId+" from index ::" + index, null);
    		if(checkIfDocExists(index,docId))
    		{
	    		ElasticSearchConnectionClient.performRequest("DELETE", "/" + index + "/" + es_defaultMappingType + "/" + docId);
    		}
    		
    	}
    	catch(IOException ioe)
    	{
    		throw new ServiceException(LocaleUtils.encodeMessage("csIndexerElasticSearchCanNotDeleteDoc", ioe.getLocalizedMessage(), docId));
    	}
    }
    
    /**
     * Sends PUT /index with the shard, replica and analysis settings from createIndexSettings and
     * no field mapping.
     */
    public static void addIndex(String index, PropParameters indexSettings) throws ServiceException, DataException
    {
    	try
    	{
    		Report.trace(es_searchIndexerEngineName.toLowerCase(), "Creating Index with settings::" + index, null);
    		String settings = ElasticSearchSearchUtils.createIndexSettings(indexSettings);
    		
    		HttpEntity body = new NStringEntity(settings, ContentType.APPLICATION_JSON);
    	    HashMap<String, String> params = new HashMap<String, String>();
    	    
    	    ElasticSearchConnectionClient.performRequest("PUT", "/" + index, params, body);
    		
    	}
    	catch(IOException ioe)
    	{
    		throw new ServiceException(LocaleUtils.encodeMessage("csIndexerElasticSearchCanNotCreateIndex", ioe.getLocalizedMessage(), index));
    	}
    }
    
    /**
     * Creates the index first and then applies the mapping, since PUT /index/_mapping needs an
     * existing index.
     */
    public static void addIndexWithMapping(String index, Hashtable fieldInfos, Hashtable fieldDesignMap, PropParameters indexSettings) throws ServiceException, DataException
    {
    	try
    	{
    		Report.trace(es_searchIndexerEngineName.toLowerCase(), "adding Index::" + index, null);
    		String mappings = ElasticSearchSearchUtils.createIndexMapping(fieldInfos, fieldDesignMap);
    		
    		HttpEntity body = new NStringEntity(mappings, ContentType.APPLICATION_JSON);
    	    HashMap<String, String> params = new HashMap<String, String>();
    	    
    	    ElasticSearchSearchUtils.addIndex(index, indexSettings);
    	    
    	    ElasticSearchConnectionClient.performRequest("PUT", "/" + index + "/_mapping", params, body);
    		
    	}
    	catch(IOException ioe)
    	{
    		throw new ServiceException(LocaleUtils.encodeMessage("csIndexerElasticSearchCanNotCreateIndex", ioe.getLocalizedMessage(), index));
    	}
    }
    
    /**
     * One PUT to the pattern "colId_*" applies the same mapping to every index of the collection.
     * With "dynamic": false in that mapping, fields not listed stay in _source but are not
     * indexed.
     */
    public static void updateCollectionMapping(String colId ,Hashtable fieldInfos, Hashtable fieldDesignMap) throws ServiceException
    {
    	try
    	{
    		Report.trace(es_searchIndexerEngineName.toLowerCase(), "updating mappings to all Indexes in collection::" + colId, null);
    		String mappings = ElasticSearchSearchUtils.createIndexMapping(fieldInfos, fieldDesignMap);
    		
    		HttpEntity body = new NStringEntity(mappings, ContentType.APPLICATION_JSON);
    	    HashMap<String, String> params = new HashMap<String, String>();
    	    
    	    ElasticSearchConnectionClient.performRequest("PUT", "/" + colId + es_indexColIdSeparator + "*" + "/_mapping", params, body);
    		
    	}
    	catch(IOException ioe)
    	{
    		throw new ServiceException(LocaleUtils.encodeMessage("csElasticSearchCanNotUpdateMapping", ioe.getLocalizedMessage()));
    	}
    }
    
    /**
     * Copies one document, matched by its _id, from sourceIndex into destIndex. No request
     * parameters are set, so Elasticsearch's default of waiting for completion applies.
     */
    public static void reIndexDocument(String sourceIndex, String destIndex, String docId) throws ServiceException
    {
    	Report.trace(es_searchIndexerEngineName.toLowerCase(), "reindexing elasticsearch document "+ docId + " from '" 
    			+ sourceIndex + "' to '" + destIndex + "'", null);
    	// Builds {"source": {"index": ..., "query": {"match": {"_id": ...}}}, "dest": {"index":
    	// ...}}.
    	StringBuilder reindexQuery = new StringBuilder();
    	
    	reindexQuery.append("{\n");
		
    	reindexQuery.append("\"source\": {");
    	reindexQuery.append("\n");
    	reindexQuery.append("\"index\": \"" + sourceIndex + "\"");
    	reindexQuery.append(",\n");
    	reindexQuery.append("\"query\": {");
    	reindexQuery.append("\n");
    	reindexQuery.append("\"match\": {");
    	reindexQuery.append("\n");
    	reindexQuery.append("\"_id\": \"" + docId + "\"");
    	reindexQuery.append("\n}");
    	reindexQuery.append("\n}");
    	reindexQuery.append("\n");
    	reindexQuery.append("},\n");
    	
    	reindexQuery.append("\"dest\": {");
    	reindexQuery.append("\n");
    	reindexQuery.append("\"index\": \"" + destIndex + "\"");
    	reindexQuery.append("\n");
    	reindexQuery.append("}");
    	
    	reindexQuery.append("\n");
    	reindexQuery.append("}");
    	
    	try
    	{
    		HttpEntity body = new NStringEntity(reindexQuery.toString(), ContentType.APPLICATION_JSON);
    	    HashMap<String, String> params = new HashMap<String, String>();
    	    
	    	ElasticSearchConnectionClient.performRequest("POST", "_reindex", params, body);
	    	
    	}
    	catch(IOException ioe)
    	{
    		throw new ServiceException(LocaleUtils.encodeMessage("csElasticSearchUnableToReindex", ioe.getLocalizedMessage(),
    				sourceIndex, destIndex));
    	}
    }
    
    /**
     * Copies every document from sourceIndex to destIndex, optionally removing deleted columns
     * from each _source through a painless script, and blocks until the reindex task ends.
     */
    public static ElasticSearchTaskInfo reIndex(String sourceIndex, String destIndex, ArrayList<String> deletedColumns, IndexerWorkObject data) throws ServiceException
    {
    	Report.trace(es_searchIndexerEngineName.toLowerCase(), "reindexing documents from '" + sourceIndex + "' to '" + destIndex + "'", null);
    	StringBuilder reindexQuery = new StringBuilder();
    	
    	reindexQuery.append("{\n");
		
    	reindexQuery.append("\"source\": {");
    	reindexQuery.append("\n");
    	reindexQuery.append("\"index\": \"" + sourceIndex + "\"");
    	reindexQuery.append("\n");
    	reindexQuery.append("},\n");
    	
    	reindexQuery.append("\"dest\": {");
    	reindexQuery.append("\n");
    	reindexQuery.append("\"index\": \"" + destIndex + "\"");
    	reindexQuery.append("\n");
    	reindexQuery.append("}");
    	
    	// With an empty list, no script section is added and documents are copied unchanged.
    	boolean needDelete = deletedColumns.size() > 0 ;
    	if(needDelete)
    	{
    		reindexQuery.append(",\n");
    		reindexQuery.append("\"script\" : { \n");
    		reindexQuery.append("\"source\" : \"");

    		if(needDelete)
    		{
    			for(String deletedColumn : deletedColumns)
    			{
    				// Each column adds one statement; for ["xA", "xB"] the script source becomes
    				// "ctx._source.remove('xA');ctx._source.remove('xB');".
    				reindexQuery.append("ctx._source.remove('" + deletedColumn + "');");
    				if(Report.m_verbose)
    				{
    					Report.trace(es_searchIndexerEngineName.toLowerCase(), "Deleting column:" + deletedColumn, null);
    				}
    			}
    		}
    		
    		reindexQuery.append("\",\n");
    		reindexQuery.append("\"lang\": \"painless\"");
    		reindexQuery.append("\n");
    		reindexQuery.append("}");
    	}
    	
    	reindexQuery.append("\n");
    	reindexQuery.append("}");
    	
    	if(Report.m_verbose)
		{
			Report.trace(es_searchIndexerEngineName.toLowerCase(), "reIndex query -> " + reindexQuery.toString(), null);
		}
    	
    	try
    	{
    		HttpEntity body = new NStringEntity(reindexQuery.toString(), ContentType.APPLICATION_JSON);
    	    HashMap<String, String> params = new HashMap<String, String>();
    	    // refresh makes the copies searchable when done, wait_for_completion=false makes the
    	    // response return a task ID at once, and slices=auto splits the work in parallel.
    	    params.put("refresh", "true");
    	    params.put("wait_for_completion", "false");
    	    params.put("slices", "auto");

	    	Response response = ElasticSearchConnectionClient.performRequest("POST", "_reindex", params, body);
	    	JsonObject responseObj = ElasticSearchSearchUtils.getResponseObject(response);
	    	// The response of an asynchronous reindex carries the task ID in its "task" field.
	    	String reindexTask = responseObj.getString("task");
	    	
	    	//wait till reindex task completes and also update the progress
	    	ElasticSearchTaskManager taskManager = new ElasticSearchTaskManager();
	    	// waitForTaskCompletion polls the task until it ends, passing data so progress can be
	    	// reported, and the same task object is returned to the caller.
	    	ElasticSearchTaskInfo task = taskManager.prepareTask("reindex", reindexTask);
	    	taskManager.waitForTaskCompletion(task, data);	    	
	    	return task;
    	}
    	catch(IOException ioe)
    	{
    		throw new ServiceException(LocaleUtils.encodeMessage("csElasticSearchUnableToReindex", ioe.getLocalizedMessage(),
    				sourceIndex, destIndex));
    	}
    }
    
    /**
     * Removes the given fields from the _source of every document in every index of the
     * collection; an empty array sends no request.
     */
    public static void deleteFieldsFromCollection(String colId, String[] deletedColumns) throws ServiceException, DataException
    {
    	if(deletedColumns.length > 0)
    	{
    		Report.trace(es_searchIndexerEngineName.toLowerCase(), "Deleting fields from collection '" + colId + "'", null);
        	StringBuilder updateByQuery = new StringBuilder();
        	
        	updateByQuery.append("{\n");
    		updateByQuery.append("\"script\" : { \n");
    		updateByQuery.append("\"source\" : \"");

			for(String deletedColumn : deletedColumns)
			{
				// Each column becomes one painless remove statement, for example
				// ctx._source.remove('xA');.
				updateByQuery.append("ctx._source.remove('" + deletedColumn + "');");
				if(Report.m_verbose)
				{
					Report.trace(es_searchIndexerEngineName.toLowerCase(), "Deleting column:" + deletedColumn, null);
				}
			}
    		
    		updateByQuery.append("\",\n");
    		updateByQuery.append("\"lang\": \"painless\"");
    		updateByQuery.append("\n");
    		updateByQuery.append("}\n");
    		updateByQuery.append("}");
    		
    		if(Report.m_verbose)
    		{
    			Report.trace(es_searchIndexerEngineName.toLowerCase(), "Update query -> " + updateByQuery.toString(), null);
    		}
    		
    		try
    		{
    			HttpEntity body = new NStringEntity(updateByQuery.toString(), ContentType.APPLICATION_JSON);
    		    HashMap<String, String> params = new HashMap<String, String>();
    		    params.put("wait_for_completion","false");
    		    params.put("slices","auto");
    		    
    		    // The request targets "colId_*" and asks for a refresh in the URL, while the map
    		    // adds the asynchronous flags, so a task ID is returned.
    		    Response response = ElasticSearchConnectionClient.performRequest("POST", colId + es_indexColIdSeparator + "*" + "/_update_by_query?refresh=true", params, body);
    		    JsonObject responseObj = ElasticSearchSearchUtils.getResponseObject(response);
    		    String updateTask = responseObj.getString("task");
    		    
    		    //wait till update task completes
    		    ElasticSearchTaskManager taskManager = new ElasticSearchTaskManager();
    	    	ElasticSearchTaskInfo task = taskManager.prepareTask("update_by_query", updateTask);
    	    	// null is passed instead of an IndexerWorkObject, so no work object receives
    	    	// progress.
    	    	task = taskManager.waitForTaskCompletion(task, null);
    		    
    	    	if(Report.m_verbose)
				{
					Report.trace(es_searchIndexerEngineName.toLowerCase(), "deleteFieldsFromCollection; No. of updated docs -> " + task.getUpdatedDocs() + 
							";No. of deleted docs -> " + task.getDeletedDocs() , null);
				}
    		}
    		catch(IOException ioe)
    		{
    			// The IOException is kept as the cause of the DataException.
    			String msg = LocaleUtils.encodeMessage("csUnableToUpdateElasticSearchCollection", null, colId);
    			throw new DataException(msg, ioe);
    		}
    	}
    }
    
    /**
     * Sets one field in every document of the collection whose related column matches a given
     * value; currentRowValues holds the related column's value at index 0 and the new value at
     * index 1.
     */
    public static void updateCollectionByQuery(String colId, FieldInfo fieldInfo, FieldInfo relColumnFieldInfo, List currentRowValues) throws DataException
    {
    	try	
		{
    		String relColumnValue = (String)currentRowValues.get(0);
			String currentColumnValue = (String)currentRowValues.get(1);
			//convert ODBC formatted date values to the system date format
			if(fieldInfo.m_type == FieldInfo.DATE && !currentColumnValue.isEmpty())
			{
				if(Report.m_verbose)
	    		{
	    			Report.trace(es_searchIndexerEngineName.toLowerCase(), "Found Date field to update with value -> " + currentColumnValue,null);
	    		}
				try 
				{
					// Only values in ODBC timestamp form, which start with "{ts '", are reparsed
					// and rewritten in the system date format; other values are used as they are.
					if(currentColumnValue.startsWith("{ts '"))
					{
			            Date date = LocaleResources.m_odbcFormat.parseDate(currentColumnValue);
			    		currentColumnValue = LocaleResources.m_systemDateFormat.format(date);
			    	}
				}
	    		catch (ParseException pe) 
	    		{
	    			throw new DataException("Exception while parsing Date Value while updating newly added date columns :" + currentColumnValue, pe);
				}
		    }
			
			Report.trace(es_searchIndexerEngineName.toLowerCase(), "updating all indices in collection based on query for ::" + colId 
					+ "; fieldName -> "+ fieldInfo.m_name + "; currentColumnValue -> "+ currentColumnValue 
					+ "; relColumnFieldInfo.m_name ->" + relColumnFieldInfo.m_name , null);
			
			StringBuilder updateByQuery = new StringBuilder();
	    	
	    	updateByQuery.append("{\n");
	    	
	    	updateByQuery.append("\"script\": { \n");
	    	// The field name is written into the script text, while the value travels in
	    	// params.metaDataVal, JSON-escaped, so its content cannot change the script.
	    	updateByQuery.append("\"source\": \"" + "ctx._source." + fieldInfo.m_name + " = params.metaDataVal\"");
	    	updateByQuery.append(",\n");
	    	updateByQuery.append("\"params\": { \n");
	    	updateByQuery.append("\"metaDataVal\": \"" + JsonUtils.escapeCharsForJson(currentColumnValue) + "\"");
	    	updateByQuery.append("},\n");
	    	updateByQuery.append("\"lang\": \"painless\"");
	    	updateByQuery.append("\n");
	    	updateByQuery.append("},\n");
	    	
	    	updateByQuery.append("\"query\": { \n");
	    	updateByQuery.append("\"match\": { \n");
	    	// Only documents whose related column matches the JSON-escaped value are updated.
	    	updateByQuery.append("\"" + relColumnFieldInfo.m_name + "\": \"" + JsonUtils.escapeCharsForJson(relColumnValue) + "\"");
	    	updateByQuery.append("}\n");
	    	updateByQuery.append("}\n");
	    	updateByQuery.append("}");
	    	
	    	if(Report.m_verbose)
    		{
    			Report.trace(es_searchIndexerEngineName.toLowerCase(), "updateCollectionByQuery query -> " + updateByQuery.toString(), null);
    		}
    		
    		HttpEntity body = new NStringEntity(updateByQuery.toString(), ContentType.APPLICATION_JSON);
	    	HashMap<String, String> params = new HashMap<String, String>();
	    	    
    		// No wait_for_completion parameter is set, so the call waits for the update and the
    		// response holds the "updated" count logged below.
    		Response response = ElasticSearchConnectionClient.performRequest("POST", colId + es_indexColIdSeparator + "*" + "/_update_by_query" + "?refresh=true" , params, body);
    		JsonObject responseObj = ElasticSearchSearchUtils.getResponseObject(response);
    		
    		if(Report.m_verbose)
    		{
    			Report.trace(es_searchIndexerEngineName.toLowerCase(), "updateCollectionByQuery query No. of updated docs -> " + responseObj.getJsonNumber("updated"), null);
    		}
    		    		
		}
		catch (IOException ioe) {
			String msg = LocaleUtils.encodeMessage("csUnableToModifyElasticSearchCollection", null, colId);
			throw new DataException(msg, ioe);
		}
    }
    
    // Gets count of number of documents in an Index
    public static int getIndexTotalDocCount(String index) throws ServiceException
    {
    	if(Report.m_verbose)
		{
			Report.trace(es_searchIndexerEngineName.toLowerCase(), "Getting total documents' count from Index " + index, null);
		}
    	
    	try
    	{
    		// GET /index/_count with no body counts every document.
    		Response response = ElasticSearchConnectionClient.performRequest("GET", "/"+ index + "/_count");
    		JsonObject responseObject = ElasticSearchSearchUtils.getResponseObject(response);
    		JsonNumber countJson = responseObject.getJsonNumber("count");
    		// A response without "count" yields 0.
    		return (countJson != null) ? countJson.intValue() : 0;
    	}
    	catch(IOException ioe)
    	{
    		throw new ServiceException(LocaleUtils.encodeMessage("csIndexerElasticSearchCanNotGetDocCount", ioe.getLocalizedMessage(), index));
    	}
    }
    
    //Returns the count of total number of documents with full text data
    public static int getIndexFullTextDocCount(String index) throws ServiceException
    {
    	if(Report.m_verbose)
		{
			Report.trace(es_searchIndexerEngineName.toLowerCase(), "Getting count of the documents' from Index " + index + " for which extracted data is available", null);
		}
    	
    	StringBuilder query = new StringBuilder();
    	
    	//build query string
    	query.append("{\"query\":\n");
    	query.append("{\"bool\":\n");
    	query.append("{\"must\":[\n");
    	// A document counts only when dFullTextFormat.keyword exists and is not the empty string.
    	query.append("{\"exists\":{\"field\":\"dFullTextFormat.keyword\"}},\n"); 
    	query.append("{\"bool\":{\"must_not\":{\"match\":{\"dFullTextFormat.keyword\":\"\"}}}}\n");
    	query.append("]\n}\n}\n}");    	
    	
    	try
    	{
    		HttpEntity body = new NStringEntity(query.toString(), ContentType.APPLICATION_JSON);
    	    HashMap<String, String> params = new HashMap<String, String>();

    	    Response response = ElasticSearchConnectionClient.performRequest("GET", "/"+ index + "/_count", params, body);
    		JsonObject responseObject = ElasticSearchSearchUtils.getResponseObject(response);
    		JsonNumber countJson = responseObject.getJsonNumber("count");
    		return (countJson != null) ? countJson.intValue() : 0;
    	}
    	catch(IOException ioe)
    	{
    		throw new ServiceException(LocaleUtils.encodeMessage("csIndexerElasticSearchCanNotGetDocCount", ioe.getLocalizedMessage(), index));
    	}
    }
    
    //Returns the count of total number of documents with meta data only, ie. without full text data
    public static int getIndexMetaOnlyDocCount(String index) throws ServiceException
    {
    	if(Report.m_verbose)
		{
			Report.trace(es_searchIndexerEngineName.toLowerCase(), "Getting count of the documents' from Index " + index + " for which extracted data is not available", null);
		}
    	
    	StringBuilder query = new StringBuilder();
    	
    	//build query string
    	query.append("{\"query\":\n");
    	query.append("{\"bool\":\n");
    	query.append("{\"should\":[\n");
    	// A should clause with no must clause matches documents that meet either test:
    	// dFullTextFormat.keyword is empty or missing. This set is the complement of the one
    	// counted by getIndexFullTextDocCount.
    	query.append("{\"bool\":{\"must\":{\"match\":{\"dFullTextFormat.keyword\":\"\"}}}},\n");
    	query.append("{\"bool\":{\"must_not\":{\"exists\":{\"field\": \"dFullTextFormat.keyword\"}}}}\n");
    	query.append("]\n}\n}\n}");    	
    	
    	try
    	{
    		HttpEntity body = new NStringEntity(query.toString(), ContentType.APPLICATION_JSON);
    	    HashMap<String, String> params = new HashMap<String, String>();
    	    
    	    Response response = ElasticSearchConnectionClient.performRequest("GET", "/"+ index + "/_count", params, body);
    		JsonObject responseObject = ElasticSearchSearchUtils.getResponseObject(response);
    		JsonNumber countJson = responseObject.getJsonNumber("count");
    		return (countJson != null) ? countJson.intValue() : 0;
    	}
    	catch(IOException ioe)
    	{
    		throw new ServiceException(LocaleUtils.encodeMessage("csIndexerElasticSearchCanNotGetDocCount", ioe.getLocalizedMessage(), index));
    	}
    }
    
    //Checks if an Index exists
    public static boolean checkIfIndexExists(String index) throws ServiceException
    {
    	boolean exists = false;
    	Response response;
		try
		{
			Report.trace(es_searchIndexerEngineName.toLowerCase(), "checking if Index " + index + " exists", null);    		
    		response = ElasticSearchConnectionClient.performRequest("HEAD", "/"+ index);
    		int status = response.getStatusLine().getStatusCode();
    		// Any status other than 404 is taken to mean the index exists.
    		if(status != 404)
    		{
    			exists = true;
    		}
		}
		catch(IOException ioe)
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csIndexerElasticSearchCanNotCheckIndexExists", ioe.getLocalizedMessage(), index));
		}
		
		return exists;
    }
    
    //Checks if a document exists
    public static boolean checkIfDocExists(String index, String docId) throws ServiceException
    {
    	boolean exists = false;
    	Response response;
		try
		{
			Report.trace(es_searchIndexerEngineName.toLowerCase(), "checking if document "+docId+" exists within the index " + index, null);    		
    		// A HEAD on /index/_doc/id gives 404 when the document is absent; any other status
    		// counts as present.
    		response = ElasticSearchConnectionClient.performRequest("HEAD", "/"+ index + "/" + es_defaultMappingType + "/" + docId);
    		int status = response.getStatusLine().getStatusCode();
    		if(status != 404)
    		{
    			exists = true;
    		}
		}
		catch(IOException ioe)
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csIndexerElasticSearchCanNotCheckIndexExists", ioe.getLocalizedMessage(), index));
		}
		
		return exists;
    }
    
    public static boolean checkIfCollectionExists(String collectionId) throws ServiceException
    {
    	boolean exists = false;
    	Response response;
		try
		{
			Report.trace(es_searchIndexerEngineName.toLowerCase(), "checking if collection " + collectionId + " exists", null);    		
    		// allow_no_indices=false makes the wildcard request answer 404 when no index starts
    		// with "collectionId_", so true means at least one such index exists.
    		response = ElasticSearchConnectionClient.performRequest("HEAD", "/" + collectionId + es_indexColIdSeparator + "*?allow_no_indices=false");
    		int status = response.getStatusLine().getStatusCode();
    		if(status != 404)
    		{
    			exists = true;
    		}
		}
		catch(IOException ioe)
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csIndexerElasticSearchCanNotCheckIndexExists", ioe.getLocalizedMessage(), collectionId+es_indexColIdSeparator+"*"));
		}
		
		return exists;
    }
    
    //Create Index mapping, like "fieldname: {"fieldOption1": "value1", "fieldOption2": "value2", etc.}
    public static String createIndexMapping(Hashtable fieldInfos, Hashtable fieldDesignMap)
    {
    	StringBuilder template = new StringBuilder();
    	
    	template.append("{");
    	template.append("\n");
    	template.append("\"dynamic\": false");
    	template.append(",\n");
    	template.append("\"properties\": {");
    	template.append("\n");
    	
    	// Enumerate over fieldInfos getting name and type
        Enumeration en = fieldInfos.keys();
		// Hashtable enumeration order is unspecified, so properties may appear in any order, which
		// JSON objects allow.
		while(en.hasMoreElements())
		{
			String key = (String)en.nextElement();
			FieldInfo fi = (FieldInfo)fieldInfos.get(key);

			template.append("\"" + fi.m_name + "\": {");
			template.append("\n");
			
			// ignore_malformed lets a document with a bad value in this field be indexed anyway,
			// with that field skipped.
			if(fi.m_type == FieldInfo.INT)
			{
				template.append("\"type\": \"long\"");
				template.append(",\n");
				template.append("\"ignore_malformed\": true");
			}
			else if(fi.m_type == 11)
			{
				template.append("\"type\": \"scaled_float\"");
				template.append(",\n");
				// The factor is 10 raised to the field's scale; a scale of 2 gives 100.0, so 12.34
				// is stored as 1234.
				template.append("\"scaling_factor\": " + Math.pow(10, fi.m_scale));
				template.append(",\n");
				template.append("\"ignore_malformed\": true");
			}
			else if(fi.m_type == FieldInfo.BOOLEAN)
			{
				template.append("\"type\": \"boolean\"");
				template.append(",\n");
				template.append("\"ignore_malformed\": true");
			}
			else if(fi.m_type == FieldInfo.DATE)
			{
				template.append("\"type\": \"date\"");
				template.append(",\n");
				// Date values must match this pattern to be indexed; other values are dropped by
				// ignore_malformed.
				template.append("\"format\": \"yyyy-MM-dd HH:mm:ss\"");
				template.append(",\n");
				template.append("\"ignore_malformed\": true");
			}
			else if(fi.m_name.equals(es_dataField)) //'data' field will hold the document's contents
			{
				// The content field is stored and has a stemmed sub-field, but it has no copy_to
				// since the other fields copy into it.
				template.append("\"type\": \"text\"");
				template.append(",\n");
				template.append("\"analyzer\": \"word_delimiter_analyzer\"");
				template.append(",\n");
				template.append("\"store\": true");
				template.append(",\n");
				template.append("\"fields\": {");
				template.append("\n");
				template.append("\"stem\": {");
				template.append("\n");
				template.append("\"type\": \"text\",");
				template.append("\n");
				template.append("\"analyzer\": \"stem_analyzer\"");
				template.append(",\n");
				template.append("\"store\": true");
				template.append("\n");
				template.append("}\n");
				template.append("}");
			}
			else 
			{
				//Other fields are analyzed, copied to the data field and get lowercased, exact and stemmed sub-fields
				template.append("\"type\": \"text\"");
				template.append(",\n");
				template.append("\"analyzer\": \"word_delimiter_analyzer\"");
				template.append(",\n");
				// Copying into the data field lets a full-text search on data also match metadata
				// values.
				template.append("\"copy_to\": \"" + es_dataField + "\"");
				template.append(",\n");
				template.append("\"fields\": {");
				template.append("\n");
				// The normalize sub-field is a lowercased keyword that
				// replaceNormalizeSecurityFields and isSearchableField refer to.
				template.append("\"normalize\": {");
				template.append("\n");
				template.append("\"type\": \"keyword\",");
				template.append("\n");
				template.append("\"normalizer\": \"lowercase_normalizer\"");
				template.append("\n");
				template.append("},\n");
				
				//exact term sub-field
				template.append("\"keyword\": {");
				template.append("\n");
				template.append("\"type\": \"keyword\"");
				template.append("\n");
				template.append("},\n");
				
				//stemmed sub-field
				template.append("\"stem\": {");
				template.append("\n");
				template.append("\"type\": \"text\",");
				template.append("\n");
				template.append("\"analyzer\": \"stem_analyzer\"");
				template.append("\n");
				template.append("}\n");
				template.append("}");
			}
			
			// Every entry ends with "},\n", including the last one.
			template.append("},\n");
		}
		// Removes the comma from the final "},\n", leaving "}\n"; this expects at least one field
		// to have been appended.
		template.deleteCharAt(template.length()-2);
		template.append("}\n");
		template.append("}");
		
		return template.toString();
    	
    }
    
    //Create Index Settings
    public static String createIndexSettings(PropParameters indexSettings) throws DataException
    {
    	int indexShardCount = es_defaultIndexShardCount;
    	int indexReplicaCount = es_defaultIndexReplicaCount;
    	
    	// With null settings, or with missing or unparsable values, the defaults of 5 shards and 1
    	// replica are used.
    	if(indexSettings != null)
    	{
	        indexShardCount = NumberUtils.parseInteger(indexSettings.get("dShardCount"),indexShardCount);
	        indexReplicaCount = NumberUtils.parseInteger(indexSettings.get("dReplicaCount"),indexReplicaCount);        
    	}
    	
    	StringBuilder settings = new StringBuilder();
    	
    	settings.append("{\n");
    	settings.append("\"settings\": {");
		settings.append("\n");
		settings.append("\"index\": {");
		settings.append("\n");
		settings.append("\"number_of_shards\": " + indexShardCount);
		settings.append(",\n");
		settings.append("\"number_of_replicas\": " + indexReplicaCount);
		settings.append("\n");
		settings.append("},\n");
		settings.append("\"analysis\": {");
		settings.append("\n");
		settings.append("\"char_filter\": {");
		settings.append("\n");
		settings.append("\"html_strip_char_filter\": {");
		settings.append("\n");
		settings.append("\"type\": \"html_strip\"");
		settings.append("\n");
		settings.append("}\n");
		settings.append("},\n");
		settings.append("\"filter\": {");
		settings.append("\n");
		settings.append("\"stemmer_filter\": {");
		settings.append("\n");
		settings.append("\"type\": \"stemmer\",");
		settings.append("\n");
		settings.append("\"language\": \"english\"");
		settings.append("\n");
		settings.append("},\n");
		settings.append("\"stop_word_filter\": {");
		settings.append("\n");
		settings.append("\"type\": \"stop\",");
		settings.append("\n");
		settings.append("\"stopwords\": [\"Mr\",\"Mrs\",\"Ms\",\"a\",\"all\",\"almost\",\"also\",\"although\",\"an\",\"and\",\"any\",\"are\",\"as\",\"at\",\"be\",\"because\",\"been\",\"both\",\"but\",\"by\",\"can\",\"could\",\"d\",\"did\",\"do\",\"does\",\"either\",\"for\",\"from\",\"had\",\"has\",\"have\",\"having\",\"he\",\"her\",\"here\",\"hers\",\"him\",\"his\",\"how\",\"however\",\"i\",\"if\",\"in\",\"into\",\"is\",\"it\",\"its\",\"just\",\"ll\",\"me\",\"might\",\"my\",\"no\",\"non\",\"nor\",\"not\",\"of\",\"on\",\"one\",\"only\",\"onto\",\"or\",\"our\",\"ours\",\"s\",\"shall\",\"she\",\"should\",\"since\",\"so\",\"some\",\"still\",\"such\",\"t\",\"than\",\"that\",\"the\",\"their\",\"them\",\"then\",\"there\",\"therefore\",\"these\",\"they\",\"this\",\"those\",\"though\",\"through\",\"thus\",\"to\",\"too\",\"until\",\"ve\",\"very\",\"was\",\"we\",\"were\",\"what\",\"when\",\"where\",\"whether\",\"which\",\"while\",\"who\",\"whose\",\"why\",\"will\",\"with\", \"would\",\"yet\",\"you\",\"your\",\"yours\"]");
		settings.append("\n");
		settings.append("},\n");
		// Splits tokens on non-alphanumeric characters but not on case changes or letter-digit
		// boundaries, so "wi-fi" gives "wi" and "fi" while the letter-only wildcard placeholders
		// stay whole.
		settings.append("\"word_delimiter_filter\": {");
		settings.append("\n");
		settings.append("\"type\": \"word_delimiter\",");
		settings.append("\n");
		settings.append("\"split_on_case_change\": \"false\",");
		settings.append("\n");
		settings.append("\"split_on_numerics\": \"false\",");
		settings.append("\n");
		settings.append("\"generate_word_parts\": \"true\",");
		settings.append("\n");
		settings.append("\"generate_number_parts\": \"true\"");
		settings.append("\n");
		settings.append("}\n");
		settings.append("},\n");
		// lowercase_normalizer backs the keyword "normalize" sub-fields in createIndexMapping.
		settings.append("\"normalizer\": {");
		settings.append("\n");
		settings.append("\"lowercase_normalizer\": {");
		settings.append("\n");
		settings.append("\"type\": \"custom\",");
		settings.append("\n");
		settings.append("\"filter\": [\"lowercase\"]");
		settings.append("\n");
		settings.append("}\n");
		settings.append("},\n");
		settings.append("\"analyzer\": {");
		settings.append("\n");
		// Used for most text fields and by getAnalyzedTokens: whitespace tokenizing, HTML
		// stripping, stop words, lowercasing and word delimiting.
		settings.append("\"word_delimiter_analyzer\": {");
		settings.append("\n");
		settings.append("\"type\": \"custom\",");
		settings.append("\n");
		settings.append("\"tokenizer\": \"whitespace\",");
		settings.append("\n");
		settings.append("\"char_filter\": [\"html_strip_char_filter\"],");
		settings.append("\n");
		settings.append("\"filter\": [\"stop_word_filter\", \"lowercase\", \"word_delimiter_filter\" ]");
		settings.append("\n");
		settings.append("},\n");
		// Same chain as word_delimiter_analyzer with the English stemmer added; used by the "stem"
		// sub-fields.
		settings.append("\"stem_analyzer\": {");
		settings.append("\n");
		settings.append("\"tokenizer\": \"whitespace\",");
		settings.append("\n");
		settings.append("\"char_filter\": [\"html_strip_char_filter\"],");
		settings.append("\n");
		settings.append("\"filter\": [\"stop_word_filter\", \"lowercase\" , \"word_delimiter_filter\", \"stemmer_filter\"]");
		settings.append("\n");
		settings.append("}\n");
		settings.append("}\n");
		settings.append("}\n");
    	settings.append("}\n");
    	settings.append("}\n");
    	
    	return settings.toString();
    	
    }

    
    /**
     * Fills the ESIndices result set with one row per index matching the name or pattern, sorted
     * by index name and numbered from 1.
     */
    public static void getAllIndexSettings (DataBinder binder, String index) throws ServiceException, DataException
    {
    	String INDEX_SETTINGS_FIELDS[] = 
    		{
    			"sNo", "dIndexName", "dShardCount", "dReplicaCount"
    		};
    	
    	DataResultSet indexSettings = new DataResultSet(INDEX_SETTINGS_FIELDS);
    	// The result set is added before the request, so on failure the binder still holds an
    	// empty ESIndices.
    	binder.addResultSet("ESIndices", indexSettings);
    	
    	try
    	{
    		String endpoint = "/"+index+"/_settings";
    		Map<String, String> params = new HashMap<String, String>();
    		HttpEntity body = new NStringEntity("", ContentType.APPLICATION_JSON);
    		
    		Response response = ElasticSearchConnectionClient.performRequest("GET",endpoint,params,body);
    		JsonObject responseObj = ElasticSearchSearchUtils.getResponseObject(response);	    	
	    	
    		// A JsonObject is a Map<String, JsonValue>; the top-level keys of a _settings response
    		// are the index names.
    		Map<String,JsonValue> indexSettingsMap = responseObj;
	    	Set<String> indexSet = indexSettingsMap.keySet();    	
	    	List<String> indexList = indexSet.stream().collect(Collectors.toList());

	    	// Sorts index names in ascending String order, so numbering is stable between calls.
	    	Collections.sort(indexList,(o1,o2) -> o1.compareTo(o2));    	
	    	
	    	int counter = 1;
	    	for(String esindex : indexList)
	    	{
	    		JsonObject esindexSettingsMap = responseObj.getJsonObject(esindex);
	    		JsonObject settingsMap = esindexSettingsMap.getJsonObject("settings");
	    		JsonObject indexMap = settingsMap.getJsonObject("index");
	    		
	    		Vector row = indexSettings.createEmptyRow();
	    		row.setElementAt(counter, ResultSetUtils.getIndexMustExist(indexSettings, "sNo"));
	    		row.setElementAt(esindex, ResultSetUtils.getIndexMustExist(indexSettings, "dIndexName"));
	    		// Elasticsearch reports these settings as strings, so getString is used.
	    		row.setElementAt(indexMap.getString("number_of_shards"), ResultSetUtils.getIndexMustExist(indexSettings, "dShardCount"));
	    		row.setElementAt(indexMap.getString("number_of_replicas"), ResultSetUtils.getIndexMustExist(indexSettings, "dReplicaCount"));
	    		indexSettings.addRow(row);
	    		counter++;
			}
    	}
    	catch(IOException ioe)
    	{
    		throw new ServiceException(LocaleUtils.encodeMessage("csElasticSearchCanNotRetrieveIndexSettings", ioe.getLocalizedMessage(),index));
    	}
    }
    
    /**
     * Runs text through word_delimiter_analyzer and returns the tokens with wildcard placeholders
     * turned back into "?" and "*".
     */
    public static List getAnalyzedTokens(DataBinder binder, String text) throws ServiceException,DataException
    {
    	List<String> tokens = new ArrayList<String>();
        try
	    {
	  		Report.trace(es_searchIndexerEngineName.toLowerCase(), "Analyzing text::" + text, null);
	  		String activeIndex = binder.get("ActiveIndex");
	  		
	  		//Take the index name of public collection. 
	  		String testIndex = activeIndex + es_indexColIdSeparator + "public";
	  		StringBuilder textAnalyze = new StringBuilder();
	  		
	  		textAnalyze.append("{\n");
	  		textAnalyze.append("\"analyzer\": \"word_delimiter_analyzer\",");
	  		textAnalyze.append("\n");
	  		textAnalyze.append("\"text\": \"" + JsonUtils.escapeCharsForJson(text) + "\"");
	  		textAnalyze.append("\n}");
	  		
	  		HttpEntity body = new NStringEntity(textAnalyze.toString(), ContentType.APPLICATION_JSON);
	    	HashMap<String, String> params = new HashMap<String, String>();
	  		
	  		Response httpResponse = ElasticSearchConnectionClient.performRequest("GET", "/" + testIndex + "/_analyze", params, body);
	  		JsonObject responseObj = ElasticSearchSearchUtils.getResponseObject(httpResponse);	    	
	  		JsonArray tokensArray = responseObj.getJsonArray("tokens");
	    	
	    	for(int i = 0; i < tokensArray.size(); i++)
	    	{
	    		JsonObject tokenObject = tokensArray.getJsonObject(i);
	    		
	    		String token = tokenObject.getString("token");
	    		
	    		//replace with original wild chars
	    		token = ElasticSearchSearchUtils.replaceWildChars(token, false);
	    		tokens.add(token);
            }
	    }
      	catch (IOException ioe) 
	    {
        	throw new ServiceException(LocaleUtils.encodeMessage("csElasticSearchCanNotRetrieveTokens", ioe.getLocalizedMessage(), text));
	    }
    
    	return tokens;
    }
    
    /**
     * Returns the file's text read as UTF-8, or "" when the path is blank, the file does not
     * exist, or its size exceeds maxIndexableSize.
     */
    public static String readContent(String path, Long maxIndexableSize) throws ServiceException	 
    {
    	if (path.trim().isEmpty()) 
    	{
    		return "";
    	}
		File file = new File(path);
		  
		if(!file.exists())
		{
			if(Report.m_verbose)
			{
				Report.trace(es_searchIndexerEngineName.toLowerCase(), "File does not exist::" + path, null);
			}

			return "";
		}
		
		long size = file.length();
		if(size > maxIndexableSize)
		{
			Report.trace(es_searchIndexerEngineName.toLowerCase(), "Extracted file size is more than that of MaxIndexableFileSize. Size -> " + size + 
					". Skip reading extracted file", null);
			return "";
		}
		String content = "";
		try 
		{
			content = FileUtils.readFileToString(file, "utf-8");		
		} 
		catch (IOException e1) 
		{
			// The IOException is not attached to the ServiceException; only the file path is
			// reported.
			throw new ServiceException("Error while reading file: " + file.getPath());
		}	
		
		return content ;
	}		
    
    //Fetch drill down list from environment
    public static List<String> getDrillDownFieldsList()
    {
    	List<String> drillDownFieldList = new ArrayList<String>();
    	
    	// SearchDesignDrillDownFields wins; DrillDownFields is read only when the first is unset
    	// or empty.
    	String searchDrillDownFields = SharedObjects.getEnvironmentValue("SearchDesignDrillDownFields");
    	if (searchDrillDownFields == null || searchDrillDownFields.isEmpty())
		{
    		searchDrillDownFields = SharedObjects.getEnvironmentValue("DrillDownFields");
		}
    	
    	if (searchDrillDownFields != null && !searchDrillDownFields.isEmpty()) 
    	{
    		// The comma-separated value is split into field names; when neither setting has a
    		// value, the empty list is returned.
    		drillDownFieldList =  StringUtils.makeListFromSequence(searchDrillDownFields, ',', '^', 32);
    	}
    	
    	return drillDownFieldList;
    }
    
    //Get the type of the field
    public static int getFieldType(String fieldName) throws ServiceException
    {
    	String searchEngineName = SharedObjects.getEnvironmentValue("SearchIndexerEngineName");
        IndexerCollectionData collectionDef = SearchLoader.getCurrentSearchableFieldsAllowInit(searchEngineName);
        
		Hashtable fieldInfos = collectionDef.m_fieldInfos;
		
		FieldInfo fi = (FieldInfo)fieldInfos.get(fieldName);
		if (fi == null)
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csElasticSearchFieldNotExists", null,fieldName));			
		}
		
		return fi.m_type;
    }   
    
    //Check if the field is a searchable field
    public static boolean isSearchableField(String fieldName) throws ServiceException
    {
    	// Starts true and becomes false only when the base field name is absent from the
    	// searchable fields.
    	boolean searchable = true;
    	
    	String searchEngineName = SharedObjects.getEnvironmentValue("SearchIndexerEngineName");
        IndexerCollectionData collectionDef = SearchLoader.getCurrentSearchableFieldsAllowInit(searchEngineName);
        
		Hashtable fieldInfos = collectionDef.m_fieldInfos;
		
		//strip .normalize, .keyword and .stem sub-field suffixes
		if (fieldName.endsWith(".normalize"))
		{
			fieldName = fieldName.substring(0, fieldName.indexOf(".normalize"));
		}
		else if (fieldName.endsWith(".keyword"))
		{
			fieldName = fieldName.substring(0, fieldName.indexOf(".keyword"));
		}
		else if (fieldName.endsWith(".stem"))
		{
			fieldName = fieldName.substring(0, fieldName.indexOf(".stem"));
		}
		
		FieldInfo fi = (FieldInfo)fieldInfos.get(fieldName);
		if (fi == null)
		{
			searchable = false;			
		}
		
		return searchable;
    }   
    
    //Escape the character sequences "(R*", "*:" and "/" in the query
    public static String escapeSpecialChars (String query)
    {
    	// Each escape puts two backslashes in the output for later JSON embedding; for example
    	// "a/b" becomes a\\/b.
    	query = query.replace("(R*", "\\\\(R*").replace("*:", "*\\\\:").replace("/","\\\\/");
    	
    	return query;
    }
    
    // For user and alias security related fields replace with additional field .normalize since they are of text type with lowercase normalizer
    public static String replaceNormalizeSecurityFields (String query)
    {
    	for (String securityField : ElasticSearchSearchUtils.es_securityFields)
    	{
    		// Plain substring replacement, so every occurrence is suffixed;
    		// "dSecurityGroup:public" becomes "dSecurityGroup.normalize:public".
    		query = query.replace(securityField, securityField + ".normalize");
    	}
    	
    	return query;
    }
    
    //check for wild characters in given string
    public static boolean containsWildChars (String str)
    {
    	boolean containsWildChars = false;
    	
    	// True when the string holds either "*" or "?".
    	if (str.indexOf('*')>=0 || str.indexOf('?')>=0)
    	{
    		containsWildChars = true;
    	}
    	
    	return containsWildChars;
    }
    
    //Escape * and ?
    public static String escapeWildChars (String query)
    {
    	// Uses two backslashes, like the other escapes here, for JSON embedding; "a*" becomes
    	// a\\*.
    	query = query.replace("*", "\\\\*").replace("?","\\\\?");
    	
    	return query;
    }
    
    //check if it's a stem query
    public static boolean isStemQuery(String query)
    {
    	boolean isStemQuery = false;
    	// A leading "$" marks a stem query.
    	if (query.startsWith("$"))
    	{
    		isStemQuery = true;
    	}

    	return isStemQuery;
    }
    
    //Escape Elasticsearch reserved characters and JSON control characters
    public static String escapeElasticsearchReservedChars(String str)
    {
    	// Makes sure the escape table exists before use; for example "a:b" comes out as a\\:b.
    	initElasticsearchReserveCharEscapeMap();
    	IdcStringBuilder builder = StringUtils.escapeCharArray(str.toCharArray(), es_reserveCharMap);
    	return builder.toString();
    }
    
    //Expand span_near clauses into span_term / span_multi queries built from the analyzed tokens
    public static String parseSpanQuery(DataBinder binder, String query) throws DataException, ServiceException
    {
    	//It divides the query string into segments and modifies only relevant segments.
    	LinkedList<String> querySegments = new LinkedList<String>();
    	// Index in querySegments of the segment that is being expanded; new span entries are
    	// inserted just after it.
    	int lastIndex = 0;

    	// Repeats while the unprocessed tail still holds a span_near clause with both markers; a
    	// query without them leaves the list empty and is returned unchanged.
    	while(query.contains("\"span_near\"") && query.contains("ES_CLAUSES_START") && query.contains("ES_CLAUSES_END"))
    	{
    		//remove string after clauses end, last item in the list - query
    		if(!querySegments.isEmpty())
    		{
    			// On later passes, the last segment is the tail still to be processed, which is
    			// split again below and so is removed first.
    			querySegments.removeLast();
    		}
    		
    		// Splitting at the first marker only with limit 2 keeps any later clauses inside the
    		// tail for the next pass.
    		String segmentsArray1[] = query.split("ES_CLAUSES_START", 2);
    		//before clauses start
    		querySegments.add(segmentsArray1[0]);
    		
    		String segmentsArray2[] = segmentsArray1[1].split("ES_CLAUSES_END", 2);
    		//after clauses end
    		querySegments.add(segmentsArray2[1]);
    		
    		//left with this query string
    		String queryToParse = segmentsArray2[0];
    		
    		// The text between the markers must hold a field name, "F_V_SEPARATOR" and a value;
    		// queryTerms[1] fails when the separator is missing.
    		String queryTerms[]= queryToParse.split("F_V_SEPARATOR");
    		
    		String field = queryTerms[0].trim();
    		String val   = queryTerms[1];

    		//preserve wild chars in the text, otherwise it will be escaped and stripped from analyze requests.
    		val = ElasticSearchSearchUtils.replaceWildChars(val, true);

    		//get terms
    		List<String> words = ElasticSearchSearchUtils.getAnalyzedTokens(binder, val);
    		
    		//Insert elements at the top, hence going backwards from last index or append last index if size is zero
	    	for (int counter = (words.size()-1); counter >=0; counter--) 
	    	{
	    		// Inserting at lastIndex + 1 in reverse order leaves tokens in their original
	    		// order between the segment before the clause and the tail.
	    		String word = words.get(counter).trim();
	    		String spanQuery = "";
	    		
	    		// Tokens that are blank after trimming add no span entry.
	    		if(!word.isEmpty())
	    		{
	    			//lowercased as analyzed values are lowercased and it's a exact term lookup
	    			word = word.toLowerCase();
		        	if(ElasticSearchSearchUtils.containsWildChars(word))
		        	{
		        		//span multi wrapping a wildcard query
	        			spanQuery = "{ \"span_multi\" : { \"match\": { \"wildcard\": { \"" + JsonUtils.escapeCharsForJson(field) + "\" : \"" + JsonUtils.escapeCharsForJson(word) + "\" } } } }";
		        	}
		        	else
		        	{
		        		// For field dDocTitle and value "quick fox" this yields { "span_term" : {
		        		// "dDocTitle" : "quick" } },\n then { "span_term" : { "dDocTitle" : "fox"
		        		// } }\n, placed in the clauses array.
		        		spanQuery = "{ \"span_term\" : { \"" + JsonUtils.escapeCharsForJson(field) + "\" : \"" + JsonUtils.escapeCharsForJson(word) + "\" } }";
		        	}
	        	
	        		// add new line for last element
	        		if(counter == (words.size()-1))
	        		{
	        			// The last token, which is inserted first, gets no comma, so the generated
	        			// list ends cleanly before the tail.
	        			spanQuery += "\n";
	        		}
	        		//comma separate all other elements
	        		else
	        		{
	        			spanQuery += ",\n";
	        		}
	        		
	        		querySegments.add(lastIndex+1, spanQuery);
	    		}
	    	}
    		
    		//again get last element for processing next clause if any.
    		lastIndex = querySegments.size()-1;
	    	// The tail becomes the query checked by the loop condition for further clauses.
	    	query = querySegments.getLast();
    	}
    	
    	StringBuilder appendable = new StringBuilder();
    	
    	//append all the segments and return
    	if(querySegments.size() > 0)
    	{
    		// Concatenates before-segments, span entries and the final tail in list order.
    		ListIterator<String> itr = querySegments.listIterator();
    		while(itr.hasNext())
    		{
    			appendable.append(itr.next());
    		}
    	}
		
    	if(appendable.length() > 0)
    	{
    		return appendable.toString();
    	}
    	
    	return query;
    }
    
    /**
     * Parses the whole response body as one JSON object; a body that is not a JSON object makes
     * readObject throw.
     */
    public static JsonObject getResponseObject(Response response) throws IOException
    {
    	HttpEntity entity = response.getEntity();
		JsonReader jsonReader = Json.createReader(entity.getContent());
		return jsonReader.readObject();
    }
    
    //Check for a quote at both ends of the string
    public static boolean enclosedWithinQuotes(String str)
    {
    	boolean withinQuotes = false;
    	
       	// Both the first and the last character must be a double quote.
       	if(str.startsWith("\"") && str.endsWith("\""))
       	{
       		withinQuotes = true;
       	}
       	
       	return withinQuotes;
    }
    
    // get file extension
	public static String getFileExtension(String filepath) {
		// Returns null for a null path, for a name with no dot and for a name whose only dot is at
		// the start; otherwise the text after the last dot, so "dir/a.tar.gz" gives "gz" and "a."
		// gives "".
		String ext = null;

		if (filepath != null) {
			File file = new File(filepath);
			String filename = file.getName();
			if (filename.lastIndexOf(".") != -1 && filename.lastIndexOf(".") != 0)
				ext = filename.substring(filename.lastIndexOf(".") + 1);
		}
		return ext;
	}

	/**
	 * Returns the same fixed release string for any argument.
	 */
	public static Object idcVersionInfo(Object arg) {
	    return "releaseInfo=dev,releaseRevision=$Rev: 174666 $";
	  }

}
