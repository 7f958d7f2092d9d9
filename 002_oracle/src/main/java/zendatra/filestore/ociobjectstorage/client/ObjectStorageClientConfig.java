/*
 * Holds every tunable setting of the object storage client in one mutable bean. It covers
 * authentication strategy, thread pool sizes, object size limits, multipart parameters, retry
 * counts and time limits, timeouts, proxy, user agent, temporary objects and files, encryption key
 * material, namespace and compartment. Each field starts from a public default constant, so a new
 * instance works as built, except that namespace and compartment stay null until set. A static
 * initializer runs once per class load and tries to create the JDK-internal HTTP and HTTPS
 * URLStreamHandlers by reflection; each instance copies the result into its own handler fields
 * when it is constructed. Only the retry, elapsed-time, timeout and namespace setters validate,
 * throwing IllegalArgumentException; the others store what they are given.
 */
package zendatra.filestore.ociobjectstorage.client;

import zendatra.filestore.ociobjectstorage.client.util.MultipartSegmentSizeResolver;

import java.io.File;
import java.net.URLStreamHandler;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import oracle.objectstorage.api.retry.IRetryStrategy;

/**
 * Object Storage Client Configuration
 */
public class ObjectStorageClientConfig
{
    /**
     * Authentication Strategy
     */
    public enum AuthenticationStrategy
    {
        userkey,
        s2s;

        /**
         * Maps a configured name to a constant by case-insensitive match, so "S2S" or "UserKey"
         * both resolve. A null or empty name returns null, and so does an unknown name such as
         * "token"; neither falls back to DEFAULT_AUTH_STRATEGY, so the caller must handle null.
         */
        public static AuthenticationStrategy fromStrategyName(String strategyName)
        {
            if (null==strategyName || (0==strategyName.length()))
                return(null);

            // Walks every declared constant, so a constant added to the enum becomes parseable
            // with no change here.
            for (AuthenticationStrategy strategy : values())
            {
                if (strategy.name().equalsIgnoreCase(strategyName))
                    return(strategy);
            }
            return(null);
        }

        public boolean isS2S()
        {
            // Enum constants are singletons, so equals here is an identity test against s2s.
            return(equals(AuthenticationStrategy.s2s));
        }

        public boolean isUserKey()
        {
            return(equals(AuthenticationStrategy.userkey));
        }
    }

    /*
     * Authentication Strategy Defaults
     */
    public static final AuthenticationStrategy DEFAULT_AUTH_STRATEGY = AuthenticationStrategy.userkey;

    /**
     * Thread Pool Configuration Defaults
     */
    public static final int DEFAULT_CORE_THREADS = 50;
    public static final int DEFAULT_MAX_THREADS = 400;
    /**
     * 90 * 1000 = 90000 ms, which is 90 seconds. The int product is widened to long on assignment.
     */
    public static final long DEFAULT_IDLE_KILL_TIME_FOR_THREADS_MILLISECONDS = 90 * 1000;
    /**
     * 10 * 1000 = 10000 queued tasks.
     */
    public static final int DEFAULT_MAX_QUEUE_CAPACITY = 10 * 1000;
    public static final int DEFAULT_MAX_ATTEMPTS_TO_QUEUE_TASK = 3;

    /**
     * Thresholds and Defaults Pertaining to Objects and File Segments for Multipart Uploads
     */
    // 10TB
    public static final long OCI_OBJECT_STORAGE_MAX_OBJECT_SIZE = 10L * 1024 * 1024 * 1024 * 1024;

