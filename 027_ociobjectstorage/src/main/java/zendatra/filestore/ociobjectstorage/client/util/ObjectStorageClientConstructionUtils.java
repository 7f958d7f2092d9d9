/*
 * Reads object-storage client settings from named environment values when the class loads, with
 * built-in defaults, and hands them out in two forms. createObjectStorageClientConfigFromDefaults
 * copies the cached tuning values into a fresh ObjectStorageClientConfig and builds its retry
 * strategies from them. populateObjectStorageWiringMap fills an ObjectStorageWiringMap with
 * connection and credential strings, taken from the OCIObjectStorage_Config table plus a few
 * environment values, and throws on the first required entry that is missing. The wiring map is a
 * String-to-String HashMap whose accessors use the configuration names as keys. Environment
 * changes made after class loading never reach the cached static fields.
 */
package zendatra.filestore.ociobjectstorage.client.util;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.ResultSetUtils;
import zendatra.filestore.ociobjectstorage.client.ObjectStorageClientConfig;
import zendatra.server.alert.AlertUtils;
import zendatra.shared.SharedObjects;

import java.net.URLStreamHandler;
import java.util.HashMap;

/** Configuration utilities that enable translation from Zendatra configuration constructs
 * to various baseline/constituent configurations for the OCI Object Storage (and/or related)
 * infrastructure.
 * 
 */
public class ObjectStorageClientConstructionUtils
{
    /**
     * Chosen once in the static block from OCIObjectStorageAuthStrategy. It is public and not
     * final, so other classes can read or reassign it after loading.
     */
    public static ObjectStorageClientConfig.AuthenticationStrategy s_authenticationStrategy;
    
    /**
     * Connect timeout handed to every config built by createObjectStorageClientConfigFromDefaults.
     * The default is 30000, and it is read through getEnvironmentLong, so unparsable text keeps
     * the default.
     */
    private static long s_connectTimeout;
    
    /**
     * Read timeout, with a default of 180000, parsed the same way as the connect timeout.
     */
    private static long s_readTimeout;
    
    /**
     * Upper bound on object size, copied into each config. It is read as a long because the
     * default exceeds the int range.
     */
    private static long s_maxObjectSize;
    
    /**
     * Upper bound for temporary objects. It has the same default and the same parsing as the
     * general maximum object size.
     */
    private static long s_maxTempObjectSize;
    
    /**
     * Whether multipart uploads are allowed. It defaults to true when the environment value is
     * absent.
     */
    private static boolean s_multipartUploadsEnabled;

    /**
     * Core thread-pool size, default 50, copied into each config together with the maximum pool
     * size and the queue settings below.
     */
    private static int s_corePoolSize;
    
    /**
     * Maximum thread-pool size, default 400.
     */
    private static int s_maxPoolSize;
    
    /**
     * Task-queue capacity, default 10000.
     */
    private static int s_maxQueueCapacity;
    
    /**
     * How many times queuing a task is attempted, default 3.
     */
    private static int s_maxAttemptsToQueueTask;
    
    /**
     * Multipart part size, default 4194304. It is stored as an int, unlike the long-valued object
     * size limits.
     */
    private static int s_partSize;

    /**
     * Per-operation thread caps. Upload, download and delete each default to 8 and are configured
     * separately.
     */
    private static int s_maxThreadsPerUpload;
    
    private static int s_maxThreadsPerDownload;
    
    private static int s_maxThreadsPerDelete;
    
    /**
     * Handler used for http URLs. It is either an instance of a configured class or the default
     * handler constant from ObjectStorageClientConfig, so it is never null after the static block.
     */
    private static URLStreamHandler s_httpUrlHandler;

    /**
     * Same as the http handler, but for https URLs and with its own environment name.
     */
    private static URLStreamHandler s_httpsUrlHandler;

    /**
     * Retry count for HEAD/GET calls, default 3. It is passed with the elapsed-time limit to
     * ObjectStorageRetryStrategyUtilities when a config is built.
     */
    private static int s_maxRetryCountHeadGet;
    
    /**
     * Elapsed-time limit for HEAD/GET retries, default 180.
     */
    private static int s_maxRetryTimeElapsedHeadGet;
    
    /**
     * Retry count for PUT/POST calls, default 2, which is lower than for HEAD/GET.
     */
    private static int s_maxRetryCountPutPost;
    
    /**
     * Elapsed-time limit for PUT/POST retries, default 360.
     */
    private static int s_maxRetryTimeElapsedPutPost;
    
    /**
     * Retries for download-based actions, default 1.
     */
    private static int s_maxRetriesRetryableDownload;
    
    /**
     * Expiration for temporary objects, default 86400 seconds.
     */
    private static int s_temporaryObjectExpirationSeconds;
    
    /**
     * How many times a temporary object's expiration may be extended, default 2.
     */
    private static int s_temporaryObjectExpirationExtensionLimit;
    
    /**
     * Proxy host. It stays null when OCIObjectStorageHttpProxyHost is not set, because no default
     * is supplied.
     */
    private static String s_httpProxyHost;
    
    /**
     * Proxy port. It defaults to -1 when unset, which pairs with the null host default.
     */
    private static int s_httpProxyPort;
    
    /**
     * Whether a short stack trace is stored in exception detail, default true.
     */
    private static boolean s_miniStackTraceStoredInExceptionDetail;
    
