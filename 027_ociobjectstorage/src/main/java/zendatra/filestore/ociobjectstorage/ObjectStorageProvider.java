/*
 * Keeps content files in OCI Object Storage and manages a local file cache of them for the content
 * server's file store. It sits under a BaseFileStore, which must hand itself over in preInit
 * before any other method runs. Descriptors are first enriched in addDescriptorInfo with a
 * workspace, bucket and storage tier, and later calls read those back. Stored objects are found
 * through the hash table (object name is Hash-dCheckinID) or the renditions table. Local cache
 * rows are tracked with the four queries named in init, with an OCICacheOptimizer in the execution
 * context remembering lookups. Deletes and renames of objects are deferred to commit or rollback
 * when ObjectStorageTransactionManager reports an active transaction.
 */
package zendatra.filestore.ociobjectstorage;

import zendatra.common.ExecutionContext;
import zendatra.common.ExecutionContextAdaptor;
import zendatra.common.LocaleUtils;
import zendatra.common.NumberUtils;
import zendatra.common.Report;
import zendatra.common.ScriptUtils;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.common.SystemUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.MapParameters;
import zendatra.data.Parameters;
import zendatra.data.ResultSet;
import zendatra.data.ResultSetUtils;
import zendatra.data.Workspace;
import zendatra.filestore.BaseFileHelper;
import zendatra.filestore.BaseFileStore;
import zendatra.filestore.BasicIdcFileDescriptor;
import zendatra.filestore.CommonStoreImplementor;
import zendatra.filestore.ExternalStorageImplementor;
import zendatra.filestore.JaldeTro;
import zendatra.filestore.IdcFileDescriptor;
import zendatra.filestore.ociobjectstorage.client.ObjectStorageClientImpl;
import zendatra.filestore.ociobjectstorage.client.ObjectStorageClientProvider;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageDownloadServiceException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageObjectNotFoundException;
import zendatra.filestore.ociobjectstorage.client.internal.DownloadResult;
import zendatra.filestore.ociobjectstorage.client.model.ObjectStorageObject;
import zendatra.filestore.ociobjectstorage.client.util.ObjectStorageDownloadUtilities;
import zendatra.filestore.ociobjectstorage.client.util.ObjectStorageGenericUtilities;
import zendatra.provider.Provider;
import zendatra.provider.Providers;
import zendatra.server.Service;
import zendatra.server.libserver.util.LibraryServerIOUtilities;
import zendatra.server.libserver.util.Tuples;
import zendatra.shared.PluginFilters;
import zendatra.shared.SharedObjects;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import oracle.objectstorage.api.beans.WorkRequest;

/**
 * File-store implementor that moves content between OCI Object Storage, local temp files and the
 * local cache, and keeps the hash, renditions and local cache tables in step with the objects.
 */