    /**
     * Same value as the 10TB ceiling: 10L*1024*1024*1024*1024 = 10995116277760 bytes. The long
     * literal on the first factor keeps the whole product in long arithmetic; an all-int product
     * would overflow.
     */
    public static final long DEFAULT_MAX_OBJECT_SIZE = OCI_OBJECT_STORAGE_MAX_OBJECT_SIZE;
    public static final boolean ALLOW_MULTIPART_UPLOADS = true;
    /**
     * A comma-separated list of slash-separated number pairs. It is never read directly here; it
     * is handed to MultipartSegmentSizeResolver.getInstance when each config instance builds its
     * resolver field.
     */
    public static final String DEFAULT_MULTIPART_FILESIZE_SEGMENTSIZE_TUPLE_STRING = "100/10, 500/20, 1000/50, 2500/100, 10000/200, 50000/500, 100000/1000";
    public static final int CHUNK_SIZE_IN_BYTES = (1024 * 64) - 1; // 65535
    public static final int DEFAULT_PART_SIZE_IN_BYTES = 1024 * 1024 * 4; // part size of 4M

    /**
     * Thread Pool Configuration Defaults for Multi-Object Operations
     */
    public static final int DEFAULT_MAX_THREADS_PER_DOWNLOAD = 8;
    public static final int DEFAULT_MAX_THREADS_PER_UPLOAD = 8;
    public static final int DEFAULT_MAX_THREADS_PER_MULTIOBJECT_DELETE = 8;

    /**
     * REST API Retry Defaults
     */

    public static final int DEFAULT_MAX_REST_API_RETRIES_HEADGET = 3; // for head/get
    public static final int DEFAULT_MAX_REST_API_RETRY_ELAPSED_TIME_SECONDS_HEADGET = 3 * 60; // 3m for head/get
    public static final int DEFAULT_MAX_REST_API_RETRIES_PUTPOST = 2; // for put/post
    public static final int DEFAULT_MAX_REST_API_RETRY_ELAPSED_TIME_SECONDS_PUTPOST = 6 * 60; // 6m for put/post

    /**
     * Download Retry Defaults
     */

    public static final int DEFAULT_MAX_RETRIES_RETRYABLE_DOWNLOAD_BASED_ACTION = 1;

    /**
     * Retry Checksum Failure Defaults
     */
    public static final int DEFAULT_MAX_RETRIES_CHECKSUM_FAILURE = 2;

    /**
     * Timeout Defaults
     */
    public static final long DEFAULT_CONNECT_TIMEOUT_MILLIS = 30 * 1000; // i.e. 30 seconds
    public static final long DEFAULT_READ_TIMEOUT_MILLIS = (3 * 60) * 1000; // i.e. 3 minutes

    /**
     * Default User Agent
     */
    public static final String DEFAULT_USER_AGENT = "ORACLE_DOCUMENTS_CLIENT";

    /**
     * Temporary File Storage Defaults
     */
    private static final File DEFAULT_TMP_DIR = new File(System.getProperty("java.io.tmpdir"));

    /**
     * Temporary Object Expiration Defaults
     */
    public static final int DEFAULT_TEMPORARY_OBJECT_EXPIRATION_SECONDS = 24 * 60 * 60; // 24 hours

    /**
     * Temporary Object Expiration Limit Defaults
     */
    public static final int DEFAULT_EXPIRATION_EXTENSION_LIMIT = 2;

    /**
     * Flag indicating whether a mini-stacktrace should be written to the exception detail
     */
    public static final boolean INCLUDE_MINI_STACKTRACE_IN_EXCEPTION_DETAIL = true;

    /**
     * Flag indicating whether to contact the metadata service for an instance's region if the
     * region string resolved from the config file isn't recognized by the client.
     */
    public static final boolean QUERY_IMDS_IF_REGION_NOT_RECOGNIZED = false;
    
