/*
 * Pairs an adapter name with its Adapter instance. setAdapterConfiguration passes a configuration
 * map to that instance and returns this, so creating and configuring an entry can be chained.
 */
package com.oracle.smartcontent.adapter.beans;

import com.oracle.smartcontent.adapter.Adapter;

import java.util.Map;

public class AdapterInfo {

  private String adapterName;
  private Adapter adapter;

  /**
   * Custom Constructor holding the adapter name and the Adapter object
   *
   * @param adapterName the adapter name (eg. OMLADAPTER)
   * @param adapter the Adapter object
   */
  public AdapterInfo(String adapterName, Adapter adapter)
      throws ClassNotFoundException, InstantiationException, IllegalAccessException {
    // Both values are only stored here; the name later becomes the key under which
    // AdapterManagerImpl files this adapter's response.
    this.adapterName = adapterName;
    this.adapter = adapter;
  }

  /**
   * Set AdapterConfiguration
   *
   * @param configuration
   * @return
   */
  public AdapterInfo setAdapterConfiguration(Map<String, Object> configuration) {
    // Needs a non-null adapter; the map is kept by reference in the adapter, so later changes to
    // it are seen by getValue.
    this.adapter.setConfiguration(configuration);
    return this;
  }


  /**
   * Gets the Adapter object
   *
   * @return the adapter
   */
  public Adapter getAdapter() {
    return adapter;
  }

  /**
   * Sets the Adapter object
   *
   * @param adapter the new Adapter object
   */
  public void setAdapter(Adapter adapter) {
    this.adapter = adapter;
  }

  /**
   * Gets the adapter name
   *
   * @return the adapter name
   */
  public String getAdapterName() {
    return adapterName;
  }


  /**
   * Sets the adapter name
   *
   * @param adapterName the new adapter name
   */
  public void setAdapterName(String adapterName) {
    this.adapterName = adapterName;
  }

  public static Object idcVersionInfo(Object arg) {
    return "releaseInfo=dev,releaseRevision=$Rev: 172900 $";
  }

}
