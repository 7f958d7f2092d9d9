/*
 * The folded answer of the adapter layer: a status and the response JSON ("success" and
 * "failure" objects keyed by asset).
 */
package com.oracle.smartcontent.adapter.beans;

import javax.json.JsonObject;

public class AIResponse {

  public enum Status { SUCCESS, FAILURE }

  private Status status;
  private JsonObject response;

  public AIResponse(Status status) {
    this.status = status;
  }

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

  @Override
  public String toString() {
    return "AIResponse [status=" + status + ", response=" + response + "]";
  }
}
