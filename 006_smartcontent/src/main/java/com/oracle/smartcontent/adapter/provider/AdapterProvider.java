/*
 * Declares the single lookup that turns an action into the list of adapter descriptors that can
 * serve it.
 */
package com.oracle.smartcontent.adapter.provider;

import com.oracle.smartcontent.adapter.beans.Action;
import com.oracle.smartcontent.adapter.beans.AdapterInfo;

import java.util.List;

/**
 * 
 * AdapterProvider supplies the adapters available for an action. 
 *
 */
public interface AdapterProvider { 
  /** Revision information. */
  public static final String IDC_VERSION_INFO =
      "releaseInfo=dev,releaseRevision=$Rev: 172419 $";
  
  List<AdapterInfo> getAdapters(Action action);
}