    static
    {
        // the auth strategy comes from the environment, falling back to the config default
        String authStrategy = SharedObjects.getEnvironmentValue(
            "OCIObjectStorageAuthStrategy");
        
        // Null or empty selects DEFAULT_AUTH_STRATEGY. Any other text goes to Enum.valueOf, which
        // matches constant names exactly and is case-sensitive.
        s_authenticationStrategy = ((authStrategy != null) && (authStrategy.length() > 0))
            ?
                ObjectStorageClientConfig.AuthenticationStrategy.valueOf(authStrategy)
            :
                ObjectStorageClientConfig.DEFAULT_AUTH_STRATEGY;

        // Long-valued settings use getEnvironmentLong, which traces and keeps the default on bad
        // text. The int-valued settings that follow use SharedObjects.getEnvironmentInt instead.
        s_connectTimeout = getEnvironmentLong(
            "OCIObjectStorageConnectTimeout",
            ObjectStorageClientConfig.DEFAULT_CONNECT_TIMEOUT_MILLIS);
        
        s_readTimeout = getEnvironmentLong(
            "OCIObjectStorageReadTimeout",
            ObjectStorageClientConfig.DEFAULT_READ_TIMEOUT_MILLIS);
        
        s_maxObjectSize = getEnvironmentLong(
            "OCIObjectStorageMaxObjectSize",
            ObjectStorageClientConfig.DEFAULT_MAX_OBJECT_SIZE);
        
        s_maxTempObjectSize = getEnvironmentLong(
            "OCIObjectStorageMaxTempObjectSize",
            ObjectStorageClientConfig.OCI_OBJECT_STORAGE_MAX_OBJECT_SIZE);
        
        s_corePoolSize = SharedObjects.getEnvironmentInt(
            "OCIObjectStorageCorePoolSize",
            ObjectStorageClientConfig.DEFAULT_CORE_THREADS);
        
        s_maxPoolSize = SharedObjects.getEnvironmentInt(
            "OCIObjectStorageMaxPoolSize",
            ObjectStorageClientConfig.DEFAULT_MAX_THREADS);
        
        s_maxQueueCapacity = SharedObjects.getEnvironmentInt(
            "OCIObjectStorageMaxQueueCapacity",
            ObjectStorageClientConfig.DEFAULT_MAX_QUEUE_CAPACITY);
        
        s_maxAttemptsToQueueTask = SharedObjects.getEnvironmentInt(
            "OCIObjectStorageMaxAttemptsToQueueTask",
            ObjectStorageClientConfig.DEFAULT_MAX_ATTEMPTS_TO_QUEUE_TASK);
        
        s_partSize = SharedObjects.getEnvironmentInt(
            "OCIObjectStoragePartSize",
            ObjectStorageClientConfig.DEFAULT_PART_SIZE_IN_BYTES);
        
        s_maxThreadsPerUpload = SharedObjects.getEnvironmentInt(
            "OCIObjectStorageMaxThreadsPerUpload",
            ObjectStorageClientConfig.DEFAULT_MAX_THREADS_PER_UPLOAD);
        
        s_maxThreadsPerDownload = SharedObjects.getEnvironmentInt(
            "OCIObjectStorageMaxThreadsPerDownload",
            ObjectStorageClientConfig.DEFAULT_MAX_THREADS_PER_DOWNLOAD);
        
        s_maxThreadsPerDelete = SharedObjects.getEnvironmentInt(
            "OCIObjectStorageMaxThreadsPerDelete",
            ObjectStorageClientConfig.DEFAULT_MAX_THREADS_PER_MULTIOBJECT_DELETE);
        
        // An absent value yields true, so multipart uploads are on unless this value turns them
        // off.
        s_multipartUploadsEnabled = SharedObjects.getEnvValueAsBoolean(
            "OCIObjectStorageAllowMultipartUploads",
            true);

        // configured URL stream handlers, falling back to the Sun handler instances
        URLStreamHandler httpUrlStreamHandler = getUrlStreamHandlerInstance(SharedObjects.getEnvironmentValue(
            "OCIObjectStorageHttpUrlHandler"));
        
        // The helper returns null when the name is unset or empty, or when the class can't be
        // loaded, instantiated or cast. Every one of those cases falls back to the constant.
        s_httpUrlHandler = (httpUrlStreamHandler != null) 
            ?
                httpUrlStreamHandler
            :
                ObjectStorageClientConfig.SUN_HTTP_URL_HANDLER_INSTANCE;  
        
        // Resolved independently of the http handler, so one can be customized while the other
        // keeps its default.
        URLStreamHandler httpsUrlStreamHandler = getUrlStreamHandlerInstance(SharedObjects.getEnvironmentValue(
            "OCIObjectStorageHttpsUrlHandler"));
        
        s_httpsUrlHandler = (httpsUrlStreamHandler != null) 
            ?
                httpsUrlStreamHandler
            :
                ObjectStorageClientConfig.SUN_HTTPS_URL_HANDLER_INSTANCE;

        s_maxRetryCountHeadGet = SharedObjects.getEnvironmentInt(
            "OCIObjectStorageMaxRetryCountHeadGet",
            ObjectStorageClientConfig.DEFAULT_MAX_REST_API_RETRIES_HEADGET);
        
        s_maxRetryTimeElapsedHeadGet = SharedObjects.getEnvironmentInt(
            "OCIObjectStorageMaxRetryTimeElapsedHeadGet",
            ObjectStorageClientConfig.DEFAULT_MAX_REST_API_RETRY_ELAPSED_TIME_SECONDS_HEADGET);
        
        s_maxRetryCountPutPost = SharedObjects.getEnvironmentInt(
            "OCIObjectStorageMaxRetryCountPutPost",
            ObjectStorageClientConfig.DEFAULT_MAX_REST_API_RETRIES_PUTPOST);
        
        s_maxRetryTimeElapsedPutPost = SharedObjects.getEnvironmentInt(
            "OCIObjectStorageMaxRetryTimeElapsedPutPost",
            ObjectStorageClientConfig.DEFAULT_MAX_REST_API_RETRY_ELAPSED_TIME_SECONDS_PUTPOST);
        
        s_maxRetriesRetryableDownload = SharedObjects.getEnvironmentInt(
            "OCIObjectStorageMaxRetriesRetryableDownload",
            ObjectStorageClientConfig.DEFAULT_MAX_RETRIES_RETRYABLE_DOWNLOAD_BASED_ACTION);
        
        s_temporaryObjectExpirationSeconds = SharedObjects.getEnvironmentInt(
            "OCIObjectStorageTemporaryObjectExpirationSeconds",
            ObjectStorageClientConfig.DEFAULT_TEMPORARY_OBJECT_EXPIRATION_SECONDS);
        
        s_temporaryObjectExpirationExtensionLimit = SharedObjects.getEnvironmentInt(
            "OCIObjectStorageTemporaryObjectExpirationExtensionLimit",
            ObjectStorageClientConfig.DEFAULT_EXPIRATION_EXTENSION_LIMIT);
        
        // Read without a default, so an unset value leaves the field null.
        s_httpProxyHost = SharedObjects.getEnvironmentValue(
            "OCIObjectStorageHttpProxyHost");
        
        // The default of -1 applies when OCIObjectStorageHttpProxyPort is absent.
        s_httpProxyPort = SharedObjects.getEnvironmentInt(
            "OCIObjectStorageHttpProxyPort", -1);
        
        // Defaults to true, so exception details carry the short stack trace unless this value is
        // set to false.
        s_miniStackTraceStoredInExceptionDetail = SharedObjects.getEnvValueAsBoolean(
            "OCIObjectStorageIncludeMiniStackTrace",
            true);
    }
    
