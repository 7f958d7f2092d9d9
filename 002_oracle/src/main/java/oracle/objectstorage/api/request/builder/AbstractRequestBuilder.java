/*
 * Builds the URL, headers and per-request settings for one storage REST call and freezes them into
 * a single ISendable. A builder is either top level or a child made from another builder, in which
 * case it inherits that builder's headers, effective retry strategy and timeouts. Unset settings
 * fall back to the session reached through the RequestContext, so createContext must run before
 * the session, timeout and URL getters are used. getScope picks the request kind, either set
 * explicitly or derived from which identifiers are present, and getUrl hands it to one of the URL
 * assemblers, which nest namespace, bucket and resource paths. getSendable builds the ISendable
 * once, after which header changes are refused.
 */
package oracle.objectstorage.api.request.builder;

import oracle.objectstorage.api.IRequestBuilder;
import oracle.objectstorage.api.ISession;
import oracle.objectstorage.api.header.HeaderProvider;
import oracle.objectstorage.api.header.Map;
import oracle.objectstorage.api.request.Method;
import oracle.objectstorage.api.request.RequestContext;
import oracle.objectstorage.api.request.Scope;
import oracle.objectstorage.api.request.processor.IContent;
import oracle.objectstorage.api.request.processor.IRequestProcessor;
import oracle.objectstorage.api.request.processor.ISendable;
import oracle.objectstorage.api.request.processor.Sendable;
import oracle.objectstorage.api.retry.IRetryStrategy;
import oracle.objectstorage.api.retry.NoRetries;
import oracle.objectstorage.api.session.Session;

/**
 * B and P are threaded into RequestContext so the context, this builder and its processor share
 * matching generic types.
 */
public class AbstractRequestBuilder<B extends IRequestBuilder, P extends IRequestProcessor<B, P>> implements IRequestBuilder {

  /**
   * Path fragments joined by the URL assemblers: those ending in '/' take an identifier directly,
   * while the others get '/' inserted before an identifier or are appended as they are.
   */
  public static final String NAMESPACE_URI_DELINEATOR = "/n/";
  public static final String BUCKET_URI_DELINEATOR = "/b/";
  public static final String OBJECT_URI_DELINEATOR = "/o";
  public static final String MULTIPART_URI_DELINEATOR = "/u";
  public static final String MULTIPARTCOPY_URI_DELINEATOR = "/cp";
  public static final String LIFECYCLE_URI_DELINEATOR = "/l";
  public static final String REPLICATION_URI_DELINEATOR = "/replicationPolicies";
  public static final String REPLICATIONSOURCES_URI_DELINEATOR = "/replicationSources";
  public static final String RETENTION_URI_DELINEATOR = "/retentionRules";
  public static final String PREAUTHREQUEST_URI_DELINEATOR = "/p/";
  public static final String RENAMEOBJECT_URI_DELINEATOR = "/actions/renameObject";
  public static final String RESTOREOBJECTS_URI_DELINEATOR = "/actions/restoreObjects";
  public static final String UPDATEOBJECTSTORAGETIER_URI_DELINEATOR = "/actions/updateObjectStorageTier";
  public static final String COPYOBJECT_URI_DELINEATOR = "/actions/copyObject";
  public static final String REENCRYPTBUCKET_URI_DELINEATOR = "/actions/reencrypt";
  public static final String MAKEBUCKETWRITABLE_URI_DELINEATOR = "/actions/makeBucketWritable";
  public static final String WORKREQUESTS_URI_DELINEATOR = "/workRequests";

  /**
   * HTTP method fixed at construction and handed unchanged to the Sendable.
   */
  private final Method m_method;

  /**
   * Collects headers until the Sendable exists; a child builder seeds it from its parent's
   * Sendable headers.
   */
  private final Map m_headers = new Map();
  /**
   * Returned as the live instance by getQueryParams; the constructor does not copy it from a
   * parent builder.
   */
  private final oracle.objectstorage.api.queryparam.Map m_queryParams = new oracle.objectstorage.api.queryparam.Map();

