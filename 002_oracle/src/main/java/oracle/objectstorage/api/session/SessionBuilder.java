/*
 * Builds a Session in a fixed order of stages (sender, URL stream handler config, auth provider,
 * region, storage URL, retry strategy, proxy, connect timeout, read timeout, buffer), ending with
 * session(), which marks it built and returns it. Each stage is an inner class that extends the
 * next one, so a stage object also offers every later step: a caller may skip steps but never go
 * back to an earlier one. Every stage object writes into the one Session held by the enclosing
 * builder. The builder's own methods start the chain at any stage by creating that stage and
 * delegating to it.
 */
package oracle.objectstorage.api.session;

import java.util.concurrent.TimeUnit;

import oracle.objectstorage.api.ISession;
import oracle.objectstorage.api.ISessionBuilder;
import oracle.objectstorage.api.bmcauth.auth.AuthenticationDetailsProvider;
import oracle.objectstorage.api.http.HttpProxyConfig;
import oracle.objectstorage.api.http.URLStreamHandlerConfig;
import oracle.objectstorage.api.request.processor.ISender;
import oracle.objectstorage.api.retry.IRetryStrategy;

/**
 * Step-wise builder of a Session configuration.
 */
public class SessionBuilder implements ISessionBuilder.Sender {

  /**
   * Shared by every stage object; written with its full name because the inner class Session
   * shadows the simple name.
   */
  private final oracle.objectstorage.api.session.Session session;

  public SessionBuilder() {
    this(new oracle.objectstorage.api.session.Session());
  }

  /**
   * Lets the package or a subclass build into a given Session, which must still be building or the
   * first setter throws.
   */
  protected SessionBuilder(oracle.objectstorage.api.session.Session session) {
    this.session = session;
  }

  /**
   * Stage objects hold no fields of their own, only a reference to the outer session, so a fresh
   * one acts the same as any other.
   */
  protected Sender createSenderBuilder() {
    return new Sender();
  }

  /**
   * First stage; since it extends all later stages, a caller holding it can skip the sender and
   * keep the session's default StandardSender.
   */
  private class Sender extends SessionURLStreamHandlerConfig implements ISessionBuilder.Sender {
    @Override
    public ISessionBuilder.SessionURLStreamHandlerConfig sender(ISender sender) {
      session.setSender(sender);
      return new SessionURLStreamHandlerConfig();
    }
  }

  /**
   * Comes before Auth because setAuthProvider copies the stream handlers into an S2S signer when
   * it runs; a config set after the provider would not reach that signer.
   */
  private class SessionURLStreamHandlerConfig extends Auth implements ISessionBuilder.SessionURLStreamHandlerConfig {
    @Override
    public ISessionBuilder.Auth urlStreamHandlerConfig(URLStreamHandlerConfig urlStreamHandlerConfig) {
      session.setURLStreamHandlerConfig(urlStreamHandlerConfig);
      return new Auth();
    }
  }

  private class Auth extends Region implements ISessionBuilder.Auth {
    @Override
    public ISessionBuilder.Region authProvider(AuthenticationDetailsProvider authProvider) {
      session.setAuthProvider(authProvider);
      return new Region();
    }
  }

  /**
   * Region precedes StorageUrl, so if both are given the storage URL wins and the session's region
   * becomes null.
   */
  private class Region extends StorageUrl implements ISessionBuilder.Region {
    @Override
    public ISessionBuilder.StorageUrl region(String region) {
      session.setRegion(region);
      return new StorageUrl();
    }
  }

  private class StorageUrl extends RetryStrategy implements ISessionBuilder.StorageUrl {
    @Override
    public ISessionBuilder.RetryStrategy storageUrl(String storageUrl) {
      session.setStorageUrl(storageUrl);
      return new RetryStrategy();
    }
  }

  private class RetryStrategy extends SessionHttpProxyConfig implements ISessionBuilder.RetryStrategy {
    @Override
    public ISessionBuilder.SessionHttpProxyConfig retry(IRetryStrategy retryStrategy) {
      session.setRetryStrategy(retryStrategy);
      return new SessionHttpProxyConfig();
    }

  }

