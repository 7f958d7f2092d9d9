/*
 * Holds the configuration of an object storage session (sender, executor, auth provider and its
 * derived request signer, retry strategy, region and endpoint, timeouts, proxy and URL stream
 * handler settings, buffer size) and hands it to request builders. A volatile building flag splits
 * its life in two: setters call assertBuilding and work only before built() flips the flag, while
 * most getters and the delete/get/head/post/put entry points call assertBuilt and work only after
 * it. Some setters depend on what was set before them: setAuthProvider reads the URL stream
 * handler config already stored, and setRegion and setStorageUrl overwrite each other's storageUrl
 * and region. Each request entry point pairs a fresh request builder with a processor from the
 * processor factory, rooted at this session.
 */
package oracle.objectstorage.api.session;

import zendatra.server.libserver.util.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import oracle.objectstorage.api.ISession;
import oracle.objectstorage.api.bmcauth.auth.AuthenticationDetailsProvider;
import oracle.objectstorage.api.bmcauth.s2s.S2SAuthenticationDetailsProvider;
import oracle.objectstorage.api.bmcauth.s2s.S2SRequestSigner;
import oracle.objectstorage.api.bmcauth.signing.RequestSigner;
import oracle.objectstorage.api.bmcauth.signing.SigningStrategy;
import oracle.objectstorage.api.bmcauth.util.Realm;
import oracle.objectstorage.api.bmcauth.util.Region;
import oracle.objectstorage.api.bmcauth.util.Service;
import oracle.objectstorage.api.bmcauth.util.Services;
import oracle.objectstorage.api.bmcauth.v1.V1RequestSigner;
import oracle.objectstorage.api.delete.DeleteRequestBuilder;
import oracle.objectstorage.api.delete.IDeleteRequestBuilder;
import oracle.objectstorage.api.delete.IDeleteRequestProcessor;
import oracle.objectstorage.api.get.GetRequestBuilder;
import oracle.objectstorage.api.get.IGetRequestBuilder;
import oracle.objectstorage.api.get.IGetRequestProcessor;
import oracle.objectstorage.api.head.HeadRequestBuilder;
import oracle.objectstorage.api.head.IHeadRequestBuilder;
import oracle.objectstorage.api.head.IHeadRequestProcessor;
import oracle.objectstorage.api.http.HttpProxyConfig;
import oracle.objectstorage.api.http.URLStreamHandlerConfig;
import oracle.objectstorage.api.post.IPostRequestBuilder;
import oracle.objectstorage.api.post.IPostRequestProcessor;
import oracle.objectstorage.api.post.PostRequestBuilder;
import oracle.objectstorage.api.put.IPutRequestBuilder;
import oracle.objectstorage.api.put.IPutRequestProcessor;
import oracle.objectstorage.api.put.PutRequestBuilder;
import oracle.objectstorage.api.request.processor.IProcessorFactory;
import oracle.objectstorage.api.request.processor.IResponse;
import oracle.objectstorage.api.request.processor.ISendable;
import oracle.objectstorage.api.request.processor.ISender;
import oracle.objectstorage.api.request.processor.ProcessorFactory;
import oracle.objectstorage.api.request.processor.StandardSender;
import oracle.objectstorage.api.retry.IRetryStrategy;

/**
 * The Applicative Session. It holds the sender, retry strategy, authentication
 * and connection settings used for each call to storage.
 */
public class Session implements ISession {

  private static Logger logger = Logger.getLogger(Session.class.getName(), "ociobjectstorageclient");

  /**
   * Sentinel meaning no timeout was configured; both timeout fields start with it, and
   * isTimeoutSet treats any larger value, including 0 or a negative one, as set.
   */
  public static final long MAX_NULL_TIMEOUT = Long.MIN_VALUE;

