/*
 * Handles server filter events for the OCI Object Storage file store. doFilter reads the
 * "filterParameter" cached on the execution context and sends each event to one handler. It stores
 * the workspace, binder and context in fields, which every handler reads. Startup events do four
 * things: register the store implementor and default rules in the DefaultFileStore provider file,
 * load or create the configuration tables, register update subjects and start migration.
 * Storage-rule admin events validate, expose and persist per-rule settings. Checkin events
 * validate an existing bucket object named by the caller, then either copy it into the destination
 * rule or download it for non-object-storage rules; addFiles needs the size that this validation
 * stores.
 */
package zendatra.filestore.ociobjectstorage;

import zendatra.common.ExecutionContext;
import zendatra.common.FileUtils;
import zendatra.common.IdcTransactionListener;
import zendatra.common.LocaleResources;
import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataBinderUtils;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.MapParameters;
import zendatra.data.PropParameters;
import zendatra.data.ResultSet;
import zendatra.data.ResultSetUtils;
import zendatra.data.Workspace;
import zendatra.filestore.BaseFileStore;
import zendatra.filestore.BasicIdcFileDescriptor;
import zendatra.filestore.IdcFileDescriptor;
import zendatra.filestore.filesystem.FileSystemUtils;
import zendatra.filestore.ociobjectstorage.client.ObjectStorageClientImpl;
import zendatra.filestore.ociobjectstorage.client.ObjectStorageClientProvider;
import zendatra.filestore.ociobjectstorage.client.ObjectStorageConfigurationUpdateSubjectCallback;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageObjectNotFoundException;
import zendatra.filestore.ociobjectstorage.client.util.ObjectStorageDownloadUtilities;
import zendatra.filestore.ociobjectstorage.client.util.ObjectStorageGenericUtilities;
import zendatra.provider.Provider;
import zendatra.resource.ResourceUtils;
import zendatra.server.DirectoryLocator;
import zendatra.server.Service;
import zendatra.server.ServiceRequestImplementor;
import zendatra.server.SubjectCallbackAdapter;
import zendatra.server.SubjectManager;
import zendatra.server.proxy.ProviderFileUtils;
import zendatra.server.utils.ComponentLocationUtils;
import zendatra.shared.FilterImplementor;
import zendatra.shared.SecurityUtils;
import zendatra.shared.SharedObjects;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Object Storage Filter that performs pre initialization and all component
 * specific configuration.
 *
 */
public class ObjectStorageFilter implements FilterImplementor {

	/**
	 * Overwritten at the start of every doFilter call. Handlers read these fields instead of
	 * taking parameters, so they are only valid when reached through doFilter after the
	 * assignment.
	 */
	ExecutionContext m_cxt;
	DataBinder m_binder;
	Workspace m_ws;
	/**
	 * Joined with a table name and "Defaults" to find a defaults table. For example,
	 * "FSImplementors" gives OCIObjectStorage_FSImplementorsDefaults.
	 */
	String m_objectStorageResource = "OCIObjectStorage_";

	/**
	 * Binder flag for a checkin whose primary content is an object already in a bucket, named by
	 * dObjectName and dBucketName, instead of an uploaded file.
	 */
	private static final String CHECKIN_OBJECT_FLAG = "isCheckinObject";
	/**
	 * Optional source provider name; when empty it defaults to OCIObjectStorage, which is also the
	 * only value accepted.
	 */
	private static final String PRESTAGED_OBJECT_PROVIDER_PARAM = "ObjectStorageProvider";
	/**
	 * Set from the object's HEAD headers during validateStandard and read back by addFiles; the
	 * MD5 is stored only when the header is present.
	 */
	private static final String PRESTAGED_OBJECT_SIZE = "prestagedObjectSize";
	private static final String PRESTAGED_OBJECT_MD5 = "prestagedObjectMD5";
	/**
	 * Binder keys and query names used by updateConfigTable to replace the component's version
	 * row.
	 */
	private static final String DSECTION_KEY = "dSection";
	private static final String DSECTION_VALUE = "DevUpdate";
	private static final String DNAME_KEY = "dName";
	private static final String DVERSION_KEY = "dVersion";
	private static final String DVALUE_KEY = "dValue";
	private static final String DELETE_COMP_VERSION = "DafComponentVersion";
	private static final String INSERT_COMP_VERSION = "IafComponentVersion";
	private static final String componentName = "OCIObjectStorage";

	/**
	 * Filled by loadComponentInfo; installBuild is 0 when the build value is missing or not
	 * numeric.
	 */
	private String version;
	private int installBuild;

	/**
	 * Returns the addFiles result for the addFiles event and 0 for every other event; unknown
	 * parameters and a null context do nothing.
	 */
	@Override
	public int doFilter(Workspace ws, DataBinder binder, ExecutionContext cxt)
	throws DataException, ServiceException {
		int ret = 0;
		String parameter = null;
		m_ws = ws;
		m_binder = binder;
		m_cxt = cxt;
		if (m_cxt != null) {
			parameter = (String)m_cxt.getCachedObject("filterParameter");
		}
		if (parameter != null) {
			if (parameter.equals("postReadJaldeTroFile")) {
				persistOCIStorageProviderDefaultsToProviderFileIfMissing();
			} else if (parameter.equals("createSystemProviders")) {
				try {
					// A failure here is traced and swallowed, so server startup continues without
					// the implementor row.
					writeImplementorToProviderFile();
				} catch (Exception e) {
					Report.trace("ociobjectstorage", "Error", e);
				}
			} else if (parameter.equals("extraBeforeCacheLoadInit")) {
				// Runs before the cache is loaded, so the configuration and rule tables exist in
				// SharedObjects before the temp bucket is checked.
				loadConfigResultSet();
				//validate the temp bucket configuration on startup
				ObjectStorageUtils.validateTempBucketConfiguration();
			} else if (parameter.equals("extraAfterProvidersStartedInit")) {
				initializeMigrationTimerTask(ws);
			} else if (parameter.equals("initSubjects")) {
				initSubjects();
			} else if (parameter.equals("beginTransaction")) {
				addTransactionListener();
			} else if (parameter.equals("addFiles")) {
				ret = addFiles();
			} else if (parameter.equals("preEditStorageRule")) {
				preEditStorageRule();
			} else if (parameter.equals("postEditStorageRule")) {
				postEditStorageRule();
			} else if (parameter.equals("postGetStorageRule")) {
				postGetStorageRule();
			} else if (parameter.equals("loadAdditionalDocInfo")) {
				loadAdditionalDocInfo();
			} else if (parameter.equals("validateStandard")) {
				validateStandard();
			} else if (parameter.equals("updateContentModification")) {
				updateContentModification();
			}
		}
		return ret;
	}