    /**
     * Sun HTTP/HTTPS URLStreamHandler instances; both are null if either
     * handler could not be loaded.
     */
    public static URLStreamHandler SUN_HTTP_URL_HANDLER_INSTANCE;
    public static URLStreamHandler SUN_HTTPS_URL_HANDLER_INSTANCE;
    /**
     * Runs once when the class loads, before any instance exists, so instance handler fields can
     * copy its result in their initializers.
     */
    static
    {
        // Locals gather the handlers first, so a failure partway never leaves a half-set pair in
        // the public statics.
        URLStreamHandler http = null, https = null;

        try
        {
            // Class.forName throws if the JDK-internal class is absent, and newInstance can throw
            // as well. Any Throwable is caught below, so class loading itself never fails here.
            Class<?> sunHttpHandlerClass = Class.forName("sun.net.www.protocol.http.Handler");
            http = (URLStreamHandler)sunHttpHandlerClass.newInstance();

            // The HTTPS handler is loaded only after the HTTP one succeeds, so http can be
            // non-null while https is still null when an exception lands in the catch.
            Class<?> sunHttpsHandlerClass = Class.forName("sun.net.www.protocol.https.Handler");
            https = (URLStreamHandler)sunHttpsHandlerClass.newInstance();
        }
        catch (Throwable t)
        {
            // eat; SUN_HTTP_URL_HANDLER_INSTANCE/SUN_HTTPS_URL_HANDLER_INSTANCE should remain nulled out
            // to prevent NPE upon reference
        } 
        // Accepts the pair only when both loaded. Example: if http was created but the HTTPS class
        // failed, both statics still end up null.
        if ((null!=http) && (null!=https))
        {
            SUN_HTTP_URL_HANDLER_INSTANCE = http;
            SUN_HTTPS_URL_HANDLER_INSTANCE = https;
        }
        else
        {
            SUN_HTTP_URL_HANDLER_INSTANCE = null;
            SUN_HTTPS_URL_HANDLER_INSTANCE = null;
        }
    }

    /**
     * Member variables
     */
    private AuthenticationStrategy m_authenticationStrategy = DEFAULT_AUTH_STRATEGY;

    // thread pool parameters
    private int m_queueMaximumCapacity = DEFAULT_MAX_QUEUE_CAPACITY;
    /**
     * Thread pool settings are stored as given; none of these setters checks ranges or that core
     * size stays within maximum size.
     */
    private int m_corePoolSize = DEFAULT_CORE_THREADS;
    private int m_maximumPoolSize = DEFAULT_MAX_THREADS;
    /**
     * Idle time is in milliseconds, matching the _MILLISECONDS default constant.
     */
    private long m_idleKillTimeForThreadsInMilliSeconds = DEFAULT_IDLE_KILL_TIME_FOR_THREADS_MILLISECONDS;
    private int m_maximumAttemptsToQueueTask = DEFAULT_MAX_ATTEMPTS_TO_QUEUE_TASK;

    // part file parameters
    private long m_maxObjectSize = DEFAULT_MAX_OBJECT_SIZE;
    /**
     * Defaults straight to the OCI ceiling rather than to DEFAULT_MAX_OBJECT_SIZE; both hold the
     * same value, but changing one default does not move the other.
     */
    private long m_maxTempObjectSize = OCI_OBJECT_STORAGE_MAX_OBJECT_SIZE;

    // multipart upload parameters
    private boolean m_multipartUploadsEnabled = ALLOW_MULTIPART_UPLOADS;
    /**
     * Each new config instance builds its own resolver from the default tuple string at
     * construction; setMultipartSegmentSizeResolver swaps it out whole.
     */
    private MultipartSegmentSizeResolver m_multipartSegmentSizeResolver
        = MultipartSegmentSizeResolver.getInstance(DEFAULT_MULTIPART_FILESIZE_SEGMENTSIZE_TUPLE_STRING);
    /**
     * Defaults to 65535 bytes, one less than 64 KiB.
     */
    private int m_chunkSize = CHUNK_SIZE_IN_BYTES;
    /**
     * Defaults to 4 * 1024 * 1024 = 4194304 bytes.
     */
    private int m_partSize = DEFAULT_PART_SIZE_IN_BYTES;
    // multi-object parameters
    private int m_maxThreadsPerDelete = DEFAULT_MAX_THREADS_PER_MULTIOBJECT_DELETE;
    /**
     * Per-operation thread counts all default to 8 and are stored without validation.
     */
    private int m_maxThreadsPerUpload = DEFAULT_MAX_THREADS_PER_UPLOAD;
    private int m_maxThreadsPerDownload = DEFAULT_MAX_THREADS_PER_DOWNLOAD;

