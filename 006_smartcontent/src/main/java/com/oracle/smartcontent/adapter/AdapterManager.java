/*
 * Entry contract of the adapter layer: an implementation turns one AIRequest into one AIResponse,
 * or reports an adapter failure as a checked AdapterException.
 */
package com.oracle.smartcontent.adapter;

import com.oracle.smartcontent.adapter.beans.AIRequest;
import com.oracle.smartcontent.adapter.beans.AIResponse;
import com.oracle.smartcontent.adapter.exceptions.AdapterException;

public interface AdapterManager {
  String IDC_VERSION_INFO = "releaseInfo=dev,releaseRevision=$Rev: 172419 $";

  /**
   * Executes the request send to AI Adapter layer
   *
   * @param aiRequest the AI request from consumer
   * @return the response for the request
   */
  public AIResponse executeRequest(AIRequest aiRequest) throws AdapterException;
}