  /**
   * Starts as the constructor says (true by default) and is set to false once, in built();
   * volatile, so a flip made on one thread is visible to getters and setters on other threads.
   */
  private volatile boolean building = true;
  private ISender sender = new StandardSender();
  private ExecutorService executor = null;
  private AuthenticationDetailsProvider authProvider = null;
  private RequestSigner requestSigner;
  private IRetryStrategy retryStrategy = null;
  /**
   * The default endpoint below matches this default region; setRegion recomputes the endpoint from
   * a region, while setStorageUrl replaces it directly and clears the region.
   */
  private String region = "us-ashburn-1";
  private String storageUrl = "https://objectstorage.us-ashburn-1.oraclecloud.com";
  private long readTimeout = MAX_NULL_TIMEOUT;
  private long connectTimeout = MAX_NULL_TIMEOUT;
  private HttpProxyConfig httpProxyConfig = null;
  private URLStreamHandlerConfig urlStreamHandlerConfig = null;
  /**
   * Default buffer size in bytes: 64 * 1024 = 65536.
   */
  private int buffer = 64 * 1024;

  private IProcessorFactory processorFactory = new ProcessorFactory();

  protected Session() {
    this(true);
  }

  /**
   * Passing false yields a session that is already built, so its setters throw at once while its
   * getters and request entry points work.
   */
  protected Session(boolean building) {
    this.building = building;
  }

  public void setExecutor(ExecutorService executor) {
    assertBuilding();
    this.executor = executor;
  }

  @Override
  public synchronized ExecutorService getExecutor() {
    // Created lazily on first call and without any building check, so a pool exists only once
    // something asks for it; close() shuts down only an executor that exists by then.
    if (this.executor == null) {
      this.executor = Executors.newCachedThreadPool();
    }
    return this.executor;
  }

  @Override
  public void retry(IRetryStrategy retryStrategy) {
    assertBuilding();
    this.retryStrategy = retryStrategy;
  }

  protected void setHttpProxyConfig(HttpProxyConfig httpProxyConfig) {
    assertBuilding();
    this.httpProxyConfig = httpProxyConfig;
  }

  protected void setURLStreamHandlerConfig(URLStreamHandlerConfig urlStreamHandlerConfig) {
    assertBuilding();
    this.urlStreamHandlerConfig = urlStreamHandlerConfig;
  }

  protected void setConnectTimeout(long connectTimeoutMillis) {
    assertBuilding();
    this.connectTimeout = connectTimeoutMillis;
  }

  protected void setReadTimeout(long readTimeoutMillis) {
    assertBuilding();
    this.readTimeout = readTimeoutMillis;
  }

  /**
   * Unlike most setters it has no building check, so it also changes the buffer of a built
   * session.
   */
  protected final void setBuffer(int bufferByteArraySize) {
    this.buffer = bufferByteArraySize;
  }

  @Override
  public final int getDefaultBuffer() {
    return buffer;
  }
  
  /**
   * Set the regional endpoint. An empty region falls back to "us-ashburn-1";
   * an unknown region is registered in the OC1 realm.
   * 
   * @param region
   */
  protected final void setRegion(String region) {
    assertBuilding();
    // Null or empty input falls back to the same default region as the field initializer.
    if (region == null || region.length() == 0) {
      region = "us-ashburn-1";
    }
    Region regionObj = null;
    // A known code or id resolves to its Region; any other string makes this throw
    // IllegalArgumentException and is registered under the OC1 realm instead.
    try {
    regionObj = Region.fromRegionCodeOrId(region);
    } catch (IllegalArgumentException e) {
      regionObj = Region.register(region, Realm.OC1);
    }
    // The endpoint is resolved for the object storage service declared at the end of this class
    // and replaces any storageUrl set earlier, so the later of setRegion and setStorageUrl decides
    // the endpoint.
    String regionEndpoint = regionObj.getEndpoint(OBJECTSTORAGE_SERVICE);
    this.storageUrl = regionEndpoint;

    // The region string is stored, not the Region object; after the fallback above, a null or
    // empty input is stored as the default region name.
    this.region = region;
  }

  /**
   * The Region set on the Session.
   * 
   * @return the Region; null once a storageUrl has been set explicitly.
   */
  @Override
  public final String getRegion() {
    // Throws while building; after setStorageUrl has run, this returns null even if setRegion came
    // earlier.
    assertBuilt();
    return region;
  }

  /**
   * Set the storageUrl; any "/n/..." namespace path is cut off.
   * 
   * @param storageUrl
   */
  protected final void setStorageUrl(String storageUrl) {
    assertBuilding();
    int nsIndex = storageUrl.indexOf("/n/");
    this.storageUrl = (nsIndex != -1) ? storageUrl.substring(0, nsIndex) : storageUrl;
    // Clearing the region marks the endpoint as set explicitly rather than derived, which is the
    // null that getRegion reports.
    if (storageUrl != null) {
      this.region = null;
    }
  }

