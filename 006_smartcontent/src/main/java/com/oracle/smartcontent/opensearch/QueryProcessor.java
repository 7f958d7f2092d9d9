/*
 * Answers a conversational search request held in a DataBinder. processGenAIQuery first checks
 * that conversational search is enabled and that the RAGSetupComplete property is "true"; if
 * either fails, it puts a fixed error answer and an empty SearchResults set into the binder.
 * Otherwise invokeAIQuery POSTs a search payload, naming the configured RAG search pipeline, to
 * OpenSearch. It stores the generated answer, or a fallback apology with any error reason, in an
 * "answer" result set and strips data_truncated from each hit's source.
 * populateJsonResponseToBinder then turns every hit into rows of SearchResults keyed on dDocName
 * and sets TotalRows. The binder is the shared state: inputs come from its locals and all outputs
 * go back into it.
 */
package com.oracle.smartcontent.opensearch;

import com.oracle.smartcontent.opensearch.client.OpenSearchConnectionClient;
import com.oracle.smartcontent.opensearch.utils.AIPropertiesManager;
import com.oracle.smartcontent.opensearch.utils.OpenSearchRAGUtils;
import com.oracle.smartcontent.opensearch.utils.OpenSearchSearchUtils;

import zendatra.common.ExecutionContext;
import zendatra.common.LocaleResources;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataResultSet;
import zendatra.data.FieldInfo;
import zendatra.data.ResultSetUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonString;
import javax.json.JsonValue;

import org.apache.commons.text.StringEscapeUtils;

public class QueryProcessor
{
  /**
   * Process conversational search request
   * 
   * @param binder - IDoc Script binder
   * @param ctx - IDoc Script Execution context
   */
  public void processGenAIQuery(DataBinder binder, ExecutionContext ctx) throws ServiceException
  {
    JsonObject searchResponse = null;
    String prompt = binder.getLocal("prompt");
    Report.trace("smartcontent", "AI Prompt : " + prompt, null);
    AIPropertiesManager aiPropertiesManager = AIPropertiesManager.getInstance();
    // Read before the enabled check; the setup counts as complete only when the value is exactly
    // the lowercase string "true".
    String ragSetupComplete = aiPropertiesManager.getProperty("RAGSetupComplete");
    // The disabled check comes first, so a system with conversational search disabled reports that
    // error even when RAG setup is complete.
    if (!OpenSearchUtils.isConversationalSearchEnabled())
    {
        processDisabledConversationalSearch(binder);
        return;
    }
    else if (ragSetupComplete != null && ragSetupComplete.equals("true"))
    {
      // Both values come from binder locals; endpoint is used as the request path of the POST to
      // OpenSearch.
      String osSearchQuery = binder.getLocal("osSearchQuery");
      String endpoint = binder.getLocal("endpoint");
      searchResponse = invokeAIQuery(binder, osSearchQuery, endpoint);
      // invokeAIQuery sets these locals only when OpenSearch returns zero hits together with an
      // error object. On a normal response they stay unset.
      String error = binder.getAllowMissing("error");
      String errorMessage = binder.getAllowMissing("errorMessage");

      // If the error reason was not a string, errorMessage stays unset and no exception is thrown.
      // The zero-hit response then goes on to populateJsonResponseToBinder, which reports any
      // missing hits as a ServiceException.
      if (error != null && error.equals("true") && errorMessage != null)
      {
        throw new ServiceException(errorMessage);
      }
      String filedsToInclude = binder.getLocal("FieldNames");
      binder.putLocal("FieldNames", filedsToInclude);
      // Runs only after invokeAIQuery has already added the answer set, so the binder ends up
      // holding both the answer and the hit rows.
      populateJsonResponseToBinder(searchResponse, binder, ctx);
    }
    else
    {
        processFailedRAGSetup(binder);
    }
  }