    // streamhandler pass-through
    private URLStreamHandler m_httpUrlHandler = SUN_HTTP_URL_HANDLER_INSTANCE;
    /**
     * Copied from the statics when the instance is constructed, so reassigning the public static
     * fields later does not change existing configs. Both are null when the static load failed.
     */
    private URLStreamHandler m_httpsUrlHandler = SUN_HTTPS_URL_HANDLER_INSTANCE;

    // head/get related retry parameters
    private int m_maxRestApiRetriesHeadGet = DEFAULT_MAX_REST_API_RETRIES_HEADGET;
    /**
     * Counts are attempts and elapsed times are seconds, matching the _SECONDS default constants;
     * 3 attempts within 180 s for head/get.
     */
    private int m_maxRestApiRetryElapsedTimeHeadGet = DEFAULT_MAX_REST_API_RETRY_ELAPSED_TIME_SECONDS_HEADGET;
    // retry strategy for head/get in REST API client
    private IRetryStrategy m_retryStrategyHeadGet;

    // put/post related retry parameters
    private int m_maxRestApiRetriesPutPost = DEFAULT_MAX_REST_API_RETRIES_PUTPOST;
    /**
     * Put/post defaults to 2 attempts within 360 s.
     */
    private int m_maxRestApiRetryElapsedTimePutPost = DEFAULT_MAX_REST_API_RETRY_ELAPSED_TIME_SECONDS_PUTPOST;
    // retry strategy for put/post in REST API client
    private IRetryStrategy m_retryStrategyPutPost;

    // retry-able download parameters
    private int m_maxRetriesRetryableDownload = DEFAULT_MAX_RETRIES_RETRYABLE_DOWNLOAD_BASED_ACTION;

    // checksum retry parameters
    private int m_maxRetriesChecksumFailure = DEFAULT_MAX_RETRIES_CHECKSUM_FAILURE;

    /**
     * Both timeouts are in milliseconds: 30000 for connect and 180000 for read by default.
     */
    private long m_connectTimeout = DEFAULT_CONNECT_TIMEOUT_MILLIS;
    private long m_readTimeout = DEFAULT_READ_TIMEOUT_MILLIS;

    // proxy host/port pass-through
    private String m_httpProxyHost = null;
    /**
     * With no proxy configured, the host is null and the port -1; setters accept any value,
     * including null and negative ports.
     */
    private int m_httpProxyPort = -1;

    // default user agent string used in building requests
    // (i.e. as the value for the 'User-Agent' header)
    private String m_userAgent = DEFAULT_USER_AGENT;

    // temporary object expiration, in seconds
    private int m_temporaryObjectExpirationSeconds = DEFAULT_TEMPORARY_OBJECT_EXPIRATION_SECONDS;

    // the maximum number of times the temporary object lifetime can be extended
    private int m_temporaryObjectExpirationExtensionLimit = DEFAULT_EXPIRATION_EXTENSION_LIMIT;

    // exception configuration
    private boolean m_miniStackTraceStoredInExceptionDetail = INCLUDE_MINI_STACKTRACE_IN_EXCEPTION_DETAIL;

    // if location of client cannot be resolved from string resolver, query the metadata service
    // to attempt to resolve the region.
    private boolean m_queryMetadataServiceForRegion = QUERY_IMDS_IF_REGION_NOT_RECOGNIZED;

    // temporary storage
    private File m_temporaryDirectory = DEFAULT_TMP_DIR;
    private boolean m_useEncryptedTemporaryFiles = false;

    // settings used to encrypt temporary files
    private SecretKey m_secretKey = null;
    private IvParameterSpec m_initializationVector = null;

    // debug
    private boolean m_uploadStreamDebugActive = false;

    // namespace and compartment
    private String m_namespace = null;
    /**
     * Compartment has no default and its setter accepts null, unlike namespace.
     */
    private String m_compartmentId = null;