    /** Access point for constructing a wiring map from values presented in the
     * environment as well as the backing OCIObjectStorage_Config table.
     * 
     * @return the populated wiring map (a new one if none was passed in)
     */
    public static ObjectStorageWiringMap populateObjectStorageWiringMap(
        ObjectStorageWiringMap objectStorageOciWiringMap) throws DataException, ServiceException
    {
        // With a null argument a new map is created. Otherwise the caller's map is changed in
        // place and returned, so unrelated keys survive and keys handled here are overwritten.
        if (objectStorageOciWiringMap == null)
        {
            objectStorageOciWiringMap = new ObjectStorageWiringMap();
        }
        
        // Each findValue call below looks up the row whose Name column equals the given key and
        // reads its Value column. A null result is treated as "not configured".
        DataResultSet ociBackEndProperties = 
            SharedObjects.getTable("OCIObjectStorage_Config");
        String ociRegionName = ResultSetUtils.findValue(
            ociBackEndProperties, "Name", "OCIObjectStorageRegionName", "Value");
        // The required entries form a nested chain: region, tenancy, compartment, default bucket,
        // user OCID, then key fingerprint. Each is checked only after the previous one is found.
        if (ociRegionName != null)
        {
            objectStorageOciWiringMap.setRegionName(ociRegionName);
            
            // The media drive location is optional. It is stored only when present, and a missing
            // value does not stop the chain.
            String ociMediaDriveLocation = ResultSetUtils.findValue(
                ociBackEndProperties, "Name", "OCIMediaDriveLocation", "Value");
            if (ociMediaDriveLocation != null)
            {
                objectStorageOciWiringMap.setOCIMediaDriveLocation(ociMediaDriveLocation);
            }

            // the auth strategy is taken from the environment, not from OCIObjectStorage_Config
            String authStrategy = SharedObjects.getEnvironmentValue(
                "OCIObjectStorageAuthStrategy");
            
            // Only null is skipped, so an empty environment value is stored as an empty auth
            // strategy.
            if (authStrategy != null)
            {            
                objectStorageOciWiringMap.setAuthStrategy(authStrategy);
            }
            
            // Only a null result counts as missing here, so an empty Value cell passes and is
            // stored.
            String tenancyOcid = ResultSetUtils.findValue(
                ociBackEndProperties, "Name", "OCIObjectStorageTenancyOCID", "Value");
            if (tenancyOcid != null)
            {
                objectStorageOciWiringMap.setTenancyOCID(tenancyOcid);
                
                String compartmentOcid = ResultSetUtils.findValue(
                    ociBackEndProperties, "Name", "OCIObjectStorageCompartmentOCID", "Value");
                if (compartmentOcid != null)
                {
                    objectStorageOciWiringMap.setCompartmentOCID(compartmentOcid);

                    String defaultBucketName = ResultSetUtils.findValue(
                        ociBackEndProperties, "Name", "OCIObjectStorageDefaultBucket", "Value");                    
                    // The default bucket must exist for the chain to go on, and it serves as the
                    // fallback for the temporary bucket.
                    if (defaultBucketName != null)
                    {
                        objectStorageOciWiringMap.setDefaultBucket(defaultBucketName);

                        // when no temporary object bucket is configured, an alert is raised
                        // and the default storage bucket is used for temporary objects
                        String defaultTempObjectBucketName = ResultSetUtils.findValue(
                            ociBackEndProperties, "Name", "OCIObjectStorageTempObjectDefaultBucket", "Value");
                        
                        // Unlike the other lookups, this check also treats an empty string as
                        // missing. For example, a Value of "" raises the alert and substitutes the
                        // default bucket name.
                        if (StringUtils.isNullOrEmpty(defaultTempObjectBucketName))
                        {
                            Report.trace("ociobjectstorage", "Inside populateObjectStorage: "
                                + "Temporary object bucket is not configured, using default storage "
                                + "bucket as temporary object storage", null);
                            // The alert carries an id, a message key, a service URL for the
                            // configuration page, and the admin role as its audience.
                            DataBinder alertBinder = new DataBinder();
                            alertBinder.putLocal("alertId", "ConfigureOCIObjectStorageTempBucket");
                            alertBinder.putLocal("alertMsg",
                                "wwFsOCIObjectStorageTempBucketNotConfigured");
                            alertBinder.putLocal("alertUrl", "?IdcService=OCI_GET_CONFIG_PARAMETERS");
                            alertBinder.putLocal("role", "admin");

                            // The alert is raised on every call that reaches this branch, not once
                            // per process.
                            AlertUtils.setAlert(alertBinder);

                            defaultTempObjectBucketName = defaultBucketName;
                        }

                        // At this point the value is always non-null. It is either the configured
                        // temporary bucket or the default bucket name.
                        objectStorageOciWiringMap.setTempObjectDefaultBucket(
                            defaultTempObjectBucketName);
                        
                        // The user OCID is required, and its absence throws csUndefinedUserOcid
                        // further down.
                        String userOcid = ResultSetUtils.findValue(ociBackEndProperties, "Name", "OCIObjectStorageUserOCID", "Value");
                        if (userOcid != null)
                        {
                            objectStorageOciWiringMap.setUserOCID(userOcid);
                            String publicKeyFingerprint = ResultSetUtils.findValue(
                                ociBackEndProperties, "Name", "OCIObjectStoragePublicKeyFP", "Value");
                            // The fingerprint is the last required entry. Every setting after it
                            // is optional.
                            if (publicKeyFingerprint != null)
                            {
                                objectStorageOciWiringMap.setPublicKeyFingerprint(publicKeyFingerprint);
                                // the private key passphrase comes from the environment
                                String privateKeyPassphrase = SharedObjects.getEnvironmentValue(
                                    "OCIObjectStoragePrivateKeyPassphrase");
                                // The passphrase is optional and is taken only from the
                                // environment, never from the table.
                                if (privateKeyPassphrase != null)
                                {
                                    objectStorageOciWiringMap.setPrivateKeyPassphrase(privateKeyPassphrase);                                
                                }
                                String privateKeyFilePath = ResultSetUtils.findValue(
                                    ociBackEndProperties, "Name", "OCIObjectStoragePrivateKeyPath", "Value");
                                // The key path comes from the table and is optional. When it is
                                // absent, the map has no key for it at all.
                                if (privateKeyFilePath != null)
                                {
                                    objectStorageOciWiringMap.setPrivateKeyPath(privateKeyFilePath);
                                }
                                // the S2S values below all come from the environment
                                String s2sCredentialSource_Env = SharedObjects.getEnvironmentValue(
                                    "OCIObjectStorageS2SCredentialSource");
                                // The S2S settings are stored as raw strings, each only when
                                // non-null. The map does no parsing or validation of them.
                                if (s2sCredentialSource_Env != null)
                                {
                                    objectStorageOciWiringMap.setS2SCredentialSource(s2sCredentialSource_Env);
                                }
                                String s2sAuthURL_Env = SharedObjects.getEnvironmentValue(
                                    "OCIObjectStorageS2SAuthURL");
                                if (s2sAuthURL_Env != null)
                                {
                                    objectStorageOciWiringMap.setS2SAuthURL(s2sAuthURL_Env);
                                }
                                String s2sNamespace_Env = SharedObjects.getEnvironmentValue(
                                    "OCIObjectStorageS2SNamespace");
                                if (s2sNamespace_Env != null)
                                {
                                    objectStorageOciWiringMap.setS2SNamespace(s2sNamespace_Env);
                                }
                                // instance metadata service settings
                                String s2sMetadataServiceBaseUrl_Env = 
                                    SharedObjects.getEnvironmentValue(
                                        "OCIObjectStorageS2SMetadataServiceBaseURL");
                                if (s2sMetadataServiceBaseUrl_Env != null)
                                {
                                    objectStorageOciWiringMap.setS2SMetadataServiceBaseUrl(
                                        s2sMetadataServiceBaseUrl_Env);
                                }
                                String s2sMetadataServiceIsV2_Env = 
                                    SharedObjects.getEnvironmentValue(
                                        "OCIObjectStorageS2SMetadataServiceIsV2");
                                // The flag is stored as text. Whatever reads it decides how the
                                // string is interpreted.
                                if (s2sMetadataServiceIsV2_Env != null)
                                {
                                    objectStorageOciWiringMap.setS2SMetadataServiceIsV2(
                                        s2sMetadataServiceIsV2_Env);
                                }
                                String s2sMetadataServiceHttpProxyHost_Env = 
                                    SharedObjects.getEnvironmentValue(
                                        "OCIObjectStorageS2SMetadataServiceHttpProxyHost");
                                if (s2sMetadataServiceHttpProxyHost_Env != null)
                                {
                                    objectStorageOciWiringMap.setS2SMetadataServiceHttpProxyHost(
                                        s2sMetadataServiceHttpProxyHost_Env);
                                }
                                String s2sMetadataServiceHttpProxyPort_Env = 
                                    SharedObjects.getEnvironmentValue(
                                        "OCIObjectStorageS2SMetadataServiceHttpProxyPort");
                                // The port is also kept as a string, unlike the static proxy port,
                                // which is read as an int.
                                if (s2sMetadataServiceHttpProxyPort_Env != null)
                                {
                                    objectStorageOciWiringMap.setS2SMetadataServiceHttpProxyPort(
                                        s2sMetadataServiceHttpProxyPort_Env);
                                }
                            }
                            else
                            {
                                // Any throw in this chain leaves earlier entries in the caller's
                                // map. For example, a missing fingerprint leaves region, tenancy,
                                // compartment, default and temporary buckets and user OCID stored.
                                throw new ServiceException("!csUndefinedKeyFingerPrint");
                            }
                        }
                        else
                        {
                            // Thrown when the table has no user OCID row. The message key is
                            // prefixed with "!" like the others.
                            throw new ServiceException("!csUndefinedUserOcid");
                        }
                    }
                    else
                    {
                        // Thrown when no default bucket is configured. The temporary-bucket
                        // fallback is never reached in that case.
                        throw new ServiceException("!csUndefinedBucketName");
                    }
                }
                else
                {
                    // Thrown when the compartment OCID lookup returns null.
                    throw new ServiceException("!csUndefinedCompartmentOcid");
                }
            }
            else
            {
                // Thrown when the tenancy OCID lookup returns null.
                throw new ServiceException("!csUndefinedTenantOcid");                
            }
        }
        else
        {
            // Thrown first when no region name row exists. In that case nothing has been written
            // to the map.
            throw new ServiceException("!csUndefinedRegionName");                            
        }

        // This is reached only when all six required entries were found.
        return objectStorageOciWiringMap;
    }

