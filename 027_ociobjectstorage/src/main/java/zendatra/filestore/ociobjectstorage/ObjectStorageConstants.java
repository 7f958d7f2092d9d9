/*
 * Central set of names and default values for the OCI Object Storage filestore: binder and
 * metadata keys, environment setting names with their defaults, config file locations and resource
 * names, storage tier names, rule-table column mappings, and the enum that parses the
 * service-to-service credential source. Apart from that enum, the interface has no behavior; other
 * classes read these constants directly, as ObjectStorageServiceHandler does for the
 * CHECKIN_OBJECT flags. Several values are computed once, when the interface is first initialized.
 * They therefore reflect the environment and the app data directory at that moment.
 */
package zendatra.filestore.ociobjectstorage;

import zendatra.server.DirectoryLocator;
import zendatra.shared.SharedObjects;

public interface ObjectStorageConstants
{
    /**
     * Evaluated once at interface initialization. If the IDC_Id lookup returns null at that point,
     * Java string concatenation gives a name ending in "null", and a later change to IDC_Id is
     * never reflected.
     */
    public static final String OCI_MIGRATION_THREAD_NAME = "OCIStorage-Migration-" + SharedObjects.getEnvironmentValue("IDC_Id");

    /**
     * Evaluated once, like the migration thread name; the different prefix keeps the two names
     * apart for the same IDC_Id.
     */
    public static final String OCI_CLIENT_THREAD_NAME = "OCIStorage-Client-" + SharedObjects.getEnvironmentValue("IDC_Id");

    /**
     * Key names for an object's ETag, MD5 metadata and OPC request id, kept distinct from the
     * opc-meta metadata names below.
     */
    public static final String OS_ETAG_KEY = "ociosETag";

    public static final String OS_MD5_CHECKSUM_KEY = "ociosMD5Metadata";

    public static final String OS_OPC_REQUEST_ID_KEY = "ociosOpcRequestId";

    public static final String OBJECTSTORAGE_IS_TEMP_CHUNK_DESCRIPTOR_PROP_KEY = "IS_TEMP_CHUNK";

    public static final String OBJECTSTORAGE_FILE_SIZE_DESCRIPTOR_PROP_KEY = "FILE_SIZE";

    /**
     * OCI Object Storage carries user-defined object metadata under the opc-meta- prefix, so these
     * four names hold file size, MD5, hash algorithm and hash value on the object itself.
     */
    public static final String OBJECT_FILESIZE_CUSTOM_META_KEY = "opc-meta-filesize";
    
    public static final String OBJECT_MD5_CUSTOM_META_KEY = "opc-meta-md5";
    
    public static final String OBJECT_HASH_ALGORITHM_CUSTOM_META_KEY = "opc-meta-hashalgorithm";
    
    public static final String OBJECT_HASH_VALUE_CUSTOM_META_KEY = "opc-meta-hashvalue";
    
    // Trace section
    public static final String OBJECTSTORAGE_TRACE_SECTION = "ociobjectstorage";
    
    // Config Constants

    // Event channel subject name for Object Storage Configuration Update
    public static final String OBJECTSTORAGE_CONFIG_UPDATE_SUBJECT = "ObjectStorageConfigUpdate";

    // Event channel subject name for Object Storage Rule Configuration Update
    public static final String OBJECTSTORAGE_RULECONFIG_UPDATE_SUBJECT = "ObjectStorageRuleConfigUpdate";
    
    /**
     * Computed at class initialization by appending the subdirectory directly to the app data
     * directory. No separator is inserted, so that directory value is expected to end with one.
     */
    public static final String OBJECTSTORAGE_CONFIG_PATH = DirectoryLocator.getAppDataDirectory() + "ociobjectstorage/";

    public static final String OBJECTSTORAGE_CONFIG_FILE = "configuration.hda";

    /**
     * Derived from the path above. For example, an app data directory of /data/ gives
     * /data/ociobjectstorage/configuration.hda.
     */
    public static final String OBJECTSTORAGE_CONFIG_FILE_ABSOLUTE = OBJECTSTORAGE_CONFIG_PATH + OBJECTSTORAGE_CONFIG_FILE;