    /**
     * Constructor
     */
    public ObjectStorageClientConfig()
    {
        // Noop
    }

    /**
     * Authentication and thread pool related configuration access methods
     */
    public void setAuthenticationStrategy(AuthenticationStrategy authenticationStrategy)
    {
        // Accepts null and stores it as is; it does not fall back to DEFAULT_AUTH_STRATEGY.
        this.m_authenticationStrategy = authenticationStrategy;
    }

    public AuthenticationStrategy getAuthenticationStrategy()
    {
        return(this.m_authenticationStrategy);
    }

    public void setQueueMaximumCapacity(int queueMaximumCapacity)
    {
        this.m_queueMaximumCapacity = queueMaximumCapacity;
    }

    public int getQueueMaximumCapacity()
    {
        return(this.m_queueMaximumCapacity);
    }

    public void setCorePoolSize(int corePoolSize)
    {
        this.m_corePoolSize = corePoolSize;
    }

    public int getCorePoolSize()
    {
        return(this.m_corePoolSize);
    }

    public void setMaximumPoolSize(int maximumPoolSize)
    {
        this.m_maximumPoolSize = maximumPoolSize;
    }

    public int getMaximumPoolSize()
    {
        return(this.m_maximumPoolSize);
    }

    public void setIdleKillTimeForThreadsInMilliSeconds(long idleKillTimeForThreadsInMilliSeconds)
    {
        this.m_idleKillTimeForThreadsInMilliSeconds = idleKillTimeForThreadsInMilliSeconds;
    }

    public long getIdleKillTimeForThreadsInMilliSeconds()
    {
        return(this.m_idleKillTimeForThreadsInMilliSeconds);
    }

    public void setMaximumAttemptsToQueueTask(int maximumAttemptsToQueueTask)
    {
        this.m_maximumAttemptsToQueueTask = maximumAttemptsToQueueTask;
    }

    public int getMaximumAttemptsToQueueTask()
    {
        return(this.m_maximumAttemptsToQueueTask);
    }

    /**
     * Object/Part file related configuration access methods
     */
    public void setMaxObjectSize(final long maxObjectSize)
    {
        // Stored without checking against OCI_OBJECT_STORAGE_MAX_OBJECT_SIZE, so a larger value is
        // kept as given.
        this.m_maxObjectSize = maxObjectSize;
    }

    public long getMaxObjectSize()
    {
        return(this.m_maxObjectSize);
    }

    public void setMaxTempObjectSize(final long maxTempObjectSize)
    {
        this.m_maxTempObjectSize = maxTempObjectSize;
    }

    public long getMaxTempObjectSize()
    {
        return(this.m_maxTempObjectSize);
    }

    /**
     * Multipart Upload related configuration access methods
     */
    public void setMultipartUploadsEnabled(boolean allowMultipartUploads)
    {
        this.m_multipartUploadsEnabled = allowMultipartUploads;
    }

    public boolean isMultipartUploadsEnabled()
    {
        return(this.m_multipartUploadsEnabled);
    }

    public void setMultipartSegmentSizeResolver(final MultipartSegmentSizeResolver multipartSegmentSizeResolver)
    {
        // Replaces the whole resolver, including with null; the default one built from the tuple
        // string is discarded.
        this.m_multipartSegmentSizeResolver = multipartSegmentSizeResolver;
    }

    public MultipartSegmentSizeResolver getMultipartSegmentSizeResolver()
    {
        return(this.m_multipartSegmentSizeResolver);
    }

    public void setChunkSize(int chunkSize)
    {
        // No check ties chunk size to part size; both are plain ints set independently.
        this.m_chunkSize = chunkSize;
    }

    public int getChunkSize()
    {
        return(this.m_chunkSize);
    }

    public void setPartSize(int partSize)
    {
        this.m_partSize = partSize;
    }

    public int getPartSize()
    {
        return(this.m_partSize);
    }