  private boolean m_topLevel = true;
  /**
   * Null means resolve at read time: session strategy first, then NoRetries.
   */
  private IRetryStrategy m_retryStrategy;
  /**
   * Long.MIN_VALUE marks "not set on this builder"; the timeout getters then take the session
   * value when Session.isTimeoutSet rejects the stored one.
   */
  private long m_connectTimeout = Long.MIN_VALUE;
  private long m_readTimeout = Long.MIN_VALUE;
  /**
   * Any value of -1 or below means the session default, or 64 KiB without a session.
   */
  private int m_bufferSize = -1;
  /**
   * Null means getScope derives the scope from whichever identifiers are non-null.
   */
  private Scope m_scope = null;

  /**
   * Each identifier counts as present in getScope only when non-null, but the URL assemblers treat
   * an empty string as absent; for example an empty object name still selects Scope.object and
   * yields ".../b/foo/o".
   */
  private String m_namespaceName;
  private String m_bucketName;
  private String m_objectName;
  private String m_multipartObjectName;
  private String m_replicationPolicyId;
  private String m_retentionRuleId;
  private String m_preAuthenticatedRequestId;
  private String m_workRequestId;

  /**
   * Assigned only by createContext; until then getSession and every method that reaches the
   * session dereference null.
   */
  private RequestContext<B, P> m_context;

  //lazily created
  private ISendable m_sendable = null;

  /**
   * A null that marks a top-level builder, which keeps the defaults; otherwise the builder becomes
   * a child and copies settings from that.
   */
  protected AbstractRequestBuilder(IRequestBuilder that, Method method) {
    m_method = method;

    //top level builder
    if (that == null) {
      return;
    }
    m_topLevel = false;

    //Set options for the builder
    m_headers.clear();
    // Reading the parent's headers through getSendable builds and freezes the parent's Sendable,
    // so the parent can take no more headers once a child exists.
    m_headers.putAll(that.getSendable().getHeaders());
    // These getters return resolved values, so the child stores the parent's effective strategy
    // and timeouts, never the unset markers; buffer size, scope, identifiers and query params are
    // not carried over.
    m_retryStrategy = that.getRetryStrategy();
    m_connectTimeout = that.getConnectTimeout();
    m_readTimeout = that.getReadTimeout();
  }

  /**
   * Must run before any session-dependent call; the processor is given the context only after it
   * is fully built.
   */
  protected final void createContext(ISession session, P processor) {

    m_context = new RequestContext<B, P>(this, session, processor);

    // Set the context on the processor
    m_context.getProcessor().setContext(m_context);
  }

  public RequestContext<B, P> getContext() {
    return m_context;
  }

  @Override
  public ISession getSession() {
    return this.getContext().getSession();
  }

  /**
   * Unlike getSession, this tolerates a missing context and returns null.
   */
  public P getProcessor() {
    RequestContext<B, P> context = getContext();
    if (null == context) {
      return null;
    }

    return context.getProcessor();
  }

  protected void addHeaders(
    Iterable<java.util.Map.Entry<String, String>> headerProvider) {

    // A call to this function after the Sendable has been created is invalid
    if (m_sendable != null) {
      throw new IllegalStateException();
    }

    if (headerProvider == null) {
      return;
    }

    m_headers.putNormalized(headerProvider);
  }

  /**
   * Same freeze rule as addHeaders, but stores one key/value pair through put instead of
   * putNormalized.
   */
  protected void setHeader(HeaderProvider headerProvider) {

    // A call to this function after the ISendable has been created is invalid
    if (m_sendable != null) {
      throw new IllegalStateException();
    }

    if (headerProvider == null) {
      return;
    }

    m_headers.put(headerProvider.getKey(), headerProvider.getValue());
  }

  protected String getHeader(oracle.objectstorage.api.header.Header key) {
    return m_headers.get(key.key);
  }

  @Override
  public oracle.objectstorage.api.queryparam.Map getQueryParams() {
    return m_queryParams;
  }

