/*
 * For TEXT_EMBEDDING requests, each asset in the request's "data" array is checked in the
 * database. When the document is released, an update-by-query matching its dDocName is posted to
 * the search index with the configured ingestion pipeline, so that pipeline runs over the matching
 * document. A "system" workspace and a Service with default admin user data are set up first, and
 * the workspace is released in finally. Each asset lands in a "success" or "failure" object keyed
 * by dID, and any failure marks the whole response FAILURE. An exception anywhere is logged and
 * leaves a FAILURE response with no body.
 */
package com.oracle.smartcontent.adapter.impl;

import com.oracle.smartcontent.adapter.Adapter;
import com.oracle.smartcontent.adapter.beans.Action;
import com.oracle.smartcontent.adapter.beans.AdapterRequest;
import com.oracle.smartcontent.adapter.beans.AdapterResponse;
import com.oracle.smartcontent.opensearch.GENAISetup;
import com.oracle.smartcontent.opensearch.OpenSearchUtils;
import com.oracle.smartcontent.opensearch.client.OpenSearchConnectionClient;

import zendatra.common.Report;
import zendatra.data.DataBinder;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;
import zendatra.server.Service;
import zendatra.server.ServiceData;
import zendatra.shared.ActiveIndexState;
import zendatra.shared.SecurityUtils;
import zendatra.shared.SharedObjects;
import zendatra.shared.UserData;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;

public class OpenSearchEmbeddingAdapter extends Adapter
{

  @Override
  public AdapterResponse execute(AdapterRequest request)
  {
    AdapterResponse adapterResponse = new AdapterResponse();
    adapterResponse.setStatus(AdapterResponse.Status.SUCCESS);
    // Declared outside the try so that finally can release it even when a later step throws.
    Workspace m_ws = null;
    if (request.getAdapterAction().equals(Action.TEXT_EMBEDDING))
    {
      try
      {
        long startTime;
        JsonObjectBuilder successAssets = Json.createObjectBuilder();
        JsonObjectBuilder failureAssets = Json.createObjectBuilder();
        DataBinder secureBinder = new DataBinder(SharedObjects.getSecureEnvironment());
        m_ws = WorkspaceUtils.getWorkspace("system");
        Service service = new Service();
        service.init(m_ws, null, secureBinder, new ServiceData());
        service.initDelegatedObjects();
        UserData userData = SecurityUtils.createDefaultAdminUserData();
        service.setUserData(userData);

        // Read once per call; a missing IngestionPipelineName puts null into the request
        // parameters.
        Map<String, String> properties = OpenSearchUtils.readOpenSearchAIParams(m_ws);

        JsonObject requestData = request.getData();
        if (requestData.containsKey("data"))
        {
          JsonArray assetsArray = requestData.getJsonArray("data");
          for (int i = 0; i < assetsArray.size(); i++)
          {
            JsonObject assetInfo = assetsArray.getJsonObject(i);
            String dID = assetInfo.getString("dID");
            String dDocName = assetInfo.getString("dDocName");
            String activeIndex = null;
            // Without an active index in the queue entry the configured one is used later
            if (!assetInfo.containsKey("activeIndex"))
            {
              Report.warning("smartcontent", "AssetInfo doesnt contain the ACTIVE_INDEX", null);
            }

            // When the key is absent this stays null, and getSearchEndPoints then falls back to
            // the shared active index.
            activeIndex = assetInfo.containsKey("activeIndex") ? assetInfo.getString("activeIndex")
                : null;

            // check if the document is released before updating it in OpenSearch
            DataBinder fileBinder = new DataBinder();
            fileBinder.putLocal("dID", dID);
            // With no matching row, status and dSecurityGroup stay empty, so the RELEASED check
            // fails and the asset goes to failure.
            ResultSet rset = m_ws.createResultSet("getDocumentStatus", fileBinder);
            String status = "";
            String dSecurityGroup = "";
            if (rset != null && !rset.isEmpty())
            {
              rset.first();
              if (rset.isRowPresent())
              {
                status = rset.getStringValueByName("dStatus");
                dSecurityGroup = rset.getStringValueByName("dSecurityGroup");
              }
            }
            if ("RELEASED".equals(status))
            {
              JsonObjectBuilder searchPayLoadBuilder = Json.createObjectBuilder();
              // Builds {"query":{"term":{"_id":dDocName}}}, so only the index document whose id
              // equals dDocName is matched.
              searchPayLoadBuilder.add("query",
                  Json.createObjectBuilder().add("term",
                      Json.createObjectBuilder().add("_id", dDocName)));
              String payload = searchPayLoadBuilder.build().toString();

              HashMap map = new HashMap<>();
              map.put("pipeline", properties.get("IngestionPipelineName"));

              // The clock starts just before the request, so the logged time covers the call and
              // the parsing of its response.
              startTime = System.currentTimeMillis();
              String response = OpenSearchConnectionClient.performRequestGetEntity("POST",
                  "/" + getSearchEndPoints(activeIndex, dSecurityGroup) + "/_update_by_query",
                  map, payload);
              JsonReader jsonReader = Json.createReader(new StringReader(response));
              JsonObject responseObject = jsonReader.readObject();
              jsonReader.close();

              Report.trace("smartcontent",
                  "/" + getSearchEndPoints(activeIndex, dSecurityGroup) + "/_update_by_query",
                  null);
              Report.trace("smartcontent", payload, null);
              Report.trace("smartcontent", response, null);

              // A missing or null "updated" field, or a count of 0, means no document was
              // processed; either way the asset goes to failure.
              if (responseObject.containsKey("updated") && !responseObject.isNull("updated"))
              {
                int updatedCount = responseObject.getInt("updated");
                if (0 != updatedCount)
                {
                  long endTime = System.currentTimeMillis();
                  long duration = (endTime - startTime);
                  // Milliseconds become seconds, so 2350 ms is logged as 2.35 seconds.
                  double durationInSeconds = duration / 1000.0;
                  Report.trace("smartcontent",
                      "Time taken to process pipeline :" + durationInSeconds + " seconds", null);

                  successAssets.add(dID, prepareResponseJson(assetInfo));
                }
                else
                {
                  Report.warning("smartcontent", "Number of assets updated count is zero", null);
                  addToFailureList(dID, adapterResponse, assetInfo, failureAssets);
                }
              }
              else
              {
                Report.warning("smartcontent", "Response doesnt contain the updated count", null);
                addToFailureList(dID, adapterResponse, assetInfo, failureAssets);
              }
            }
            else
            {
              // Any status other than RELEASED, including the empty status when no row was found,
              // sends the asset to failure.
              Report.warning("smartcontent", "Not Indexed Yet will wait for the index to complete",
                  null);
              addToFailureList(dID, adapterResponse, assetInfo, failureAssets);
            }
          }
        }

        JsonObjectBuilder dataJson = Json.createObjectBuilder();
        dataJson.add("success", successAssets);
        dataJson.add("failure", failureAssets);
        adapterResponse.setResponse(dataJson.build());

      }
      catch (Exception e)
      {
        Report.error("smartcontent", " Exception ", e);
        adapterResponse.setStatus(AdapterResponse.Status.FAILURE);
      }
      finally
      {
        if (null != m_ws)
        {
          m_ws.releaseConnection();
        }
      }
    }
    return adapterResponse;
  }