    /**
     * Multi-object delete related configuration access methods
     */
    public void setMaxThreadsPerDelete(final int maxThreadsPerDelete)
    {
        this.m_maxThreadsPerDelete = maxThreadsPerDelete;
    }

    public int getMaxThreadsPerDelete()
    {
        return(this.m_maxThreadsPerDelete);
    }

    /**
     * Multi-object upload related configuration access methods
     */
    public void setMaxThreadsPerUpload(final int maxThreadsPerUpload)
    {
        this.m_maxThreadsPerUpload = maxThreadsPerUpload;
    }

    public int getMaxThreadsPerUpload()
    {
        return(this.m_maxThreadsPerUpload);
    }

    /**
     *  Multi-object download related configuration access methods
     */
    public void setMaxThreadsPerDownload(final int maxThreadsPerDownload)
    {
        this.m_maxThreadsPerDownload = maxThreadsPerDownload;
    }

    public int getMaxThreadsPerDownload()
    {
        return(this.m_maxThreadsPerDownload);
    }

    /**
     * URLStreamHandler pass-through related configuration access methods for the http and https cases
     */
    public void setHttpUrlHandler(final URLStreamHandler httpUrlHandler)
    {
        // Accepts null; passing null here discards the handler copied at construction.
        this.m_httpUrlHandler = httpUrlHandler;
    }

    public URLStreamHandler getHttpUrlHandler()
    {
        return(this.m_httpUrlHandler);
    }

    public void setHttpsUrlHandler(final URLStreamHandler httpsUrlHandler)
    {
        this.m_httpsUrlHandler = httpsUrlHandler;
    }

    public URLStreamHandler getHttpsUrlHandler()
    {
        return(this.m_httpsUrlHandler);
    }

    /**
     * Retry strategy(s) for head/get and put/post
     */
    public void setRetryStrategyHeadGet(final IRetryStrategy retryStrategy)
    {
        // Starts as null on every instance; only this setter gives it a value.
        this.m_retryStrategyHeadGet = retryStrategy;
    }

    public IRetryStrategy getRetryStrategyHeadGet()
    {
        return(m_retryStrategyHeadGet);
    }

    public void setRetryStrategyPutPost(final IRetryStrategy retryStrategy)
    {
        this.m_retryStrategyPutPost = retryStrategy;
    }

    public IRetryStrategy getRetryStrategyPutPost()
    {
        return(m_retryStrategyPutPost);
    }

    /**
     * Max REST API retry times for idempotent operations (head/get)
     */
    public int getMaxRestApiRetriesHeadGet()
    {
        return(this.m_maxRestApiRetriesHeadGet);
    }

    public void setMaxRestApiRetriesHeadGet(final int maxRestApiRetriesHeadGet)
    {
        // At least one attempt is required: 0 or a negative count throws and leaves the old value
        // in place.
        if (maxRestApiRetriesHeadGet < 1)
            throw new IllegalArgumentException("Invalid maximum REST API retry count.");

        this.m_maxRestApiRetriesHeadGet = maxRestApiRetriesHeadGet;
    }

    /**
     * Max elapsed time for REST API retries for idempotent operations (head/get)
     */
    public int getMaxRestApiRetryElapsedTimeHeadGet()
    {
        return(this.m_maxRestApiRetryElapsedTimeHeadGet);
    }

    public void setMaxRestApiRetryElapsedTimeHeadGet(final int maxRestApiRetryElapsedTimeHeadGet)
    {
        // Zero is accepted here, unlike the count setter; only negative seconds throw.
        if (maxRestApiRetryElapsedTimeHeadGet < 0)
            throw new IllegalArgumentException("Invalid maximum retry elapsed time.");

        this.m_maxRestApiRetryElapsedTimeHeadGet = maxRestApiRetryElapsedTimeHeadGet;
    }

    /**
     * Max REST API retry times for non-idempotent operations (put/post)
     */
    public int getMaxRestApiRetriesPutPost()
    {
        return(this.m_maxRestApiRetriesPutPost);
    }

