/*
 * Declares the fluent, generically typed stages of a request builder for one HTTP method. Each
 * stage interface extends the next one along the chain RetryStrategy, ConnectTimeout, ReadTimeout,
 * Header, QueryParam, Namespace, so a builder at an early stage can skip directly to a later call.
 * Every stage method returns a type parameter, letting each implementation choose the concrete
 * builder type for the next step. Bucket is the branch point that leads to object, multipart,
 * lifecycle, replication, retention and pre-authenticated request builders.
 */
package oracle.objectstorage.api.request.builder;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import oracle.objectstorage.api.IRequestBuilder;
import oracle.objectstorage.api.ISession;
import oracle.objectstorage.api.request.processor.IRequestProcessor;
import oracle.objectstorage.api.retry.IRetryStrategy;

public interface IMethodRequestBuilder<
  BD extends IMethodRequestBuilder<BD, R, P>,
  R,
  P extends IRequestProcessor<BD, P>
  > extends IRequestBuilder {

  /**
   * Entry point of the chain: produces the root stage bound to the given session and processor.
   */
  public R root(ISession session, P processor);

  public interface ReadTimeout<
    H extends IRequestBuilder.Header,
    P extends IRequestBuilder.QueryParam,
    N extends IRequestBuilder.Namespace,
    W extends IRequestBuilder.WorkRequest,
    B extends IRequestBuilder.Bucket
    > extends IMethodRequestBuilder.Header<H, P, N, W, B>, IRequestBuilder.ReadTimeout {

    /**
     * Takes a duration with its TimeUnit and returns the header stage.
     */
    @Override
    public H read(long timeout, TimeUnit unit);
  }

  /**
   * Narrows each IRequestBuilder.Bucket factory to a caller-chosen resource builder type, so every
   * branch keeps its precise type.
   */
  public interface Bucket<
    O extends IMethodRequestBuilder.Object,
    M extends IMethodRequestBuilder.Multipart,
    LP extends IMethodRequestBuilder.LifecyclePolicy,
    RP extends IMethodRequestBuilder.ReplicationPolicy,
    RR extends IMethodRequestBuilder.RetentionRule,
    PAR extends IMethodRequestBuilder.PreAuthenticatedRequest
    > extends IRequestBuilder.Bucket {

    @Override
    public O object(String objectName);

    @Override
    public M multipart(String objectName);

    @Override
    public LP lifecycle();

    @Override
    public RP replication(String policyId);

    @Override
    public RR retention(String ruleId);

    @Override
    public PAR par(String parId);
  }

  /**
   * These marker interfaces add no methods; they only place the IRequestBuilder resource types
   * into this hierarchy as bounds for Bucket.
   */
  public interface PreAuthenticatedRequest extends IRequestBuilder.PreAuthenticatedRequest {

  }

  public interface RetentionRule extends IRequestBuilder.RetentionRule {

  }

  public interface ReplicationPolicy extends IRequestBuilder.ReplicationPolicy {

  }

  public interface LifecyclePolicy extends IRequestBuilder.LifecyclePolicy {

  }

  public interface Multipart extends IRequestBuilder.Multipart {

  }

  public interface Object extends IRequestBuilder.Object {

  }

  public interface WorkRequest extends IRequestBuilder.WorkRequest {

  }

  /**
   * Lowest shared stage: every earlier stage inherits bucket and can jump straight to it.
   */
  public interface Namespace<B extends IRequestBuilder.Bucket> extends IRequestBuilder.Namespace {

    @Override
    public B bucket(String bucketName);
  }

  public interface QueryParam<
    P extends IRequestBuilder.QueryParam,
    N extends IRequestBuilder.Namespace,
    W extends IRequestBuilder.WorkRequest,
    B extends IRequestBuilder.Bucket
    > extends IMethodRequestBuilder.Namespace<B>, IRequestBuilder.QueryParam {

    /**
     * Accepts any map entries as query parameters and returns the parameter stage for further
     * chaining.
     */
    @Override
    public P param(Iterable<? extends Map.Entry<?, ?>> params);

    @Override
    public N namespace(String namespaceName);

    /**
     * Work requests branch off here beside namespace, since their URLs are not nested under a
     * namespace.
     */
    @Override
    public W workrequest(String workRequestId);
  }

  public interface Header<
    H extends IRequestBuilder.Header,
    P extends IRequestBuilder.QueryParam,
    N extends IRequestBuilder.Namespace,
    W extends IRequestBuilder.WorkRequest,
    B extends IRequestBuilder.Bucket
    > extends IMethodRequestBuilder.QueryParam<P, N, W, B>, IRequestBuilder.Header {

    /**
     * Returns the same stage type H, so several header calls can be chained before moving on.
     */
    @Override
    public H header(Iterable<Map.Entry<String, String>> headers);

  }

  public interface ConnectTimeout<
    RT extends IRequestBuilder.ReadTimeout,
    H extends IRequestBuilder.Header,
    P extends IRequestBuilder.QueryParam,
    N extends IRequestBuilder.Namespace,
    W extends IRequestBuilder.WorkRequest,
    B extends IRequestBuilder.Bucket
    > extends IMethodRequestBuilder.ReadTimeout<H, P, N, W, B>, IRequestBuilder.ConnectTimeout {

    /**
     * Returns the read-timeout stage, but because this interface also extends ReadTimeout, read
     * can be called without connect.
     */
    @Override
    public RT connect(long timeout, TimeUnit unit);

  }

  public interface RetryStrategy<
    CT extends IRequestBuilder.ConnectTimeout,
    RT extends IRequestBuilder.ReadTimeout,
    H extends IRequestBuilder.Header,
    P extends IRequestBuilder.QueryParam,
    N extends IRequestBuilder.Namespace,
    W extends IRequestBuilder.WorkRequest,
    B extends IRequestBuilder.Bucket
    > extends IMethodRequestBuilder.ConnectTimeout<RT, H, P, N, W, B>, IRequestBuilder.RetryStrategy {

    @Override
    public CT retry(IRetryStrategy strategy);
  }

}