  @Override
  public IRetryStrategy getRetryStrategy() {
    // Resolution order is builder, then session, then a fresh NoRetries, so callers never get
    // null.
    IRetryStrategy strategy = m_retryStrategy == null
        ? getContext().getSession().getRetryStrategy()
        : m_retryStrategy;
    return strategy == null ? new NoRetries() : strategy;
  }

  protected final void setBufferSize(int bufferByteArraySize) {
    m_bufferSize = bufferByteArraySize;
  }

  @Override
  public final int getBufferSize() {
    // Example: with m_bufferSize at -1 and a session present, the session's default buffer is
    // returned; with no session, 64 * 1024 = 65536.
    return m_bufferSize <= -1
        ? getSession() == null
            ? 64 * 1024
            : getSession().getDefaultBuffer()
        : m_bufferSize;
  }

  @Override
  public boolean isTopLevel() {
    return m_topLevel;
  }

  protected void setRetryStrategy(IRetryStrategy retryStrategy) {
    m_retryStrategy = retryStrategy;
  }

  protected void setConnectTimeout(long connectTimeoutMillis) {
    m_connectTimeout = connectTimeoutMillis;
  }

  @Override
  public long getConnectTimeout() {
    return Session.isTimeoutSet(m_connectTimeout) ? m_connectTimeout : getSession().getConnectTimeout();
  }

  @Override
  public long getReadTimeout() {
    return Session.isTimeoutSet(m_readTimeout) ? m_readTimeout : getSession().getReadTimeout();
  }

  protected void setReadTimeout(long readTimeoutMillis) {
    m_readTimeout = readTimeoutMillis;
  }

  @Override
  public String getNamespaceName() {
    return m_namespaceName;
  }

  protected void setNamespaceName(String namespaceName) {
    m_namespaceName = namespaceName;
  }

  @Override
  public String getBucketName() {
    return m_bucketName;
  }

  protected void setBucketName(String bucketName) {
    m_bucketName = bucketName;
  }

  @Override
  public String getObjectName() {
    return m_objectName;
  }

  protected void setObjectName(String objectName) {
    m_objectName = objectName;
  }

  @Override
  public String getMultipartObjectName() {
    return m_multipartObjectName;
  }

  protected void setMultipartObjectName(String objectName) {
    m_multipartObjectName = objectName;
  }

  @Override
  public String getReplicationPolicyId() {
    return m_replicationPolicyId;
  }

  public void setReplicationPolicyId(String replicationPolicyId) {
    m_replicationPolicyId = replicationPolicyId;
  }

  @Override
  public String getRetentionRuleId() {
    return m_retentionRuleId;
  }

  protected void setRetentionRuleId(String ruleId) {
    m_retentionRuleId = ruleId;
  }

  @Override
  public String getPreAuthenticatedRequestId() {
    return m_preAuthenticatedRequestId;
  }

  protected void setPreAuthenticatedRequestId(String parId) {
    m_preAuthenticatedRequestId = parId;
  }

  protected void setWorkRequestId(String workRequestId) {
    m_workRequestId = workRequestId;
  }

  @Override
  public String getWorkRequestId() {
    return m_workRequestId;
  }

  /**
   * Overridable hook for a request body; the base returns null, which getSendable passes straight
   * to the Sendable.
   */
  protected IContent getContent() {
    return null;
  }

  protected final void setScope(Scope scope) {
    m_scope = scope;
  }

  /**
   * An explicit scope wins; otherwise the first non-null identifier decides, in the order object,
   * multipart, work request, replication policy, retention rule, pre-authenticated request,
   * bucket, with namespace as the fallback. For example, bucket "foo" plus object "bar" gives
   * Scope.object, not Scope.bucket. Action, copy, lifecycle, log and error scopes are never
   * derived and need setScope.
   */
  protected final Scope getScope() {

    if (m_scope != null) {
      return m_scope;
    }

    if (null != getObjectName()) {
      return Scope.object;
    } else if (null != getMultipartObjectName()) {
      return Scope.multipart;
    } else if (null != getWorkRequestId()) {
      return Scope.workrequests;
    } else if (null != getReplicationPolicyId()) {
      return Scope.replication;
    } else if (null != getRetentionRuleId()) {
      return Scope.retention;
    } else if (null != getPreAuthenticatedRequestId()) {
      return Scope.par;
    } else if (null != getBucketName()) {
      return Scope.bucket;
    }

    return Scope.namespace;
  }