    public void setMaxRestApiRetriesPutPost(final int maxRestApiRetriesPutPost)
    {
        // Same rule as head/get: the count must be at least 1.
        if (maxRestApiRetriesPutPost < 1)
            throw new IllegalArgumentException("Invalid maximum REST API retry count.");

        this.m_maxRestApiRetriesPutPost = maxRestApiRetriesPutPost;
    }

    /**
     * Max elapsed time for REST API retries for non-idempotent operations (put/post)
     */
    public int getMaxRestApiRetryElapsedTimePutPost()
    {
        return(this.m_maxRestApiRetryElapsedTimePutPost);
    }

    public void setMaxRestApiRetryElapsedTimePutPost(final int maxRestApiRetryElapsedTimePutPost)
    {
        // Same rule as head/get: 0 is allowed, negative seconds throw.
        if (maxRestApiRetryElapsedTimePutPost < 0)
            throw new IllegalArgumentException("Invalid maximum retry elapsed time.");

        this.m_maxRestApiRetryElapsedTimePutPost = maxRestApiRetryElapsedTimePutPost;
    }

    /**
     * Download retry-able related configuration access methods
     */
    public void setMaxRetriesRetryableDownloadBasedAction(final int maxRetriesRetryableDownloadBasedAction)
    {
        // Stored without validation; the default is 1 retry.
        this.m_maxRetriesRetryableDownload = maxRetriesRetryableDownloadBasedAction;
    }

    public int getMaxRetriesRetryableDownloadBasedAction()
    {
        return(this.m_maxRetriesRetryableDownload);
    }

    /**
     * Checksum failure retry related configuration access methods
     */
    public void setMaxRetriesChecksumFailure(final int maxRetriesChecksumFailure)
    {
        // Stored without validation; the default is 2 retries.
        this.m_maxRetriesChecksumFailure = maxRetriesChecksumFailure;
    }

    public int getMaxRetriesChecksumFailure()
    {
        return(this.m_maxRetriesChecksumFailure);
    }

    /**
     * Timeout related configuration access methods
     */
    // maximum time, in milliseconds, to wait to establish the connection
    public long getConnectTimeout()
    {
        return(this.m_connectTimeout);
    }

    public void setConnectTimeout(final long connectTimeoutInMillis)
    {
        // Zero passes this check; only negative values throw, before the field changes.
        if (connectTimeoutInMillis < 0)
            throw new IllegalArgumentException("Invalid connection timeout.");

        this.m_connectTimeout = connectTimeoutInMillis;
    }

    // maximum time, in milliseconds, to wait for the response data
    public long getReadTimeout()
    {
        return(this.m_readTimeout);
    }

    public void setReadTimeout(final long readTimeoutInMillis)
    {
        // As with the connect timeout, 0 is accepted and negative values throw.
        if (readTimeoutInMillis < 0)
            throw new IllegalArgumentException("Invalid read timeout.");

        this.m_readTimeout = readTimeoutInMillis;
    }

    /**
     * HTTP Proxy related configuration access methods
     */
    public void setHttpProxyHost(final String httpProxyHost)
    {
        this.m_httpProxyHost = httpProxyHost;
    }

    public String getHttpProxyHost()
    {
        return(this.m_httpProxyHost);
    }

    public void setHttpProxyPort(final int httpProxyPort)
    {
        this.m_httpProxyPort = httpProxyPort;
    }

    public int getHttpProxyPort()
    {
        return(this.m_httpProxyPort);
    }

    /**
     * UserAgent related configuration access methods
     */
    public void setUserAgent(final String userAgent)
    {
        this.m_userAgent = userAgent;
    }

    public String getUserAgent()
    {
        return(this.m_userAgent);
    }

    /**
     * Temporary object related configuration access methods
     */
    public void setTemporaryObjectExpirationSeconds(int temporaryObjectExpirationSeconds)
    {
        // In seconds; the default is 24 * 60 * 60 = 86400.
        this.m_temporaryObjectExpirationSeconds = temporaryObjectExpirationSeconds;
    }