    /** Map of OCI Object Storage wiring properties, keyed by their configuration names,
     * with typed accessors and validators for each property.
     */
    public static class ObjectStorageWiringMap extends HashMap<String, String>
    {
        public ObjectStorageWiringMap()
        {
        }
        
        /**
         * Like every setter in this map, it returns the previous value under the key, or null, as
         * HashMap.put does. A null value is accepted and stored.
         */
        public String setRegionName(String value)
        {
            return put("OCIObjectStorageRegionName", value);
        }
        
        public String getRegionName()
        {
            return get("OCIObjectStorageRegionName");
        }
        
        /**
         * The presence checks come in three levels. For example, setRegionName("") makes has and
         * hasNonNull true but hasNonEmpty false, while setRegionName(null) makes only has true.
         */
        public boolean hasRegionName()
        {
            return containsKey("OCIObjectStorageRegionName");
        }
        
        public boolean hasNonNullRegionName()
        {
            return hasRegionName() && (getRegionName() != null);
        }
        
        public boolean hasNonEmptyRegionName()
        {
            // The short-circuit in hasNonNull ensures isEmpty is never called on a null value.
            return hasNonNullRegionName() && (!getRegionName().isEmpty());
        }
        

        /**
         * Throws the unchecked IllegalStateException, not the ServiceException used by
         * populateObjectStorageWiringMap. The key check runs first, so the message tells an absent
         * key apart from a null or empty value.
         */
        public void validateRegionNameProvided()
        {
            validateKeyPresent("OCIObjectStorageRegionName");
            validateNonEmpty(getRegionName(), "OCIObjectStorageRegionName");
        }
        
 
        /**
         * The auth strategy has checks for presence, non-null and non-empty values, but no
         * validate method.
         */
        public String setAuthStrategy(String value)
        {
            return put("OCIObjectStorageAuthStrategy", value);
        }
        