  /**
   * Maps the scope to the matching assembler, so the URL depends on getScope's precedence as much
   * as on the identifiers themselves.
   */
  public String getUrl() {

    switch (getScope()) {
      case object:
        return getObjectUrl();
      case multipart:
        return getMultipartUrl();
      case par:
        return getParUrl();
      case bucket:
        return getBucketUrl();
      case workrequests:
        return getWorkRequestsUrl();
      case workrequesterrors:
        return getWorkRequestErrorsUrl();
      case workrequestlogs:
        return getWorkRequestLogsUrl();
      case multipart_copy:
        return getMultipartCopyUrl();
      case object_copy:
        return getObjectCopyUrl();
      case object_rename:
        return getObjectRenameUrl();
      case object_restore:
        return getObjectRestoreUrl();
      case object_update_storage_tier:
        return getObjectUpdateStorageTierUrl();
      case bucket_reencrypt:
        return getBucketReencryptUrl();
      case bucket_makewritable:
        return getBucketMakeWritableUrl();
      case lifecycle:
        return getLifecycleUrl();
      case replication:
        return getReplicationUrl();
      case replicationSource:
        return getReplicationSourceUrl();
      case retention:
        return getRetentionUrl();
      case namespace:
        return getNamespaceUrl();
    }

    // Every Scope constant has a case above; Java still requires a return after the switch.
    return null;
  }

  // Namespace URL
  // ie. namespaceName = namespace
  // https://objectstorage.oraclecloud.com/n/namespace
  @Override
  public final String getNamespaceUrl() {
    // With an empty or null namespace name the result ends in "/n/"; with namespace "ns" it ends
    // in "/n/ns".
    String url = getSession().getStorageUrl();
    String namespaceName = getNamespaceName();

    if (namespaceName == null || namespaceName.length() == 0) {
      return url + NAMESPACE_URI_DELINEATOR;
    }

    return url + NAMESPACE_URI_DELINEATOR + namespaceName;
  }

  // Work Request URL
  // ie. id = request
  // https://objectstorage.oraclecloud.com/workRequests/request
  public final String getWorkRequestsUrl() {
    String url = getSession().getStorageUrl();
    String workRequestId = getWorkRequestId();

    // Work request URLs hang directly off the storage URL, not under a namespace or bucket; with
    // no id they address the collection.
    if (workRequestId == null || workRequestId.length() == 0) {
      return url + WORKREQUESTS_URI_DELINEATOR;
    }

    return url + WORKREQUESTS_URI_DELINEATOR + "/" + workRequestId;
  }

  // Work Request Errors URL
  // ie. id = request
  // https://objectstorage.oraclecloud.com/workRequests/request/errors
  public final String getWorkRequestErrorsUrl() {
    String url = getSession().getStorageUrl();
    String workRequestId = getWorkRequestId();

    // Unlike getWorkRequestsUrl, the errors path has no collection form, so a missing or empty id
    // yields null.
    if (workRequestId == null || workRequestId.length() == 0) {
      return null;
    }

    return url + WORKREQUESTS_URI_DELINEATOR + "/" + workRequestId + "/errors";
  }

  // Work Request Logs URL
  // ie. id = request
  // https://objectstorage.oraclecloud.com/workRequests/request/logs
  public final String getWorkRequestLogsUrl() {
    String url = getSession().getStorageUrl();
    String workRequestId = getWorkRequestId();

    // Same rule as the errors URL: no id gives null rather than a collection path.
    if (workRequestId == null || workRequestId.length() == 0) {
      return null;
    }

    return url + WORKREQUESTS_URI_DELINEATOR + "/" + workRequestId + "/logs";
  }