    public int getTemporaryObjectExpirationSeconds()
    {
        return(this.m_temporaryObjectExpirationSeconds);
    }

    public void setTemporaryObjectExpirationExtensionLimit(int temporaryObjectExpirationExtensionLimit)
    {
        // Stored without validation; the default allows 2 extensions.
        this.m_temporaryObjectExpirationExtensionLimit = temporaryObjectExpirationExtensionLimit;
    }

    public int getTemporaryObjectExpirationExtensionLimit()
    {
        return(this.m_temporaryObjectExpirationExtensionLimit);
    }

    /**
     * Exception detail related configuration access methods
     */
    public void setMiniStackTraceStoredInExceptionDetail(final boolean miniStackTraceStoredInExceptionDetail)
    {
        this.m_miniStackTraceStoredInExceptionDetail = miniStackTraceStoredInExceptionDetail;
    }

    public boolean isMiniStackTraceStoredInExceptionDetail()
    {
        return(this.m_miniStackTraceStoredInExceptionDetail);
    }

    /**
     * Metadata service related configuration access methods
     */
    public void setQueryMetadataServiceForRegion(final boolean queryMetadataServiceForRegion)
    {
        this.m_queryMetadataServiceForRegion = queryMetadataServiceForRegion;
    }

    public boolean isQueryMetadataServiceForRegion()
    {
        return(this.m_queryMetadataServiceForRegion);
    }

    /**
     * Temporary storage configuration accessor methods
     */
    public void setTemporaryDirectory(final File temporaryDirectory)
    {
        // Stored as given; nothing checks that the directory exists or is writable. The default
        // comes from the java.io.tmpdir system property read at class load.
        this.m_temporaryDirectory = temporaryDirectory;
    }

    public File getTemporaryDirectory()
    {
        return(this.m_temporaryDirectory);
    }

    public void setUseEncryptedTemporaryFiles(final boolean useEncryptedTemporaryFiles)
    {
        // This flag is independent of setSecretKey and setInitializationVector; turning it on does
        // not supply either value, and both stay null until set.
        this.m_useEncryptedTemporaryFiles = useEncryptedTemporaryFiles;
    }

    public boolean isUseEncryptedTemporaryFiles()
    {
        return(this.m_useEncryptedTemporaryFiles);
    }

    /**
     * Temporary File encryption/decryption accessor methods
     */
    public void setSecretKey(final SecretKey secretKey)
    {
        this.m_secretKey = secretKey;
    }

    public SecretKey getSecretKey()
    {
        return(this.m_secretKey);
    }

    public void setInitializationVector(final IvParameterSpec initializationVector)
    {
        this.m_initializationVector = initializationVector;
    }

    public IvParameterSpec getInitializationVector()
    {
        return(this.m_initializationVector);
    }

    /**
     * Upload stream debug accessor methods
     */
    public void setUploadStreamDebugActive(boolean value)
    {
        // Off by default and has no effect on any other setting here.
        this.m_uploadStreamDebugActive = value;
    }

    public boolean isUploadStreamDebugActive()
    {
        return(this.m_uploadStreamDebugActive);
    }

    /**
     * Namespace and compartmentId related configuration access methods
     */
    public String getNamespace()
    {
        // Returns null until setNamespace succeeds, since there is no default.
        return(this.m_namespace);
    }

    public void setNamespace(String namespace)
    {
        // Rejects null and empty strings, so once set the namespace can never go back to null or
        // empty.
        if ((null==namespace) || (0==namespace.length()))
            throw new IllegalArgumentException("Invalid OCI Object Storage Namespace Name.");

        this.m_namespace = namespace;
    }

    public String getCompartmentId()
    {
        return(this.m_compartmentId);
    }

    public void setCompartmentId(String compartmentId)
    {
        // Accepts null or empty without a check, unlike setNamespace.
        this.m_compartmentId = compartmentId;
    }
}
