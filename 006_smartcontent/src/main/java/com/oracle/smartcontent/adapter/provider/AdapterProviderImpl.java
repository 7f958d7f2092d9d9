/*
 * Resolves the adapters for an action by first checking a static per-action cache and, on a miss
 * or an empty entry, building the list and caching it. Each of the two supported actions gets one
 * AdapterInfo that wraps a newly created adapter and an empty configuration map. Any other action
 * gets an empty list, and that list is cached too.
 */
package com.oracle.smartcontent.adapter.provider;

import com.oracle.smartcontent.adapter.beans.Action;
import com.oracle.smartcontent.adapter.beans.AdapterInfo;
import com.oracle.smartcontent.adapter.impl.ATPOMLAdapter;
import com.oracle.smartcontent.adapter.impl.OpenSearchEmbeddingAdapter;

import zendatra.common.Report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 *
 * AdapterProviderImpl provides the AdapterProvider interface implementation which
 * creates list of adapters. It loads and registers them if they have not been loaded
 * already. 
 */

public class AdapterProviderImpl implements AdapterProvider {

  /**
   * Keyed by Action.name() and static, so every instance of this class shares the same cached
   * lists.
   */
  private static final ConcurrentMap<String, List<AdapterInfo>> ADAPTER_MAP = new ConcurrentHashMap<>();

  @Override
  public List<AdapterInfo> getAdapters(Action action) {
    
    //get the adapters from the cache
    List<AdapterInfo> adapters = ADAPTER_MAP.get(action.name());
    
    //if adapter not present/loaded go for loading the adapter else return adapter
    if(null == adapters || adapters.size() ==0) {
      // An empty cached list counts as a miss, so an action with no adapter, or one whose adapter
      // failed to build, is loaded again on every call.
      return loadAdapter(action);
    }
 
    return adapters;
  }

  /**
   * Load the adapter for the given action and cache the adapter info
   * @param action - Action such as TEXT_EMBEDDING, IMAGE_TAGGING etc.
   * @return List<AdapterInfo> - the adapter info for the given action.
   */
  private List<AdapterInfo> loadAdapter(Action action) {
    Report.info("smartcontent", "\n\n*******************LOADING THE ADAPTERs *******************\n\n", null);
    // Stays empty for actions other than IMAGE_TAGGING and TEXT_EMBEDDING, and for a supported
    // action whose construction fails.
    List<AdapterInfo> adapters = new ArrayList<>();
    if (Action.IMAGE_TAGGING.equals(action)) {
        Map<String, Object> configuration = new HashMap<>();
        AdapterInfo adapterInfo = null;
        try {
            // The three checked exceptions come from this construction chain; each one is logged
            // and that adapter is left out, so the list returned for the action stays empty.
            adapterInfo =  new AdapterInfo("ATPOML", new ATPOMLAdapter())
            .setAdapterConfiguration(configuration);
            adapters.add(adapterInfo);
        } catch (ClassNotFoundException e) {
            Report.error("smartcontent", "ClassNotFoundException", e);
        } catch (InstantiationException e) {
            Report.error("smartcontent", "InstantiationException", e);
        } catch (IllegalAccessException e) {
            Report.error("smartcontent", "IllegalAccessException", e);

        }
    } else if (Action.TEXT_EMBEDDING.equals(action)) {
        Map<String, Object> configuration = new HashMap<>();
        AdapterInfo adapterInfo = null;
        try {
            adapterInfo = new AdapterInfo("OPENSEARCH_EMBEDDINGS", new OpenSearchEmbeddingAdapter())
                    .setAdapterConfiguration(configuration);
            adapters.add(adapterInfo);
        } catch (ClassNotFoundException e) {
            Report.error("smartcontent", "ClassNotFoundException", e);
        } catch (InstantiationException e) {
            Report.error("smartcontent", "InstantiationException", e);
        } catch (IllegalAccessException e) {
            Report.error("smartcontent", "IllegalAccessException", e);

        }
    }
    // Stored even when empty; getAdapters treats that empty entry as absent, so it is replaced on
    // the next call.
    ADAPTER_MAP.put(action.name(), adapters);
    return adapters;

  }

  /**
   * Returns a fixed revision string and ignores its argument.
   */
  public static Object idcVersionInfo(Object obj) {
    return "releaseInfo=dev,releaseRevision=$Rev: 172900 $";
  }
}
