/*
 * Builds the JSON body for an OpenSearch search that also runs a retrieval-augmented generation
 * step. createSearchPayloadBuilder copies selected top-level sections of an already built search
 * query and adds paging from binder values. It then attaches an ext block from getLLMExt, whose
 * generative_qa_parameters carry the user prompt, the conversation id and model settings read from
 * AIPropertiesManager. Errors never propagate: they are logged, and the builder is returned as far
 * as it got.
 */
package com.oracle.smartcontent.opensearch.utils;

import zendatra.common.Report;
import zendatra.data.DataBinder;

import java.io.StringReader;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;

public class OpenSearchRAGUtils {
	
	public static JsonObjectBuilder createSearchPayloadBuilder(DataBinder binder, String searchQuery) {
		JsonObject sourceJsonObject  = null;
		JsonObject queryJsonObject  = null;
		JsonArray sortJsonArray  = null;
		JsonObject aggregationsJsonObject  = null;
		JsonObject highlightJsonObject  = null;
		JsonArray includesArray  = null;
		JsonObjectBuilder payLoad = Json.createObjectBuilder();
		String answer = "";
		String aiQuery = binder.getLocal("prompt");
		Report.trace("smartcontent", "AI Query : "+ aiQuery, null);
		String conversation_id = binder.getLocal("conversation_id");
		Report.trace("smartcontent", "Conversation id sent in request : "+ conversation_id, null);
		// Without a prompt no search is built and an empty builder is returned.
		if (null != aiQuery && !aiQuery.isEmpty()) {
			try {
				// A missing id is only logged and the build continues: getLLMExt leaves a null id
				// out but passes an empty one through.
				if ((conversation_id == null) || (conversation_id.isEmpty())) {
					Report.error("smartcontent", "Conversation id not sent in request : ", null);
				}
				payLoad = Json.createObjectBuilder();
				// Called first inside the try; a missing ContextSize or LLMTimeout setting is
				// left out of the ext block.
				JsonObjectBuilder extBuilder = getLLMExt(aiQuery,conversation_id);
				
				// searchQuery must be a JSON object; text that does not parse as one throws here
				// and is caught below.
				JsonReader jsonReader = Json.createReader(new StringReader(searchQuery));
				JsonObject searchQueryJsonObject = jsonReader.readObject();
				jsonReader.close();
				if (searchQueryJsonObject.containsKey("_source") && !searchQueryJsonObject.isNull("_source")) {
					sourceJsonObject = searchQueryJsonObject.getJsonObject("_source");
					JsonObjectBuilder sourceJsonObjectBuilder = Json.createObjectBuilder();
					for (String key : sourceJsonObject.keySet()) {
						// Example: "_source": {"includes": ["title"]} becomes {"includes":
						// ["title", "data_truncated"]}. Other _source keys are copied unchanged,
						// and a _source without includes gets no data_truncated.
						if ("includes".equals(key)) {
							// Add existing includes to the new array
							includesArray = sourceJsonObject.getJsonArray("includes");
							JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
							for (int i = 0; i < includesArray.size(); i++) {
								arrayBuilder.add(includesArray.get(i));
							}
							// Add the new value into the array
							arrayBuilder.add("data_truncated");
							sourceJsonObjectBuilder.add("includes", arrayBuilder);
						} else {
							sourceJsonObjectBuilder.add(key, sourceJsonObject.get(key));
						}
					}
					payLoad.add("_source", sourceJsonObjectBuilder);
				}
				
				// Besides _source, only query, sort, aggregations and highlight are carried over;
				// any other top-level key of searchQuery, such as from or size, is dropped, and
				// from and size are set below.
				if (searchQueryJsonObject.containsKey("query") && !searchQueryJsonObject.isNull("query")) {
					queryJsonObject = searchQueryJsonObject.getJsonObject("query");
					payLoad.add("query", queryJsonObject);
				}
				if (searchQueryJsonObject.containsKey("sort") && !searchQueryJsonObject.isNull("sort")) {
					sortJsonArray = searchQueryJsonObject.getJsonArray("sort");
					payLoad.add("sort", sortJsonArray);
				}
				if (searchQueryJsonObject.containsKey("aggregations") && !searchQueryJsonObject.isNull("aggregations")) {
					aggregationsJsonObject = searchQueryJsonObject.getJsonObject("aggregations");
					payLoad.add("aggregations", aggregationsJsonObject);
				}
				if (searchQueryJsonObject.containsKey("highlight") && !searchQueryJsonObject.isNull("highlight")) {
					highlightJsonObject = searchQueryJsonObject.getJsonObject("highlight");
					payLoad.add("highlight", highlightJsonObject);
				}
				payLoad.add("ext", extBuilder);
				// StartRow counts from 1 and from counts from 0, so StartRow 21 gives from 20;
				// with ResultCount 20 that requests rows 21 to 40. EndRow is parsed only for the
				// trace. A missing or non-numeric value throws here, leaving the payload without
				// from and size.
				int startRow = Integer.parseInt(binder.getLocal("StartRow")) -1;
				int endRow = Integer.parseInt(binder.getLocal("EndRow"));
				int resultsSize = Integer.parseInt(binder.getLocal("ResultCount"));
				Report.trace("smartcontent", "Json Query : startRow-" +startRow +"; endRow-" +endRow +"; resultsSize-" +resultsSize, null);
				payLoad.add("from", startRow);
				payLoad.add("size", resultsSize);
				// Asks OpenSearch for an exact total hit count instead of a capped one.
				payLoad.add("track_total_hits", true);

			} catch (Exception e) {
				Report.error("smartcontent", "Error creating search payload: ", e);
			}
		}
		return payLoad;
	}
	
	private static JsonObjectBuilder getLLMExt(String query, String conversation_id) {
		
		JsonObjectBuilder extBuilder = Json.createObjectBuilder();
		JsonObjectBuilder generative_qa_parameters = Json.createObjectBuilder();
		AIPropertiesManager aiPropertiesManager = AIPropertiesManager.getInstance();
		// The model setting is sent with an oci_genai/ prefix, so LLMModel mymodel gives
		// oci_genai/mymodel.
		generative_qa_parameters.add("llm_model", "oci_genai/"+aiPropertiesManager.getProperty("LLMModel"));
		generative_qa_parameters.add("llm_question", query);
		if (aiPropertiesManager.getProperty("ContextSize") != null) {
			generative_qa_parameters.add("context_size", aiPropertiesManager.getProperty("ContextSize"));
		}
		// interaction_size falls back to "2" when InteractionSize is not configured; context_size
		// and timeout have no fallback.
		generative_qa_parameters.add("interaction_size", (aiPropertiesManager.getProperty("InteractionSize") == null?"2":aiPropertiesManager.getProperty("InteractionSize")));
		// The id is omitted for a null id or for a prompt of exactly Summarize (case-sensitive),
		// so a summary request carries no conversation_id.
		if ((null != conversation_id) && (!"Summarize".equals(query))) {
			generative_qa_parameters.add("conversation_id", conversation_id);
		}
		if (aiPropertiesManager.getProperty("LLMTimeout") != null) {
			generative_qa_parameters.add("timeout", aiPropertiesManager.getProperty("LLMTimeout"));
		}
		extBuilder.add("generative_qa_parameters", generative_qa_parameters);
		return extBuilder;
	}

	public static Object idcVersionInfo(Object ignore) {
		return "releaseInfo="+"dev"+
	  ","+"releaseRevision="+"$Rev: 173035 $";
	}
}