  /**
   * The storageUrl set on the Session.
   * 
   * @return the storageUrl
   */
  @Override
  public String getStorageUrl() {
    assertBuilt();
    return storageUrl;
  }

  /**
   * The Session configured ReadTimeout or MAX_NULL_TIMEOUT.
   * 
   * @return the configured ReadTimeout or MAX_NULL_TIMEOUT
   */
  @Override
  public long getReadTimeout() {
    // Returns MAX_NULL_TIMEOUT when never set, so callers test it with isTimeoutSet before using
    // it as milliseconds.
    assertBuilt();
    return readTimeout;
  }

  /**
   * The Session configured ConnectTimeout or MAX_NULL_TIMEOUT.
   * 
   * @return the configured ConnectTimeout or MAX_NULL_TIMEOUT
   */
  @Override
  public long getConnectTimeout() {
    assertBuilt();
    return connectTimeout;
  }

  /**
   * The HttpProxyConfig configured on the Session.
   * 
   * @return the configured HttpProxyConfig
   */
  @Override
  public HttpProxyConfig getHttpProxyConfig() {
    // No building check here, so this getter, getURLStreamHandlerConfig and getDefaultBuffer can
    // be read at any stage.
    return httpProxyConfig;
  }

  /**
   * 
   * @return a struct containing the HTTP and HTTPS URLStreamHandlers to be used
   *         to construct the URL during object intialization.
   */
  @Override
  public URLStreamHandlerConfig getURLStreamHandlerConfig() {
    return urlStreamHandlerConfig;
  }

  /**
   * The ISender is the transporter of the request to the remote object storage
   * service.
   * 
   * @param sender
   */
  protected final void setSender(ISender sender) {
    this.sender = sender;
  }

  /**
   * Send the sendable and return the IResponse of the message.
   */
  @Override
  public IResponse send(ISendable sendable) {
    // Delegates straight to the configured sender, a StandardSender unless setSender replaced it;
    // no retry handling happens at this level.
    return this.sender.send(sendable);
  }

  @Override
  public IProcessorFactory getProcessorFactory() {
    assertBuilt();
    return processorFactory;
  }

  /**
   * Set the Authentication Details Provider and create the matching
   * RequestSigner.
   * 
   * @param authProvider
   */
  protected final void setAuthProvider(AuthenticationDetailsProvider authProvider) {
    assertBuilding();
    this.authProvider = authProvider;
    RequestSigner requestSigner = null;
    // The provider type picks the signer: S2S providers get an S2SRequestSigner, and every other
    // provider, including null, gets a V1RequestSigner.
    if (authProvider instanceof S2SAuthenticationDetailsProvider) {
      S2SRequestSigner s2sRequestSigner = new S2SRequestSigner((S2SAuthenticationDetailsProvider) authProvider,
          SigningStrategy.OBJECT_STORAGE);
      // Reads urlStreamHandlerConfig as it stands now, so it must be set before the auth provider
      // for the S2S signer to get its handlers; a later setURLStreamHandlerConfig does not reach
      // this signer.
      if (urlStreamHandlerConfig != null) {
        s2sRequestSigner.setHttpURLStreamHandler(urlStreamHandlerConfig.getHttpURLStreamHandler());
        s2sRequestSigner.setHttpsURLStreamHandler(urlStreamHandlerConfig.getHttpsURLStreamHandler());
      }
      requestSigner = s2sRequestSigner;
    } else {
      requestSigner = new V1RequestSigner(authProvider, SigningStrategy.OBJECT_STORAGE);
    }
    this.requestSigner = requestSigner;
  }

  /**
   * Get the Authentication Details Provider.
   * 
   * @return the authentication details provider if set or null.
   */
  @Override
  public AuthenticationDetailsProvider getAuthProvider() {
    assertBuilt();
    return authProvider;
  }

  @Override
  public RequestSigner getRequestSigner() {
    assertBuilt();
    return requestSigner;
  }

  /**
   * Set the retry strategy to be applied.
   * 
   * @param retryStrategy
   */
  protected final void setRetryStrategy(IRetryStrategy retryStrategy) {
    assertBuilding();
    this.retryStrategy = retryStrategy;
  }