        public String getAuthStrategy()
        {
            return get("OCIObjectStorageAuthStrategy");
        }
        
        public boolean hasAuthStrategy()
        {
            return containsKey("OCIObjectStorageAuthStrategy");
        }
        
        public boolean hasNonNullAuthStrategy()
        {
            return hasAuthStrategy() && (getAuthStrategy() != null);
        }
        
        public boolean hasNonEmptyAuthStrategy()
        {
            return hasNonNullAuthStrategy() && (!getAuthStrategy().isEmpty());
        }
        
        
        public String setTenancyOCID(String value)
        {
            return put("OCIObjectStorageTenancyOCID", value);
        }
        
        public String getTenancyOCID()
        {
            return get("OCIObjectStorageTenancyOCID");
        }
        
        public boolean hasTenancyOCID()
        {
            return containsKey("OCIObjectStorageTenancyOCID");
        }
        
        public boolean hasNonNullTenancyOCID()
        {
            return hasTenancyOCID() && (getTenancyOCID() != null);
        }
        
        public boolean hasNonEmptyTenancyOCID()
        {
            return hasNonNullTenancyOCID() && (!getTenancyOCID().isEmpty());
        }   
        

        /**
         * Same three-step check as for the region, applied to the tenancy key.
         */
        public void validateTenancyOCIDProvided()
        {
            validateKeyPresent("OCIObjectStorageTenancyOCID");
            validateNonEmpty(getTenancyOCID(), "OCIObjectStorageTenancyOCID");
        }
        
        
        public String setCompartmentOCID(String value)
        {
            return put("OCIObjectStorageCompartmentOCID", value);
        }
        
        public String getCompartmentOCID()
        {
            return get("OCIObjectStorageCompartmentOCID");
        }
        
        public boolean hasCompartmentOCID()
        {
            return containsKey("OCIObjectStorageCompartmentOCID");
        }
        
