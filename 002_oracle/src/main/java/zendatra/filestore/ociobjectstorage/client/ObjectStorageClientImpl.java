/*
 * Wraps an object storage session behind the ObjectStorageClient operations and owns that
 * session's lifecycle. The constructors store the config first and then build the session.
 * Building resolves the region, sets up proxy, stream-handler, retry and timeout options, and
 * proves the credentials work by fetching the namespace, which is then written into the shared
 * config. Object and bucket calls pass the current session, config and a retry strategy to
 * ObjectStorageGenericUtilities, and bulk deletes also get the thread pool. Shutdown sets a
 * one-time flag, optionally drains requests and the pool, and closes the session.
 */
package zendatra.filestore.ociobjectstorage.client;

import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageAuthenticationFailureException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageClientShutdown;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageServiceException;
import zendatra.filestore.ociobjectstorage.client.model.BucketObjectPair;
import zendatra.filestore.ociobjectstorage.client.model.ObjectStorageBucket;
import zendatra.filestore.ociobjectstorage.client.model.ObjectStorageBulkOperationResults;
import zendatra.filestore.ociobjectstorage.client.model.ObjectStorageObject;
import zendatra.filestore.ociobjectstorage.client.util.ObjectStorageGenericUtilities;
import zendatra.server.libserver.util.ExecutorUtils;
import zendatra.server.libserver.util.log.Logger;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.objectstorage.api.ISession;
import oracle.objectstorage.api.bmcauth.auth.AuthenticationDetailsProvider;
import oracle.objectstorage.api.bmcauth.s2s.S2SAuthenticationDetailsProvider;
import oracle.objectstorage.api.bmcauth.util.MetadataServiceRegionLookup;
import oracle.objectstorage.api.bmcauth.util.Region;
import oracle.objectstorage.api.bmcauth.util.RegionSchema;
import oracle.objectstorage.api.get.IGetNamespaceReply;
import oracle.objectstorage.api.http.HttpProxyConfig;
import oracle.objectstorage.api.http.URLStreamHandlerConfig;
import oracle.objectstorage.api.session.SessionBuilder;

/**
 * Default Object Storage Client Implementation
 */
public class ObjectStorageClientImpl implements ObjectStorageClient {

    private static Logger log = Logger.getLogger(ObjectStorageClientImpl.class.getPackage().getName(), "ociobjectstorage");
    private AuthenticationDetailsProvider m_authDetailsProvider;
    private String m_region;
    private ISession m_session;

    private ObjectStorageClientConfig m_config;

    /**
     * Only read by waitForAllRequestsToComplete; getRequestCount exposes the same instance, so
     * whoever counts in-flight requests must bring it back to zero or a graceful shutdown never
     * finishes.
     */
    private AtomicInteger m_requestCount = new AtomicInteger(0);

    /**
     * Volatile so the unsynchronized first check in shutdown and shutdownNow, and the check in
     * checkForShutdown, see a flag set under the lock by another thread.
     */
    private volatile boolean m_shutdown;

    private ThreadPoolExecutor m_Executor;

