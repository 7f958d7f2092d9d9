/*
 * Defines the stage interfaces of the HEAD fluent chain. Each stage narrows the generic stage
 * types of IMethodRequestBuilder to the HEAD-specific nested interfaces. The stages form a ladder:
 * RetryStrategy extends ConnectTimeout, which extends ReadTimeout, then Header, QueryParam and
 * finally Namespace. Any earlier stage therefore also offers every later call, and optional
 * settings can be skipped. Only Namespace, Bucket and Object mix in IRequestExecutor, and they
 * redeclare send() with HEAD reply types. The remaining scope interfaces add nothing beyond their
 * generic parents, so their chains offer no send() of their own.
 */
package oracle.objectstorage.api.head;

import oracle.objectstorage.api.request.builder.IMethodRequestBuilder;
import oracle.objectstorage.api.request.builder.IRequestExecutor;
import oracle.objectstorage.api.retry.RetryException;

/**
 * Head request builder, Supports HEAD API calls.
 *
 */
public interface IHeadRequestBuilder extends IMethodRequestBuilder<IHeadRequestBuilder,IHeadRequestBuilder.RetryStrategy,IHeadRequestProcessor>{

    /**
     * Request direction after namespace scope is selected
     * @see IHeadRequestBuilder.RetryStrategy for description of supported calls.
     */
    interface Namespace                 extends IMethodRequestBuilder.Namespace<Bucket>,IRequestExecutor {
        /**
         * Covariant override that narrows the executor's send() to IHeadNamespaceReply. Callers
         * therefore get the HEAD-specific type without casting. QueryParam and every stage above
         * it inherit this send(), so a request can be sent at namespace scope right after any
         * optional setting.
         */
        @Override
        public IHeadNamespaceReply send() throws RetryException;
    }

    /**
     * Request direction after bucket scope is selected
     * @see IHeadRequestBuilder.RetryStrategy for description of supported calls.
     */
    interface Bucket                    extends IMethodRequestBuilder.Bucket<Object,Multipart,LifecyclePolicy,ReplicationPolicy,RetentionRule,PreAuthenticatedRequest>,IRequestExecutor {
        /**
         * The six type arguments bind the object, multipart, lifecycle, replication, retention and
         * PAR selectors to this interface's nested stages. Each returned stage is therefore the
         * HEAD variant. send() is narrowed to IHeadBucketReply in the same way as at namespace
         * level.
         */
        @Override public IHeadBucketReply send() throws RetryException;
    }

    /**
     * Request direction after object is selected
     * @see IHeadRequestBuilder.RetryStrategy for description of supported calls.
     */
    interface Object                    extends IMethodRequestBuilder.Object,IRequestExecutor
    {
        /**
         * Inside IHeadRequestBuilder, Object names this nested interface, not java.lang.Object,
         * because the nested type shadows it. The object stage ends the chain: besides the
         * parent's members, it offers only send(), returning IHeadObjectReply.
         */
        @Override
        public IHeadObjectReply send() throws RetryException;
    }

    /**
     * Request direction after Pre-Authenticated Request is selected
     * @see IHeadRequestBuilder.RetryStrategy for description of supported calls.
     */
    interface PreAuthenticatedRequest   extends IMethodRequestBuilder.PreAuthenticatedRequest{

    }

    /**
     * Request direction after the retention rule is selected
     * @see IHeadRequestBuilder.RetryStrategy for description of supported calls.
     */
    interface RetentionRule             extends IMethodRequestBuilder.RetentionRule{

    }

    /**
     * Request direction after the replication policy is selected
     * @see IHeadRequestBuilder.RetryStrategy for description of supported calls.
     */
    interface ReplicationPolicy         extends IMethodRequestBuilder.ReplicationPolicy {

    }

    /**
     * Request direction after the lifecycle policy is selected.
     * @see IHeadRequestBuilder.RetryStrategy for description of supported calls.
     */
    interface LifecyclePolicy           extends IMethodRequestBuilder.LifecyclePolicy {

    }

