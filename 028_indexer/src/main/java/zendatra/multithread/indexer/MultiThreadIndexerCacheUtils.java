/*
 * Resolves the collection id the indexer writes to and prepares the collection-id store on disk.
 * init creates the mticollection directory under the app data directory and reads
 * mticollection.hda, falling back to an empty one-column CollectionId result set, while a
 * ServiceException during loading is only traced. getCollectionId returns the ActiveIndex property
 * of the active index state, or "ots1" when that property is null or empty.
 */
package zendatra.multithread.indexer;

import zendatra.common.FileUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.SystemUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.resource.ResourceUtils;
import zendatra.server.DirectoryLocator;
import zendatra.shared.ActiveIndexState;

public class MultiThreadIndexerCacheUtils {
	/**
	 * Default collection id used whenever no active index is recorded.
	 */
	public final static String COLLECTION_ONE = "ots1";
	public final static String COLLECTION_TWO = "ots2";

	public static String [] m_collectionResultSetFields = {"CollectionId"};
	public static void init()
			throws ServiceException, DataException
		{
			try {
				loadCollectionIdMap();
			} catch (ServiceException e) {
				Report.trace("multithreadindexer", "Failed loading collection id file.", e);
			}
		}


	protected static void loadCollectionIdMap()
		throws ServiceException
	{
		String collDir = DirectoryLocator.getAppDataDirectory() + "mticollection/";
		// Ensures the directory exists before the read, so a first run does not fail on a missing
		// path.
		FileUtils.checkOrCreateDirectory(collDir, 1);
		DataBinder temp = new DataBinder();
		boolean exists
		  = ResourceUtils.serializeDataBinder(collDir, "mticollection.hda", temp, false, false);
		DataResultSet drset = null;
		if (exists)
		{
			drset = (DataResultSet)temp.getResultSet("MTICollectionIdMap");
		}
		if (drset == null)
		{
			drset = new DataResultSet(m_collectionResultSetFields);
		}

		if(SystemUtils.m_verbose) {
			Report.trace("multithreadindexer", "Loaded Collection Id Map from filesystem.", null);
		}

	}

	public static String getCollectionId() throws ServiceException, DataException {
		String activeIndex = ActiveIndexState.getActiveProperty("ActiveIndex");
		if (activeIndex ==null || activeIndex.length()==0){
			return COLLECTION_ONE;
		}
		if(SystemUtils.m_verbose) {
			Report.trace("multithreadindexer","get current collection id for = "+ activeIndex,null);
		}

		return activeIndex;
	}

	public static Object idcVersionInfo(Object obj){
		return "releaseInfo=dev,releaseRevision=$Rev: 172822 $";
	}
}
