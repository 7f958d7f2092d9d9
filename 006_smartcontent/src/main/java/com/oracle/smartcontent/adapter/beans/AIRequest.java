/*
 * One request to the adapter layer: the action selecting the adapters and the request JSON
 * ({"data":[...assets...], "source":...}) handed to them.
 */
package com.oracle.smartcontent.adapter.beans;

import javax.json.JsonObject;

public class AIRequest {

  private Action action;
  private JsonObject request;

  public Action getAction() {
    return action;
  }

  public void setAction(Action action) {
    this.action = action;
  }

  public JsonObject getRequest() {
    return request;
  }

  public void setRequest(JsonObject request) {
    this.request = request;
  }
}
