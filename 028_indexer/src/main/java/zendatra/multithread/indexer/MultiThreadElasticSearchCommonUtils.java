/*
 * Holds process-wide static state describing the fields of the Elasticsearch index design, shared
 * by the indexer utilities. init reloads the design for the "ELASTICSEARCH" name and "update"
 * cycle, then calls loadMetaFields, which builds m_metaFields and m_dateFields only when
 * m_dateFields is still null. The forceReload branch clears the date list and the table-name sets,
 * so the next loadMetaFields call rebuilds both arrays from the current design.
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

public class MultiThreadElasticSearchCommonUtils {

	/**
	 * Every field of m_collectionDef, in the order the field-info table's entry set yields them;
	 * filled together with m_dateFields.
	 */
	public static FieldInfo[] m_metaFields;
	/**
	 * Names of date-typed fields; null means the field arrays have not been built yet and is the
	 * trigger that loadMetaFields checks.
	 */
	public static ArrayList<String> m_dateFields;
	public static String [] m_drillDownFields = null;

	public static IndexerCollectionData m_collectionDef = null;
	/**
	 * Maximum length kept for string-typed field values; longer values are cut to this many
	 * characters before indexing.
	 */
	public static int m_maxSize = 2000;
	public static int m_maxSdataSize = 249;

	protected static List<String> m_facetFields = new ArrayList<String>();
	protected static List<String> m_sortFields = new ArrayList<String>();
	public static List<String> m_optimizedFields = new ArrayList<String>();
	public static FieldInfo[] m_tableFields;
	public static ArrayList<String> m_textSdataFields;

	protected static Set<String> m_initedQueryTables = new HashSet<String>();
	private static Set<String> m_existingTables = new HashSet<String>();
	public static final Lock lock = new ReentrantLock();
	public static final Condition condition = lock.newCondition();

	/**
	 * Synchronized so that concurrent callers cannot interleave the design reload with the cache
	 * reset.
	 */
	public static synchronized void init(boolean forceReload)
		throws ServiceException, DataException
	{
			m_collectionDef = SearchLoader.retrieveIndexDesignWithCycleId("ELASTICSEARCH","update");
			loadMetaFields();
			if (forceReload)
			{
				m_dateFields = null;
				m_initedQueryTables.clear();
				m_existingTables.clear();
			}
	}

	public static synchronized void loadMetaFields()
	{

		// Lazy guard: once built, the arrays are reused until something sets m_dateFields back to
		// null.
		if (m_dateFields != null)
		{
			return;
		}

		m_dateFields = new ArrayList<String>();
		m_metaFields = getMetaFields(m_dateFields);
	}

	/**
	 * Requires m_collectionDef to have been set by init; copies each FieldInfo value into an array
	 * sized to the table and appends date-field names to the list it is given.
	 */
	protected static FieldInfo[] getMetaFields(ArrayList<String> dateFields)
	{
		Set set = m_collectionDef.m_fieldInfos.entrySet();
	    FieldInfo [] metaFields = new FieldInfo[set.size()];
	    Map.Entry[] entries = new Map.Entry[set.size()];
	    set.toArray(entries);
        for (int i=0; i < entries.length; ++i)
        {
            metaFields[i] = (FieldInfo)entries[i].getValue();
            if (metaFields[i].m_type == FieldInfo.DATE)
            {
                dateFields.add(metaFields[i].m_name);
            }
        }
        return metaFields;
	}

    public static Object idcVersionInfo(Object object) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173645 $";
    }
}