  /**
   * Puts an error answer and empty search results into the binder when conversational search is disabled.
   * 
   * @param binder - IDoc Script binder
   * 
   */
  private void processDisabledConversationalSearch(DataBinder binder)
  {
    // Same two-column layout as the answer set built in invokeAIQuery: an empty result and the
    // message in the error column.
    DataResultSet rset = new DataResultSet(new String[] { "result", "error" });
    Vector<String> result = new Vector<String>();
    result.add("");
    result.add("Conversational Search is not enabled!");
    rset.addRow(result);

    binder.addResultSet("answer", rset);
    // An empty SearchResults set is still added, so callers that read it find a set with no rows
    // rather than no set at all.
    DataResultSet searchResults = new DataResultSet();
    binder.addResultSet("SearchResults", searchResults);
    Report.error("smartcontent", "Conversational Search is not enabled!", null);
  }
    
    
  /**
   * Puts an error answer and empty search results into the binder when the RAG setup is not complete.
   * 
   * @param binder - IDoc Script binder
   * 
   */
  private void processFailedRAGSetup(DataBinder binder)
  {
    DataResultSet rset = new DataResultSet(new String[] { "result", "error" });
    Vector<String> newVals = new Vector<String>();
    newVals.add("");
    newVals.add("OpenSearch conversational search configuration is not complete!");
    rset.addRow(newVals);

    // Mirrors processDisabledConversationalSearch, differing only in the message, so callers can
    // handle both failures the same way.
    binder.addResultSet("answer", rset);
    DataResultSet searchResults = new DataResultSet();
    binder.addResultSet("SearchResults", searchResults);
    Report.error("smartcontent", "OpenSearch conversational search configuration is not complete!", null);
  }

  /**
   * Expects hits.hits and hits.total.value in the response; any missing piece raises an exception
   * inside the try block and comes out as a ServiceException.
   */
  private void populateJsonResponseToBinder(JsonObject response, DataBinder binder, ExecutionContext ctx) throws ServiceException
  {
    if (Report.m_verbose)
    {
      Report.trace("smartcontent", "Start populating Json response to binder", null);
    }

    String filedsToInclude = binder.getLocal("FieldNames");
    // FieldNames is a comma-separated list. Every listed field gets a value in each row, even when
    // a hit's source lacks that field.
    List<String> searchFields = StringUtils.makeListFromSequence(filedsToInclude, ',', '^', 32);

    try
    {

      JsonObject hitsMap = response.getJsonObject("hits");

      JsonArray hitsArray = hitsMap.getJsonArray("hits");

      JsonObject totalObject = hitsMap.getJsonObject("total");

      JsonNumber totalRows = totalObject.getJsonNumber("value");

      DataResultSet searchResults = new DataResultSet();
      // The set is added to the binder before it is filled; rows merged into this same object
      // later are visible through the binder.
      binder.addResultSet("SearchResults", searchResults);

      // Concatenating the JsonNumber yields its JSON text, for example "42".
      binder.putLocal("TotalRows", "" + totalRows);

      for (int i = 0; i < hitsArray.size(); i++)
      {

        JsonObject hitsArrayMap = hitsArray.getJsonObject(i);

        JsonObject hitsArrayMapSource = hitsArrayMap.getJsonObject("_source");

        Map<String, JsonValue> jsonMetadataMap = hitsArrayMapSource;

        Set<String> metadataFieldsSet = jsonMetadataMap.keySet();

        Map<String, String> metadataMap = new HashMap<String, String>();

        // bigDecimalValue keeps the score's digits as sent, for example 0.8734 stays "0.8734".
        String score = "" + hitsArrayMap.getJsonNumber("_score").bigDecimalValue();

        metadataMap.put(OpenSearchSearchUtils.os_scoreField, score);

        // If any searched fields are absent in response , mark such fields as blank
        for (String searchField : searchFields)
        {
          if (!metadataFieldsSet.contains(searchField))
          {
            metadataMap.put(searchField, "");
          }
        }
        for (String fieldName : metadataFieldsSet)
        {

          // toString gives JSON text, so string values arrive quoted and escaped. The next steps
          // strip the outer quotes and then undo escapes; for example, the JSON text "a\nb"
          // becomes a, a real newline, and b. Numbers and arrays keep their JSON text.
          String jsonValue = ((JsonObject) jsonMetadataMap).get(fieldName).toString();

          if (jsonValue.startsWith("\"") && jsonValue.endsWith("\""))
          {
            jsonValue = jsonValue.substring(1, jsonValue.length() - 1);
          }

          jsonValue = StringEscapeUtils.unescapeJava(jsonValue);

          // Only non-empty values of fields typed DATE are localized, using the caller's execution
          // context.
          if (!jsonValue.isEmpty() && OpenSearchSearchUtils.getFieldType(fieldName) == FieldInfo.DATE)
          {
            jsonValue = LocaleResources.localizeDate(jsonValue, ctx);
          }
          metadataMap.put(fieldName, jsonValue);

        }

        // The hit's name/value pairs, including the score, are copied into Properties to build a
        // result set from them.
        Properties props = new Properties();
        props.putAll(metadataMap);
        DataResultSet rset = ResultSetUtils.createResultSetFromProperties(props);

        String fkeyName = "dDocName";
        int mergeMode = 16;
        int keyType = 0;

        // Each hit's set is merged into SearchResults using dDocName as the key field.
        searchResults.mergeWithFlags(fkeyName, rset, mergeMode, keyType);
      }

    }
    catch (Exception ex)
    {
      // Missing keys, wrong JSON types and date conversion failures all end up here as one
      // ServiceException.
      throw new ServiceException("Exception while parsing results", ex);
    }

    if (Report.m_verbose)
    {
      Report.trace("smartcontent", "End populating Json response to binder", null);
    }
  }