    /**
     * Requires a non-null config, because the queue capacity is read from it and getSession reads
     * it through getConfig; unlike the other constructors, it does not substitute a default.
     */
    public ObjectStorageClientImpl(AuthenticationDetailsProvider authProvider, String region, ObjectStorageClientConfig config, String threadSuffix){
        m_authDetailsProvider = authProvider;
        m_region = region;
        m_config = config;
        // m_config must already be assigned here, because getSession reads options through
        // getConfig() and writes the namespace back into m_config.
        m_session = getSession(authProvider, region);
        // A bounded queue with fair ordering, so producers blocked on it are served first-in
        // first-out. Once it is full and the pool is at maximum size, new tasks go to the
        // rejection handler.
        BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(config.getQueueMaximumCapacity(),true);
        ThreadFactory threadFactory = new ExecutorUtils.DefaultThreadFactoryWithNamePrefix("ociobjectstorage-"+threadSuffix);
        RejectedExecutionHandler handler = new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                // Rejection surfaces to the submitter as an unchecked exception with no message,
                // instead of running the task on the caller's thread or dropping it silently.
                throw new RejectedExecutionException();
            }
        };

        int corePoolSize = config.getCorePoolSize();
        int maximumPoolSize = config.getMaximumPoolSize();
        long keepAliveTime = config.getIdleKillTimeForThreadsInMilliSeconds();
        TimeUnit unit = TimeUnit.MILLISECONDS;

        m_Executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        // Core threads also expire after the idle time, so an idle client can shrink to zero
        // threads; the pool starts new threads again on the next submission.
        m_Executor.allowCoreThreadTimeOut(true);
    }

    public ObjectStorageClientImpl(AuthenticationDetailsProvider authProvider, String region){
        this(authProvider, region, null);
    }

    public ObjectStorageClientImpl(AuthenticationDetailsProvider authProvider, String region, ObjectStorageClientConfig config){
        m_authDetailsProvider = authProvider;
        m_region = region;
        // A null config falls back to a default ObjectStorageClientConfig, so getSession below
        // never sees a null config.
        m_config = config == null ? new ObjectStorageClientConfig() : config;
        m_session = getSession(authProvider, region);
    }

    public ExecutorService getThreadPool() {
        return m_Executor;
    }

    public AtomicInteger getRequestCount() {
        return m_requestCount;
    }

    @Override
    public ISession getSession(){
        return m_session;
    }

    /**
     * After this call m_session is always null, even when close throws, so getSession() returns
     * null until recreateClient builds a new session.
     */
    public void closeSession(){
        try {
            if (m_session != null){
                m_session.close();
                m_session = null;
            }
        } catch(Exception e){
            log.error("Error closing session due to " + e.getMessage());
            m_session = null;
        }
    }

    /**
     * Replaces the session using the stored provider and region. If building throws, the old
     * session is already closed and m_session stays null.
     */
    public void recreateClient(){
        closeSession();
        m_session = getSession(m_authDetailsProvider, m_region);
    }

    @Override
    public ObjectStorageClientConfig getConfig(){
        return m_config;
    }

    /**
     * Builds and validates a session, and has the side effect of storing the resolved namespace in
     * m_config. Network causes are logged under an incident key, and every
     * non-ObjectStorageException failure is wrapped in an ObjectStorageException.
     */
    private ISession getSession(AuthenticationDetailsProvider authProvider, String region){
        ObjectStorageClientConfig config = getConfig();
        Region regionObj = null;
        try {
            // An unregistered region throws IllegalArgumentException; the catch only tries to
            // register it and logs. Either way, the builder below still receives the original
            // region string.
            regionObj = Region.fromRegionCodeOrId(region);
        } catch (IllegalArgumentException e){
            boolean located = false;
            if (log.isDebug()) {
                log.debug("Region " + region + " passed to object storage client is not currently registered.");
            }
            // The metadata lookup runs only when the config enables it; otherwise an unknown
            // region goes straight to the warning below.
            if (config.isQueryMetadataServiceForRegion()) {
                if (log.isDebug()) {
                    log.debug("Querying Metadata Service for region schema info associated with pod...");
                }
                try {
                    RegionSchema regionSchema = new MetadataServiceRegionLookup.MetadataServiceRegionLookupBuilder().build().getRegion();
                    if (regionSchema != null) {
                        regionObj = Region.registerFromRegionSchema(regionSchema);
                        // A registered schema counts only if its id or code matches the requested
                        // region, ignoring case. For example, a request for a region code that the
                        // metadata service reports under another region still ends in the warning.
                        if (regionObj != null && (regionObj.getRegionId().equalsIgnoreCase(region) || regionObj.getRegionCode().equalsIgnoreCase(region))) {
                            located = true;
                            if (log.isDebug()) {
                                log.debug("Region " + region + " passed to object storage client is now registered and matched returned Metadata Service region schema");
                            }
                        }
                    }
                } catch (Exception e2) {
                    // The original IllegalArgumentException is attached to the lookup failure, so
                    // the debug log shows both.
                    e2.addSuppressed(e); //record original error
                    if (log.isDebug()) {
                        log.debug("Metadata Service Region Schema lookup/registration failed.", e2);
                    }
                }
            }
            if (!located){
                log.warning("Region "+region+" passed to object storage client is unrecognized and as a fallback will be registered with the OC1 realm/domain (.oraclecloud.com) which is likely incorrect.\n" +
                        "Custom region details for an otherwise unrecognized region can be provided in the file ~/.oci/regions-config.json.");
            }
        }
        ISession session = null;
        IGetNamespaceReply namespaceReply = null;
        try {
            // A custom stream handler is used only when both the HTTP and HTTPS handlers are set;
            // with only one set, none is used.
            URLStreamHandlerConfig streamConfig = (config.getHttpUrlHandler() != null && config.getHttpsUrlHandler() != null) ? new URLStreamHandlerConfig(config.getHttpUrlHandler(), config.getHttpsUrlHandler()) : null;
            // A proxy is used only with a non-empty host and a positive port. For example, a host
            // with port 0 means a direct connection.
            HttpProxyConfig proxyConfig = ((config.getHttpProxyHost() != null && config.getHttpProxyHost().length() > 0 ) && config.getHttpProxyPort() > 0) ? new HttpProxyConfig(config.getHttpProxyHost(), config.getHttpProxyPort()) : null;
            session = new SessionBuilder()
                    .urlStreamHandlerConfig(streamConfig)
                    .authProvider(authProvider)
                    .region(region)
                    .retry(config.getRetryStrategyHeadGet())
                    .httpProxyConfig(proxyConfig)
                    .connect(config.getConnectTimeout(),TimeUnit.MILLISECONDS)
                    .read(config.getReadTimeout(),TimeUnit.MILLISECONDS)
                    .session();
            // We validate the namespace by getting it
            namespaceReply =  session.get().namespace().send();
            // A namespace request that was not successful is treated as bad credentials; the
            // session is closed before throwing, so it is not left open.
            if(!namespaceReply.isSuccessful()) {
                log.error("Authentication Failure! - verify your account information.\n" +
                        "Authentication Failure! - " + namespaceReply.getStatus());
                session.close();
                throw new ObjectStorageAuthenticationFailureException(namespaceReply);
            }
            if(log.isDebug())
                log.debug("Namespace Response from the auth provider: \n" + namespaceReply);

            String namespace = null;
            // An S2S provider's own namespace takes priority; the namespace parsed from the reply
            // body is used only when the provider gives none.
            if(authProvider instanceof S2SAuthenticationDetailsProvider) {
                namespace = ((S2SAuthenticationDetailsProvider)authProvider).getNamespace();
                log.debug("S2S Auth Provider Utilized - leveraging custom namespace : " + namespace);
            }

            if(namespace == null)
                namespace = namespaceReply.unmarshalJsonResponseBody();
            // Overwrites the namespace in the config object shared with getConfig() callers, so
            // each recreateClient refreshes it.
            m_config.setNamespace(namespace);
        }
        catch(ObjectStorageException e){
            // ObjectStorageException and its subclasses, including the failure thrown above,
            // propagate unchanged instead of being wrapped again by the generic catch below.
            throw e;
        }
        catch(Exception e){
            if (session != null) {
                try {
                    session.close();
                } catch (Exception closeError) {
                    e.addSuppressed(closeError);
                }
            }
            // Searches e for one of the three network exception types, going by how the result is
            // used: a non-null match means a network problem rather than bad credentials.
            Throwable t = ObjectStorageGenericUtilities.causedBy(e, SocketTimeoutException.class, UnknownHostException.class, SocketException.class);
            if(t != null){
                String causeMsg = t.getMessage();
                // Picks a message key by the matched type. For example, a SocketTimeoutException
                // cause yields csOCIObjectStorageSocketTimeoutException.
                String incidentMsgKey = (t instanceof SocketTimeoutException) ? "csOCIObjectStorageSocketTimeoutException" : (t instanceof UnknownHostException) ? "csOCIObjectStorageUnknownHostException" : ((t instanceof SocketException) ? "csOCIObjectStorageSocketException" : null);
                log.error(incidentMsgKey +" - "+causeMsg, e);
                log.error("Authentication Failure! - connection/network resiliency event.\nError message: " + e.getMessage());
            }
            else {
                String cause = "";
                if (e.getCause() != null) {
                    cause = "\n Cause:" + e.getCause().toString();
                }
                log.error("Authentication Failure! - verify your account information.\nError message: " + e.getMessage() +cause, e);
            }
            throw new ObjectStorageException("Exception during client creation.", e);
        }
        return session;
    }

    @Override
    public String getNamespace() throws ObjectStorageException {
        // Namespace lookups use the configured head/get retry strategy, while the object
        // operations below use the session's strategy, which was built from the same setting.
        return ObjectStorageGenericUtilities.getNamespace(getSession(), getConfig(), getConfig().getRetryStrategyHeadGet());
    }

    @Override
    public ObjectStorageObject getObject(String bucketName, String objectName) throws ObjectStorageException, ObjectStorageServiceException {
        // getSession() is read again for each call, so a recreateClient on another thread can give
        // these calls a new or a null session.
        checkForShutdown();
        return ObjectStorageGenericUtilities.getObject(getSession(), getConfig(), getSession().getRetryStrategy(), bucketName, objectName);
    }

    @Override
    public boolean objectExists(String bucketName, String objectName) throws ObjectStorageException, ObjectStorageServiceException {
        checkForShutdown();
        return ObjectStorageGenericUtilities.objectExists(getSession(), getConfig(), getSession().getRetryStrategy(), bucketName, objectName);
    }

    @Override
    public void deleteObject(String bucketName, String objectName) throws ObjectStorageException, ObjectStorageServiceException {
        checkForShutdown();
        ObjectStorageGenericUtilities.deleteObject(getSession(), getConfig(), getSession().getRetryStrategy(), bucketName, objectName);
    }

    @Override
    public ObjectStorageBulkOperationResults deleteObjects(String bucketName, List<String> objectNames) throws ObjectStorageException, ObjectStorageServiceException {
        // Bulk deletes run on the shared thread pool, with concurrency per call limited by
        // getMaxThreadsPerDelete.
        checkForShutdown();
        return ObjectStorageGenericUtilities.deleteObjects(getSession(), getConfig(), getSession().getRetryStrategy(), bucketName, objectNames, getThreadPool(), getConfig().getMaxThreadsPerDelete());
    }

    @Override
    public ObjectStorageBulkOperationResults deleteObjects(List<BucketObjectPair> bucketObjectPairs) throws ObjectStorageException, ObjectStorageServiceException {
        checkForShutdown();
        return ObjectStorageGenericUtilities.deleteObjects(getSession(), getConfig(), getSession().getRetryStrategy(), bucketObjectPairs, getThreadPool(), getConfig().getMaxThreadsPerDelete());
    }

    @Override
    public List<String> listObjects(String bucketName) throws ObjectStorageException, ObjectStorageServiceException {
        checkForShutdown();
        return ObjectStorageGenericUtilities.listObjects(getSession(), getConfig(), getSession().getRetryStrategy(), bucketName, ObjectStorageClientConstants.MAX_OBJECTS_LISTED);
    }

    @Override
    public ObjectStorageBucket createBucket(String bucketName) throws ObjectStorageException, ObjectStorageServiceException {
        Map<String, String> metadata = null;
        // Creating a bucket passes both the head/get and the put/post retry strategies, with no
        // metadata.
        return ObjectStorageGenericUtilities.createBucket(getSession(), getConfig(), getConfig().getRetryStrategyHeadGet(), getConfig().getRetryStrategyPutPost(), bucketName, metadata);
    }

    @Override
    public ObjectStorageBucket getBucket(String bucketName) throws ObjectStorageException, ObjectStorageServiceException {
        return ObjectStorageGenericUtilities.getBucket(getSession(), getConfig(), getConfig().getRetryStrategyHeadGet(), bucketName);
    }

    @Override
    public boolean bucketExists(String bucketName) throws ObjectStorageException, ObjectStorageServiceException {
        return ObjectStorageGenericUtilities.bucketExists(getSession(), getConfig(), getConfig().getRetryStrategyHeadGet(), bucketName);
    }

    @Override
    public void deleteBucket(String bucketName) throws ObjectStorageException, ObjectStorageServiceException {
        ObjectStorageGenericUtilities.deleteBucket(getSession(), getConfig(), getConfig().getRetryStrategyHeadGet(), bucketName);
    }

    /**
     * Returns null for a null list. Otherwise it delegates to deleteObjects and returns its
     * results unchanged; failures are only logged, never thrown.
     */
    public ObjectStorageBulkOperationResults deleteObjectsBulk(List<BucketObjectPair> objectsToBeDeleted){
        ObjectStorageBulkOperationResults results = null;
        if(objectsToBeDeleted != null){
            //delete the batch from cloud
            results = deleteObjects(objectsToBeDeleted);

            //review the outcome of the delete attempt
            boolean failedDeletes = !results.getObjectsUnsuccessfullyProcessed().isEmpty();
            // The failure report is built only when debug logging is on. Each failed entry adds
            // one line with the object, the bucket and the message.
            if(failedDeletes && log.isDebug()) {
                StringBuilder sb = new StringBuilder("Issues were encountered with delete of the following objects:");
                for (ObjectStorageBulkOperationResults.ObjectStorageObjectUnsuccessfullyProcessed failure : results.getObjectsUnsuccessfullyProcessed()) {
                    sb.append(String.format("\nObject %s in Bucket %s : %s", failure.getObjectName(), failure.getBucketName(), failure.getMessage()));
                }
                log.debug(sb.toString());
            }
        }

        return results;
    }

    @Override
    public List<String> listBuckets() throws ObjectStorageException, ObjectStorageServiceException {
        return ObjectStorageGenericUtilities.listBuckets(getSession(), getConfig(), getConfig().getRetryStrategyHeadGet(), -1);
    }

    /**
     * Graceful shutdown, in this order: set the flag, wait for the in-flight count to reach zero,
     * let the pool finish queued tasks, then close the session. Later calls return without doing
     * anything.
     */
    public void shutdown(){
        if(!m_shutdown){
            // Double-checked locking: the volatile pre-check avoids locking once shut down, and
            // the re-check under the lock makes sure only one caller runs the shutdown steps.
            synchronized(this){
                if(m_shutdown){
                    return;
                }
                log.info("Shutdown started for ObjectStorageClient ...");
                m_shutdown = true;
            }
            // wait for all request to complete
            waitForAllRequestsToComplete();

            // clients built without a thread suffix have no executor
            if (m_Executor != null) {
                m_Executor.shutdown();
                try {
                    // Blocks until all queued and running tasks finish or one day passes; an
                    // interrupt stops the wait, keeps the thread's interrupt status and the
                    // session is still closed.
                    m_Executor.awaitTermination(1, TimeUnit.DAYS);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }

            closeSession();

            log.info("Shutdown completed for ObjectStorage client session.");
        }
    }

    /**
     * Immediate shutdown: it does not wait for the request count, interrupts running pool tasks,
     * discards queued ones, and closes the session. It shares the one-time flag with shutdown, so
     * only the first of the two runs.
     */
    public void shutdownNow() {
        if(!m_shutdown){
            synchronized(this){
                if(m_shutdown){
                    return;
                }
                m_shutdown = true;
                log.info("Shutdown started for ObjectStorageClient ...");
            }
            if (m_Executor != null) {
                m_Executor.shutdownNow();
            }
            closeSession();

            log.info("Shutdown completed for ObjectStorageClient.");
        }
    }

    @Override
    protected void finalize() throws Throwable {
        shutdownNow();
    }

    /**
     * Throws ObjectStorageClientShutdown once either shutdown method has set the flag.
     */
    private void checkForShutdown() throws ObjectStorageClientShutdown {
        if (m_shutdown) {
            ObjectStorageClientShutdown shutdownError = new ObjectStorageClientShutdown();
            throw shutdownError;
        }
    }

    /**
     * Polls the in-flight counter once per second until it reads zero; an interrupt stops polling
     * and restores the thread's interrupt status.
     */
    private void waitForAllRequestsToComplete(){
        while(m_requestCount.intValue()!= 0){

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