        public boolean hasNonNullCompartmentOCID()
        {
            return hasCompartmentOCID() && (getCompartmentOCID() != null);
        }
        
        public boolean hasNonEmptyCompartmentOCID()
        {
            return hasNonNullCompartmentOCID() && (!getCompartmentOCID().isEmpty());
        }        
        

        /**
         * Checks in order that the key is present, the value is non-null and the value is
         * non-empty, so the first failing condition sets the message.
         */
        public void validateCompartmentOCIDProvided()
        {
            validateKeyPresent("OCIObjectStorageCompartmentOCID");
            validateNonEmpty(getCompartmentOCID(), "OCIObjectStorageCompartmentOCID");
        }
        
        
        public String setUserOCID(String value)
        {
            return put("OCIObjectStorageUserOCID", value);
        }
        
        public String getUserOCID()
        {
            return get("OCIObjectStorageUserOCID");
        }
        
        public boolean hasUserOCID()
        {
            return containsKey("OCIObjectStorageUserOCID");
        }
        
        public boolean hasNonNullUserOCID()
        {
            return hasUserOCID() && (getUserOCID() != null);
        }
        
        public boolean hasNonEmptyUserOCID()
        {
            return hasNonNullUserOCID() && (!getUserOCID().isEmpty());
        }
        

        /**
         * Same validation pattern, applied to the user OCID key.
         */
        public void validateUserOCIDProvided()
        {
            validateKeyPresent("OCIObjectStorageUserOCID");
            validateNonEmpty(getUserOCID(), "OCIObjectStorageUserOCID");
        }
        
        
        public String setPublicKeyFingerprint(String value)
        {
            return put("OCIObjectStoragePublicKeyFP", value);
        }
        
        public String getPublicKeyFingerprint()
        {
            return get("OCIObjectStoragePublicKeyFP");
        }
        
        public boolean hasPublicKeyFingerprint()
        {
            return containsKey("OCIObjectStoragePublicKeyFP");
        }
        
        public boolean hasNonNullPublicKeyFingerprint()
        {
            return hasPublicKeyFingerprint() && (getPublicKeyFingerprint() != null);
        }
        
        public boolean hasNonEmptyPublicKeyFingerprint()
        {
            return hasNonNullPublicKeyFingerprint() && (!getPublicKeyFingerprint().isEmpty());
        }
        

        /**
         * Same validation pattern, applied to the fingerprint key.
         */
        public void validatePublicKeyFingerprintProvided()
        {
            validateKeyPresent("OCIObjectStoragePublicKeyFP");
            validateNonEmpty(getPublicKeyFingerprint(), "OCIObjectStoragePublicKeyFP");
        }
        

        public String setPrivateKeyPassphrase(String value)
        {
            return put("OCIObjectStoragePrivateKeyPassphrase", value);
        }
        
        public String getPrivateKeyPassphrase()
        {
            return get("OCIObjectStoragePrivateKeyPassphrase");
        }
        
        /**
         * Only key presence is reported. There is no non-null or non-empty variant for the
         * passphrase.
         */
        public boolean hasPrivateKeyPassphrase()
        {
            return containsKey("OCIObjectStoragePrivateKeyPassphrase");
        }
        
        
        public String setPrivateKeyPath(String value)
        {
            return put("OCIObjectStoragePrivateKeyPath", value);
        }
        
        public String getPrivateKeyPath()
        {
            return get("OCIObjectStoragePrivateKeyPath");
        }
        
        /**
         * Presence only. A key stored with a null value still counts as present.
         */
        public boolean hasPrivateKeyPath()
        {
            return containsKey("OCIObjectStoragePrivateKeyPath");
        }
        

        public String setS2SCredentialSource(String value)
        {
            return put("OCIObjectStorageS2SCredentialSource", value);
        }
        
        public String getS2SCredentialSource()
        {
            return get("OCIObjectStorageS2SCredentialSource");
        }
        
        /**
         * The credential source has set, get and has only, with no validation.
         */
        public boolean hasS2SCredentialSource()
        {
            return containsKey("OCIObjectStorageS2SCredentialSource");
        }
        

        public String setS2SAuthURL(String value)
        {
            return put("OCIObjectStorageS2SAuthURL", value);
        }
        
        public String getS2SAuthURL()
        {
            return get("OCIObjectStorageS2SAuthURL");
        }
        
        public boolean hasS2SAuthURL()
        {
            return containsKey("OCIObjectStorageS2SAuthURL");
        }
        

        public String setS2SNamespace(String value)
        {
            return put("OCIObjectStorageS2SNamespace", value);
        }
        
        public String getS2SNamespace()
        {
            return get("OCIObjectStorageS2SNamespace");
        }
        
        /**
         * The namespace is the one S2S setting with non-null, non-empty and validate variants.
         */
        public boolean hasS2SNamespace()
        {
            return containsKey("OCIObjectStorageS2SNamespace");
        }
        
        public boolean hasNonNullS2SNamespace()
        {
            return hasS2SNamespace() && (getS2SNamespace() != null);
        }
        
        public boolean hasNonEmptyS2SNamespace()
        {
            return hasNonNullS2SNamespace() && (!getS2SNamespace().isEmpty());
        }
        

        /**
         * Throws IllegalStateException when the namespace is absent, null or empty.
         */
        public void validateS2SNamespaceProvided()
        {
            validateKeyPresent("OCIObjectStorageS2SNamespace");
            validateNonEmpty(getS2SNamespace(), "OCIObjectStorageS2SNamespace");
        }
        