  /**
   * @param binder
   * @param searchQuery
   * @param endpoint
   * @return JsonObject
   * @throws ServiceException
   */

  private JsonObject invokeAIQuery(DataBinder binder, String searchQuery, String endpoint) throws ServiceException
  {
   
    AIPropertiesManager aiPropertiesManager = AIPropertiesManager.getInstance();
    String answer = "";
    JsonObject response = null;
    Map<String, String> params = new HashMap<String, String>();
    // With ignore_unavailable set, OpenSearch skips missing or closed indices instead of failing
    // the whole search.
    params.put("ignore_unavailable", "true");

    // build the search request payload
    JsonObjectBuilder searchRequestPayloadBuilder =
        OpenSearchRAGUtils.createSearchPayloadBuilder(binder, searchQuery);
    String searchPayloadString = searchRequestPayloadBuilder.build().toString();
    // The named search pipeline produces the generated answer, which is read below from
    // ext.retrieval_augmented_generation.
    params.put("search_pipeline", aiPropertiesManager.getProperty("RAGPipelineName"));
    Report.trace("smartcontent", "Request to OpenSearch:Payload " + searchPayloadString, null);
    Report.trace("smartcontent", "Request to OpenSearch:endpoint " + endpoint, null);
    Report.trace("smartcontent", "Request to OpenSearch:params " + params.toString(), null);
    response =
        OpenSearchConnectionClient.performRequest("POST", endpoint, params, searchPayloadString);

    Report.trace("smartcontent", "Response from OpenSearch " + response, null);
    int resultCount = 0;
    String error = "";
    // A response without hits, such as an error response, leaves resultCount at 0 and takes the
    // fallback branch.
    if (response.getJsonObject("hits") != null)
    {
      resultCount = response.getJsonObject("hits").getJsonObject("total").getJsonNumber("value").intValue();
    }

    if (resultCount == 0)
    {
      answer = "I am sorry, but I don't have the specific information you're looking for right now. Is there another question I can help with?";
      // An error object is reported through the error and errorMessage binder locals, which
      // processGenAIQuery checks after this method returns.
      if (response.getJsonObject("error") != null)
      {
        binder.putLocal("error", "true");
        JsonValue jsonValue = response.getJsonObject("error").get("reason");

        // Only a string reason is copied. Any other type leaves error empty and errorMessage
        // unset, though error is still "true".
        if (jsonValue != null && jsonValue.getValueType() == JsonValue.ValueType.STRING)
        {
          JsonString jsonString = (JsonString) jsonValue;
          if (jsonString != null)
          {
            error = jsonString.getString();
            binder.putLocal("errorMessage", error);
          }
          Report.error("smartcontent",
              "Error response from OpenSearch while  processing query:" + searchQuery + "error reason :" + error, null);
        }
      }
    }

    else
    {
      // When hits exist, the response must carry ext.retrieval_augmented_generation; an absent
      // answer inside it keeps the empty default.
      if ((response.getJsonObject("ext").getJsonObject("retrieval_augmented_generation")
          .getJsonString("answer")) != null)
      {

        answer = (response.getJsonObject("ext").getJsonObject("retrieval_augmented_generation")
            .getJsonString("answer")).getString();

      }
    }

    Report.trace("smartcontent", " Answer to search query: " + answer, null);
    
    // Single-row answer set: result holds the answer text and error holds the reason, which is
    // empty unless a string reason came back.
    DataResultSet rset = new DataResultSet(new String[] { "result", "error" });
    Vector<String> newVals = new Vector<String>();
    newVals.add(answer);
    newVals.add(error);
    rset.addRow(newVals);

    binder.addResultSet("answer", rset);
    
    // Cleanup runs after the answer is extracted, so it changes only the hits handed on to
    // populateJsonResponseToBinder.
    response = cleanupSearchResponse(response);
    
    return response;
  }