	/**
	 * Runs the prestaged-object checks only when isCheckinObject is set. It then allows the
	 * Archive tier on checkin only if three conditions hold: the revision is released directly,
	 * xStorageRule is given, and that rule supports Archive.
	 */
	private void validateStandard() throws ServiceException, DataException {
		//if isCheckinObject is true then validate the user supplied object
		if (DataBinderUtils.getLocalBoolean(m_binder, CHECKIN_OBJECT_FLAG, false)) {
			validatePrestagedObjectData();
		}
		//for checkins we want to encourge the user to populate file storage rule and storage tier together
		//so do not allow Archive tier to be chosen unless a compatible rule selected.
		boolean isCheckin = DataBinderUtils.getBoolean(m_binder, "isCheckin", false);
		if (isCheckin) {
			String storageTier = m_binder.getLocal("xStorageTier");
			if ("Archive".equals(storageTier)) {
				// Either flag counts as a direct release. Without one, Archive is rejected before
				// the rule is looked at.
				boolean isDirectRelease = DataBinderUtils.getLocalBoolean(m_binder, "DirectReleaseNewCheckinDoc", false)
					|| DataBinderUtils.getLocalBoolean(m_binder, "useFastCheckin", false);
				if (!isDirectRelease) {
					String errMsg = LocaleUtils.encodeMessage("csOCIObjectStorageInvalidStorageTier", null, storageTier);
					throw new ServiceException(-96, errMsg);
				}
				String storageRule = m_binder.getLocal("xStorageRule");
				if (StringUtils.isNullOrEmpty(storageRule)) {
					String msg = LocaleUtils.encodeMessage("csRequiredParameterMissing", null, "xStorageRule");
					throw new ServiceException(-97, msg);
				}
				if (!ObjectStorageUtils.hasArchiveStorageTierSupport(storageRule)) {
					String msg = LocaleUtils.encodeMessage("csOCIObjectRuleDoesNotSupportStorageTier", null, storageRule, "Archive");
					throw new ServiceException(-96, msg);
				}
			}
		}
	}

	/**
	 * Checks, in order: the provider, the required name and bucket, the ETag (when enforced), the
	 * name prefix and the bucket lists. It then reads the object's headers with a HEAD-style call
	 * and compares them to the request. Not-found errors are mapped to a not-found message; other
	 * storage errors are traced and wrapped.
	 */
	private void validatePrestagedObjectData() throws ServiceException, DataException {
		String prestagedProvider = getPrestagedObjectProvider();
		if (!"OCIObjectStorage".equalsIgnoreCase(prestagedProvider)) {
			String msg = LocaleUtils.encodeMessage("csPreStagedObjectProviderNotSupported", null, prestagedProvider);
			throw new ServiceException(-96, msg);
		}
		String prestagedObject = getRequiredPrestagedObjectParameter("dObjectName");
		String prestagedBucket = getRequiredPrestagedObjectParameter("dBucketName");
		boolean enforceETagMatch = SharedObjects.getEnvValueAsBoolean("OCIObjectStorageCheckinObjectEnforceETagMatch", true);
		// With enforcement off, the ETag is neither required nor compared, so the empty
		// placeholder is never read.
		String prestagedObjectETag = enforceETagMatch ? getRequiredPrestagedObjectParameter("dObjectETag") : "";

		validatePrestagedObjectPrefix(prestagedObject);
		validatePrestagedBucket(prestagedBucket);

		try {
			ObjectStorageClientImpl client = (ObjectStorageClientImpl)ObjectStorageClientProvider.getClient();
			Map<String, String> headers = ObjectStorageGenericUtilities.getObjectHeaders(client.getSession(), client.getConfig(),
					client.getConfig().getRetryStrategyHeadGet(), prestagedBucket, prestagedObject);

			if (enforceETagMatch) {
				String etag = getHeaderIgnoreCase(headers, "etag");
				// Exact, case-sensitive comparison. A missing etag header also fails, because null
				// never equals the supplied value.
				if (!prestagedObjectETag.equals(etag)) {
					String msg = LocaleUtils.encodeMessage("csPreStagedObjectEtagMismatched", null);
					throw new ServiceException(-96, msg);
				}
			}

			String contentLength = getHeaderIgnoreCase(headers, "content-length");
			if (StringUtils.isNullOrEmpty(contentLength)) {
				String msg = LocaleUtils.encodeMessage("csPreStagedObjectHeaderMissing", null, prestagedBucket, prestagedObject, "content-length");
				throw new ServiceException(-1, msg);
			}
			// Parsed before anything is put in the binder. A non-numeric length such as "12a"
			// leaves no size behind and is reported as an invalid header through the
			// NumberFormatException catch.
			long prestagedObjectSize = Long.parseLong(contentLength);
			m_binder.putLocal(PRESTAGED_OBJECT_SIZE, contentLength);
			String md5Hash = getHeaderIgnoreCase(headers, "content-md5");
			if (!StringUtils.isNullOrEmpty(md5Hash)) {
				m_binder.putLocal(PRESTAGED_OBJECT_MD5, md5Hash);
			}
			// Called only after size and MD5 are in the binder, so the temp-file path can compare
			// the downloaded length with this size.
			preparePrestagedObjectForDestinationRule(prestagedBucket, prestagedObject, prestagedObjectSize);
		} catch (ObjectStorageObjectNotFoundException e) {
			String msg = LocaleUtils.encodeMessage("csPreStagedObjectNotFound", null, prestagedObject, prestagedBucket);
			throw new ServiceException(-16, msg, e);
		} catch (ObjectStorageException e) {
			Report.trace("ociobjectstorage", "Unable to validate prestaged object " + prestagedObject + " in bucket " + prestagedBucket, e);
			String msg = LocaleUtils.encodeMessage("csPreStagedObjectValidationFailed", null, prestagedBucket, prestagedObject,
					e.toStringForLocalTracing(false));
			throw new ServiceException(-1, msg, e);
		} catch (NumberFormatException e) {
			String msg = LocaleUtils.encodeMessage("csPreStagedObjectHeaderInvalid", null, prestagedBucket, prestagedObject, "content-length");
			throw new ServiceException(-1, msg, e);
		}
	}

