/*
 * Sends an AIRequest to every adapter the provider lists for its action, handing each the same
 * AdapterRequest built from the request JSON, and folds their responses into one AIResponse. The
 * provider is a static field shared by all instances and is created by the first constructor call.
 * The first exception from any adapter stops the loop and is rethrown as AdapterException naming
 * that adapter.
 */
package com.oracle.smartcontent.adapter.impl;

import com.oracle.smartcontent.adapter.AdapterManager;
import com.oracle.smartcontent.adapter.beans.AIRequest;
import com.oracle.smartcontent.adapter.beans.AIResponse;
import com.oracle.smartcontent.adapter.beans.AdapterInfo;
import com.oracle.smartcontent.adapter.beans.AdapterRequest;
import com.oracle.smartcontent.adapter.beans.AdapterResponse;
import com.oracle.smartcontent.adapter.exceptions.AdapterException;
import com.oracle.smartcontent.adapter.provider.AdapterProvider;
import com.oracle.smartcontent.adapter.provider.AdapterProviderImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public class AdapterManagerImpl implements AdapterManager
{

  /**
   * Shared by every instance; a constructor must have run at least once before executeRequest, or
   * this is still null.
   */
  private static AdapterProvider adapterProvider;

  /** Instantiates a new adapter manager impl. */
  public AdapterManagerImpl()
  {
    // Create the shared provider on first usage.
    if (adapterProvider == null)
    {
      adapterProvider = new AdapterProviderImpl();
    }
  }

  /** {@inheritDoc} */
  @Override
  public AIResponse executeRequest(AIRequest aiRequest) throws AdapterException
  {
    AIResponse aiResponse = null;
    // The request JSON must be non-null; it supplies both the optional source and the data every
    // adapter receives.
    JsonObject tagRequest = aiRequest.getRequest();

    AdapterRequest adapterRequest = new AdapterRequest();
    adapterRequest.setAdapterAction(aiRequest.getAction());
    adapterRequest.setData(aiRequest.getRequest());
    // Each call starts at retry count 0; the adapters echo per-asset retry counts from the data
    // instead.
    adapterRequest.setRetryCount(0);

    if (tagRequest.containsKey("source"))
    {
      adapterRequest.setSource(tagRequest.getString("source"));
    }

    List<AdapterInfo> adapterList = adapterProvider.getAdapters(aiRequest.getAction());

    Map<String, AdapterResponse> adapterResponses = new HashMap<String, AdapterResponse>();
    if (adapterList != null && !adapterList.isEmpty())
    {
      for (AdapterInfo adapterInfo : adapterList)
      {
        try
        {
          // An empty request object skips every adapter, so the response map stays empty.
          if (!adapterRequest.getData().isEmpty())
          {
            AdapterResponse adapterResponse = adapterInfo.getAdapter().execute(adapterRequest);
            // Responses are keyed by adapter name, so when two adapters share a name only the
            // later response is kept.
            adapterResponses.put(adapterInfo.getAdapterName(), adapterResponse);
          }
        }
        catch (Exception e)
        {
          throw new AdapterException(
              "AdapterManagerImpl: Error while executing adapter :"
                  + adapterInfo.getAdapterName(), e);
        }
      }
      aiResponse = getAIResponse(adapterResponses);
    }
    else
    {
      // When no adapter is registered for the action, the result is SUCCESS with no response body.
      aiResponse = new AIResponse(AIResponse.Status.SUCCESS);
    }
    return aiResponse;
  }

  private AIResponse getAIResponse(Map<String, AdapterResponse> adapterResponses)
  {
    // An empty map leaves the result as FAILURE. The success and failure entries of every response
    // are merged into one response, and the result is SUCCESS only when every adapter reported
    // SUCCESS.
    AIResponse aiResponse = new AIResponse(AIResponse.Status.FAILURE);
    boolean failed = adapterResponses.isEmpty();
    boolean merged = false;
    JsonObjectBuilder dataJson = Json.createObjectBuilder();
    JsonObjectBuilder failureJson = Json.createObjectBuilder();
    for (Map.Entry<String, AdapterResponse> entry : adapterResponses.entrySet())
    {
      String adapterName = entry.getKey();
      AdapterResponse adapterResponse = entry.getValue();
      JsonObject response = adapterResponse.getResponse();
      if (response != null)
      {
        if (response.containsKey("success"))
        {
          response.getJsonObject("success").forEach(dataJson::add);
        }
        if (response.containsKey("failure"))
        {
          response.getJsonObject("failure").forEach(failureJson::add);
        }
        merged = true;
      }
      if (!"SUCCESS".equals(adapterResponse.getStatus().toString()))
      {
        failed = true;
      }
    }
    if (merged)
    {
      aiResponse.setResponse(
          Json.createObjectBuilder().add("success", dataJson).add("failure", failureJson).build());
    }
    aiResponse.setStatus(failed ? AIResponse.Status.FAILURE : AIResponse.Status.SUCCESS);
    return aiResponse;
  }

  public static Object idcVersionInfo(Object arg) {
    return "releaseInfo=dev,releaseRevision=$Rev: 172900 $";
  }

}
