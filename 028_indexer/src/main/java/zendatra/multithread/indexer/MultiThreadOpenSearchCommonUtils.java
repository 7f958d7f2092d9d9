/*
 * Holds process-wide static metadata for the OpenSearch indexer: the collection design loaded from
 * SearchLoader, its field definitions and the names of its date fields, and caches of query tables
 * and existing tables. init reloads the design and fills the field lists only when they are not
 * yet loaded. A forced reload clears the date list and table caches, so the next loadMetaFields
 * call rebuilds them from the newly loaded design. A shared lock and condition are exposed for
 * callers to coordinate on.
 */
package zendatra.multithread.indexer;

import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.data.FieldInfo;
import zendatra.server.SearchLoader;
import zendatra.shared.IndexerCollectionData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MultiThreadOpenSearchCommonUtils {
  public static FieldInfo[] m_metaFields;
  public static ArrayList<String> m_dateFields;
    public static ArrayList<String> m_textSdataFields;
  
  public static String[] m_drillDownFields = null;

  public static IndexerCollectionData m_collectionDef = null;

  public static int m_maxSize = 2000;
  public static int m_maxSdataSize = 249;
  protected static List<String> m_facetFields = new ArrayList<String>();
  protected static List<String> m_sortFields = new ArrayList<String>();
  public static List<String> m_optimizedFields = new ArrayList<String>();
  public static FieldInfo[] m_tableFields;
  protected static Set<String> m_initedQueryTables = new HashSet<String>();
  private static Set<String> m_existingTables = new HashSet<String>();

  /**
   * Synchronized so concurrent calls do not interleave the design reload with the cache clearing.
   * Because loadMetaFields runs before the clear, a forced reload keeps the earlier m_metaFields
   * until loadMetaFields is called again.
   */
  public static synchronized void init(boolean forceReload)
          throws ServiceException, DataException {
    m_collectionDef = SearchLoader.retrieveIndexDesignWithCycleId("OPENSEARCH", "update");
    loadMetaFields();

    if (forceReload) {
      m_dateFields = null;
      m_initedQueryTables.clear();
      m_existingTables.clear();
    }
  }

  public static synchronized void loadMetaFields()
  {
    // m_dateFields acts as the loaded flag; once it is non-null, later calls return without
    // rereading the design.
    if (m_dateFields != null) {
      return;
    }

    m_dateFields = new ArrayList<String>();
    m_metaFields = getMetaFields(m_dateFields);
  }

  // Copies the collection's field definitions and collects the names of date fields
  protected static FieldInfo[] getMetaFields(ArrayList<String> dateFields)
  {
    // Field order follows the iteration order of the m_fieldInfos entry set.
    Set set = m_collectionDef.m_fieldInfos.entrySet();
    FieldInfo[] metaFields = new FieldInfo[set.size()];
    Map.Entry[] entries = new Map.Entry[set.size()];
    set.toArray(entries);
    for (int i = 0; i < entries.length; ++i)
    {
      metaFields[i] = ((FieldInfo)entries[i].getValue());
      if (metaFields[i].m_type == FieldInfo.DATE)
      {
        dateFields.add(metaFields[i].m_name);
      }
    }
    return metaFields;
  }

  public static Object idcVersionInfo(Object o) {
    return "releaseInfo=dev,releaseRevision=$Rev: 173645 $";
  }

  public static final Lock lock = new ReentrantLock();
  public static final Condition condition  = lock.newCondition();
}