    /**
     * Request direction after the multi part apis is selected
     * @see IHeadRequestBuilder.RetryStrategy for description of supported calls.
     */
    interface Multipart                 extends IMethodRequestBuilder.Multipart {

    }

    /**
     * Request direction after work request scope is selected.
     * @see IHeadRequestBuilder.RetryStrategy for description of supported calls.
     */
    interface WorkRequest               extends IMethodRequestBuilder.WorkRequest {

    }

    /**
     * Request direction after query param is selected
     * or
     * Scope is selected
     *
     * Supports all api calls:
     * {@link IMethodRequestBuilder.Namespace#workrequest(String)}
     * {@link IHeadRequestBuilder.Namespace#send() }
     * {@link IHeadRequestBuilder.Namespace#bucket(String)}
     */
    interface QueryParam        extends Namespace,
    IMethodRequestBuilder.QueryParam<
    IHeadRequestBuilder.QueryParam,
    Namespace,
    WorkRequest,
    Bucket>{

    }

    /**
     * Request direction after header is selected
     *
     * Supports all api calls:
     * {@link IHeadRequestBuilder#param(Iterable<? extends java.util.Map.Entry<?,?>>)}
     * {@link IMethodRequestBuilder.Namespace#workrequest(String)}
     * {@link IHeadRequestBuilder.Namespace#send() }
     * {@link IHeadRequestBuilder.Namespace#bucket(String)}
     */
    interface Header extends QueryParam,
    IMethodRequestBuilder.Header<
    Header,
    QueryParam,
    Namespace,
    WorkRequest,
    Bucket>{
    }

    /**
     * Request direction after read timeout is selected
     *
     * Supports all api calls:
     * {@link IHeadRequestBuilder#header(Iterable)}
     * {@link IHeadRequestBuilder#param(Iterable<? extends java.util.Map.Entry<?,?>>)}
     * {@link IMethodRequestBuilder.Namespace#workrequest(String)}
     * {@link IHeadRequestBuilder.Namespace#send() }
     * {@link IHeadRequestBuilder.Namespace#bucket(String)}
     */
    interface ReadTimeout extends Header,
    IMethodRequestBuilder.ReadTimeout<
    Header,
    QueryParam,
    Namespace,
    WorkRequest,
    Bucket>{

    }

    /**
     * Request direction after connect timeout is selected
     *
     * Supports all api calls:
     * {@link IHeadRequestBuilder#read(long, TimeUnit)}
     * {@link IHeadRequestBuilder#header(Iterable)}
     * {@link IHeadRequestBuilder#param(Iterable<? extends java.util.Map.Entry<?,?>>)}
     * {@link IMethodRequestBuilder.Namespace#workrequest(String)}
     * {@link IMethodRequestBuilder.Namespace#send() }
     * {@link IMethodRequestBuilder.Namespace#bucket(String)}

     */
    interface ConnectTimeout extends ReadTimeout,
    IMethodRequestBuilder.ConnectTimeout<
    ReadTimeout,
    Header,
    QueryParam,
    Namespace,
    WorkRequest,
    Bucket> {

    }

    /**
     * Request direction after retry strategy is selected
     *
     * Supports all api calls:
     * {@link IHeadRequestBuilder#connect(long, TimeUnit)}
     * {@link IHeadRequestBuilder#read(long, TimeUnit)}
     * {@link IHeadRequestBuilder#header(Iterable)}
     * {@link IHeadRequestBuilder#param(Iterable<? extends java.util.Map.Entry<?,?>>)}
     * {@link IHeadRequestBuilder.Namespace#workrequest(String)}
     * {@link IHeadRequestBuilder.Namespace#send() }
     * {@link IHeadRequestBuilder.Namespace#bucket(String)}
     *
     */
    interface RetryStrategy extends ConnectTimeout,
    IMethodRequestBuilder.RetryStrategy<
    ConnectTimeout,
    ReadTimeout,
    Header,
    QueryParam,
    Namespace,
    WorkRequest,
    Bucket>{
    }
}