public class ObjectStorageProvider
implements CommonStoreImplementor, ExternalStorageImplementor, ObjectStorageConstants
{

	/**
	 * Owning file store, set in preInit; its config lookups, storage data and helper are used by
	 * nearly every method, so preInit has to run first.
	 */
	private BaseFileStore m_fileStore;
	/**
	 * Helper taken from the file store in preInit; deleteFile uses it to remove the local cached
	 * copy of a file.
	 */
	private BaseFileHelper m_fileHelper;

	/**
	 * Workspace query names for the local cache table (lookup, insert, update, delete), set in
	 * init and passed to Workspace.createResultSet or Workspace.execute with the parameters made
	 * by buildQueryParams.
	 */
	public String m_lookupCache;
	public String m_insertCache;
	public String m_updateCache;
	public String m_deleteCache;
	public int m_queryTimeout = 60;		// timeout in seconds per 10000000 bytes
	static List<String> s_delayedKeys;

	@Override
	public void preInit(JaldeTro fs, Provider provider)
	{
		m_fileStore = (BaseFileStore)fs;
		// Kept separately so deleteFile can reach the helper without going through m_fileStore.
		m_fileHelper = m_fileStore.m_fileHelper;

		// clear the two lowest feature flags of the file store
		m_fileStore.m_featureFlags &= ~3;
	}

	@Override
	public void init(JaldeTro fs, Provider provider)
	{
		// The lookup query decides in checkAndUpdateCache whether a cache row exists, which in
		// turn picks the insert or the update query.
		m_lookupCache = "QfileCacheOCI";
		m_insertCache = "IfileCacheOCI";
		m_updateCache = "UfileCacheOCI";
		m_deleteCache = "DfileCacheOCI";
	}

	@Override
	public void addDescriptorInfo(IdcFileDescriptor descriptor, Parameters metaData, Map args, ExecutionContext cxt)
			throws ServiceException, DataException
	{
		// we need to maintain the sytem database connection.
		// add this to the cache
		Workspace ws = (Workspace)cxt.getCachedObject("Workspace");
		// Falls back to the SystemDatabase provider when the context has no cached workspace; if
		// neither exists, no Workspace is put on the descriptor and later table lookups get null.
		if (ws == null)
		{
			Provider provider = Providers.getProvider("SystemDatabase");
			if (provider != null)
			{
				ws = (Workspace)provider.getProvider();
			}
		}
		if (ws != null)
		{
			// Later methods read this back with descriptor.get("Workspace") to run their hash,
			// rendition and cache queries.
			ObjectStorageUtils.getDescriptorImpl(descriptor).put("Workspace", ws);
		}

		ObjectStorageUtils.getDescriptorImpl(descriptor).put("ExternalStorageImplementor", "OCIObjectStorage");

		// Fills the descriptor's bucket and default tier; the metadata override below can only
		// replace the tier afterwards.
		ObjectStorageUtils.computeStorageBucketAndDefaultTier(ObjectStorageUtils.getDescriptorImpl(descriptor));
		
		// Override storage tier if "xStorageTier" is specified in metaData
        try
        {
            // A missing xStorageTier makes metaData.get throw DataException, which the empty catch
            // absorbs so the computed default tier stays in place.
            String overrideStorageTier = metaData.get("xStorageTier");
            if (!overrideStorageTier.isEmpty())
            {
                // Only an empty value or one of the three exact, case-sensitive tier names gets
                // past this check; anything else, such as "standard", fails the whole call with a
                // ServiceException.
                if (!(overrideStorageTier.equals("Standard") ||
                    overrideStorageTier.equals("InfrequentAccess") ||
                    overrideStorageTier.equals("Archive")))
                {
                    String errMsg = LocaleUtils.encodeMessage("csOCIObjectStorageInvalidStorageTier",
                            null, overrideStorageTier);
                    throw new ServiceException(errMsg);
                }
                ObjectStorageUtils.getDescriptorImpl(descriptor).put("StorageTier", overrideStorageTier);
            }
        }
        catch (DataException ignored)
        {
        }

		// One optimizer per execution context; checkAndUpdateCache and executeStoreQuery fetch it
		// from the context without a null check, so it must exist before they run with that
		// context.
		OCICacheOptimizer opt = (OCICacheOptimizer)cxt.getCachedObject("OCICacheOptimizer");
		if (opt == null)
		{
			opt = new OCICacheOptimizer();
			cxt.setCachedObject("OCICacheOptimizer", opt);
		}

		// The filter postAddDescriptorInfo lets custom implementations override the
		// attributes of a newly-created descriptor. The parameters of this method
		// are passed to the filter as the cached object "postAddDescriptorInfo".
		Object[] params = {descriptor, metaData, args};
		cxt.setCachedObject("postAddDescriptorInfo", params);
		PluginFilters.filter("postAddDescriptorInfo", null, null, cxt);

	}

	/**
	 * Resolves the rendition id for the query parameters. For renditions
	 * named 'rendition...', the filter jdbcStoreBuildQueryParams-<flag>
	 * may supply a replacement rendition id. The result is stored as
	 * dRenditionId in the given map.
	 */
	private void getRenditionId(
		IdcFileDescriptor descriptor,
		Map map)
	{
		// Worked case: an id of "rendition:t" gives the substring from index 10, "t", and the
		// filter name "jdbcStoreBuildQueryParams-T". An id of exactly "rendition" makes substring
		// throw; the catch below traces it and the original id is kept.
		String renditionId = descriptor.getProperty("RenditionId.path");

		if (renditionId.startsWith("rendition"))
		{
			try
			{
				String renditionFlag = renditionId.substring(
					"rendition".length() + 1);

				// pass parameters to this service before executing
				ExecutionContext filterContext = new ExecutionContextAdaptor();
				filterContext.setCachedObject("FileDescriptor", descriptor);
				filterContext.setCachedObject("QueryParams", map);

				String filterName = "jdbcStoreBuildQueryParams-"+ renditionFlag.toUpperCase();
				Workspace ws = (Workspace)descriptor.get("Workspace");

				// Only a filter result of 1 with a String return value replaces the id; any other
				// outcome keeps the descriptor's RenditionId.path.
				if (PluginFilters.filter(filterName, ws, null, filterContext)
					== 1)
				{
					// did the filter return something?
					Object ret = filterContext.getReturnValue();
					if (ret instanceof String)
					{
						renditionId =
							(String)filterContext.getReturnValue();
					}

				}

			}catch (Exception filterExp)
			{
				// Failures in the filter are only traced, so a broken filter never stops the query
				// parameters from being built.
				Report.trace(null, null, filterExp);
			}

		}

		if (renditionId != null)
		{
			map.put("dRenditionId", renditionId);
		}
	}


	/**
	 * Simple convience method to avoid duplicate copies of the same use.
	 */
	private MapParameters buildQueryParams(IdcFileDescriptor descriptor, String objectName)
	{
		// The resulting parameters serve both as the key for OCICacheOptimizer entries and as
		// input to the local cache queries, so the same ObjectName, dID and dRenditionId must be
		// produced for the same file across calls.
		Map map = new HashMap();
		map.put("ObjectName", objectName);
		map.put("dID", descriptor.getProperty("dID"));
		getRenditionId(descriptor, map);
		return new MapParameters(map);
	}

	@Override
	public void addFilesystemPathInfo(String path, IdcFileDescriptor descriptor, Map args, ExecutionContext cxt)
			throws DataException, ServiceException
	{
		// Container and locate-only requests carry no file to fetch, so they return before any
		// database transaction is opened.
		boolean isContainerPath = m_fileStore.getConfigBoolean("doContainerPath", args, false, false)
				|| m_fileStore.getConfigBoolean("isContainer", args, false, false);
		if(isContainerPath) {
			// This is just a Container path. Nothing required to be done.
			Report.trace("ociobjectstorage",
					"Inside addFilesystemPathInfo: It is just a container path. Return", null);
			return;
		}
		boolean isPathOnly = m_fileStore.getConfigBoolean("isLocateOnly", args, false, false);
		if(isPathOnly) {
			//It is just a Location path. Nothing required to be done.
			Report.trace("ociobjectstorage",
					"Inside addFilesystemPathInfo: It is just a Location path. Return", null);
			return;
		}
		Report.trace("ociobjectstorage", "addFilesystemPathInfo - triggered with path: " + path, null);
		BasicIdcFileDescriptor d = ObjectStorageUtils.getDescriptorImpl(descriptor);
		Workspace ws = (Workspace)descriptor.get("Workspace");
		// Stays true unless checkAndUpdateCache reports that it did not begin a transaction of its
		// own; the finally block uses it to decide whether this call commits or rolls back.
		boolean isFinishTran = true;
		boolean isSuccess = false;

		// construct the full path of the file to retrieve

		String bucketName = ObjectStorageUtils.getDescriptorStorageBucket(d);
		String objectName = null;
		String Hash = null;

		// Primary-type renditions are found through the hash table; the object name joins the hash
		// and check-in id, e.g. Hash "ab12" and dCheckinID "7" give "ab12-7".
		if (!ObjectStorageUtils.isSubRenditionDescriptor(d))
		{
			ResultSet rset = ObjectStorageUtils.hashResultSetdID(
					ws,
					d.getProperty("dID"),
					d.getProperty("RenditionId.path"),
					bucketName);

			// With no hash row the object cannot be named, so the call stops; the outer catch
			// turns this into a DataException.
			if (!rset.isRowPresent())
			{
				String errMsg = LocaleUtils.encodeMessage(
					"csOCIObjectStorageRetrieveError",
					null);

				throw new ServiceException(errMsg);
			}

			String dCheckinID = ResultSetUtils.getValue(rset, "dCheckinID");

			Hash = ResultSetUtils.getValue(rset,"Hash");
			objectName = Hash + "-" + dCheckinID;
		}
		else
		{
			objectName = ObjectStorageUtils.getObjectName(descriptor);
		}

		MapParameters params = buildQueryParams(
				descriptor,
				objectName);

		try{

			Map<String, String> cacheArgs = new HashMap<String, String>();
			cacheArgs.put("isPrepareUpdate", "1");
			// isPrepareUpdate makes the check look at the connection state; when no transaction
			// was active it begins one and returns isFinishTran=1 plus the insert or update query
			// to run once the file is in place.
			boolean isCached = checkAndUpdateCache(params, cacheArgs, ws, cxt);
			isFinishTran = StringUtils.convertToBool(cacheArgs.get("isFinishTran"), false);
			String query = cacheArgs.get("cacheQuery");
			long fileSize = 0;

			File file = new File(path);
			boolean fExists = file.exists();

			// A local file that exists and has a cache row is reused without a download; only its
			// size and access time are refreshed below.
			if (!fExists || !isCached)
			{
				boolean copyFile = true;

				//If file is already present in the file Path then again its copied from Object storage
				//to avoid the wait time in re-reading, lets see if current file size matches what is in
				//DB and then proceed else wait for correct file size to come in
				if (fExists && !isCached) {
					copyFile = false;
					// check that the local file size matches the file size in the DB
					Map storageData = m_fileStore.getStorageData(descriptor, null, cxt);
					long dFileSize = NumberUtils.parseLong((String)storageData.get("fileSize"), -1);
					fileSize = file.length();

					//file sizes are matching ,so proceed
					if (fileSize == dFileSize) {
						copyFile = true;
					}

					//wait for expected file length to come and then proceed
					if (!copyFile) {

						// Tunable waits: total wait in milliseconds (default 10000), minimum step
						// (default 1 ms), and how many unchanged polls in a row are tolerated
						// (default 3).
						int maxTotalTimeToWait = SharedObjects.getEnvironmentInt("TotalTimeToWaitForFileCopyFromOCI", 10000);
						int minStepTimeToWait = SharedObjects.getEnvironmentInt("MinWaitStepTimeForFileCopyFromOCI", 1);
						
						int maxRetries = SharedObjects.getEnvironmentInt("MaxRetriesToExitBeforeFileCopyFromOCI", 3);
						long timeWaited = 0L;
						int retryCount = 0;

						//Compute the wait time for each step based on the file size
						long sleepTime = (dFileSize * minStepTimeToWait) / (1 << 20);
						if (sleepTime < minStepTimeToWait) {
							sleepTime = minStepTimeToWait;
						}
						else if (sleepTime > maxTotalTimeToWait) {
							sleepTime = maxTotalTimeToWait;
						}
						Report.trace("filestore", "Sleep Time for each step:" + sleepTime + "millis", null);

						long oldFileSize = fileSize;
						long initialFileSize = fileSize;

						// Polls until the length matches, the total wait is spent, or the length
						// has stayed unchanged more than maxRetries times in a row (4 unchanged
						// polls with the default of 3); any growth resets the retry count.
						while ((fileSize != dFileSize) && (timeWaited <= maxTotalTimeToWait) && (retryCount <= maxRetries)) {
							//Wait for DB expected length to come in
							SystemUtils.sleep(sleepTime);
							fileSize = file.length();
							if ((fileSize == oldFileSize) && (fileSize != dFileSize)) {
								//If in each step there is no size change even though not matching then lets retry for few times
								retryCount++;
							}
							else if (retryCount != 0) {
								// Lets reset and start the retries
								retryCount = 0;
							}
							oldFileSize = fileSize;
							timeWaited += sleepTime;
						}

						long finalFileSize = fileSize;

						Report.trace("filestore", "Total Time waited:" + timeWaited + "millis", null);
						if (fileSize != dFileSize) {
							// A file that grew but never reached the stored size is taken as
							// another transfer still in progress, so the request fails as busy
							// instead of overwriting it; a file that never changed is treated as
							// stale and fetched again.
							if (finalFileSize != initialFileSize) {
								Report.error("filestore", null, "csFsTransferTimeoutError", new Object[] { params.get("dID") });
								String msg = LocaleUtils.encodeMessage("csServerTooBusyTryLater", null);
								throw new ServiceException(msg);
							}
							else {
								//copy again if the size is not at all changed
								Report.trace("filestore", "Size is not changed. Probably incorrect file. Copy again", null);
								copyFile = true;
							}
						}
					}
				}
				if (copyFile) {
					//If not in cache, pull from OCI and push to file system and update the cache
					Report.trace("ociobjectstorage",
							"Inside addFilesystemPathInfo: File not exist. Fetching from Object Storage", null);
					try {
						ObjectStorageClientImpl client = (ObjectStorageClientImpl)
							ObjectStorageClientProvider.getClient();
						Report.trace("ociobjectstorage",
								"Inside addFilesystemPathInfo: objectName being searched is " + objectName, null);

						DownloadResult result = new DownloadResult();
						InputStream in = null;
						try
						{
							in = ObjectStorageDownloadUtilities.getObjectInputStream(client.getSession(), client.getConfig(),
									client.getConfig().getRetryStrategyHeadGet(), bucketName, objectName, -1, -1, result);
						}
						catch (ObjectStorageException e)
						{
							Report.error("ociobjectstorage", e.toStringForLocalTracing(true), null);

							// A 409 with NotRestored means the object is archived and not
							// restored; the descriptor is flagged inaccessible and the error
							// carries code -25. Any other ObjectStorageException fails the retrieval
							// after being reported.
							if (e.getHttpStatusCode() == 409 && e.getOciErrorCode().equals("NotRestored"))
							{
								d.putCacheValue("fileIsInaccessible" ,"1");
								d.putCacheValue("fileIsInaccessibleMsg", "csOCIObjectNotRestored" );
								String errMsg = LocaleUtils.encodeMessage(
										"csOCIObjectStorageRetrieveError",
										null,
										 LocaleUtils.encodeMessage(
													"csOCIObjectNotRestored",
													null));
								throw new ServiceException(-25, errMsg);
							}
							String errMsg = LocaleUtils.encodeMessage("csOCIObjectStorageRetrieveError", null);
							throw new ServiceException(errMsg, e);
						}


						if (in != null)
						{
							Report.trace("ociobjectstorage",
									"Inside addFilesystemPathInfo: setting fileExists to 1", null);
							// Records whether a local file was already present before the download
							// began.
							ObjectStorageUtils.getDescriptorImpl(descriptor).putCacheValue("fileExists", String.valueOf(fExists));
							if (args == null) {
								args = new HashMap();
							}

							Report.trace("ociobjectstorage",
									"Inside addFilesystemPathInfo: setting new File to 1 and storing in local file cache", null);
							// isNew tells the helper the cached copy is a fresh file for this
							// descriptor.
							args.put("isNew", "1");
							m_fileStore.m_fileHelper.storeFromCacheCopy(descriptor, in, args, cxt);
						}

					} catch (Exception e) {
						// wrap in ServiceException
						ServiceException se = new ServiceException(path, e);
						Report.error("ociobjectstorage", "Error pushing OCI Object Storage content to file system", null);
						throw se;
					}
				}
			}

			// when done, make sure the file has everything it needs.

			// set the fileSize and dLastAccessed fields
			fileSize = file.length();

			Date dte = new Date();
			String dteStr = LocaleUtils.formatODBC(dte);
			params.m_map.put("dLastAccessed", dteStr);
			params.m_map.put("dFileSize", "" + fileSize);
			// Scales the workspace timeout to the file size before the cache write; see
			// adjustQueryTimeout.
			adjustQueryTimeout(fileSize, ws);
			// A failed cache row write only logs a warning; isSuccess still becomes true, so a
			// transaction begun by checkAndUpdateCache is committed.
			try {
				executeStoreQuery(query, params, ws, cxt);
			} catch (Throwable t) {
				Report.warning("ociobjectstorage", t, "csOCIUpdateCacheError", new Object[] {objectName});
			}
			isSuccess = true;
		} catch (Exception e) {
			String errMsg = LocaleUtils.encodeMessage(
					"csOCIUnableToRetrievePath",
					null,
					params.get("dID"),
					params.get("dRenditionId"));
			throw new DataException(errMsg, e);
		} finally {
			// Commits or rolls back only a transaction that checkAndUpdateCache began for this
			// call; an outer transaction is left to its owner.
			if (isFinishTran) {
				finishTran(isSuccess, ws);
			}
		}
	}

	/**
	 * Read-only form of checkAndUpdateCache: with no isPrepareUpdate the method neither inspects
	 * the connection nor begins a transaction.
	 */
	protected boolean checkCache(Parameters params, Workspace ws, ExecutionContext cxt)
		throws DataException
	{
		return checkAndUpdateCache(params, new HashMap<String, String>(), ws, cxt);
	}

	protected boolean checkAndUpdateCache(Parameters params, Map<String, String> args,
		Workspace ws, ExecutionContext cxt)
		throws DataException
	{
		boolean isCached = false;
		String objectName = params.get("ObjectName");
		// performUpdate asks this method to run the chosen insert or update itself and finish its
		// own transaction; isPrepareUpdate alone only chooses the query for the caller.
		boolean isUpdate = StringUtils.convertToBool(args.get("isPrepareUpdate"), false);
		boolean isDoUpdate = StringUtils.convertToBool(args.get("performUpdate"), false);
		// Defaults to true so that plain checks never start a transaction; only isPrepareUpdate
		// replaces it with the real connection state.
		boolean isInTrans = true;
		if (isUpdate) {
			Map<String, String> state = new HashMap<String, String>();
			ws.getConnectionState(state);
			isInTrans = ScriptUtils.convertObjectToBool(state.get("isInTransaction"), false);
		}
		// Validation forces a fresh lookup even when the optimizer already holds a checked entry,
		// and reports when the stored answer disagrees with the table.
		boolean isValidate = !isInTrans && isUpdate;
		boolean isSuccessUpdate = false;
		if (!isInTrans) {
			// The transaction begun here is finished either in the finally block below
			// (performUpdate) or by the caller after reading isFinishTran=1.
			ws.beginTranEx(4);
		}
		try {
			OCICacheOptimizer opt = null;
			OCICacheObject obj = null;
			if (cxt != null) {
				opt = (OCICacheOptimizer)cxt.getCachedObject("OCICacheOptimizer");
				// With a context, the optimizer is expected to be present (addDescriptorInfo puts
				// it there); without one, every call uses a fresh cache object and queries the
				// table.
				obj = opt.getCacheObject(params);
			}
			if (obj == null) {
				obj = new OCICacheObject();
			}
			if (isValidate || !obj.m_cacheChecked) {

				//If content exists with matching hash and dID,RenditionId then no issues,
				//else the content needs to be copied..
				ResultSet rset = ws.createResultSet(m_lookupCache, params);
				boolean exists = rset.isRowPresent();
				if (isValidate && obj.m_cacheChecked && obj.m_isInCache != exists) {
					Report.error("filestore", null, "csOCIInconsistentCacheState",
						new Object [] {objectName});
				}
				obj.m_isInCache = exists;
				obj.m_cacheChecked = true;
				if (opt != null) {
					opt.addCacheObject(params, obj);
				}
			}
			isCached = obj.m_isInCache;
			String query = m_insertCache;
			// An existing cache row is updated; otherwise a new one is inserted with the same
			// parameters.
			if (isCached) {
				query = m_updateCache;
			}
			args.put("cacheQuery", query);
			if (!isInTrans) {
				args.put("isFinishTran", "1");
				if (isDoUpdate) {
					executeStoreQuery(query, params, ws, cxt);
					// Set back to 0 because the finally block below already finishes the
					// transaction, so the caller must not do it again.
					args.put("isFinishTran", "0");
					isSuccessUpdate = true;
				}
			}
		} catch (Throwable t) {
			Report.warning("ociobjectstorage", t, "csOCIUpdateCacheError", new Object[] {objectName});
			if (!isInTrans && !isDoUpdate) {
				args.put("isFinishTran", "1");
			}
		} finally {
			if (!isInTrans && isDoUpdate) {
				finishTran(isSuccessUpdate, ws);
			}
		}
		return isCached;
	}

	protected long executeStoreQuery(String query, Parameters params, Workspace ws,
		ExecutionContext cxt)
		throws DataException
	{
		if (cxt != null) {
			OCICacheOptimizer opt =
				(OCICacheOptimizer)cxt.getCachedObject("OCICacheOptimizer");
			// Drops the optimizer entry for these parameters before the write, so the next
			// checkAndUpdateCache re-reads the table instead of trusting a result that the write
			// may change.
			opt.clearCacheObject(params);
		}
		return ws.execute(query, params);
	}

	protected void adjustQueryTimeout(long fSize, Workspace ws)
	{
		// One timeout unit per started 10,000,000 bytes: 25,000,000 bytes gives (2 + 1) * 60 = 180
		// seconds, and an empty file still gets 60.
		long timeout = (fSize/10000000 + 1)*m_queryTimeout;
		ws.setThreadTimeout((int)timeout);
	}

	protected void finishTran(boolean isSuccess, Workspace ws)
		throws DataException
	{
		// Success commits, anything else rolls back; callers reach this only for transactions they
		// or checkAndUpdateCache began.
		if (isSuccess) {
			ws.commitTran();
		} else {
			ws.rollbackTran();
		}
	}

	/**
	 * Fills the descriptor's cache values (fileExists, fileSize, lastModified and,
	 * when requested, storage object details) from the hash or rendition tables
	 * and from the object storage headers.
	 */
	@Override
	public void updateCacheData(IdcFileDescriptor descriptor, Map args, ExecutionContext cxt)
	{
		Workspace ws = (Workspace)descriptor.get("Workspace");
		boolean isNew = m_fileStore.getConfigBoolean("isNew", args, false, false);
		m_fileStore.getConfigBoolean("isMove", args, false, false);
		boolean isUpdate = m_fileStore.getConfigBoolean("isUpdateCache", args, true, false);
		boolean isLocationOnly = m_fileStore.getConfigBoolean("isLocationOnly", args, false, false);
		boolean isAddStorageObjectInfo = m_fileStore.getConfigBoolean("addStorageObjectDetails", args, false, false);

		String objectName = null;

		Report.trace("ociobjectstorage",
				"Inside updateCacheData: isNew? "+ isNew + " isUpdate? "+ isUpdate +
				" isLocationOnly? "+isLocationOnly, null);
		BasicIdcFileDescriptor d = ObjectStorageUtils.getDescriptorImpl(descriptor);

		// Cache values are refreshed only for existing files when an update is requested and more
		// than a location is wanted; otherwise the descriptor is left as it is.
		if (!isNew && isUpdate && !isLocationOnly)
		{
			// The flag is read from the context on each call
			boolean isCheckingFileOnExternalStorage = cxt.getCachedObject("CheckFileOnExternalStorage") instanceof Boolean
					? (Boolean) cxt.getCachedObject("CheckFileOnExternalStorage"): false;
			if (isCheckingFileOnExternalStorage)
			{
				d.putCacheValue("CheckFileOnExternalStorage", isCheckingFileOnExternalStorage);
			}
			if (!ObjectStorageUtils.isSubRenditionDescriptor(d))
			{
				ResultSet rset = null;

				try
				{
					rset = ObjectStorageUtils.hashResultSetdID(
							ws,
							d.getProperty("dID"),
							d.getProperty("RenditionId.path"),
							ObjectStorageUtils.getDescriptorStorageBucket(d));
				}
				catch (Exception e)
				{
					// A failed hash lookup marks the file as absent with zero size instead of
					// throwing.
					d.putCacheValue("fileExists", "0");
					d.putCacheValue("fileSize", "0");
					d.putCacheValue("lastModified", "0");
					return;
				}

				if (rset.isRowPresent())
				{

					// Retain the fileSize
					long dFileSize = Long.parseLong(ResultSetUtils.getValue(rset,"dFileSize"));
					String dLastAccessed = ResultSetUtils.getValue(rset,"dLastAccessed");

					d.putCacheValue("fileExists", "1");
					d.putCacheValue("fileSize", "" + dFileSize);
					d.putCacheValue("lastModified", dLastAccessed);

					String dCheckinID = ResultSetUtils.getValue(rset, "dCheckinID");

					String Hash = ResultSetUtils.getValue(rset,"Hash");
					objectName = Hash + "-" + dCheckinID;

					// The object name is cached so later code can name the storage object without
					// repeating the lookup.
					d.putCacheValue("storageObject" ,"" + objectName);
					// Object headers are fetched only on request; with addStorageObjectDetails
					// they replace the table's size with content-length and add bucket, tier,
					// archival state, restore time, ETag and MD5.
					if(isAddStorageObjectInfo || isCheckingFileOnExternalStorage) {
						try
						{
							String storageBucket = ObjectStorageUtils.getDescriptorStorageBucket(d);
							//getting object metadata from oci and updating in file cache
							ObjectStorageClientImpl client = (ObjectStorageClientImpl)ObjectStorageClientProvider.getClient();
							Map<String, String> objectHeaders = ObjectStorageGenericUtilities.getObjectHeaders(
									client.getSession(), client.getConfig(), client.getSession().getRetryStrategy(), storageBucket, objectName);
							Report.trace("ociobjectstorage", "Object Headers in update cache data "+ objectHeaders, null);
							if(isAddStorageObjectInfo) {
								d.putCacheValue("fileExists", "1");
								//store the content length for external features processing.
								d.putCacheValue("fileSize", "" + objectHeaders.get("content-length"));
								//store the storage bucket for external features processing.
								d.putCacheValue("storageBucket", "" + storageBucket);
								// Cache Storage Tier Info
								d.putCacheValue("storageTier", objectHeaders.get("storage-tier") != null ? objectHeaders.get("storage-tier"):"");
								// Archival State Info
								d.putCacheValue("archivalState", objectHeaders.get("archival-state") != null ? objectHeaders.get("archival-state"):"");
								// Time of archival
								d.putCacheValue("restoredUntil",objectHeaders.get("time-of-archival") != null ? ObjectStorageGenericUtilities.HttpDateUtils.parse(objectHeaders.get("time-of-archival")):"");
								//Storing the Entity Tag (ETAG) of the object in file cache
								d.putCacheValue("ETag", objectHeaders.get("etag") != null ? objectHeaders.get("etag"):"");
								//Storing the MD5Hash represented by the object in file cache
								d.putCacheValue("MD5Hash", objectHeaders.get("content-md5") != null ? objectHeaders.get("content-md5"):"");
							}
						}
						catch(Exception e) {
							// Any header failure marks the file absent even though the hash row
							// exists, so callers checking external storage see the object as
							// missing.
							Report.trace("ociobjectstorage", "Failed to retrieve storage object details", e);
							d.putCacheValue("fileExists", "0");
							d.putCacheValue("fileSize", "0");
							d.putCacheValue("lastModified", "0");
						}
					}
				}
				else
				{
					d.putCacheValue("fileExists", "0");
					d.putCacheValue("fileSize", "0");
					d.putCacheValue("lastModified", "0");
				}
			}
			else
			{
				try
				{
					// A naming failure is only traced; objectName stays null and the lookup below
					// then fails to find a row.
					objectName = ObjectStorageUtils.getObjectName(descriptor);
				} catch (Exception e) {
					Report.trace("ociobjectstorage", e.getMessage(),null);
				}
				ResultSet renditionRset = null;

				try
				{

					Map map = new HashMap();
					map.put("ObjectName",objectName);
					MapParameters params = new MapParameters(map);

					renditionRset = ws.createResultSet(ObjectStorageUtils.m_lookupRenditions,params);
				}
				catch (Exception e)
				{
					d.putCacheValue("fileExists", "0");
					d.putCacheValue("fileSize", "0");
					d.putCacheValue("lastModified", "0");

					return;
				}

				boolean renditionRowPresent = renditionRset.isRowPresent();

				if (renditionRowPresent)
				{

					// Retain the fileSize
					long dFileSize = Long.parseLong(ResultSetUtils.getValue(renditionRset,"extRenditionSize"));
					String dLastAccessed = ResultSetUtils.getValue(renditionRset,"dLastAccessed");

					d.putCacheValue("fileExists", "1");
					d.putCacheValue("fileSize", "" + dFileSize);
					d.putCacheValue("lastModified", dLastAccessed);
				}
				// With no renditions row, or when external checking is on, existence is decided by
				// the object's headers alone, and only existence and size are set from them.
				if(!renditionRowPresent || isCheckingFileOnExternalStorage) {
					//if not present in the table then maybe the rendition is not exposed out
					//as direct post content load
					try {
						ObjectStorageClientImpl client = (ObjectStorageClientImpl)ObjectStorageClientProvider.getClient();
						Map<String, String> objectHeaders = ObjectStorageGenericUtilities.getObjectHeaders(
								client.getSession(), client.getConfig(), client.getSession().getRetryStrategy(), ObjectStorageUtils.getDescriptorStorageBucket(d), objectName);
						Report.trace("ociobjectstorage", "Object Headers in update cache data "+ objectHeaders, null);
						d.putCacheValue("fileExists", "1");
						//store the content length for external features processing.
						d.putCacheValue("fileSize", "" + objectHeaders.get("content-length"));
					}
					catch (Exception e) {
						Report.trace("ociobjectstorage", "Failed to retrieve storage object details for rendition", e);
						d.putCacheValue("fileExists", "0");
						d.putCacheValue("fileSize", "0");
						d.putCacheValue("lastModified", "0");
					}
				}
			}
		}
	}


	@Override
	public OutputStream getOutputStream(IdcFileDescriptor descriptor, Map args)
			throws DataException, ServiceException, IOException
	{
		// by default this does nothing. A dervied provider may override this
		return null;
	}

	public static void storeStream(
		InputStream stream,
		OutputStream file) throws IOException
	{
		try
		{
          // Copies in 4096-byte chunks until read returns -1.
          byte[] buffer = new byte[4096];

          int n = 0;
          while (-1 != (n = stream.read(buffer)))
          {
             file.write(buffer, 0, n);
          }

		}finally
		{
			// Both streams are closed even when a read or write fails, and the output is flushed
			// before closing.
			if (stream != null)
			{
				stream.close();
			}

			if (file != null)
			{
				file.flush();
				file.close();
			}
		}
	}

	@Override
	public void storeFromLocalFile(IdcFileDescriptor descriptor, File source, Map args, ExecutionContext cxt)
			throws ServiceException, DataException, IOException
	{
		Report.trace("ociobjectstorage", "Inside storeFromLocalFile in OCIObjectStorage Implementor", null);

		Service svc = null;
		DataBinder binder = null;

		if (cxt != null && cxt instanceof Service)
		{
			svc = (Service)cxt;
			binder = svc.getBinder();
		}

		// The size is taken before upload and checked by validateFileSize, which treats primary
		// files differently.
		long fileSize = source.length();
		boolean isTempChunk = ObjectStorageUtils.isTempChunkDescriptor(descriptor);
		boolean isPrimaryFile = ObjectStorageUtils.isPrimaryFileRenditionDescriptor(descriptor);
		ObjectStorageUtils.validateFileSize(isPrimaryFile, fileSize);
		// Temporary chunks go through their own upload path and never touch the local cache table.
		if (isTempChunk)
		{
			ObjectStorageTempObjectUtils.storeTempObjectInObjectStore(descriptor, source, args, binder, fileSize, cxt);

		}
		else
		{
			boolean resultUploadSuccess = ObjectStorageUtils.storeInObjectStore(descriptor, source, args, binder, fileSize, cxt);

			// Only update the local cache when the upload succeeded
			if (resultUploadSuccess)
			{
				String objectName = ((BasicIdcFileDescriptor)descriptor).getCacheProperty("OCIObjectName");
				// With localInPlace set, the source file is the local cached copy, so its cache
				// row is written now with the upload size and time.
				String localInPlace = args != null ? (String) args.get("localInPlace") : "0";
				boolean isLocalInPlace = StringUtils.convertToBool(localInPlace, false);
				if (isLocalInPlace)
				{
					// update cache
					// Build query params
					MapParameters params = buildQueryParams(descriptor, objectName);
					Date dte = new Date();
					String dteStr = LocaleUtils.formatODBC(dte);
					Workspace ws = (Workspace)descriptor.get("Workspace");
					params.m_map.put("dLastAccessed", dteStr);
					params.m_map.put("dFileSize", "" + fileSize);

					Map cacheArgs = new HashMap();
					cacheArgs.put("isPrepareUpdate", "1");
					// performUpdate makes checkAndUpdateCache run the insert or update itself and
					// commit when it began the transaction.
					cacheArgs.put("performUpdate", "1");
					checkAndUpdateCache(params, cacheArgs, ws, cxt);
					
				}
			}
		}
	}

	/**
	 * Store content sourced from an object in an external object storage using the OCI SDK.
	 * <ul>
	 *     <li>The method creates a new object in the given bucket using an external source object.</li>
	 *     <li>If the external object resides in the same bucket and the source object is not to be preserved,
	 *     the external object is renamed, else the target object is created by a copy of the external object.</li>
	 *     <li>A DocHash record is then inserted or updated to reference the target object.</li>
	 *     <li>If the object was copied and the source object is not to be preserved, the external object is deleted.</li>
	 *     <li>When a transaction is yet to be committed, behavior differs:</li>
	 *     <ul>
	 *         <li>If the object was renamed, the target object name is stored for rename back on rollback.</li>
	 *         <li>If the object was copied, the target object name is stored to be deleted on rollback.</li>
	 *         <li>When 'preserveSourceObject' is false, the copied source object is stored to be deleted on commit.</li>
	 *     </ul>
	 * </ul>
	 * @param descriptor file descriptor for storage operations
	 * @param bucketId object storage target bucket id
	 * @param currentObjectId identifier for the external object to be copied
	 * @param newObjectId new identifier that should be assigned to the copied object content
	 * @param args argument map for additional parameters
	 * @param cxt execution context that is storing the external object
	 * @throws ServiceException if an SDK call fails
	 * @throws DataException if required external object data is missing or invalid, or a record cannot be created.
	 */
	@Override
	public void storeFromExternalObject(IdcFileDescriptor descriptor, String bucketId,
			String currentObjectId, String newObjectId, Map args, ExecutionContext cxt)
			throws ServiceException, DataException
	{
		Report.trace("ociobjectstorage", "Inside storeFromExternalObject in OCIObjectStorage Implementor", null);

		if (StringUtils.isNullOrEmpty(bucketId)
			|| StringUtils.isNullOrEmpty(currentObjectId)
			|| StringUtils.isNullOrEmpty(newObjectId))
		{
			throw new DataException("Missing required external object storage data");
		}

		BasicIdcFileDescriptor d = ObjectStorageUtils.getDescriptorImpl(descriptor);
		Workspace ws = (Workspace)descriptor.get("Workspace");

		// Define the hash and byte size of the external object
		String hash = args != null ? (String)args.get("sourceSha256CheckSum") : null;
		if (StringUtils.isNullOrEmpty(hash))
		{
			throw new DataException("Missing required external object hash");
		}

		String fileSizeString = args != null ? (String)args.get("prestagedObjectSize") : null;
		if (StringUtils.isNullOrEmpty(fileSizeString))
		{
			throw new DataException("Missing required external object file size");
		}

		long fileSize;
		try
		{
			fileSize = Long.parseLong(fileSizeString);
		}
		catch (NumberFormatException e)
		{
			throw new DataException("Invalid external object file size: " + fileSizeString, e);
		}

		// Size is set both as a descriptor property and as a cache value before any storage call.
		d.put("FILE_SIZE", fileSize);
		d.putCacheValue("fileSize", String.valueOf(fileSize));

		ObjectStorageClientImpl client = (ObjectStorageClientImpl)ObjectStorageClientProvider.getClient();
		// With no prestagedObjectBucket the source is assumed to be in the target bucket.
		String sourceBucketId = args != null ? (String)args.get("prestagedObjectBucket") : null;
		if (StringUtils.isNullOrEmpty(sourceBucketId))
		{
			sourceBucketId = bucketId;
		}
		boolean preserveSourceObject = args != null && StringUtils.convertToBool((String)args.get("preserveSourceObject"), false);

		// A transaction id means the storage changes must be undone on rollback or completed on
		// commit through ObjectStorageTransactionManager.
		String txId = ObjectStorageTransactionManager.getTransactionId(cxt);
		boolean copiedExternalObject = false;
		if (sourceBucketId.equals(bucketId) && !preserveSourceObject)
		{
			ObjectStorageGenericUtilities.renameObject(client.getSession(), client.getConfig(),
					client.getConfig().getRetryStrategyHeadGet(), null, bucketId, currentObjectId, newObjectId);

			// If active transaction, set rename to be undone on rollback
			if (txId != null)
			{
				ObjectStorageTransactionManager.addToRenameOnRollback(txId, bucketId, newObjectId, currentObjectId);
			}
		}
		else
		{
			copyExternalObject(client, sourceBucketId, currentObjectId, bucketId, newObjectId);
			copiedExternalObject = true;

			if (txId != null)
			{
				// If active transaction, set newly created object to be deleted in event of rollback
				ObjectStorageTransactionManager.addToDeletesOnRollbackList(txId, bucketId + "/" + newObjectId);

				// Upon commit, delete source object
				if (!preserveSourceObject)
				{
					ObjectStorageTransactionManager.addToDeletesOnCommitList(txId, sourceBucketId + "/" + currentObjectId);
				}
			}
		}

		// Stored so later code can read back the object name used for this descriptor.
		d.putCacheValue("OCIObjectName", newObjectId);

		String md5Hash = args != null ? (String)args.get("md5checksum") : null;
		String originalStorageRule = args != null ? (String)args.get("OriginalStorageRule") : null;
		String queryTitle = args != null ? (String)args.get("QueryTitle") : null;
		// The dID is passed twice, once as the dID and once in the position duplicateFileInStore
		// fills with dCheckinID.
		ObjectStorageUtils.insertOrUpdateRowInHashTable(
				ws, hash, d.getProperty("dID"), d.getProperty("dID"), d.getProperty("RenditionId.path"),
				fileSize, md5Hash, originalStorageRule, queryTitle, bucketId);

		// Without a transaction, the copied source is deleted only after the hash row is written,
		// so a failed write leaves the source in place.
		if (copiedExternalObject && txId == null && !preserveSourceObject)
		{
			deleteExternalObject(client, sourceBucketId, currentObjectId);
		}
	}

	private void copyExternalObject(ObjectStorageClientImpl client, String sourceBucketId, String currentObjectId,
			String destinationBucketId, String newObjectId) throws ServiceException
	{
		String workRequestId = null;
		try
		{
			Report.trace("ociobjectstorage",
					String.format("CHECKIN_OBJECT copy request starting. Source bucket: %s, source object: %s, destination bucket: %s, destination object: %s",
							sourceBucketId, currentObjectId, destinationBucketId, newObjectId), null);

			// The copy is asynchronous; the returned work request id is polled until it completes,
			// fails or times out.
			workRequestId = ObjectStorageGenericUtilities.asyncCopyObject(client.getSession(), client.getConfig(),
					client.getConfig().getRetryStrategyHeadGet(), null, sourceBucketId, currentObjectId, null,
					null, destinationBucketId, newObjectId);

			// throwCopyFailed always throws, so a missing id ends the method here; its
			// ServiceException is not caught by the ObjectStorageException handler below.
			if (StringUtils.isNullOrEmpty(workRequestId))
			{
				throwCopyFailed(sourceBucketId, currentObjectId, destinationBucketId, newObjectId,
						"OCI Object Storage did not return a work request id.", null);
			}

			Report.trace("ociobjectstorage",
					String.format("CHECKIN_OBJECT copy request submitted. Work request id: %s", workRequestId), null);

			waitForCopyWorkRequest(client, workRequestId, sourceBucketId, currentObjectId,
					destinationBucketId, newObjectId);
		}
		catch (ObjectStorageException e)
		{
			throwCopyFailed(sourceBucketId, currentObjectId, destinationBucketId, newObjectId, e.getMessage(), e);
		}
	}

	private void waitForCopyWorkRequest(ObjectStorageClientImpl client, String workRequestId,
			String sourceBucketId, String currentObjectId, String destinationBucketId,
			String newObjectId) throws ServiceException
	{
		// With the defaults of 600 seconds and a 5-second poll, the request is checked about 120
		// times before the deadline.
		long timeoutSeconds = getObjectCopyTimeoutSeconds();
		long startTime = System.currentTimeMillis();
		long deadline = System.currentTimeMillis() + timeoutSeconds * 1000;
		long pollIntervalMillis = getObjectCopyPollIntervalSeconds() * 1000;

		while (true)
		{
			WorkRequest workRequest = ObjectStorageGenericUtilities.getWorkRequest(client.getSession(),
					client.getConfig(), client.getConfig().getRetryStrategyHeadGet(), workRequestId);

			String workRequestStatus = workRequest != null ? String.valueOf(workRequest.getStatus()) : "null";
			Report.trace("ociobjectstorage",
					String.format("CHECKIN_OBJECT copy work request poll. Work request id: %s, status: %s",
							workRequestId, workRequestStatus), null);

			// A finished request that did not complete is treated as a failed copy and reported
			// with its final status.
			if (workRequest != null && workRequest.isFinished())
			{
				if (workRequest.isStatusCompleted())
				{
					long elapsedMillis = System.currentTimeMillis() - startTime;
					Report.trace("ociobjectstorage",
							String.format("CHECKIN_OBJECT copy work request completed. Work request id: %s, elapsedMillis: %d",
									workRequestId, elapsedMillis), null);
					return;
				}

				throwCopyFailed(sourceBucketId, currentObjectId, destinationBucketId, newObjectId,
						"Copy work request " + workRequestId + " ended with status " + workRequest.getStatus() + ".", null);
			}

			long currentTime = System.currentTimeMillis();
			if (currentTime >= deadline)
			{
				// On timeout the work request is cancelled first; a failed cancel is only traced,
				// and the timeout is still reported.
				cancelCopyWorkRequest(client, workRequestId);
				Object[] params = {sourceBucketId, currentObjectId, destinationBucketId, newObjectId,
					String.valueOf(timeoutSeconds), workRequestId};
				String msg = LocaleUtils.encodeMessage("csPreStagedObjectCopyTimedOut", null, params);
				throw new ServiceException(-1, msg);
			}

			// The last sleep is shortened so the loop wakes exactly at the deadline, e.g. 3
			// seconds left with a 5-second interval sleeps 3 seconds.
			long sleepTime = Math.min(pollIntervalMillis, deadline - currentTime);
			// A false return from SystemUtils.sleep ends the wait as a copy failure.
			if (!SystemUtils.sleep(sleepTime))
			{
				throwCopyFailed(sourceBucketId, currentObjectId, destinationBucketId, newObjectId,
						"Interrupted while waiting for copy work request " + workRequestId + ".", null);
			}
		}
	}

	private long getObjectCopyTimeoutSeconds()
	{
		long timeoutSeconds = NumberUtils.parseLong(
				SharedObjects.getEnvironmentValue("OCIObjectStorageObjectCopyTimeoutSeconds"),
				OBJECT_COPY_TIMEOUT_SECONDS_DEFAULT);

		// A missing or unparsable value falls back to 600 via NumberUtils.parseLong; zero or
		// negative values are also replaced by 600.
		return timeoutSeconds > 0 ? timeoutSeconds : OBJECT_COPY_TIMEOUT_SECONDS_DEFAULT;
	}

	private long getObjectCopyPollIntervalSeconds()
	{
		long pollIntervalSeconds = NumberUtils.parseLong(
				SharedObjects.getEnvironmentValue("OCIObjectStorageObjectCopyPollIntervalSeconds"),
				OBJECT_COPY_POLL_INTERVAL_SECONDS_DEFAULT);

		// Same rule as the timeout: non-positive or unreadable values become 5 seconds.
		return pollIntervalSeconds > 0 ? pollIntervalSeconds : OBJECT_COPY_POLL_INTERVAL_SECONDS_DEFAULT;
	}

	private void cancelCopyWorkRequest(ObjectStorageClientImpl client, String workRequestId)
	{
		try
		{
			ObjectStorageGenericUtilities.cancelWorkRequest(client.getSession(), client.getConfig(),
					client.getConfig().getRetryStrategyHeadGet(), workRequestId);
		}
		catch (ObjectStorageException e)
		{
			Report.trace("ociobjectstorage", "Unable to cancel copy work request " + workRequestId, e);
		}
	}

	/**
	 * Unlike cancelCopyWorkRequest, a failed delete is raised as a ServiceException naming the
	 * bucket and object.
	 */
	private void deleteExternalObject(ObjectStorageClientImpl client, String bucketId, String objectId) throws ServiceException
	{
		try
		{
			ObjectStorageGenericUtilities.deleteObject(client.getSession(), client.getConfig(),
					client.getConfig().getRetryStrategyHeadGet(), bucketId, objectId);
		}
		catch (ObjectStorageException e)
		{
			String msg = LocaleUtils.encodeMessage("csPreStagedObjectDeleteFailed", null, bucketId, objectId, e.getMessage());
			throw new ServiceException(-1, msg, e);
		}
	}

	/**
	 * Always throws, so callers need no return after it.
	 */
	private void throwCopyFailed(String sourceBucketId, String currentObjectId, String destinationBucketId,
			String newObjectId, String detail, Throwable cause) throws ServiceException
	{
		Object[] params = {sourceBucketId, currentObjectId, destinationBucketId, newObjectId, detail};
		String msg = LocaleUtils.encodeMessage("csPreStagedObjectCopyFailed", null, params);
		throw new ServiceException(-1, msg, cause);
	}

    @Override
	public void storeFromInputStream(IdcFileDescriptor descriptor, InputStream inStream, Map args, ExecutionContext cxt)
        throws ServiceException, DataException, IOException {
        File tempFile = null;
        String tempFilePath = null;
        String md5Hash = null;
		String sha256Hash = null;
		Tuples.Pair<String, String> docChecksums = null;
		long filesize = 0L;
        BasicIdcFileDescriptor d = ObjectStorageUtils.getDescriptorImpl(descriptor);
        try{
            // create a temporary path to read the local file
            tempFile = ObjectStorageUtils.createTempFileForUploadStreaming();
            tempFilePath = tempFile.getPath();

			// The stream is copied to a temp file while MD5 and SHA-256 are computed in the same
			// pass; both checksums and the on-disk length are then known without re-reading.
			docChecksums = ObjectStorageUtils.pipeStreamGetBothChecksums(
					inStream, true,
                    new BufferedOutputStream(new FileOutputStream(tempFile)), true);
			md5Hash = docChecksums.getValue0();
			sha256Hash = docChecksums.getValue1();
			filesize = tempFile.length();
			// srcDocsFileSize and srcDocsMd5, when present on the descriptor, describe what the
			// stream was expected to hold.
			String srcDocsFileSize = (String)d.getCacheObject("srcDocsFileSize");
			if (srcDocsFileSize != null && srcDocsFileSize.length() > 0)
			{
				// If our file size expectation is different to the file size of the stream
				// we've just read, then throw.
				String srcDocsMd5 = (String)d.getCacheObject("srcDocsMd5");
				long srcSize = -1;
				try
				{
					// An unparsable expected size leaves srcSize at -1, so only the MD5 comparison
					// applies.
					srcSize = Long.valueOf(srcDocsFileSize);
				}
				catch(NumberFormatException e)
				{
					// do nothing
				}
				if ((srcSize >= 0 && srcSize != filesize) || (srcDocsMd5 != null && !md5Hash.equals(srcDocsMd5)))
				{
					// A size/checksum discrepancy has arisen between the stream that was just read
					// and the expected size/checksum. Record a storageAlert cache property and,
					// if requested, throw.
					String srcDescription = (String)args.get("srcDescription");
					String srcObjectPath = (String)d.getCacheObject("srcObjectPath");
					String alertMsg = String.format("size/checksum discrepancy detected as part of storeFromInputStream processing (source details: %s, object path: %s)."
							+ " The provided source inputstream had length %d bytes and checksum %s. The size expected was %d bytes and checksum expected was %s", srcDescription, srcObjectPath,
							filesize, md5Hash, srcSize, srcDocsMd5);
					Report.trace("ociobjectstorage", "size/checksum discrepancy detected as part of storeFromInputStream processing (source details: "+srcDescription
							+ " object path: " + srcObjectPath
							+ " ). The provided source inputstream had length " + filesize + " bytes and checksum " + md5Hash + " . The size expected was " + srcSize + " bytes and checksum expected was "
							+ srcDocsMd5, null);
					// The discrepancy is always recorded as storageAlert; the upload fails only
					// when args sets throwOnCompromisedSourceData to "1".
					d.putCacheValue("storageAlert", alertMsg);
					if ("1".equals(args.get("throwOnCompromisedSourceData")))
					{
						throw new ServiceException(null, -1, "!csOCIObjectStorageStoreError", new Object[] { alertMsg });
					}
				}
			}
            // The temp path and both checksums are passed on to storeFromLocalFile through the
            // same args map.
            args.put("TempPath", tempFilePath);
            args.put("md5checksum", md5Hash);
			args.put("sourceSha256CheckSum", sha256Hash);
			d.putCacheValue("fileSize", ""+filesize);
			storeFromLocalFile(descriptor, tempFile, args, cxt);

        } catch (Exception e) {
            Report.trace("ociobjectstorage", "An error occurred as part of storeFromInputStream processing. The specified inputstream had length " + filesize + " bytes and checksum " + md5Hash, null);
            // Every failure, including the discrepancy error, is rethrown wrapped in a new
            // ServiceException.
            throw new ServiceException(e);
        }finally {
            // The caller's stream is closed and the temp file deleted on every path, since the
            // upload has finished reading it by then.
            LibraryServerIOUtilities.streamClose(inStream);
            if (tempFile != null) {
                try {
                    tempFile.delete();
                } catch (Exception ex) {
                    //nop
                }
            }
        }
    }

	/**
	 * Returns an InputStream for the descriptor's object in Oracle Object Store,
	 * either for the whole object or for a requested byte range. Content is either
	 * streamed directly or read through a temporary backing file.
	 */
	@Override
	public InputStream getInputStream(IdcFileDescriptor descriptor, Map args)
			throws DataException, ServiceException, IOException
	{

		Report.trace("ociobjectstorage", "Inside getInputStream in OCIObjectStorage Implementor", null);
		// Only BasicIdcFileDescriptor is handled; other descriptors get a null stream instead of
		// an error.
		if (!(descriptor instanceof BasicIdcFileDescriptor))
		{
			Report.trace("ociobjectstorage", "Unsupported file descriptor: " + descriptor.toString(), null);
			return null;
		}

		ObjectStorageClientImpl client = (ObjectStorageClientImpl)ObjectStorageClientProvider.getClient();
		BasicIdcFileDescriptor d = ObjectStorageUtils.getDescriptorImpl(descriptor);
		Workspace ws = (Workspace)descriptor.get("Workspace");
		String bucketName = ObjectStorageUtils.getDescriptorStorageBucket(d);
		String objectName = null;

		if (!ObjectStorageUtils.isSubRenditionDescriptor(d))
		{
			ResultSet rset = ObjectStorageUtils.hashResultSetdID(
					ws,
					d.getProperty("dID"),
					d.getProperty("RenditionId.path"),
					ObjectStorageUtils.getDescriptorStorageBucket(d));

			if (!rset.isRowPresent())
			{
				String errMsg = LocaleUtils.encodeMessage(
					"csOCIObjectStorageRetrieveError",
					null);

				throw new ServiceException(errMsg);
			}

			String dCheckinID = ResultSetUtils.getValue(rset, "dCheckinID");

			String Hash = ResultSetUtils.getValue(rset,"Hash");
			objectName = Hash + "-" + dCheckinID;
		}
		else
		{
			// there's no dID in the BasicIdcFileDescriptor
			// and we need a more specific object name that includes
			// the hash to prevent other documents with the same
			// object name from clobbering our content.
			objectName = ObjectStorageUtils.getObjectName(descriptor);
		}

		Report.trace("ociobjectstorage", "Inside getInputStream: objectName is " + objectName, null);

		boolean isRangeRequest = StringUtils.convertToBool((String)d.getCacheObject("isRangeRequest"), false);
		Report.trace("ociobjectstorage", "Inside getInputStream: is it a RangeRequest? " + isRangeRequest, null);
		// A range is given by start and length: start 100 with length 50 gives end 149. A negative
		// start, or a length of 0 or less, makes end fall before start and the request is
		// rejected.
		long rangeStartOffset = isRangeRequest ? Long.parseLong((String)d.getCacheObject("rangeStart")) : -1;
		long rangeLength = isRangeRequest ? Long.parseLong((String)d.getCacheObject("rangeLength")) : -1;
		long rangeEndOffset = isRangeRequest ? rangeStartOffset + rangeLength - 1 : -1;
		Report.trace("ociobjectstorage", "Inside getInputStream: rangeStartOffset " + rangeStartOffset, null);
		Report.trace("ociobjectstorage", "Inside getInputStream: rangeLength " + rangeLength, null);
		Report.trace("ociobjectstorage", "Inside getInputStream: rangeEndOffset " + rangeEndOffset, null);
		if (isRangeRequest && (rangeStartOffset < 0 || rangeEndOffset < 0 || rangeEndOffset < rangeStartOffset))
		{
			String msg = LocaleUtils.encodeMessage("Invalid range specification", null);
			throw new ServiceException(-1, msg);
		}

		// The temporary backing file is disabled; content is streamed directly.
		boolean streamFromLocalTempFile = false;

		File tempFile = null;
		String tempFilePath = null;

		if (streamFromLocalTempFile)
		{
			tempFile = ObjectStorageUtils.createTempFileForDownloadStreaming();
			tempFilePath = tempFile.getPath();
			Report.trace("ociobjectstorage", "Creating a temporary path " + tempFilePath, null);
		}

		ExecutorService threadPool = client.getThreadPool();
		InputStream is = null;
		DownloadResult result = new DownloadResult();

		try {
			// no range request
			if (!isRangeRequest && streamFromLocalTempFile)
			{
				Report.trace("ociobjectstorage", "Retrieving/saving OCI Object Storage object" + objectName + " to temporary file " + tempFilePath, null);
				ObjectStorageDownloadUtilities.
					writeObjectToFile(client.getSession(), client.getConfig(),
					client.getConfig().getRetryStrategyHeadGet(), bucketName, objectName, tempFile, threadPool);
				Report.trace("ociobjectstorage", "Wrote object to that temporary path " + tempFilePath, null);

				is = getInputStreamFromTempBackingFile(tempFile);
			}
			else if (!isRangeRequest)
			{
				Report.trace("ociobjectstorage", "Retrieving direct stream of OCI Object Storage object " + objectName, null);

				is = ObjectStorageDownloadUtilities.getObjectInputStream(client.getSession(), client.getConfig(),
						client.getConfig().getRetryStrategyHeadGet(), bucketName, objectName, -1, -1, result);
				// Size and MD5 stored with the object are copied into the descriptor cache; the
				// MD5 only when it is 32 characters, the length of an MD5 hex string.
				long sizeFromDocsMetadata = result.getDocsMetadataFileSize();
				if (sizeFromDocsMetadata >= 0)
				{
					d.putCacheValue("fileSize", "" + sizeFromDocsMetadata);
				}
				String md5FromDocsMetadata = result.getDocsMetadataMD5InHex();
				if (md5FromDocsMetadata != null && md5FromDocsMetadata.length() == 32)
				{
					d.putCacheValue("docsMd5", md5FromDocsMetadata);
				}
			}
			// range request
			else if (isRangeRequest)
			{
				Report.trace("ociobjectstorage", "RangeRequest is true", null);
				long fileSize = 0;
				//0 it needs to fetch from the object store
				if (fileSize <= 0)
				{
					// The object's size comes from its stored metadata; the range must fit inside
					// it, e.g. start 100 and length 50 need a size of at least 150.
					ObjectStorageObject storageObject = client.getObject(bucketName, objectName);
					fileSize = storageObject.getMetadata().getDocsMetadataFileSize();
				}

				if (rangeStartOffset + rangeLength > fileSize)
				{
					String msg = LocaleUtils.encodeMessage("Invalid range specification - range exceeds file boundary", null);
					throw new ServiceException(-1, msg);
				}
				if (streamFromLocalTempFile)
				{
					Report.trace("ociobjectstorage", "Retrieving/saving range-restricted OCI Object Storage object " + objectName + " to temporary file " + tempFilePath, null);
					ObjectStorageDownloadUtilities.writeObjectToFileInternal(
							client.getSession(), client.getConfig(),
							client.getConfig().getRetryStrategyHeadGet(), bucketName, objectName,
							rangeStartOffset, rangeLength, tempFile, result);
					Report.trace("ociobjectstorage", "RangeRequest is true and wrote file to temp path", null);
					is = getInputStreamFromTempBackingFile(tempFile);
				}
				else
				{
					Report.trace("ociobjectstorage", "Retrieving direct stream of range-restricted OCI Object Storage object " + objectName, null);
					is = ObjectStorageDownloadUtilities.getObjectInputStream(client.getSession(), client.getConfig(),
							client.getConfig().getRetryStrategyHeadGet(), bucketName, objectName, rangeStartOffset, rangeLength, result);
				}
			}
			return is;
		} catch (Exception e) {
			// Delete the temporary file if there is a problem
			if (tempFile != null) {
				// Removes the temp file so a failed download leaves no partial copy behind.
				LibraryServerIOUtilities.deleteTemporaryFile(tempFile);
			}
			// Re-throw ServiceException and IOException as is
			if (e instanceof IOException || e instanceof ServiceException) {
				throw e;
			}
			if (e instanceof ObjectStorageException)
			{
				ObjectStorageException ex = (ObjectStorageException)e;
				Report.trace("ociobjectstorage", ex.toStringForLocalTracing(true), null);

				// An archived object that has not been restored flags the descriptor as
				// inaccessible and fails with code -25; other storage errors become IOException.
				if (ex.getHttpStatusCode() == 409 && ex.getOciErrorCode().equals("NotRestored"))
				{
					d.putCacheValue("fileIsInaccessible" ,"1");
					d.putCacheValue("fileIsInaccessibleMsg", "csOCIObjectNotRestored" );
					throw new ServiceException(-25,
							LocaleUtils.encodeMessage(
									"csOCIObjectStorageRetrieveError",
									null,
										LocaleUtils.encodeMessage(
												"csOCIObjectNotRestored",
										null)));
				}

				String errMsg = LocaleUtils.encodeMessage(
					"csOCIObjectStorageRetrieveError",
					null);
				throw new IOException(errMsg);
			}

			// Re-throw anything else as a ServiceException
			throw new ServiceException(e);
		}
	}

	/**
	 * Gives the caller a buffered reader of the temp file, wrapped in
	 * LibraryServerIOUtilities.AutoDeleteTempBackingFileInputStream together with the file itself.
	 */
	private InputStream getInputStreamFromTempBackingFile(File tempFile) throws FileNotFoundException {
		return new LibraryServerIOUtilities.AutoDeleteTempBackingFileInputStream( tempFile,
				new BufferedInputStream(new FileInputStream(tempFile)));
	}

	/**
	 * Update the storage tier of a rendition to Standard, Infrequent Access, or Archive.
	 *
	 * @param d   A basic descriptor for the object storage item whose storage tier should be updated
	 * @param storageTier   Storage tier: one of Standard, Infrequent Access, or Archive
	 */
	public static void updateRenditionStorageTier(BasicIdcFileDescriptor d, String storageTier)
			throws DataException, ServiceException
	{
		String storageBucket = ObjectStorageUtils.getDescriptorStorageBucket(d);
		String dID = d.getProperty("dID");
		String dRenditionId = d.getProperty("RenditionId.path");

		// Only renditions found in the hash table can change tier; a missing hash row does nothing
		// and reports no error.
		if (!ObjectStorageUtils.isSubRenditionDescriptor(d))
		{
			ResultSet rset = ObjectStorageUtils.hashResultSetdID(
				(Workspace) d.get("Workspace"),
				dID,
				dRenditionId,
				storageBucket);

			if (rset.isRowPresent())
			{
				String dCheckinID = ResultSetUtils.getValue(rset, "dCheckinID");
				String Hash = ResultSetUtils.getValue(rset, "Hash");
				String objectName = Hash + "-" + dCheckinID;

				Report.trace("ociobjectstorage",
						String.format("Updating storage tier for dID %s rendition %s to %s [objectName:%s][bucket:%s]",
							dID, dRenditionId, storageTier, objectName, storageBucket), null);

				ObjectStorageClientImpl client = (ObjectStorageClientImpl) ObjectStorageClientProvider.getClient();
				ObjectStorageGenericUtilities.updateObjectStorageTier(client.getSession(), client.getConfig(),
						client.getSession().getRetryStrategy(), client.getNamespace(), storageBucket, objectName, storageTier);
			}
		}
		else
		{
			Report.trace("ociobjectstorage",
					String.format("Could not update to storage tier for dID %s rendition %s: not a primary/web/alternate rendition",
							dID, dRenditionId), null);
		}
	}

	/**
	 * Restore an object that is in an archive storage tier so that it can be
	 * downloaded for a specified time period (in hours).
	 *
	 * @param d   A basic descriptor for the object storage item that should be restored
	 * @param hours   Number of hours for which access to the archived object is enabled
	 */
	public static void restoreRendition(BasicIdcFileDescriptor d, int hours)
			throws DataException, ServiceException
	{
		String storageBucket = ObjectStorageUtils.getDescriptorStorageBucket(d);
		String dID = d.getProperty("dID");
		String dRenditionId = d.getProperty("RenditionId.path");

		// Same lookup as updateRenditionStorageTier; hours is passed straight to restoreObject,
		// and a missing hash row leaves the object untouched.
		if (!ObjectStorageUtils.isSubRenditionDescriptor(d))
		{
			ResultSet rset = ObjectStorageUtils.hashResultSetdID(
					(Workspace) d.get("Workspace"),
					dID,
					dRenditionId,
					storageBucket);

			if (rset.isRowPresent())
			{
				String dCheckinID = ResultSetUtils.getValue(rset, "dCheckinID");
				String Hash = ResultSetUtils.getValue(rset, "Hash");
				String objectName = Hash + "-" + dCheckinID;

				Report.trace("ociobjectstorage",
						String.format("Restoring dID %s rendition %s for %d hours [objectName:%s][bucket:%s]",
								dID, dRenditionId, hours, objectName, storageBucket), null);

				ObjectStorageClientImpl client = (ObjectStorageClientImpl) ObjectStorageClientProvider.getClient();
				ObjectStorageGenericUtilities.restoreObject(client.getSession(), client.getConfig(),
						client.getSession().getRetryStrategy(), client.getNamespace(), storageBucket,
						objectName, hours);
			}
		}
		else
		{
			Report.trace("ociobjectstorage",
					String.format("Could not restore dID %s rendition %s: not a primary/web/alternate rendition",
							dID, dRenditionId), null);
		}
	}

	@Override
	public void moveFileInStore(IdcFileDescriptor source, IdcFileDescriptor target, Map args, ExecutionContext cxt)
		throws ServiceException, DataException, IOException
	{
		// compare the storage bucket for source and target.
		// if they do not match, fetch a local copy of the
		// source descriptor.  create a copy using the
		// target descriptor, then delete the source descriptor.

		BasicIdcFileDescriptor sourceDesc = (BasicIdcFileDescriptor)source;
		String sourceStorageBucket = ObjectStorageUtils.getDescriptorStorageBucket(sourceDesc);

		BasicIdcFileDescriptor targetDesc = (BasicIdcFileDescriptor)target;
		String targetStorageBucket = ObjectStorageUtils.getDescriptorStorageBucket(targetDesc);

		// if the buckets are the same, this is a NOP
		// just return without throwing an error or exception
		if (sourceStorageBucket.equals(targetStorageBucket))
		{
			Report.trace("ociobjectstorage",
					"moveFileInStore: source and destination buckets match. Returning early as object should not move.", null);
			return;
		}

		// Sub-renditions are never moved, even between different buckets.
		if(ObjectStorageUtils.isSubRenditionDescriptor(sourceDesc))
		{
			Report.trace("ociobjectstorage", "moveFileInStore: not a core rendition. Object remains in default bucket.", null);
			return;
		}

		Workspace ws = (Workspace)sourceDesc.get("Workspace");

		// Otherwise, we have different buckets.
		// fetch it into a temp file
		// then call out FS API storeFromLocalFile using our re-configured
		// target descriptor

		// get the objectName
		String sourceObjectName;
		if (!ObjectStorageUtils.isSubRenditionDescriptor(sourceDesc))
		{
			ResultSet rset = ObjectStorageUtils.hashResultSetdID(
					ws,
					sourceDesc.getProperty("dID"),
					sourceDesc.getProperty("RenditionId.path"),
					ObjectStorageUtils.getDescriptorStorageBucket(sourceDesc));

			if (!rset.isRowPresent())
			{
				String errMsg = LocaleUtils.encodeMessage(
					"csOCIObjectStorageRetrieveError",
					null);

				throw new ServiceException(errMsg);
			}

			String dCheckinID = ResultSetUtils.getValue(rset, "dCheckinID");
			String Hash = ResultSetUtils.getValue(rset,"Hash");
			sourceObjectName = Hash + "-" + dCheckinID;
			// Putting the hash and object name on the source descriptor lets deleteFile use them
			// instead of a second hash lookup, which matters because storing to the target may
			// change the hash rows.
			sourceDesc.put("StorageObjectHash", Hash);
		}
		else
		{
			sourceObjectName = ObjectStorageUtils.getObjectName(sourceDesc);
		}

		sourceDesc.put("StorageObject", sourceObjectName);

		ObjectStorageClientImpl client = (ObjectStorageClientImpl)ObjectStorageClientProvider.getClient();
		ExecutorService threadPool = client.getThreadPool();

		// Construct a temp filepath to hold the results we read locally
		File tempFile = null;

		try
		{
			// The object is downloaded first, uploaded under the target descriptor, and only then
			// deleted at the source, so a failure mid-way leaves the source object intact.
			tempFile = ObjectStorageUtils.createTempFileForDownloadStreaming();
			Report.trace("ociobjectstorage",
					String.format("moveFileInStore: Retrieving/saving OCI Object Storage source object %s to temporary file %s",
							sourceObjectName, tempFile.getAbsolutePath()), null);
			ObjectStorageDownloadUtilities.
				writeObjectToFile(client.getSession(), client.getConfig(),
					client.getConfig().getRetryStrategyHeadGet(), sourceStorageBucket, sourceObjectName, tempFile, threadPool);
			Report.trace("ociobjectstorage",
					String.format("moveFileInStore: Wrote object to temporary file %s", tempFile.getAbsolutePath()), null);

			Report.trace("ociobjectstorage",
					String.format("moveFileInStore: Uploaded temporary file to target bucket %s", targetStorageBucket), null);
			storeFromLocalFile(target, tempFile, args, cxt);

			// deleteFile keeps the source object while other references to it remain
			Report.trace("ociobjectstorage",
					String.format("moveFileInStore: Upload complete. Deleting source object."), null);
			deleteFile(source, args, cxt);

		}
		catch (ObjectStorageException e)
		{
			Report.error("ociobjectstorage", e.toStringForLocalTracing(true), null);

			String errMsg = LocaleUtils.encodeMessage(
				"csOCIObjectStorageMoveError",
				null, null);

			// The NotRestored case arrives wrapped as the cause of the storage exception; it flags
			// the source descriptor inaccessible and fails with code -25.
			if (e.getCause() instanceof ObjectStorageDownloadServiceException)
			{
				ObjectStorageDownloadServiceException de = (ObjectStorageDownloadServiceException)e.getCause();
				if (de.getHttpStatusCode() == 409 && de.getOciErrorCode().equals("NotRestored"))
				{
					sourceDesc.putCacheValue("fileIsInaccessible" ,"1");
					sourceDesc.putCacheValue("fileIsInaccessibleMsg", "csOCIObjectNotRestored" );
					errMsg = LocaleUtils.encodeMessage(
							"csOCIObjectStorageMoveError",
							null,
							LocaleUtils.encodeMessage("csOCIObjectNotRestored",null));
					throw new ServiceException(-25, errMsg, de);
				}
			}

			throw new ServiceException(-25, errMsg, e);
		}
		finally
		{
			// The temp copy is removed whether the move succeeded or failed.
			LibraryServerIOUtilities.deleteTemporaryFile(tempFile);
		}
	}

	@Override
	public void duplicateToFileSystem(IdcFileDescriptor source, IdcFileDescriptor target,
			Map args, ExecutionContext cxt, boolean isForce)
		throws ServiceException, DataException, IOException
	{
		// create an InputStream for the source
		// call out to storeFromInputStream on the target

		String fileSize = ((BasicIdcFileDescriptor)source).getCacheProperty("fileSize");

		((BasicIdcFileDescriptor)target).putCacheValue("fileSize", fileSize);
		InputStream in = getInputStream(source, args);

		m_fileStore.storeFromInputStream(target, in, args, cxt);
	}

	@Override
	public void duplicateFileToStore(IdcFileDescriptor source, IdcFileDescriptor target,
			Map args, ExecutionContext cxt, boolean isForce)
		throws ServiceException, DataException, IOException
	{
		// source has a location
		// target is where we want to copy the contents

		// simple enough
		// get the local file path from the source descriptor
		// call out to storeFromLocalFile with the target descriptor

		storeFromLocalFile(target, new File(source.getProperty("path")), args, cxt);
	}

	@Override
	public void duplicateFileInStore(IdcFileDescriptor source, IdcFileDescriptor target,
			Map args, ExecutionContext cxt, boolean isForce)
		throws ServiceException, DataException, IOException
	{
		Workspace ws = (Workspace)target.get("Workspace");
		String fileSize = ((BasicIdcFileDescriptor)source).getCacheProperty("fileSize");

		// The source descriptor must already hold a numeric fileSize cache value, or parsing fails
		// here.
		long fSize = Long.parseLong(fileSize);

		String sourceStorageRule = source.getProperty("StorageRule");
		String sourceStorageBucket = source.getProperty("StorageBucket");
		String sourcedID = source.getProperty("dID");
		String sourceRendition = source.getProperty("RenditionId.path");

		String targetStorageRule = target.getProperty("StorageRule");
		String targetStorageBucket = target.getProperty("StorageBucket");
		String targetdID = target.getProperty("dID");
		String targetRendition = target.getProperty("RenditionId.path");

		if (StringUtils.isNullOrEmpty(sourceStorageRule) ||
			StringUtils.isNullOrEmpty(sourceStorageBucket) ||
			StringUtils.isNullOrEmpty(sourcedID) ||
			StringUtils.isNullOrEmpty(sourceRendition) ||
			StringUtils.isNullOrEmpty(targetStorageRule) ||
			StringUtils.isNullOrEmpty(targetStorageBucket) ||
			StringUtils.isNullOrEmpty(targetdID) ||
			StringUtils.isNullOrEmpty(targetRendition))
		{
			throw new DataException("Cannot duplicate file in ObjectStorage FSP: invalid source or target descriptor");
		}

		// if the dID is the same, it means a checkin / update.
		// we can do a simple update to the hash table and thus avoid the calls to the object store.
		// The same applies when the buckets are the same and the target storage rule
		// has no archive storage tier support.
		if (!ObjectStorageUtils.isSubRenditionDescriptor(target)
			&& !ObjectStorageUtils.isSubRenditionDescriptor(source)
			&& (sourcedID.equals(targetdID) || (sourceStorageBucket.equals(targetStorageBucket) && !ObjectStorageUtils.hasArchiveStorageTierSupport(targetStorageRule))))
		{
			// just update the OCIDocHashes table

			ResultSet rset = ObjectStorageUtils.hashResultSetdID(
				ws, sourcedID, sourceRendition,
				ObjectStorageUtils.getDescriptorStorageBucket((BasicIdcFileDescriptor)source));

			if (rset.isRowPresent())
			{
				String dCheckinID = ResultSetUtils.getValue(rset, "dCheckinID");
				String Hash = ResultSetUtils.getValue(rset, "Hash");
				String md5Hash = ResultSetUtils.getValue(rset, "Md5Hash");
				String bucketName = ResultSetUtils.getValue(rset, "BucketName");

				Report.trace(
						"ociobjectstorage",
						String.format("duplicateFileInStore: cloning hash for dID %s and rendition %s", targetdID, targetRendition),
						null);
				// The target row keeps the source's Hash and dCheckinID, so name lookups for the
				// target yield the source's object name, and deleteFile keeps that object while
				// any hash row still references the Hash.
				ObjectStorageUtils.insertOrUpdateRowInHashTable(ws, Hash, targetdID,
					dCheckinID, targetRendition,
					fSize, md5Hash, targetStorageRule, null, bucketName);
			}
		}
		else
		{
			// fetch it into a temp file
			// then store it in the object store using the target descriptor
			File tempFile = ObjectStorageUtils.createTempFileForDownloadStreaming();

			try
			{

				// Otherwise the source is copied to a temp file and uploaded as a new object under
				// the target descriptor; the temp file is deleted in the finally block.
				m_fileStore.copyToLocalFile(source, tempFile, null);
				ObjectStorageUtils.storeInObjectStore(target, tempFile, null, null, fSize, cxt);
			}
			finally
			{
				tempFile.delete();
			}
		}
	}

	@Override
	public void deleteFile(IdcFileDescriptor descriptor, Map args, ExecutionContext cxt)
		throws DataException, ServiceException, IOException
	{
		Map storageData = m_fileStore.getStorageData(descriptor, args, cxt);
		boolean isInStorage = StringUtils.convertToBool((String)storageData.get("fileExists"), false);
		BasicIdcFileDescriptor d = ObjectStorageUtils.getDescriptorImpl(descriptor);

		Workspace ws = (Workspace)descriptor.get("Workspace");
		// Files the file store reports as absent need no cleanup.
		if (!isInStorage)
		{
			return;
		}

		String bucketName = ObjectStorageUtils.getDescriptorStorageBucket(d);
		String objectName = descriptor.getProperty("StorageObject");
		String Hash = descriptor.getProperty("StorageObjectHash");

		// The name and hash set by moveFileInStore are used when present; otherwise they are
		// looked up like the other methods do.
		if (StringUtils.isNullOrEmpty(objectName) || StringUtils.isNullOrEmpty(Hash))
		{
			if (!ObjectStorageUtils.isSubRenditionDescriptor(d))
			{
				ResultSet rset = ObjectStorageUtils.hashResultSetdID(
						ws,
						d.getProperty("dID"),
						d.getProperty("RenditionId.path"),
						ObjectStorageUtils.getDescriptorStorageBucket(d));

				if (!rset.isRowPresent())
				{
					String errMsg = LocaleUtils.encodeMessage(
							"csOCIObjectStorageRetrieveError",
							null);

					throw new ServiceException(errMsg);
				}

				String dCheckinID = ResultSetUtils.getValue(rset, "dCheckinID");

				Hash = ResultSetUtils.getValue(rset,"Hash");
				objectName = Hash + "-" + dCheckinID;
			}
			else
			{
				// there's no dID in the BasicIdcFileDescriptor
				// and we need a more specific object name that includes
				// the hash to prevent other documents with the same
				// object name from clobbering our content.
				objectName = ObjectStorageUtils.getObjectName(descriptor);
			}


		}

		boolean isDeleteFile = !isInStorage;
		if (isInStorage)
		{
			if (args == null)
			{
				args = new HashMap();
			}
			MapParameters params = buildQueryParams(descriptor, objectName);
			// A cache row means a local copy exists, so the local file and then its cache row are
			// removed; isAllowFailure lets the local delete fail without stopping the object
			// delete.
			isDeleteFile = checkCache(params, ws, cxt);
			if (isDeleteFile)
			{
				boolean isDelete = m_fileStore.getConfigBoolean("isDeleteFile", args, true, false);
				if (isDelete)
				{
					args.put("isAllowFailure", "1");
					Report.trace("ociobjectstorage", "Going to delete file from fileStore layer", null);
					m_fileHelper.deleteFile(descriptor, args, cxt);
				}
				executeStoreQuery(m_deleteCache, params, ws, cxt);
			}
		}

		String sizeValue = ((BasicIdcFileDescriptor)descriptor).getCacheProperty("fileSize");
		String path = descriptor.getProperty("path");
		Report.trace("ociobjectstorage", "In deleteFile and the path is " + path, null);
		if (sizeValue != null)
		{
			args.put("fileSize", sizeValue);
		}

		// delete the object from Oracle Object storage, unless the
		// OCIDocHashes table still holds references to it

		ObjectStorageClientImpl client = (ObjectStorageClientImpl)ObjectStorageClientProvider.getClient();
		String subRendition = ObjectStorageUtils.getSubRendition(descriptor);
		if (!isSafeToRemoveStorageRecord(subRendition, descriptor))
		{
			return;
		}
		try
		{
			// Confirms the object exists before any table rows are removed; a not-found result
			// fails the delete, while other storage errors here are ignored.
			client.getObject(bucketName, objectName);
		}
		catch (ObjectStorageException e)
		{
			if (e instanceof ObjectStorageObjectNotFoundException)
			{
				String errMsg = LocaleUtils.encodeMessage(
						"csOCIObjectStorageRetrieveError",
						null);

				throw new ServiceException(errMsg);
			}
		}
		try
		{
			// 1) First, get rid of the rendition reference
			// 2) Check for any remaining references
			// 3) if references exist, skip the delete.
			// 4) Otherwise delete the object from the bucket.

			if (!ObjectStorageUtils.isSubRenditionDescriptor(d))
			{
				// delete row from Hash Table
				// then collect any remaining references
				ObjectStorageUtils.deleteHashResultSetdID(
						ws,
						d.getProperty("dID"),
						d.getProperty("RenditionId.path"),
						ObjectStorageUtils.getDescriptorStorageBucket(d));

				ResultSet rset = ObjectStorageUtils.hashResultSet(ws, Hash, d);
				// Any remaining row with the same Hash still points at the object, so it is kept
				// in storage.
				if (rset.isRowPresent())
				{
					Report.trace("ociobjectstorage",
							"Object delete skipped: OCIDocHashes table holds remaining reference(s) to object " + objectName, null);
					return;
				}
			}
			else
			{
				// delete row from renditions table
				if (ObjectStorageUtils.renditionResultSetExists(ws,objectName))
				{
					ObjectStorageUtils.deleteRenditionResultSetRow(ws,objectName);
				}

			}

			// if active txn, save the delete till the txn is committed
			String txId = ObjectStorageTransactionManager.getTransactionId(cxt);
			// Inside a transaction the object is only queued for deletion at commit, so a rollback
			// still finds it in storage.
			if (txId != null)
			{
				ObjectStorageTransactionManager.addToDeletesOnCommitList(txId, bucketName + "/" + objectName);
				Report.trace("ociobjectstorage",
						String.format("Object delete deferred: object %s will be deleted from bucket %s at transaction commit", objectName, bucketName),
						null);
			}
			else
			{
				Report.trace("ociobjectstorage",
						String.format("Object delete immediate: deleting object %s from bucket %s", objectName, bucketName),
						null);
				ObjectStorageGenericUtilities.doObjectDelete(
						client.getSession(), client.getConfig(),
						client.getSession().getRetryStrategy(), bucketName, objectName);
				Report.trace("ociobjectstorage",
						String.format("Object %s deleted from bucket %s", objectName, bucketName),
						null);
			}
		}
		catch (Exception e)
		{
			// ServiceException and IOException pass through unchanged; anything else is wrapped in
			// a ServiceException.
			if (e instanceof IOException || e instanceof ServiceException)
			{
				throw e;
			}
			if (e instanceof ObjectStorageException)
			{
				Report.trace("ociobjectstorage", String.format("Object %s could not be deleted", objectName), e);
				throw new ServiceException(e);
			}

			throw new ServiceException(e);
		}
	}

	/***
	 * Check whether the sub rendition requires removal from the storage
	 */
	private boolean isSafeToRemoveStorageRecord(String subRendition, IdcFileDescriptor descriptor) throws DataException
	{
		// For sub-rendition "D" the result is true only when the original metadata's
		// extRenditionPath is "manifest.hda"; every other sub-rendition gives true.
		if ( subRendition != null && "D".equals(subRendition)) {
			Parameters metaData = (Parameters)descriptor.get("originalData");
			return  "manifest.hda".equals(metaData.get("extRenditionPath"));
		}
		return true;
	}

	@Override
	public void notifyOfEvent(IdcFileDescriptor descriptor, Map data,
		ExecutionContext cxt) throws DataException, ServiceException,
		IOException
	{
		String type = (String)data.get("EventType");
	}
	@Override
	public List validationCheck(IdcFileDescriptor descriptor, Map args)
		throws DataException
	{
		return null;
	}

	public static Object idcVersionInfo(Object arg)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 175442 $";
	}

}