	/**
	 * Always returns 0. It acts only for an object checkin running inside a Service. A checkin
	 * already turned into a local temp file is left to the normal file path; this method only
	 * schedules deletion of the source object. Otherwise it creates a primaryFile descriptor,
	 * copies the prestaged object into the destination bucket under a generated name, and sets
	 * FilesAdded.
	 */
	private int addFiles() throws DataException, ServiceException {
		if (!DataBinderUtils.getLocalBoolean(m_binder, CHECKIN_OBJECT_FLAG, false)) {
			return 0;
		}

		if (!(m_cxt instanceof Service)) {
			return 0;
		}
		Service service = (Service)m_cxt;

		String prestagedObject = getRequiredPrestagedObjectParameter("dObjectName");
		String prestagedBucket = getRequiredPrestagedObjectParameter("dBucketName");

		// Set by preparePrestagedObjectLocalTempFile. The temp file is already the primary file,
		// so only the source object remains to handle, and it is kept when preserveSourceObject is
		// true.
		if (DataBinderUtils.getLocalBoolean(m_binder, "isCheckinObjectLocalTempFile", false)) {
			if (!DataBinderUtils.getLocalBoolean(m_binder, "preserveSourceObject", false)) {
				schedulePrestagedSourceDeleteOnCommit(service, prestagedBucket, prestagedObject);
			}
			return 0;
		}

		String prestagedProvider = getPrestagedObjectProvider();
		if (!"OCIObjectStorage".equalsIgnoreCase(prestagedProvider)) {
			String msg = LocaleUtils.encodeMessage("csPreStagedObjectProviderNotSupported", null, prestagedProvider);
			throw new ServiceException(-96, msg);
		}

		// Written by validatePrestagedObjectData. If that validation did not run, the checkin
		// fails here with a missing-parameter error.
		String prestagedObjectSize = m_binder.getLocal(PRESTAGED_OBJECT_SIZE);
		if (StringUtils.isNullOrEmpty(prestagedObjectSize)) {
			String msg = LocaleUtils.encodeMessage("csRequiredParameterMissing", null, PRESTAGED_OBJECT_SIZE);
			throw new ServiceException(-97, msg);
		}

		// The same map is used for descriptor creation and for the store call.
		// sourceSha256CheckSum is added only after the descriptor exists, so only
		// storeFromExternalObject sees it.
		Map args = new HashMap<>();
		args.put("isNew", "1");
		args.put("prestagedObjectSize", prestagedObjectSize);
		args.put("prestagedObjectBucket", prestagedBucket);
		args.put("preserveSourceObject", m_binder.getLocal("preserveSourceObject"));
		String prestagedObjectMD5 = m_binder.getLocal(PRESTAGED_OBJECT_MD5);
		if (!StringUtils.isNullOrEmpty(prestagedObjectMD5)) {
			args.put("md5checksum", prestagedObjectMD5);
		}

		String fileKey = "primaryFile";
		String originalRenditionId = m_binder.getLocal("RenditionId");
		String bucket = null;
		IdcFileDescriptor descriptor = null;
		try {
			// RenditionId is forced to primaryFile only while the descriptor is built. The finally
			// block restores the caller's value, or removes it if there was none, even when
			// creation throws.
			m_binder.putLocal("RenditionId", fileKey);
			descriptor = service.m_fileStore.createDescriptor(m_binder, args, service);

			BasicIdcFileDescriptor objectStorageDescriptor = ObjectStorageUtils.getDescriptorImpl(descriptor);
			bucket = ObjectStorageUtils.getDescriptorStorageBucket(objectStorageDescriptor);
		} finally {
			if (originalRenditionId == null) {
				m_binder.removeLocal("RenditionId");
			} else {
				m_binder.putLocal("RenditionId", originalRenditionId);
			}
		}

		// The name is not a content hash. For example, prefix NOHASH, dDocName DOC1 and dID 42
		// give the hash NOHASH_DOC1_42 and the target object NOHASH_DOC1_42-42.
		String dummyHash = createCheckinObjectHash();
		String object = dummyHash + "-" + m_binder.getLocal("dID");
		args.put("sourceSha256CheckSum", dummyHash);

		// The file size comes from the HEAD content-length, because no local file exists for the
		// primary file in this path.
		m_binder.putLocal("dFileSize", prestagedObjectSize);
		m_binder.putLocal("primaryFile:virusScanFlags", "0");

		service.m_fileStore.storeFromExternalObject(descriptor, bucket, prestagedObject, object, args, service);

		// When the primary is also released as the web file, a webViewableFile row is recorded
		// under the same hash and dID. It carries the size, the MD5 (which may be null) and the
		// destination bucket.
		if (DataBinderUtils.getLocalBoolean(m_binder, "addReleasedWebFile", false)) {
			ObjectStorageUtils.insertOrUpdateRowInHashTable(m_ws, dummyHash, m_binder.getLocal("dID"), m_binder.getLocal("dID"),
					"webViewableFile", Long.parseLong(prestagedObjectSize), prestagedObjectMD5, null, null, bucket);
		}

		// Reached only when the store call returned without throwing.
		service.setConditionVar("FilesAdded", true);
		return 0;
	}

	/**
	 * The prefix is trimmed; a missing or blank configured prefix becomes NOHASH. dDocName and dID
	 * are appended as read, so a missing value appears as the text null.
	 */
	private String createCheckinObjectHash() {
		String hashPrefix = SharedObjects.getEnvironmentValue("OCIObjectStorageCheckinObjectHashPrefix");
		if (hashPrefix != null) {
			hashPrefix = hashPrefix.trim();
		}
		if (StringUtils.isNullOrEmpty(hashPrefix)) {
			hashPrefix = "NOHASH";
		}
		return hashPrefix + "_" + m_binder.getLocal("dDocName") + "_" + m_binder.getLocal("dID");
	}

	/**
	 * Enforcement is on by default. An unset prefix falls back to wcc-prestaged-, but a prefix
	 * configured as blank is an error rather than allowing everything. With the default,
	 * wcc-prestaged-report.pdf passes and report.pdf fails.
	 */
	private void validatePrestagedObjectPrefix(String prestagedObject) throws ServiceException {
		if (!SharedObjects.getEnvValueAsBoolean("OCIObjectStorageCheckinObjectEnforceSourceObjectPrefix", true)) {
			return;
		}
		String sourceObjectPrefix = SharedObjects.getEnvironmentValue("OCIObjectStorageCheckinObjectSourceObjectPrefix");
		if (sourceObjectPrefix == null) {
			sourceObjectPrefix = "wcc-prestaged-";
		}
		sourceObjectPrefix = sourceObjectPrefix.trim();
		if (StringUtils.isNullOrEmpty(sourceObjectPrefix)) {
			String msg = LocaleUtils.encodeMessage("csPreStagedObjectPrefixNotConfigured", null, "OCIObjectStorageCheckinObjectSourceObjectPrefix");
			throw new ServiceException(-96, msg);
		}
		if (!prestagedObject.startsWith(sourceObjectPrefix)) {
			String msg = LocaleUtils.encodeMessage("csPreStagedObjectMissingObjectNamePrefix", null, sourceObjectPrefix);
			throw new ServiceException(-96, msg);
		}
	}

	/**
	 * The blacklist is checked first, so a bucket in both lists is rejected. An empty whitelist
	 * allows any bucket that is not blacklisted. Matching is exact and case-sensitive.
	 */
	private void validatePrestagedBucket(String prestagedBucket) throws ServiceException {
		List<String> blackList = getConfiguredValues("OCIObjectStorageCheckinObjectSourceBucketBlackList");
		if (containsConfiguredValue(blackList, prestagedBucket)) {
			String msg = LocaleUtils.encodeMessage("csPreStagedObjectBucketBlackListed", null, prestagedBucket);
			throw new ServiceException(-96, msg);
		}

		List<String> whiteList = getConfiguredValues("OCIObjectStorageCheckinObjectSourceBucketWhiteList");
		if (!whiteList.isEmpty() && !containsConfiguredValue(whiteList, prestagedBucket)) {
			String msg = LocaleUtils.encodeMessage("csPreStagedObjectBucketNotWhiteListed", null, prestagedBucket);
			throw new ServiceException(-96, msg);
		}
	}

	/**
	 * Never returns null: an unset or empty setting gives an empty list. Entries are trimmed and
	 * blank ones dropped, so a list with only blank entries also ends up empty.
	 */
	private List<String> getConfiguredValues(String environmentKey) {
		List<String> configuredValues = new Vector<>();
		String rawValues = SharedObjects.getEnvironmentValue(environmentKey);
		if (StringUtils.isNullOrEmpty(rawValues)) {
			return configuredValues;
		}

		List values = StringUtils.makeListFromSequenceSimple(rawValues);
		for (Object value : values) {
			if (value != null) {
				String configuredValue = value.toString().trim();
				if (!StringUtils.isNullOrEmpty(configuredValue)) {
					configuredValues.add(configuredValue);
				}
			}
		}
		return configuredValues;
	}