  /**
   * Removes the "data_truncated" field from the source of every hit.
   *
   * @param responseObject (Search response in json format).
   * 
   * @return JsonObject
   */

  private JsonObject cleanupSearchResponse(JsonObject responseObject)
  {

    // JsonObject cannot be modified, so each level (source, hit, hits object, response) is rebuilt
    // with builders. Every key is copied except the one being replaced or dropped.
    if (responseObject.containsKey("hits"))
    {
      JsonObject hitsObject = responseObject.getJsonObject("hits");
      // If hits.hits is missing or not an array, the response is returned unchanged.
      if (hitsObject.containsKey("hits") && hitsObject.get("hits").getValueType() == JsonValue.ValueType.ARRAY)
      {
        JsonArray hitsArray = hitsObject.getJsonArray("hits");
        JsonArrayBuilder updatedHitsArrayBuilder = Json.createArrayBuilder();
        for (int i = 0; i < hitsArray.size(); i++)
        {
          JsonObject hit = hitsArray.getJsonObject(i);
          // Each hit must carry an object under _source, since its keys are read next.
          JsonObject sourceObject = hit.getJsonObject("_source");

          JsonObjectBuilder sourceBuilder = Json.createObjectBuilder();

          for (String key : sourceObject.keySet())
          {
            if (!key.equals("data_truncated"))
            {
              sourceBuilder.add(key, sourceObject.get(key));
            }
          }

          JsonObjectBuilder updatedHitBuilder = Json.createObjectBuilder();

          for (String key : hit.keySet())
          {
            if (key.equals("_source"))
            {
              updatedHitBuilder.add("_source", sourceBuilder.build());
            }
            else
            {
              updatedHitBuilder.add(key, hit.get(key));
            }
          }

          updatedHitsArrayBuilder.add(updatedHitBuilder.build());
        }

        JsonObjectBuilder hitsObjectBuilder = Json.createObjectBuilder();

        for (String key : hitsObject.keySet())
        {
          if (key.equals("hits"))
          {
            hitsObjectBuilder.add("hits", updatedHitsArrayBuilder.build());
          }
          else
          {
            hitsObjectBuilder.add(key, hitsObject.get(key));
          }
        }

        JsonObjectBuilder responseBuilder = Json.createObjectBuilder();

        for (String key : responseObject.keySet())
        {
          if (key.equals("hits"))
          {
            responseBuilder.add("hits", hitsObjectBuilder.build());
          }
          else
          {
            responseBuilder.add(key, responseObject.get(key));
          }
        }

        return responseBuilder.build();
      }
    }
    // Reached when there is no hits key or hits.hits is not an array; the original object is
    // returned as is.
    return responseObject;
  }

  /**
   * Ignores its argument and returns a constant string.
   */
  public static Object idcVersionInfo(Object arg)
  {
    return "releaseInfo=dev,releaseRevision=$Rev: 173200 $";
  }
}