  private class SessionHttpProxyConfig extends ConnectTimeout implements ISessionBuilder.SessionHttpProxyConfig {
    @Override
    public ISessionBuilder.ConnectTimeout httpProxyConfig(HttpProxyConfig httpProxyConfig) {
      session.setHttpProxyConfig(httpProxyConfig);
      return new ConnectTimeout();
    }
  }

  private class ConnectTimeout extends ReadTimeout implements ISessionBuilder.ConnectTimeout {
    @Override
    public ISessionBuilder.ReadTimeout connect(long timeout, TimeUnit units) {
      // Converts to milliseconds, e.g. connect(5, TimeUnit.SECONDS) stores 5000; TimeUnit
      // saturates on overflow, so a huge negative value becomes Long.MIN_VALUE and then reads as
      // not set.
      session.setConnectTimeout(units.toMillis(timeout));
      return new ReadTimeout();
    }
  }

  private class ReadTimeout extends Buffer implements ISessionBuilder.ReadTimeout {
    @Override
    public ISessionBuilder.Buffer read(long timeout, TimeUnit units) {
      // Converted the same way as the connect timeout, e.g. read(2, TimeUnit.MINUTES) stores
      // 120000.
      session.setReadTimeout(units.toMillis(timeout));
      return new Buffer();
    }
  }

  private class Buffer extends Session implements ISessionBuilder.Buffer {
    @Override
    public ISessionBuilder.Session buffer(int bufferByteArraySize) {
      // Last setter stage; it returns the terminal stage, whose only step is session().
      session.setBuffer(bufferByteArraySize);
      return new Session();
    }
  }
  
  /**
   * Shares its name with the outer Session class; its session() goes through the enclosing builder
   * so that built() is always called.
   */
  private class Session implements ISessionBuilder.Session {
    @Override
    public final ISession session() {
      return SessionBuilder.this.session();
    }
  }

  /**
   * Shortcut entry methods: each creates the matching stage and calls its step, so a
   * SessionBuilder can begin the chain at whatever stage the caller needs.
   */
  @Override
  public ISessionBuilder.SessionURLStreamHandlerConfig sender(ISender sender) {
    return new Sender().sender(sender);
  }

  @Override
  public ISessionBuilder.Auth urlStreamHandlerConfig(URLStreamHandlerConfig urlStreamHandlerConfig) {
    return new SessionURLStreamHandlerConfig().urlStreamHandlerConfig(urlStreamHandlerConfig);
  }

  @Override
  public ISessionBuilder.Region authProvider(AuthenticationDetailsProvider authProvider) {
    Auth auth = new Auth();
    return auth.authProvider(authProvider);
  }

  @Override
  public ISessionBuilder.StorageUrl region(String region) {
    Region r = new Region();
    return r.region(region);
  } 

  @Override
  public ISessionBuilder.RetryStrategy storageUrl(String storageUrl) {
    StorageUrl storageurl = new StorageUrl();
    return storageurl.storageUrl(storageUrl);
  }

  @Override
  public ISessionBuilder.SessionHttpProxyConfig retry(IRetryStrategy retryStrategy) {
    RetryStrategy retry = new RetryStrategy();
    return retry.retry(retryStrategy);
  }

  @Override
  public ISessionBuilder.ConnectTimeout httpProxyConfig(HttpProxyConfig httpProxyConfig) {
    SessionHttpProxyConfig proxyConfig = new SessionHttpProxyConfig();
    return proxyConfig.httpProxyConfig(httpProxyConfig);
  }

  @Override
  public ISessionBuilder.ReadTimeout connect(long timeout, TimeUnit units) {
    ConnectTimeout connectTimeout = new ConnectTimeout();
    return connectTimeout.connect(timeout, units);
  }

  @Override
  public ISessionBuilder.Buffer read(long timeout, TimeUnit units) {
    ReadTimeout readTimeout = new ReadTimeout();
    return readTimeout.read(timeout, units);
  }

  @Override
  public ISessionBuilder.Session buffer(int bufferByteArraySize) {
    return new Buffer().buffer(bufferByteArraySize);
  }

  @Override
  public final ISession session() {
    // Flips the session to built; a second call on the same builder throws IllegalStateException
    // from assertBuilding, so each builder yields a single session.
    session.built();
    return session;
  }
}