	/**
	 * Plain equals, so a null value matches nothing and differences in case do not match.
	 */
	private boolean containsConfiguredValue(List<String> configuredValues, String value) {
		for (String configuredValue : configuredValues) {
			if (configuredValue.equals(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Outside a Service, nothing is prepared. For an object storage destination, markers left by
	 * an earlier temp-file pass are cleared and primary file validation is turned off, because
	 * addFiles will copy the object directly rather than upload a file.
	 */
	private void preparePrestagedObjectForDestinationRule(String prestagedBucket, String prestagedObject, long prestagedObjectSize)
	throws ServiceException, DataException {
		if (!(m_cxt instanceof Service)) {
			return;
		}
		Service service = (Service)m_cxt;
		String storageRule = getNormalizedStorageRule(service);
		if (ObjectStorageUtils.isObjectStorageRule(storageRule)) {
			m_binder.removeLocal("isCheckinObjectLocalTempFile");
			m_binder.removeLocal("checkinObjectTempFilePath");
			m_binder.removeLocal("isCheckinObjectSourceDeleteScheduled");
			m_binder.putLocal("ValidatePrimaryFile", "0");
			return;
		}
		preparePrestagedObjectLocalTempFile(service, prestagedBucket, prestagedObject, prestagedObjectSize, storageRule);
	}

	/**
	 * Computes the rule, then returns the key as spelled in the provider's StorageRules map,
	 * matched without regard to case; for example ocirule becomes OCIRule if that key exists. It
	 * fails with csFsStorageRuleMissing when there is no match, no provider, or the store is not a
	 * BaseFileStore.
	 */
	private String getNormalizedStorageRule(Service service) throws ServiceException {
		String storageRule = FileSystemUtils.computeStorageRule(m_binder, service, service.m_fileStore);
		if (service.m_fileStore instanceof BaseFileStore) {
			Provider provider = ((BaseFileStore)service.m_fileStore).getProvider();
			Map storeMap = (provider == null) ? null : (Map)provider.getProviderObject("StorageRules");
			if (storeMap != null) {
				for (Object key : storeMap.keySet()) {
					if (key instanceof String && ((String)key).equalsIgnoreCase(storageRule)) {
						return (String)key;
					}
				}
			}
		}

		String msg = LocaleUtils.encodeMessage("csFsStorageRuleMissing", null, storageRule);
		throw new ServiceException(-96, msg);
	}

	/**
	 * Reuses a download already recorded in the binder, so a repeated pass does not fetch the
	 * object again. On success, the temp file becomes primaryFile:path and ValidatePrimaryFile is
	 * set to 1, so the normal upload path validates and stores it. Any failure deletes the partial
	 * file.
	 */
	private void preparePrestagedObjectLocalTempFile(Service service, String prestagedBucket, String prestagedObject,
			long prestagedObjectSize, String storageRule) throws ServiceException {
		if (DataBinderUtils.getLocalBoolean(m_binder, "isCheckinObjectLocalTempFile", false)
				&& !StringUtils.isNullOrEmpty(m_binder.getLocal("checkinObjectTempFilePath"))) {
			m_binder.putLocal("ValidatePrimaryFile", "1");
			return;
		}

		File tempFile = null;
		try {
			ObjectStorageClientImpl client = (ObjectStorageClientImpl)ObjectStorageClientProvider.getClient();
			tempFile = ObjectStorageUtils.createTempFileForDownloadStreaming();
			Report.trace("ociobjectstorage", String.format(
					"CHECKIN_OBJECT downloading prestaged object to local temp file for non-OCI storage rule. Storage rule: %s, bucket: %s, object: %s, temp file: %s",
					storageRule, prestagedBucket, prestagedObject, tempFile.getPath()), null);

			ObjectStorageDownloadUtilities.writeObjectToFileMultiThreadedUsingRangeRequests(client.getSession(), client.getConfig(),
					client.getConfig().getRetryStrategyHeadGet(), prestagedBucket, prestagedObject, tempFile,
					client.getThreadPool(), client.getConfig().getPartSize());

			// Compared with the HEAD size: an expected 1048576 bytes with 1048000 written fails,
			// and the catch below deletes the file.
			long downloadedFileSize = tempFile.length();
			if (downloadedFileSize != prestagedObjectSize) {
				Object[] params = {prestagedBucket, prestagedObject, String.valueOf(prestagedObjectSize), String.valueOf(downloadedFileSize)};
				String msg = LocaleUtils.encodeMessage("csPreStagedObjectDownloadSizeMismatch", null, params);
				throw new ServiceException(-1, msg);
			}

			m_binder.putLocal("primaryFile:path", tempFile.getPath());
			m_binder.putLocal("checkinObjectTempFilePath", tempFile.getPath());
			m_binder.putLocal("isCheckinObjectLocalTempFile", "1");
			m_binder.putLocal("ValidatePrimaryFile", "1");

			Report.trace("ociobjectstorage", String.format(
					"CHECKIN_OBJECT downloaded prestaged object to local temp file. Storage rule: %s, bucket: %s, object: %s, temp file: %s, size: %d",
					storageRule, prestagedBucket, prestagedObject, tempFile.getPath(), downloadedFileSize), null);
		} catch (ServiceException e) {
			deleteTempFile(tempFile);
			throw e;
		} catch (Exception e) {
			deleteTempFile(tempFile);
			String msg = LocaleUtils.encodeMessage("csPreStagedObjectDownloadFailed", null, prestagedBucket, prestagedObject, e.getMessage());
			throw new ServiceException(-1, msg, e);
		}
	}

	/**
	 * Queues bucket/object for deletion when the transaction commits. Without a transaction ID
	 * nothing is queued and the scheduled flag stays unset, so the source object remains.
	 */
	private void schedulePrestagedSourceDeleteOnCommit(Service service, String prestagedBucket, String prestagedObject) {
		String txId = ObjectStorageTransactionManager.getTransactionId(service);
		if (txId != null) {
			ObjectStorageTransactionManager.addToDeletesOnCommitList(txId, prestagedBucket + "/" + prestagedObject);
			m_binder.putLocal("isCheckinObjectSourceDeleteScheduled", "1");
			Report.trace("ociobjectstorage", String.format(
					"CHECKIN_OBJECT scheduled prestaged source object delete on transaction commit. Bucket: %s, object: %s",
					prestagedBucket, prestagedObject), null);
		}
	}

	/**
	 * A failed delete is only traced and never stops the checkin error that triggered it.
	 */
	private void deleteTempFile(File tempFile) {
		if (tempFile != null && tempFile.exists()) {
			if (!tempFile.delete()) {
				Report.trace("ociobjectstorage", "Unable to delete CHECKIN_OBJECT temp file " + tempFile.getPath(), null);
			}
		}
	}

	private String getPrestagedObjectProvider() {
		String prestagedProvider = m_binder.getLocal(PRESTAGED_OBJECT_PROVIDER_PARAM);
		if (StringUtils.isNullOrEmpty(prestagedProvider)) {
			prestagedProvider = "OCIObjectStorage";
		}
		return prestagedProvider;
	}

	private String getRequiredPrestagedObjectParameter(String parameterName) throws ServiceException {
		String value = m_binder.getLocal(parameterName);
		if (StringUtils.isNullOrEmpty(value)) {
			String msg = LocaleUtils.encodeMessage("csRequiredParameterMissing", null, parameterName);
			throw new ServiceException(-97, msg);
		}
		return value;
	}

	/**
	 * Tries the exact key first, then scans all headers ignoring case. The first matching entry
	 * wins, and the result is null when none matches.
	 */
	private String getHeaderIgnoreCase(Map<String, String> headers, String headerName) {
		String value = headers.get(headerName);
		if (value != null) {
			return value;
		}
		for (Map.Entry<String, String> header : headers.entrySet()) {
			if (header.getKey() != null && header.getKey().equalsIgnoreCase(headerName)) {
				return header.getValue();
			}
		}
		return null;
	}

	/**
	 * Always returns 0. It acts only for an Update Document action that supplies xStorageTier on a
	 * revision whose current rule is an object storage rule. If a different destination rule is
	 * given, the tier is only validated for the move; otherwise the tier of the current revision
	 * is changed in place.
	 */
	private int updateContentModification() throws DataException, ServiceException {
		//on update of an existing object storage revision, allow a storage tier change
		//and check that the destination rule can support the tier.
		if (!(m_cxt instanceof Service)) {
			return 0;
		}
		String actionParam = (String)m_cxt.getCachedObject("ActionParam");
		if (actionParam == null) {
			return 0;
		}
		if (actionParam.equalsIgnoreCase("Update Document")) {
			if (!StringUtils.isNullOrEmpty(m_binder.getLocal("xStorageTier"))) {
				DataResultSet docInfo = (DataResultSet)m_binder.getResultSet("DOC_INFO");
				if (docInfo == null || docInfo.isEmpty()) {
					return 0;
				}
				Properties props = ResultSetUtils.getCurrentRowProps(docInfo);
				String currentStorageRule = props.getProperty("xStorageRule");
				if (currentStorageRule == null || !ObjectStorageUtils.isObjectStorageRule(currentStorageRule)) {
					return 0;
				}
				String destinationStorageRule = m_binder.getLocal("xStorageRule");
				String destinationStorageTier = m_binder.getLocal("xStorageTier");
				if (!StringUtils.isNullOrEmpty(destinationStorageRule) && !currentStorageRule.equals(destinationStorageRule)) {
					ObjectStorageUtils.validateRevisionCanMoveToStorageTier(docInfo, destinationStorageTier, destinationStorageRule);
					return 0;
				}
				ObjectStorageUtils.updateRevisionStorageTier(docInfo, destinationStorageTier);
			}
		}
		return 0;
	}

	/**
	 * Needs either dID or both dDocName and dRevisionID, plus a non-empty DOC_INFO. It adds four
	 * object storage columns to DOC_INFO and builds an ObjectStorageInfo result set, with one row
	 * per existing rendition. Errors are reported, never thrown, so viewing the document info
	 * still succeeds.
	 */
	protected void loadAdditionalDocInfo() {
		if (m_cxt == null || ! (m_cxt instanceof Service)) {
			return;
		}

		Service service = (Service)m_cxt;
		String dID = m_binder.getAllowMissing("dID");
		String dDocName = m_binder.getAllowMissing("dDocName");
		String dRevisionID = m_binder.getAllowMissing("dRevisionID");
		if (StringUtils.isNullOrEmpty(dID)
			&& (StringUtils.isNullOrEmpty(dDocName) || StringUtils.isNullOrEmpty(dRevisionID))) {
			return;
		}
		DataResultSet docInfo = (DataResultSet)m_binder.getResultSet("DOC_INFO");
		if (docInfo == null || docInfo.isEmpty()) {
			return;
		}

		try {
			Properties props = ResultSetUtils.getCurrentRowProps(docInfo);
			if (props.getProperty("xStorageRule") == null
				|| !ObjectStorageUtils.isObjectStorageRule(props.getProperty("xStorageRule"))) {
				return;
			}
			boolean isAdmin = SecurityUtils.isUserOfRole(service.getUserData(), "admin");
			// Column order must match the order of the set calls in the loop below. Admins also
			// get the object name, the bucket and the ETag.
			String [] ObjectStorageInfoRSColumns;
			if (isAdmin) {
				ObjectStorageInfoRSColumns = new String[] {"renditionId", "objectName", "bucketName",
					"size", "storageTier", "archivalState", "restoredUntil",
					"etag", "md5Hash"};
			} else {
				ObjectStorageInfoRSColumns = new String[] {"renditionId", "size",
					"storageTier", "archivalState", "restoredUntil", "md5Hash"};
			}
			DataResultSet objectStorageInfoRS = new DataResultSet(ObjectStorageInfoRSColumns);

			String[] objectStorageColumns = {"dObjectStorageTier", "dObjectStorageArchivalState",
				"dObjectStorageRestoredUntil", "dObjectStorageCanMoveToArchive"};
			// Merging adds the empty columns to DOC_INFO so that the setCurrentValue calls below
			// can find their indexes.
			docInfo.mergeFields(new DataResultSet(objectStorageColumns));

			for (String renditionId : new String[] {"primaryFile", "webViewableFile", "alternateFile"}) {
				try {
					// The same props are reused for each rendition with only RenditionId changed.
					// A failure in one rendition is reported and the loop moves on to the next.
					PropParameters fileParams = new PropParameters(props);
					props.put("RenditionId", renditionId);

					HashMap args = new HashMap();
					args.put("addStorageObjectDetails", "1");
					BasicIdcFileDescriptor desc = (BasicIdcFileDescriptor)service.m_fileStore.createDescriptor(fileParams, args, service);
					// Renditions whose file does not exist get no row, so the result set may have
					// fewer than three rows or none.
					if (desc != null && StringUtils.convertToBool(desc.getCacheProperty("fileExists"), false)) {
						String storageTier = desc.getCacheProperty("storageTier");
						String archivalState = desc.getCacheProperty("archivalState");
						String restoredUntil = desc.getCacheObject("restoredUntil") != null ?
							LocaleResources.localizeDate(desc.getCacheObject("restoredUntil"), m_cxt) : null;

						if (renditionId.equals("primaryFile")) {
							docInfo.setCurrentValue(docInfo.getFieldInfoIndex("dObjectStorageTier"),
									storageTier != null ? storageTier : "");
							docInfo.setCurrentValue(docInfo.getFieldInfoIndex("dObjectStorageArchivalState"),
									archivalState != null ? archivalState : "");
							docInfo.setCurrentValue(docInfo.getFieldInfoIndex("dObjectStorageRestoredUntil"),
									restoredUntil != null ? restoredUntil : "");
							// Set to 1 only when three conditions hold: the rule supports Archive,
							// dStatus is RELEASED, and there is no archival state. A released
							// revision whose archival state is already set gets 0.
							docInfo.setCurrentValue(docInfo.getFieldInfoIndex("dObjectStorageCanMoveToArchive"),
									ObjectStorageUtils.hasArchiveStorageTierSupport(props.getProperty("xStorageRule"))
										&& "RELEASED".equals(props.getProperty("dStatus"))
										&& StringUtils.isNullOrEmpty(archivalState) ? "1" : "0");
						}

						Vector objectStorageInfoRow = objectStorageInfoRS.createEmptyRow();
						int colIdx = 0;
						objectStorageInfoRow.set(colIdx++, renditionId);
						if (isAdmin) {
							// String concatenation renders a missing cache value as the text null.
							objectStorageInfoRow.set(colIdx++, "" + desc.getCacheObject("storageObject"));
							objectStorageInfoRow.set(colIdx++, "" + desc.getCacheObject("storageBucket"));
						}
						objectStorageInfoRow.set(colIdx++, "" + desc.getCacheObject("fileSize"));
						objectStorageInfoRow.set(colIdx++, "" + storageTier);
						objectStorageInfoRow.set(colIdx++, "" + archivalState);
						objectStorageInfoRow.set(colIdx++, "" + restoredUntil);
						if (isAdmin) {
							objectStorageInfoRow.set(colIdx++, "" + desc.getCacheObject("ETag"));
						}
						objectStorageInfoRow.set(colIdx++, "" + desc.getCacheObject("MD5Hash"));
						objectStorageInfoRS.addRowWithList(objectStorageInfoRow);
					}
				} catch (Exception e) {
					Report.error("ociobjectstorage",
							LocaleUtils.encodeMessage("csUnableToAddObjectStorageDataToDocIfo", null, dID), e);
				}
			}
			m_binder.addResultSet("ObjectStorageInfo", objectStorageInfoRS);
		} catch (Throwable e) {
			Report.error("ociobjectstorage",
					LocaleUtils.encodeMessage("csUnableToAddObjectStorageDataToDocIfo", null, dID), e);
		}
	}

	/**
	 * Always attaches the rules configuration table, or an empty one with the expected columns.
	 * For an OCIObjectStorage rule, it copies the matching row's values into the binder under
	 * their parameter keys so the edit form shows them. A missing default bucket is only traced.
	 */
	private void postGetStorageRule() throws DataException {
		if (m_binder != null) {
			DataResultSet storageRulesConfigRS = SharedObjects.getTable("OCIObjectStorage_StorageRulesConfiguration");
			if (storageRulesConfigRS == null) {
				storageRulesConfigRS = new DataResultSet(ObjectStorageConstants.OCIOBJECTSTORAGERULE_CONFIGURATIONOPTIONS_COLUMNS);
			}
			m_binder.addResultSet("OCIObjectStorage_StorageRulesConfiguration", storageRulesConfigRS);

			if (m_binder.getLocal("StorageType") != null && m_binder.getLocal("StorageType").equals("OCIObjectStorage")) {
				String storageRuleName = m_binder.getLocal("StorageRule");
				int indexOfValue = ResultSetUtils.getIndexMustExist(storageRulesConfigRS, "StorageRule");
				List ruleConfigRow = storageRulesConfigRS.findRow(indexOfValue, storageRuleName, 0, 0);
				if (ruleConfigRow != null) {
					// Values are read by position i, so the table's column order must follow
					// OCIOBJECTSTORAGERULE_CONFIGURATIONOPTIONS_COLUMNS_AND_KEYS. Null cells leave
					// the binder key unset.
					for (int i = 0; i < ObjectStorageConstants.OCIOBJECTSTORAGERULE_CONFIGURATIONOPTIONS_COLUMNS_AND_KEYS.length; i = i + 1) {
						String columnName = ObjectStorageConstants.OCIOBJECTSTORAGERULE_CONFIGURATIONOPTIONS_COLUMNS_AND_KEYS[i][0];
						String parameterKey = ObjectStorageConstants.OCIOBJECTSTORAGERULE_CONFIGURATIONOPTIONS_COLUMNS_AND_KEYS[i][1];
						if (ruleConfigRow.get(i) != null) {
							String val = ((String)ruleConfigRow.get(i));
							m_binder.putLocal(parameterKey, val);
						}
					}
				}
			}
		}

		try {
			m_binder.putLocal("OCIObjectStorageDefaultBucket", ObjectStorageUtils.getDefaultBucketName());
		} catch (ServiceException e) {
			Report.trace("ociobjectstorage", "No default bucket configured for OCI Object Storage", null);
		}


	}

	//validate storage rule edits before they are saved
	private void preEditStorageRule() throws ServiceException, DataException {
		// Checks, in order: the config file exists, a default bucket is configured, the client
		// connects, and the tier is valid. It also checks that the Archive setting agrees with
		// other rules sharing the bucket. It then creates the core bucket and rejects any
		// sub-renditions bucket.
		if (m_binder != null && m_binder.getLocal("StorageType").equals("OCIObjectStorage")) {
			String configFilePath = ObjectStorageConstants.OBJECTSTORAGE_CONFIG_FILE_ABSOLUTE;
			//check if configuration file exists before allowing StorageRule edits
			if (!new File(configFilePath).exists()) {
				throw new ServiceException(-16, LocaleUtils.encodeMessage("csResourceUtilsFileReadError", null,
				configFilePath));
			}

			String defaultBucket = ObjectStorageUtils.getDefaultBucketName();

			// for edit of storage rule, test connectivity to the object storage service
			try {
				ObjectStorageUtils.testClientConnectivity();
			} catch (Exception e) {
				throw new ServiceException(-18, LocaleUtils.encodeMessage(
						"wwfsOCIObjectStorageCouldNotEstablishClient", null), e);
			}

			DataResultSet storageRulesConfigRS = SharedObjects.getTable("OCIObjectStorage_StorageRulesConfiguration");
			if (storageRulesConfigRS == null) {
				storageRulesConfigRS = new DataResultSet(ObjectStorageConstants.OCIOBJECTSTORAGERULE_CONFIGURATIONOPTIONS_COLUMNS);
			}

			String editStorageRule = m_binder.getLocal("StorageRule");
			String editCoreRenditionsBucket = (m_binder.getLocal("OCIObjectStorageCoreRenditionsBucket") != null) ?
				m_binder.getLocal("OCIObjectStorageCoreRenditionsBucket").trim() : "";
			String editSubRenditionsBucket = (m_binder.getLocal("OCIObjectStorageSubRenditionsBucket") != null) ?
				m_binder.getLocal("OCIObjectStorageSubRenditionsBucket").trim() : "";
			String editDefaultStorageTier = (m_binder.getLocal("OCIObjectStorageDefaultStorageTier") != null) ?
				m_binder.getLocal("OCIObjectStorageDefaultStorageTier").trim() : "Standard";
			boolean editArchiveTierSupport = DataBinderUtils.getLocalBoolean(m_binder, "OCIObjectStorageArchiveTierSupport", false);

			//verify that the Default Storage Tier is a valid value
			if (!editDefaultStorageTier.isEmpty() && !editDefaultStorageTier.equals("Standard")
				&& !editDefaultStorageTier.equals("InfrequentAccess")) {
				throw new ServiceException(-96, LocaleUtils.encodeMessage("wwFsOCIObjectStorageInvalidStorageTier", null,
					editDefaultStorageTier));
			}

			//a non-default CoreRenditionsBucket shared with another storage rule
			//must have the same ArchiveStorageTierSupport value
			if (!StringUtils.isNullOrEmpty(editCoreRenditionsBucket) && !editCoreRenditionsBucket.equals(defaultBucket)) {
				storageRulesConfigRS.first();
				while (storageRulesConfigRS.isRowPresent()) {
					String rsStorageRule = storageRulesConfigRS.getStringValueByName("StorageRule");
					String rsCoreRenditionsBucket = storageRulesConfigRS.getStringValueByName("CoreRenditionsBucketName");
					boolean rsArchiveStorageTierSupport = StringUtils.convertToBool(storageRulesConfigRS.getStringValueByName("ArchiveStorageTierSupport"), false);

					// Example: rule A uses bucket b1 with Archive enabled. Saving rule B on b1
					// with Archive disabled is rejected. Saving rule A itself again is not,
					// because its own row is skipped.
					if (editCoreRenditionsBucket.equals(rsCoreRenditionsBucket)
						&& !editStorageRule.equals(rsStorageRule)
						&& editArchiveTierSupport != rsArchiveStorageTierSupport) {
						throw new ServiceException(-96, LocaleUtils.encodeMessage(
							"wwFsOCIObjectStorageBucketInUse", null, editCoreRenditionsBucket, rsCoreRenditionsBucket,
							rsArchiveStorageTierSupport ? "enabled" : "disabled"));
					}
					storageRulesConfigRS.next();
				}
			} else if (editArchiveTierSupport) {
				//ArchiveStorageTierSupport cannot be enabled for the default OCI Bucket
				throw new ServiceException(-96, LocaleUtils.encodeMessage(
						"wwFsOCIObjectStorageArchiveTierNotAvailableOnDefaultBucket", null, editCoreRenditionsBucket));
			}

			//if CoreRenditionsBucket doesn't exist, then create it.
			if (!StringUtils.isNullOrEmpty(editCoreRenditionsBucket)) {
				ObjectStorageUtils.createBucketIfMissing(editCoreRenditionsBucket);
			}

			if (!StringUtils.isNullOrEmpty(editSubRenditionsBucket)) {
				throw new ServiceException(-96, LocaleUtils.encodeMessage(
						"wwFsOCIObjectStorageSubRenditionBucketNotSupported", null, editSubRenditionsBucket));
			}
		}
	}

	//updates content of OCIObjectStorage_StorageRulesConfiguration
	private void postEditStorageRule() throws ServiceException, DataException {
		// Builds one row from the binder through the column-to-key mapping. It replaces the row
		// with the same StorageRule name or appends a new one, persists the table, and forces a
		// refresh of the subject whose callback initSubjects registers.
		if (m_binder != null && m_binder.getLocal("StorageType").equals("OCIObjectStorage")) {
			DataResultSet storageRulesConfigRS = SharedObjects.getTable("OCIObjectStorage_StorageRulesConfiguration");
			if (storageRulesConfigRS == null) {
				storageRulesConfigRS = new DataResultSet(ObjectStorageConstants.OCIOBJECTSTORAGERULE_CONFIGURATIONOPTIONS_COLUMNS);
			}

			Map storageRuleConfigParams = new HashMap();
			for (int i = 0; i < ObjectStorageConstants.OCIOBJECTSTORAGERULE_CONFIGURATIONOPTIONS_COLUMNS_AND_KEYS.length; i = i + 1) {
				String columnName = ObjectStorageConstants.OCIOBJECTSTORAGERULE_CONFIGURATIONOPTIONS_COLUMNS_AND_KEYS[i][0];
				String parameterKey = ObjectStorageConstants.OCIOBJECTSTORAGERULE_CONFIGURATIONOPTIONS_COLUMNS_AND_KEYS[i][1];
				storageRuleConfigParams.put(columnName, m_binder.getLocal(parameterKey));
			}
			List newRow = storageRulesConfigRS.createRowAsList(new MapParameters(storageRuleConfigParams));
			String storageRuleName = m_binder.getLocal("StorageRule");
			int indexOfValue = ResultSetUtils.getIndexMustExist(storageRulesConfigRS, "StorageRule");
			List ruleConfigRow = storageRulesConfigRS.findRow(indexOfValue, storageRuleName, 0, 0);
			if (ruleConfigRow != null) {
				// The replacement index is the cursor position left by the findRow match above.
				int index = storageRulesConfigRS.getCurrentRow();
				storageRulesConfigRS.setRowWithList(newRow, index);
			} else {
				storageRulesConfigRS.addRowWithList(newRow);
			}
			OCIConfigUtils.persistConfigurationResultSet("OCIObjectStorage_StorageRulesConfiguration", storageRulesConfigRS, true);
			SubjectManager.forceRefresh("ObjectStorageRuleConfigUpdate");
		}
	}

	/**
	 * Adds at most one ObjectStorageTransactionListener per request. A new listener is begun right
	 * away with the current context. Any error is reported and the request goes on without it.
	 */
	private void addTransactionListener() {
		try {
			if (m_cxt == null || !(m_cxt instanceof Service)) {
				return;
			}

			ServiceRequestImplementor sri = ((Service)m_cxt).getRequestImplementor();
			if (sri != null) {
				List<IdcTransactionListener> txListeners = sri.getTransactionListeners();
				boolean hasObjectStorageTxListener = false;
				if (txListeners != null && !txListeners.isEmpty()) {
					for (IdcTransactionListener txListener : txListeners) {
						if (txListener != null && txListener instanceof ObjectStorageTransactionListener) {
							hasObjectStorageTxListener = true;
							break;
						}
					}
				}
				if (!hasObjectStorageTxListener) {
					ObjectStorageTransactionListener cstListener = new ObjectStorageTransactionListener();
					sri.addTransactionListener(cstListener);
					cstListener.beginTransaction(0, m_cxt);
				}
			}
		} catch (Exception e) {
			Report.error("ociobjectstorage", "Unable to add ObjectStorageTransactionListener", e);
		}
	}

	// Register the configuration and storage rule configuration update callbacks
	// with SubjectManager.
	private void initSubjects() {
		// The subject names must match those passed to SubjectManager.forceRefresh, such as
		// ObjectStorageRuleConfigUpdate in postEditStorageRule.
		SubjectCallbackAdapter objectStorageConfigurationUpdateSubjectCallback =
				new ObjectStorageConfigurationUpdateSubjectCallback();
		SubjectManager.registerCallback("ObjectStorageConfigUpdate",
				objectStorageConfigurationUpdateSubjectCallback);

		SubjectCallbackAdapter objectStorageRuleConfigurationUpdateSubjectCallback =
				new ObjectStorageRuleConfigurationUpdateSubjectCallback();
		SubjectManager.registerCallback("ObjectStorageRuleConfigUpdate",
				objectStorageRuleConfigurationUpdateSubjectCallback);
	}

	private void initializeMigrationTimerTask(Workspace ws) throws ServiceException, DataException {
		// Uses the workspace passed to doFilter for the extraAfterProvidersStartedInit event.
		OCIMigrationInitializer ociMigrationInitializer = new OCIMigrationInitializer(ws);
		ociMigrationInitializer.init();
	}

	/**
	 * Reads OCIObjectStorage.hda from the component directory. It returns false when the directory
	 * or the file cannot be found, and then version and installBuild keep their previous values.
	 */
	private boolean loadComponentInfo() throws DataException, ServiceException {
		String path = ComponentLocationUtils.computeAbsoluteComponentDirectory(componentName);
		if (path == null || path.trim().equals("")) {
			return false;
		}
		DataBinder sBinder = ResourceUtils.readDataBinder(FileUtils.getDirectory(path),
				componentName +".hda");
		if (sBinder == null) {
			return false;
		}

		version = sBinder.getLocal("version");
		try {
			// Integer.parseInt also throws NumberFormatException for null, so a missing build
			// value gives 0 as well.
			installBuild = Integer.parseInt(sBinder.getLocal("build"));
		} catch (NumberFormatException e) {
			installBuild = 0;
		}
		return true;
	}

	/**
	 * Deleting before inserting replaces the version row instead of adding a duplicate when this
	 * runs again. Nothing is written when the component info cannot be read.
	 */
	private void updateConfigTable(DataBinder binder) throws ServiceException, DataException {
		if (!loadComponentInfo()) {
			return;
		}
		binder.putLocal(DSECTION_KEY, DSECTION_VALUE);
		binder.putLocal(DNAME_KEY, componentName);
		binder.putLocal(DVERSION_KEY, version);
		binder.putLocal(DVALUE_KEY, Integer.toString(installBuild));
		m_ws.execute(DELETE_COMP_VERSION, binder);
		m_ws.execute(INSERT_COMP_VERSION, binder);
	}

	//load config from the object storage config directory or write defaults to it
	private void loadConfigResultSet() throws DataException, ServiceException {
		// Tables are loaded from disk only when both the directory and the file exist. A rules
		// table that fails to load is replaced by the defaults and written back. Otherwise the
		// directory is created, both default tables are written, and the component version is
		// recorded. If the directory cannot be made, the method returns with nothing written.
		if (new File(ObjectStorageConstants.OBJECTSTORAGE_CONFIG_PATH).exists()
			&& new File(ObjectStorageConstants.OBJECTSTORAGE_CONFIG_FILE_ABSOLUTE).exists()) {
			//if file exists, read in values from file
			OCIConfigUtils.loadConfigurationResultSet("OCIObjectStorage_Config", true);
			DataResultSet storageRulesConfigDRSet = OCIConfigUtils.loadConfigurationResultSet(
					"OCIObjectStorage_StorageRulesConfiguration", true);
			if (storageRulesConfigDRSet == null) {
				storageRulesConfigDRSet = SharedObjects.getTable("OCIObjectStorage_StorageRulesConfigurationDefaults");
				OCIConfigUtils.persistConfigurationResultSet("OCIObjectStorage_StorageRulesConfiguration",
					storageRulesConfigDRSet, true);
			}
		} else {
			//if file doesn't exist, create file and default values to file
			File path = new File(ObjectStorageConstants.OBJECTSTORAGE_CONFIG_PATH);
			if (!path.exists() && !path.mkdirs()) {
				return;
			}
			DataResultSet storageConfigDRSet = SharedObjects.getTable("OCIObjectStorage_ConfigDefaults");
			OCIConfigUtils.persistConfigurationResultSet("OCIObjectStorage_Config",
					storageConfigDRSet, true, true);
			DataResultSet storageRulesConfigDRSet = SharedObjects.getTable("OCIObjectStorage_StorageRulesConfigurationDefaults");
			OCIConfigUtils.persistConfigurationResultSet("OCIObjectStorage_StorageRulesConfiguration",
					storageRulesConfigDRSet, true);


			// record the component version in the Config table
			DataBinder binder = new DataBinder();
			updateConfigTable(binder);
		}
	}

	/**
	 * Does nothing when an OCIObjectStorage implementor row already exists, so repeated startups
	 * add no duplicates. Otherwise it copies the table, appends the name and provider class, and
	 * writes the provider file.
	 */
	private void writeImplementorToProviderFile() throws ServiceException {
		String dir = DirectoryLocator.getProviderDirectory();
		ProviderFileUtils.init(dir);
		DataBinder myBinder = ProviderFileUtils.readProviderFile("DefaultFileStore", false);

		ResultSet myImplementors = myBinder.getResultSet("FSImplementors");
		myImplementors.first();
		while (myImplementors.isRowPresent()) {
			if (myImplementors.getStringValueByName("name").equals("OCIObjectStorage")) {
				return;
			}
			myImplementors.next();
		}
		DataResultSet myNewImplementors = new DataResultSet();
		myNewImplementors.copy(myImplementors);
		Vector<String> myRow = new Vector<String>();
		myRow.add("OCIObjectStorage");
		myRow.add("zendatra.filestore.ociobjectstorage.ObjectStorageProvider");
		myNewImplementors.addRow(myRow);
		myBinder.addResultSet("FSImplementors", myNewImplementors);
		ProviderFileUtils.writeProviderFile("DefaultFileStore", myBinder, true);
	}

	// for OCIObjectStorage, merge provider data read from provider file with default provider data
	// and add these defaults to the provider file if they are not defined there.
	@SuppressWarnings("unchecked")
	private void persistOCIStorageProviderDefaultsToProviderFileIfMissing() throws DataException,
		ServiceException {
		// The provider binder comes from the context cache; without a context, or for any provider
		// other than DefaultFileStore, nothing changes.
		DataBinder defData = null;
		if (m_cxt != null) {
			defData = (DataBinder)m_cxt.getCachedObject("ProviderData");
		}

		//only the DefaultFileStore provider data is handled
		if (defData == null || defData.getLocal("ProviderName") == null
			|| !"DefaultFileStore".equals(defData.getLocal("ProviderName"))) {
			return;
		}
		DataBinder origBinder = defData.createShallowCopyCloneResultSets();

		//save original binder in shared objects
		if (SharedObjects.getObject("OCIObjectStorage", "OriginalProviderData") == null) {
			SharedObjects.putObject("OCIObjectStorage", "OriginalProviderData", origBinder);
		}

		boolean updateProviderFile = false;
		String[][] tables = {
			{"FSImplementors", "name"},
			{"PathConstruction", "StorageRule"},
			{"StorageRules", "StorageRule"}
		};

		for (int i = 0; i < tables.length; i++) {
			String table = tables[i][0];
			String pKey = tables[i][1];

			DataResultSet fsSet = (DataResultSet)defData.getResultSet(table);
			DataResultSet dfltSet = SharedObjects.getTable(m_objectStorageResource + table + "Defaults");

			// Tables missing from either the provider data or the defaults are skipped.
			if (fsSet == null || dfltSet == null) {
				continue;
			}

			for (dfltSet.first(); dfltSet.isRowPresent(); dfltSet.next()) {
				// One default key missing from the provider table causes a merge of the whole
				// defaults table keyed on pKey. That is why the scan of this table stops at the
				// first missing key.
				if (fsSet.findRow(fsSet.getFieldInfoIndex(pKey), dfltSet.getStringValueByName(pKey), 0, 0)
					== null) {
					fsSet.mergeWithFlags(pKey, dfltSet, 128, 0);
					updateProviderFile = true;
					break;
				}
			}
		}
		// The provider file is written only when at least one table gained rows, so an unchanged
		// file is not rewritten.
		if (updateProviderFile) {
			//write updated provider file
			ProviderFileUtils.writeProviderFile("DefaultFileStore", defData, true);
		}
	}

	/**
	 * Returns the same fixed release info string for any argument.
	 */
	public static Object idcVersionInfo(Object arg) {
		return "releaseInfo=dev,releaseRevision=$Rev: 175442 $";
	}

}