    /**
     * Resource names, kept separate from the file path; the storage rules resource is the one that
     * ObjectStorageRuleConfigurationUpdateSubjectCallback reloads.
     */
    public static final String OBJECTSTORAGE_CONFIG_RESOURCE = "OCIObjectStorage_Config";

    public static final String OBJECTSTORAGE_CONFIG_DEFAULT_RESOURCE = "OCIObjectStorage_ConfigDefaults";

    public static final String OBJECTSTORAGE_STORAGERULES_CONFIG_RESOURCE = "OCIObjectStorage_StorageRulesConfiguration";

    // CHECKIN_OBJECT argument names, binder flags and environment settings.
    public static final String CHECKIN_OBJECT_SOURCE_BUCKET_ARG = "prestagedObjectBucket";

    /**
     * Read by ObjectStorageServiceHandler after a successful checkin; when true, the prestaged
     * source object is kept rather than deleted.
     */
    public static final String CHECKIN_OBJECT_PRESERVE_SOURCE_OBJECT_ARG = "preserveSourceObject";

    /**
     * Binder flags and a path used during a CHECKIN_OBJECT request. ObjectStorageServiceHandler
     * removes all three before the nested checkin starts and again when it ends, so none can carry
     * over into a later request on the same binder.
     */
    public static final String CHECKIN_OBJECT_LOCAL_TEMP_FILE_FLAG = "isCheckinObjectLocalTempFile";

    public static final String CHECKIN_OBJECT_TEMP_FILE_PATH = "checkinObjectTempFilePath";

    /**
     * When this flag is true, the handler skips its own immediate delete of the source object.
     */
    public static final String CHECKIN_OBJECT_SOURCE_DELETE_SCHEDULED_FLAG = "isCheckinObjectSourceDeleteScheduled";

    public static final String CHECKIN_OBJECT_HASH_PREFIX_ENV = "OCIObjectStorageCheckinObjectHashPrefix";

    public static final String CHECKIN_OBJECT_HASH_PREFIX_DEFAULT = "NOHASH";

    public static final String CHECKIN_OBJECT_SOURCE_OBJECT_PREFIX_ENV = "OCIObjectStorageCheckinObjectSourceObjectPrefix";

    public static final String CHECKIN_OBJECT_SOURCE_OBJECT_PREFIX_DEFAULT = "wcc-prestaged-";

    public static final String CHECKIN_OBJECT_ENFORCE_SOURCE_OBJECT_PREFIX_ENV = "OCIObjectStorageCheckinObjectEnforceSourceObjectPrefix";

    /**
     * doCheckinObject reads this setting with a default of true, so unless it is set false, a
     * checkin without dObjectETag is rejected.
     */
    public static final String CHECKIN_OBJECT_ENFORCE_ETAG_MATCH_ENV = "OCIObjectStorageCheckinObjectEnforceETagMatch";

    public static final String CHECKIN_OBJECT_SOURCE_BUCKET_WHITE_LIST_ENV = "OCIObjectStorageCheckinObjectSourceBucketWhiteList";

    public static final String CHECKIN_OBJECT_SOURCE_BUCKET_BLACK_LIST_ENV = "OCIObjectStorageCheckinObjectSourceBucketBlackList";

    public static final String OBJECT_COPY_TIMEOUT_SECONDS_ENV = "OCIObjectStorageObjectCopyTimeoutSeconds";

    /**
     * Both the timeout and the poll interval are in seconds by their names; with both defaults,
     * 600 / 5 gives 120 intervals within one timeout.
     */
    public static final long OBJECT_COPY_TIMEOUT_SECONDS_DEFAULT = 600L;

    public static final String OBJECT_COPY_POLL_INTERVAL_SECONDS_ENV = "OCIObjectStorageObjectCopyPollIntervalSeconds";

    public static final long OBJECT_COPY_POLL_INTERVAL_SECONDS_DEFAULT = 5L;

    // Storage tier values.

    public static final String OBJECTSTORAGE_STANDARD_TIER = "Standard";

    public static final String OBJECTSTORAGE_INFREQUENTACCESS_TIER = "InfrequentAccess";

    public static final String OBJECTSTORAGE_ARCHIVE_TIER = "Archive";

