/*
 * What one adapter answers: its status and its response JSON ("success" and "failure" objects).
 */
package com.oracle.smartcontent.adapter.beans;

import javax.json.JsonObject;

public class AdapterResponse {

  public enum Status { SUCCESS, FAILURE }

  private Status status;
  private JsonObject response;

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  public JsonObject getResponse() {
    return response;
  }

  public void setResponse(JsonObject response) {
    this.response = response;
  }
}