  /**
   * Marks the whole response FAILURE and records the asset with its unchanged retryCount.
   */
  private void addToFailureList(String dID, AdapterResponse adapterResponse, JsonObject assetInfo,
      JsonObjectBuilder failureAssets)
  {
    adapterResponse.setStatus(AdapterResponse.Status.FAILURE);
    failureAssets.add(dID, prepareResponseJson(assetInfo));
  }

  public String getSearchEndPoints(String activeIndex, String dSecurityGroup)
  {
    // A null or blank index from the queue entry is replaced by the shared "ActiveIndex" property.
    if (null == activeIndex || activeIndex.trim().length() == 0)
    {
      Report.debug("smartcontent", "Active Index not found from the queue ", null);
      activeIndex = ActiveIndexState.getActiveProperty("ActiveIndex");
    }
    // dSecurityGroup must be non-null; for example, index "idx" and group "Public" give "idx",
    // then the GENAISetup separator, then "public".
    return activeIndex + GENAISetup.os_indexColIdSeparator + dSecurityGroup.toLowerCase();
  }

  private JsonObject prepareResponseJson(JsonObject assetInfo)
  {
    JsonObjectBuilder assetInfoJson = Json.createObjectBuilder();
    String dID = assetInfo.getString("dID");
    // retryCount must be present as an integer, or getInt throws and the outer catch turns the
    // whole response into FAILURE.
    int retryCount = assetInfo.getInt("retryCount");
    assetInfoJson.add("dID", dID);
    assetInfoJson.add("retryCount", retryCount);
    return assetInfoJson.build();
  }

  public static Object idcVersionInfo(Object arg) {
    return "releaseInfo=dev,releaseRevision=$Rev: 173212 $";
  }

}