        public String setS2SMetadataServiceBaseUrl(String value)
        {
            return put("OCIObjectStorageS2SMetadataServiceBaseURL", value);
        }
        
        public String getS2SMetadataServiceBaseUrl()
        {
            return get("OCIObjectStorageS2SMetadataServiceBaseURL");
        }
        
        public boolean hasS2SMetadataServiceBaseUrl()
        {
            return containsKey(
                "OCIObjectStorageS2SMetadataServiceBaseURL");
        }
        
        public boolean hasNonNullS2SMetadataServiceBaseUrl()
        {
            return hasS2SMetadataServiceBaseUrl() && (getS2SMetadataServiceBaseUrl() != null);
        }
        
        /**
         * The check short-circuits, so a null URL never reaches isEmpty.
         */
        public boolean hasNonEmptyS2SMetadataServiceBaseUrl()
        {
            return hasNonNullS2SMetadataServiceBaseUrl() && 
                (!getS2SMetadataServiceBaseUrl().isEmpty());
        }
        

        public String setS2SMetadataServiceIsV2(String value)
        {
            return put("OCIObjectStorageS2SMetadataServiceIsV2", value);
        }
        
        public String getS2SMetadataServiceIsV2()
        {
            return get("OCIObjectStorageS2SMetadataServiceIsV2");
        }
        
        public boolean hasS2SMetadataServiceIsV2()
        {
            return containsKey(
                "OCIObjectStorageS2SMetadataServiceIsV2");
        }
        

        public String setS2SMetadataServiceHttpProxyHost(String value)
        {
            return put("OCIObjectStorageS2SMetadataServiceHttpProxyHost", value);
        }
        
        public String getS2SMetadataServiceHttpProxyHost()
        {
            return get("OCIObjectStorageS2SMetadataServiceHttpProxyHost");
        }
        
        public boolean hasS2SMetadataServiceHttpProxyHost()
        {
            return containsKey(
                "OCIObjectStorageS2SMetadataServiceHttpProxyHost");
        }
        

        public String setS2SMetadataServiceHttpProxyPort(String value)
        {
            return put("OCIObjectStorageS2SMetadataServiceHttpProxyPort", value);
        }
        
        public String getS2SMetadataServiceHttpProxyPort()
        {
            return get("OCIObjectStorageS2SMetadataServiceHttpProxyPort");
        }
        
        public boolean hasS2SMetadataServiceHttpProxyPort()
        {
            return containsKey(
                "OCIObjectStorageS2SMetadataServiceHttpProxyPort");
        }
        

        /**
         * The default bucket key uses the same configuration name as the table row read in
         * populateObjectStorageWiringMap.
         */
        public String setDefaultBucket(String value)
        {
            return put("OCIObjectStorageDefaultBucket", value);
        }
        
        public String getDefaultBucket()
        {
            return get("OCIObjectStorageDefaultBucket");
        }
        
        public boolean hasDefaultBucket()
        {
            return containsKey("OCIObjectStorageDefaultBucket");
        }
        
        public boolean hasNonNullDefaultBucket()
        {
            return hasDefaultBucket() && (getDefaultBucket() != null);
        }
        
        public boolean hasNonEmptyDefaultBucket()
        {
            return hasNonNullDefaultBucket() && (!getDefaultBucket().isEmpty());
        }

        
        /**
         * Stores the temporary-object bucket. populateObjectStorageWiringMap always sets it,
         * either from its own row or from the default bucket name.
         */
        public String setTempObjectDefaultBucket(String value)
        {
            return put("OCIObjectStorageTempObjectDefaultBucket", value);
        }
        
        public String getTempObjectDefaultBucket()
        {
            return get("OCIObjectStorageTempObjectDefaultBucket");
        }
        
        public boolean hasTempObjectDefaultBucket()
        {
            return containsKey("OCIObjectStorageTempObjectDefaultBucket");
        }
        
        public boolean hasNonNullTempObjectDefaultBucket()
        {
            return hasTempObjectDefaultBucket() && (getTempObjectDefaultBucket() != null);
        }
        
        public boolean hasNonEmptyTempObjectDefaultBucket()
        {
            return hasNonNullTempObjectDefaultBucket() && (!getTempObjectDefaultBucket().isEmpty());
        }
        
        /**
         * The media drive location has set, get and has only, stored under OCIMediaDriveLocation
         * without the OCIObjectStorage prefix.
         */
        public String setOCIMediaDriveLocation(String value) 
        {
            return put("OCIMediaDriveLocation", value);
        }

        public String getOCIMediaDriveLocation()
        { 
            return get("OCIMediaDriveLocation");
        }
        
        public boolean hasOCIMediaDriveLocation() 
        {
            return containsKey("OCIMediaDriveLocation");
        }

        
        /**
         * Fails when the key is absent. A present key with a null value passes this check and is
         * caught by validateNonNull.
         */
        private void validateKeyPresent(String key)
        {
            if (!containsKey(key))
            {
                throw new IllegalStateException("key not present : " + key);
            }
        }

        /**
         * Separate from the key check because HashMap stores null values, so a present key can
         * still map to null.
         */
        private void validateNonNull(String value, String key)
        {
            if (value == null)
            {
                throw new IllegalStateException("null value associated with key : " + key);
            }
        }
        
        /**
         * Runs the null check first, so isEmpty is never called on null.
         */
        private void validateNonEmpty(String value, String key)
        {
            validateNonNull(value, key);
            if (value.isEmpty())
            {
                throw new IllegalStateException("empty value associated with key : " + key);
            }
        }
    }
    