  /**
   * Get the Retry Strategy of the Session.
   * 
   * @return this Session's {@link IRetryStrategy}, or null if none was set.
   */
  @Override
  public final IRetryStrategy getRetryStrategy() {
    assertBuilt();
    return retryStrategy;
  }

  /**
   * Fluent way to replace the default ProcessorFactory; works only while building and returns this
   * so calls can chain.
   */
  public Session processorFactory(IProcessorFactory processorFactory) {
    assertBuilding();
    this.processorFactory = processorFactory;
    return this;
  }

  /**
   * Create the API root for performing a DELETE of an Object from storage by
   * setting the Session context.
   * 
   * @throws InterruptedException
   */
  @Override
  public IDeleteRequestBuilder.RetryStrategy delete() throws InterruptedException {
    assertBuilt();
    // Each call creates a new request builder and asks the factory for a new processor, then roots
    // both at this session; the result is the retry-strategy stage of the request chain.
    IDeleteRequestBuilder requestBuilder = new DeleteRequestBuilder(null);
    IDeleteRequestProcessor processor = getProcessorFactory().createDelete();
    return requestBuilder.root(this, processor);
  }

  @Override
  public IGetRequestBuilder.RetryStrategy get() throws InterruptedException {
    assertBuilt();
    // Same pattern as delete, with the GET builder and processor.
    IGetRequestBuilder requestBuilder = new GetRequestBuilder(null);
    IGetRequestProcessor processor = getProcessorFactory().createGet();
    return requestBuilder.root(this, processor);
  }

  @Override
  public IHeadRequestBuilder.RetryStrategy head() throws InterruptedException {
    assertBuilt();
    // Same pattern as delete, with the HEAD builder and processor.
    IHeadRequestBuilder requestBuilder = new HeadRequestBuilder(null);
    IHeadRequestProcessor processor = getProcessorFactory().createHead();
    return requestBuilder.root(this, processor);
  }

  @Override
  public IPostRequestBuilder.RetryStrategy post() throws InterruptedException {
    assertBuilt();
    // Same pattern as delete, with the POST builder and processor.
    IPostRequestBuilder requestBuilder = new PostRequestBuilder(null);
    IPostRequestProcessor processor = getProcessorFactory().createPost();
    return requestBuilder.root(this, processor);
  }

  @Override
  public IPutRequestBuilder.RetryStrategy put() throws InterruptedException {
    assertBuilt();
    // Same pattern as delete, with the PUT builder and processor.
    IPutRequestBuilder requestBuilder = new PutRequestBuilder(null);
    IPutRequestProcessor processor = getProcessorFactory().createPut();
    return requestBuilder.root(this, processor);
  }

  /**
   * Package-private and one-way: the flag goes from true to false once, and a second call throws
   * because assertBuilding then fails.
   */
  final void built() {
    assertBuilding();
    building = false;
  }

  protected final void assertBuilt() {
    if (building) {
      throw new IllegalStateException("Expected session building to be complete.");
    }
  }

  protected final void assertBuilding() {
    if (building) {
      return;
    }
    throw new IllegalStateException("Expected session building to be in progress.");
  }

  /**
   * True for every value above Long.MIN_VALUE, so isTimeoutSet(30000) and isTimeoutSet(0) are true
   * while isTimeoutSet(MAX_NULL_TIMEOUT) is false.
   */
  public static boolean isTimeoutSet(long timeout) {
    return timeout > MAX_NULL_TIMEOUT;
  }

  /**
   * Close the session.
   */
  @Override
  public void close() {
    // Nothing to shut down if no executor was supplied or created; shutdown also applies to one
    // passed in through setExecutor, and it lets queued tasks finish while refusing new ones.
    if (executor == null) {
      return;
    }
    executor.shutdown();
  }

  @Override
  public String toString() {
    return "Session: ZZZ";
  }

  /**
   * Although declared last, this static field is initialized when the class is initialized, before
   * any instance exists, so setRegion can always use it.
   */
  public static final Service OBJECTSTORAGE_SERVICE = Services.serviceBuilder().serviceName("OBJECTSTORAGE")
      .serviceEndpointPrefix("objectstorage")
      .serviceEndpointTemplate("https://objectstorage.{region}.{secondLevelDomain}")
      .build();
}