    /**
     * Holds the same three names as the constants above, in the order Standard, InfrequentAccess,
     * Archive. A new tier needs both a constant and an entry here.
     */
    public static final String[] OBJECTSTORAGE_STORAGE_TIERS =
    {
        OBJECTSTORAGE_STANDARD_TIER,
        OBJECTSTORAGE_INFREQUENTACCESS_TIER,
        OBJECTSTORAGE_ARCHIVE_TIER
    };
    
    // Default number of hours for a restore from the archive tier
    public static final String OBJECTSTORAGE_CONFIG_DEFAULT_RESTORE_HOURS_KEY = "OCIObjectStorageDefaultRestoreHours";

    public static final int OBJECTSTORAGE_CONFIG_DEFAULT_RESTORE_HOURS = 240; // 10 days
    
    // OCI Object Storage Configuration keys.

    public static final String OCIObjectStorageRegionName = "OCIObjectStorageRegionName";

    /**
     * Each configuration constant's value equals its own identifier, so the Java name and the
     * stored key string are the same text.
     */
    public static final String OCIObjectStorageAuthStrategy = "OCIObjectStorageAuthStrategy";

    public static final String OCIObjectStorageTenancyOCID = "OCIObjectStorageTenancyOCID";

    public static final String OCIObjectStorageCompartmentOCID = "OCIObjectStorageCompartmentOCID";

    public static final String OCIObjectStorageUserOCID = "OCIObjectStorageUserOCID";

    public static final String OCIObjectStoragePublicKeyFP = "OCIObjectStoragePublicKeyFP";

    public static final String OCIObjectStoragePrivateKeyPassphrase = "OCIObjectStoragePrivateKeyPassphrase";

    public static final String OCIObjectStoragePrivateKeyPath = "OCIObjectStoragePrivateKeyPath";

    public static final String OCIObjectStorageS2SCredentialSource = "OCIObjectStorageS2SCredentialSource";

    public static final String OCIObjectStorageS2SAuthURL = "OCIObjectStorageS2SAuthURL";
    
    public static final String OCIObjectStorageS2SNamespace = "OCIObjectStorageS2SNamespace";
    
    public static final String OCIObjectStorageS2SMetadataServiceBaseURL = "OCIObjectStorageS2SMetadataServiceBaseURL";
    
    public static final String OCIObjectStorageDefaultBucket = "OCIObjectStorageDefaultBucket";
    
    public static final String OCIObjectStorageTempObjectDefaultBucket = "OCIObjectStorageTempObjectDefaultBucket";
    
    public static final String OCIObjectStorageS2SMetadataServiceIsV2 = "OCIObjectStorageS2SMetadataServiceIsV2";

    public static final String OCIObjectStorageS2SMetadataServiceHttpProxyHost = "OCIObjectStorageS2SMetadataServiceHttpProxyHost";

    public static final String OCIObjectStorageS2SMetadataServiceHttpProxyPort = "OCIObjectStorageS2SMetadataServiceHttpProxyPort";

    public static final String OCIMediaDriveLocation = "OCIMediaDriveLocation";
    
    public static final String OCIObjectStorageCoreRenditionsBucket = "OCIObjectStorageCoreRenditionsBucket";

    public static final String OCIObjectStorageSubRenditionsBucket = "OCIObjectStorageSubRenditionsBucket";

    public static final String OCIObjectStorageArchiveTierSupport = "OCIObjectStorageArchiveTierSupport";

    public static final String OCIObjectStorageDefaultStorageTier = "OCIObjectStorageDefaultStorageTier";

    /**
     * Column names of the storage rule table. They differ from the global setting names above, and
     * the mapping below links the two sets.
     */
    public static final String OCIOBJECTSTORAGE_RULECONFIG_CORERENDITIONSBUCKET = "CoreRenditionsBucketName";

    public static final String OCIOBJECTSTORAGE_RULECONFIG_SUBRENDITIONSBUCKET = "SubRenditionsBucketName";

    public static final String OCIOBJECTSTORAGE_RULECONFIG_DEFAULTSTORAGETIER = "DefaultStorageTier";

    public static final String OCIOBJECTSTORAGE_RULECONFIG_ARCHIVESTORAGETIERSUPPORT = "ArchiveStorageTierSupport";