  // Bucket URL
  // ie. bucketName = foo
  // https://objectstorage.oraclecloud.com/n/namespace/b/foo
  protected final String getBucketUrl() {
    // Every bucket-level URL builds on this one, so namespace and bucket always come first in the
    // path, for example "/n/ns/b/foo".
    String url = getNamespaceUrl();

    if (url == null) {
      return null;
    }

    String bucketName = getBucketName();

    if (bucketName == null || bucketName.length() == 0) {
      return url + BUCKET_URI_DELINEATOR;
    }

    return url + BUCKET_URI_DELINEATOR + bucketName;
  }

  // Bucket Reencrypt URL
  // ie. bucketName = foo
  // https://objectstorage.oraclecloud.com/n/namespace/b/foo/actions/reencrypt
  protected final String getBucketReencryptUrl() {
    String url = getBucketUrl();

    if (url == null) {
      return null;
    }

    // The bucket action paths ignore any object name set on the builder.
    return url + REENCRYPTBUCKET_URI_DELINEATOR;
  }

  // Make Bucket Writable URL
  // ie. bucketName = foo
  // https://objectstorage.oraclecloud.com/n/namespace/b/foo/actions/makeBucketWritable
  protected final String getBucketMakeWritableUrl() {
    String url = getBucketUrl();

    if (url == null) {
      return null;
    }

    return url + MAKEBUCKETWRITABLE_URI_DELINEATOR;
  }

  // Object URL
  // https://objectstorage.oraclecloud.com/n/namespace/b/bucket/o
  // https://objectstorage.oraclecloud.com/n/namespace/b/bucket/o/object
  protected final String getObjectUrl() {

    String url = getBucketUrl();

    if (url == null) {
      return null;
    }

    String objectName = getObjectName();

    if (objectName == null || objectName.length() == 0) {
      // With no object name this addresses the bucket's object collection, ".../b/foo/o"; with
      // "bar" it gives ".../b/foo/o/bar".
      return url + OBJECT_URI_DELINEATOR;
    }

    return url + OBJECT_URI_DELINEATOR + "/" + objectName;
  }

  // Copy Object URL
  // https://objectstorage.oraclecloud.com/n/namespace/b/bucket/actions/copyObject
  protected final String getObjectCopyUrl() {

    String url = getBucketUrl();

    if (url == null) {
      return null;
    }

    // The copy, rename, restore and storage-tier actions are bucket-level paths; which object they
    // act on is not part of the URL.
    return url + COPYOBJECT_URI_DELINEATOR;
  }

  // Rename Object URL
  // https://objectstorage.oraclecloud.com/n/namespace/b/bucket/actions/renameObject
  protected final String getObjectRenameUrl() {

    String url = getBucketUrl();

    if (url == null) {
      return null;
    }

    return url + RENAMEOBJECT_URI_DELINEATOR;
  }

  // Restore Object URL
  // https://objectstorage.oraclecloud.com/n/namespace/b/bucket/actions/restoreObjects
  protected final String getObjectRestoreUrl() {

    String url = getBucketUrl();

    if (url == null) {
      return null;
    }

    return url + RESTOREOBJECTS_URI_DELINEATOR;
  }

  // Update Object Storage Tier URL
  // https://objectstorage.oraclecloud.com/n/namespace/b/bucket/actions/updateObjectStorageTier
  protected final String getObjectUpdateStorageTierUrl() {

    String url = getBucketUrl();

    if (url == null) {
      return null;
    }

    return url + UPDATEOBJECTSTORAGETIER_URI_DELINEATOR;
  }

