/*
 * What one adapter receives: the action, the request data, the retry count and the optional source.
 */
package com.oracle.smartcontent.adapter.beans;

import javax.json.JsonObject;

public class AdapterRequest {

  private Action adapterAction;
  private JsonObject data;
  private int retryCount;
  private String source;

  public Action getAdapterAction() {
    return adapterAction;
  }

  public void setAdapterAction(Action adapterAction) {
    this.adapterAction = adapterAction;
  }

  public JsonObject getData() {
    return data;
  }

  public void setData(JsonObject data) {
    this.data = data;
  }

  public void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }

  public void setSource(String source) {
    this.source = source;
  }
}
