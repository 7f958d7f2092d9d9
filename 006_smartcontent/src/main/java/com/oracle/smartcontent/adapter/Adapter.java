/*
 * Base type for pluggable adapters: a configuration map is injected through setConfiguration,
 * subclasses implement execute to turn an AdapterRequest into an AdapterResponse, and getValue
 * reads entries from that map.
 */
package com.oracle.smartcontent.adapter;

import com.oracle.smartcontent.adapter.beans.AdapterRequest;
import com.oracle.smartcontent.adapter.beans.AdapterResponse;

import java.util.Map;

public abstract class Adapter {

  private Map<String, Object> configuration;

  /**
   * Gets the value.
   *
   * @param key the key
   * @param defaultValue the default value
   * @return the value
   */
  public Object getValue(String key, Object defaultValue) {
    // defaultValue is returned when the map is null or empty, when the key is absent, or when it
    // maps to null; for example, a missing key with default 30 returns 30.
    Object value = null;

    if (configuration != null && !configuration.isEmpty()) {
      if (configuration.containsKey(key)) {
        value = configuration.get(key);
      }
    }
    else {
      value = defaultValue;
    }
    if (value == null) {
      value = defaultValue;
    }
    return value;
  }

  /**
   * Sets the configuration
   *
   * @param configuration the new configuration
   */
  public void setConfiguration(Map<String, Object> configuration) {
    this.configuration = configuration;
  }

  /**
   * Calls the adapter.
   *
   * @param adapterRequest the adapter request
   * @return the adapter response
   */
  public abstract AdapterResponse execute(AdapterRequest adapterRequest);

  public static Object idcVersionInfo(Object arg) {
    return "releaseInfo=dev,releaseRevision=$Rev: 172419 $";
  }
}