  // Multipart URL
  // https://objectstorage.oraclecloud.com/n/namespace/b/bucket/u
  // https://objectstorage.oraclecloud.com/n/namespace/b/bucket/u/object
  protected final String getMultipartUrl() {

    String url = getBucketUrl();

    if (url == null) {
      return null;
    }

    String objectName = getMultipartObjectName();

    if (objectName == null || objectName.length() == 0) {
      // Same pattern as objects: ".../b/foo/u" for the collection, ".../b/foo/u/bar" for a named
      // upload, using the multipart name rather than the object name.
      return url + MULTIPART_URI_DELINEATOR;
    }

    return url + MULTIPART_URI_DELINEATOR + "/" + objectName;
  }

  // Multipart Copy URL
  // https://objectstorage.oraclecloud.com/n/namespace/b/bucket/cp/object
  protected final String getMultipartCopyUrl() {

    String url = getBucketUrl();

    if (url == null) {
      return null;
    }

    String objectName = getMultipartObjectName();

    // Multipart copy has no collection form, so it needs a non-empty multipart object name or
    // returns null.
    if (objectName == null || objectName.length() == 0) {
      return null;
    }

    return url + MULTIPARTCOPY_URI_DELINEATOR + "/" + objectName;
  }

  // Lifecycle Policy URL
  // https://objectstorage.oraclecloud.com/n/namespace/b/bucket/l
  protected final String getLifecycleUrl() {
    String url = getBucketUrl();

    if (url == null) {
      return null;
    }

    // The lifecycle path takes no identifier; there is one lifecycle location per bucket URL.
    return url + LIFECYCLE_URI_DELINEATOR;
  }

  // Replication Policy URL
  // https://objectstorage.oraclecloud.com/n/namespace/b/bucket/replicationPolicies
  protected final String getReplicationUrl() {
    String url = getBucketUrl();

    if (url == null) {
      return null;
    }

    String policyId = getReplicationPolicyId();

    if (policyId == null || policyId.length() == 0) {
      // Without a policy id this addresses the bucket's policy collection; with id "p1" it appends
      // "/p1".
      return url + REPLICATION_URI_DELINEATOR;
    }

    return url + REPLICATION_URI_DELINEATOR + "/" + policyId;
  }

  // Replication Source URL
  // https://objectstorage.oraclecloud.com/n/namespace/b/bucket/replicationSources
  protected final String getReplicationSourceUrl() {
    String url = getBucketUrl();

    if (url == null) {
      return null;
    }

    return url + REPLICATIONSOURCES_URI_DELINEATOR;
  }

  // Retention Rule URL
  // https://objectstorage.oraclecloud.com/n/namespace/b/bucket/retentionRules
  protected final String getRetentionUrl() {
    String url = getBucketUrl();

    if (url == null) {
      return null;
    }

    String ruleId = getRetentionRuleId();

    if (ruleId == null || ruleId.length() == 0) {
      // Same collection-or-item rule as replication, keyed by the retention rule id.
      return url + RETENTION_URI_DELINEATOR;
    }

    return url + RETENTION_URI_DELINEATOR + "/" + ruleId;
  }

  // Pre-Authenticated Request URL
  // https://objectstorage.oraclecloud.com/n/namespace/b/bucket/p/parId
  protected final String getParUrl() {
    String url = getBucketUrl();

    if (url == null) {
      return null;
    }

    String parId = getPreAuthenticatedRequestId();

    if (parId == null || parId.length() == 0) {
      return url + PREAUTHREQUEST_URI_DELINEATOR;
    }

    // No extra '/' is inserted here because PREAUTHREQUEST_URI_DELINEATOR already ends with one,
    // giving ".../b/foo/p/parId".
    return url + PREAUTHREQUEST_URI_DELINEATOR + parId;
  }

  @Override
  public final synchronized ISendable getSendable() {
    if (m_sendable != null) {
      return m_sendable;
    }
    // Content, scope and URL are computed once here, so identifier or scope setters called
    // afterwards no longer change the request.
    IContent content = getContent();
    Scope scope = getScope();
    String url = getUrl();
    m_sendable = new Sendable(this, m_headers, m_method, scope, url, content);
    return m_sendable;
  }
}