    /**
     * Column order of a storage rule row: the rule name first, then the four per-rule settings.
     */
    public static final String[] OCIOBJECTSTORAGERULE_CONFIGURATIONOPTIONS_COLUMNS =
    {
        "StorageRule",
        ObjectStorageConstants.OCIOBJECTSTORAGE_RULECONFIG_CORERENDITIONSBUCKET,
        ObjectStorageConstants.OCIOBJECTSTORAGE_RULECONFIG_SUBRENDITIONSBUCKET,
        ObjectStorageConstants.OCIOBJECTSTORAGE_RULECONFIG_DEFAULTSTORAGETIER,
        ObjectStorageConstants.OCIOBJECTSTORAGE_RULECONFIG_ARCHIVESTORAGETIERSUPPORT
    };

    /**
     * Pairs each rule column with its global configuration key by indexing the column array by
     * position, so both arrays must keep the same order. For example, row 1 links
     * CoreRenditionsBucketName to OCIObjectStorageCoreRenditionsBucket, while row 0 maps
     * StorageRule to itself.
     */
    public static final String[][] OCIOBJECTSTORAGERULE_CONFIGURATIONOPTIONS_COLUMNS_AND_KEYS =
    {
        { OCIOBJECTSTORAGERULE_CONFIGURATIONOPTIONS_COLUMNS[0], "StorageRule" },
        { OCIOBJECTSTORAGERULE_CONFIGURATIONOPTIONS_COLUMNS[1], ObjectStorageConstants.OCIObjectStorageCoreRenditionsBucket },
        { OCIOBJECTSTORAGERULE_CONFIGURATIONOPTIONS_COLUMNS[2], ObjectStorageConstants.OCIObjectStorageSubRenditionsBucket },
        { OCIOBJECTSTORAGERULE_CONFIGURATIONOPTIONS_COLUMNS[3], ObjectStorageConstants.OCIObjectStorageDefaultStorageTier },
        { OCIOBJECTSTORAGERULE_CONFIGURATIONOPTIONS_COLUMNS[4], ObjectStorageConstants.OCIObjectStorageArchiveTierSupport }
     };

    public static final String ADD_STORAGE_OBJECT_INFO = "addStorageObjectDetails";

    // OCI Object Storage related enums

    public static enum S2SCredentialSource
    {
        /**
         * Each constant carries the lower-case dotted name used in configuration; fromVerboseName
         * matches it ignoring case.
         */
        PodMap("pod.map"),
        ServiceMap("service.map"),
        MetadataService("metadata.service");

        /**
         * Set only by the constructor and never changed afterwards.
         */
        private String verboseName;

        S2SCredentialSource(String verboseName)
        {
            this.verboseName = verboseName;
        }

        /**
         * Returns the constant whose verbose name matches ignoring case; for example,
         * "Service.Map" gives ServiceMap. Null, empty or unrecognized input all give null, never
         * the default constant below, so callers must handle null.
         */
        public static S2SCredentialSource fromVerboseName(final String verboseName)
        {
            if (verboseName == null || verboseName.length() == 0)
            {
                return null;
            }

            for ( S2SCredentialSource credentialSource : S2SCredentialSource.values() )
            {
                if (credentialSource.verboseName.equalsIgnoreCase(verboseName))
                {
                    return credentialSource;
                }
            }

            return null;
        }

        /**
         * These equals checks act like identity comparison, because each enum constant is a single
         * instance.
         */
        public boolean isPodMap()
        {
            return this.equals(PodMap);
        }

        public boolean isServiceMap()
        {
            return this.equals(ServiceMap);
        }

        public boolean isMetadataService()
        {
            return this.equals(MetadataService);
        }
    }

    /**
     * Default credential source. fromVerboseName never returns it for missing or unknown input, so
     * any fallback to it has to be applied separately.
     */
    public static final S2SCredentialSource OBJECTSTORAGE_S2S_DEFAULT_CREDENTIAL_SOURCE = S2SCredentialSource.MetadataService;

    // String Constants

    public static final String IDC_VERSION_INFO = "releaseInfo=dev,releaseRevision=" + "$Rev: 175442 $";

}