    /**
     * Turns a fully qualified class name into a handler instance. It returns null when the name is
     * null or empty, and on any failure while loading, constructing or casting.
     */
    private static URLStreamHandler getUrlStreamHandlerInstance(String streamHandlerFullyQualifiedClassname)
    {
        URLStreamHandler handlerInstance = null;
     
        // instantiate the named handler class; any failure yields null
        if ((streamHandlerFullyQualifiedClassname != null) && 
            (streamHandlerFullyQualifiedClassname.length() > 0))
        {
            try
            {
                // Class.forName loads and initializes the named class through this class's loader.
                Class clazz = Class.forName(streamHandlerFullyQualifiedClassname);
                // Requires an accessible no-argument constructor. A class that isn't a
                // URLStreamHandler fails the cast here, which is caught below.
                handlerInstance = (URLStreamHandler)(clazz.newInstance());
                
            }
            catch (Throwable e)
            {
                // null associated handler : caller uses default
            }            
        }

        // Null means "use the default". The static block replaces it with the config's handler
        // constant.
        return handlerInstance;
    }
    
    /**
     * Each call builds a new config from the values cached at class load. The handler objects are
     * shared by reference across every config built here.
     */
    public static ObjectStorageClientConfig createObjectStorageClientConfigFromDefaults()
    {
        ObjectStorageClientConfig config = new ObjectStorageClientConfig();
        
        config.setHttpUrlHandler(s_httpUrlHandler);
        config.setHttpsUrlHandler(s_httpsUrlHandler);
        config.setConnectTimeout(s_connectTimeout);
        config.setReadTimeout(s_readTimeout);
        config.setMaxObjectSize(s_maxObjectSize);
        config.setMaxTempObjectSize(s_maxTempObjectSize);
        config.setMultipartUploadsEnabled(s_multipartUploadsEnabled);
        config.setPartSize(s_partSize);
        config.setCorePoolSize(s_corePoolSize);
        config.setMaximumPoolSize(s_maxPoolSize);
        config.setQueueMaximumCapacity(s_maxQueueCapacity);
        config.setMaximumAttemptsToQueueTask(s_maxAttemptsToQueueTask);
        config.setMaxThreadsPerUpload(s_maxThreadsPerUpload);
        config.setMaxThreadsPerDownload(s_maxThreadsPerDownload);
        config.setMaxThreadsPerDelete(s_maxThreadsPerDelete);
        config.setMaxRestApiRetriesHeadGet(s_maxRetryCountHeadGet);
        config.setMaxRestApiRetryElapsedTimeHeadGet(s_maxRetryTimeElapsedHeadGet);
        config.setMaxRestApiRetriesPutPost(s_maxRetryCountPutPost);
        config.setMaxRestApiRetryElapsedTimePutPost(s_maxRetryTimeElapsedPutPost);
        // The retry counts and elapsed times must be set before the strategies are built, because
        // the builders read them back through the config's getters.
        config.setMaxRetriesRetryableDownloadBasedAction(s_maxRetriesRetryableDownload);
        
        // build retry strategies from the configured retry counts and elapsed times
        config.setRetryStrategyHeadGet(
            ObjectStorageRetryStrategyUtilities.buildHeadGetDefaultRetryStrategy(
                config.getMaxRestApiRetryElapsedTimeHeadGet(), config.getMaxRestApiRetriesHeadGet()));
        // Built the same way as the HEAD/GET strategy, with the elapsed-time limit passed before
        // the retry count.
        config.setRetryStrategyPutPost(
            ObjectStorageRetryStrategyUtilities.buildPutPostDefaultRetryStrategy(
                config.getMaxRestApiRetryElapsedTimePutPost(), config.getMaxRestApiRetriesPutPost()));
        
        config.setTemporaryObjectExpirationSeconds(s_temporaryObjectExpirationSeconds);
        config.setTemporaryObjectExpirationExtensionLimit(s_temporaryObjectExpirationExtensionLimit);
        // The host may be null and the port -1 when no proxy is configured. Both are passed
        // through unchanged.
        config.setHttpProxyHost(s_httpProxyHost);
        config.setHttpProxyPort(s_httpProxyPort);
        // Set last, and it does not depend on any other setting.
        config.setMiniStackTraceStoredInExceptionDetail(s_miniStackTraceStoredInExceptionDetail);
         
        return config;
    }
    
    /** Utility method for fallback behavior associated with getting a long value from
     * a named Zendatra environment variable.
     */
    public static long getEnvironmentLong(String envName, long defaultValue)
    {
        // Starting from the default means a missing, empty or unparsable value returns it
        // unchanged.
        long value = defaultValue;

        try
        {
            String envValue = SharedObjects.getEnvironmentValue(envName);
            if ((envValue != null) && (envValue.length() > 0))
            {
                // Long.parseLong accepts only an optional sign and digits. For example, "30s", "
                // 5" or a number past the long range throws NumberFormatException, which is
                // traced, and the default is kept.
                value = Long.parseLong(envValue);
            }
        }
        catch (NumberFormatException e)
        {
            // The trace names the environment value but not its text, and the exception is not
            // rethrown.
            Report.trace("ociobjectstorage",
                "The environment value for " + envName + " is not valid.", null);            
        }

        return value;
    }
    
    /**
     * Ignores the argument and always returns the same fixed release-info string.
     */
    public static Object idcVersionInfo(Object arg) 
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 174106 $";
    }    
}
