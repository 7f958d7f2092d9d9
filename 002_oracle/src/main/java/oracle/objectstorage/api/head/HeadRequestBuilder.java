/*
 * Builds a HEAD request as a fluent chain of stage objects. root() stores the session and
 * processor through createContext and returns the first stage. Each stage class extends the next
 * one, so the retry, connect, read, header and param steps can each be skipped. The inner classes
 * are non-static and write into the one shared outer builder through its setters. The send()
 * methods then ask getProcessor() for the matching HEAD operation. root() must run first, because
 * send() reads the processor that createContext stored.
 */
package oracle.objectstorage.api.head;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import oracle.objectstorage.api.IRequestBuilder;
import oracle.objectstorage.api.ISession;
import oracle.objectstorage.api.request.Method;
import oracle.objectstorage.api.request.Scope;
import oracle.objectstorage.api.request.builder.AbstractRequestBuilder;
import oracle.objectstorage.api.retry.IRetryStrategy;
import oracle.objectstorage.api.retry.RetryException;

/**
 * Head Request Builder implementation
 * Supports head API
 *
 */
public class HeadRequestBuilder  extends AbstractRequestBuilder<IHeadRequestBuilder,IHeadRequestProcessor> implements IHeadRequestBuilder{

	public HeadRequestBuilder(IRequestBuilder that) {
		// Fixes the HTTP method to HEAD. The chain itself never changes the method.
		super(that, Method.head);
	}

	@Override
	public RetryStrategy root(ISession session, IHeadRequestProcessor processor) {
		// Registers the session and processor before any stage exists. Later setters and send()
		// rely on this context.
		createContext(session, processor);
		return new RetryStrategy();
	}

	/**
	 * Extending ConnectTimeout lets a caller skip retry() and call connect(), read(), header() or
	 * a scope method straight from root().
	 */
	private class RetryStrategy extends ConnectTimeout implements IHeadRequestBuilder.RetryStrategy{
        @Override
        public ConnectTimeout retry(IRetryStrategy retryStrategy)
        {
            setRetryStrategy(retryStrategy);
            return new ConnectTimeout();
        }
    };

    private class ConnectTimeout    extends ReadTimeout   implements IHeadRequestBuilder.ConnectTimeout{
        @Override
        public ReadTimeout connect(long timeout, TimeUnit units)
        {
            // toMillis converts the value to milliseconds, so connect(5, SECONDS) stores 5000. An
            // overflowing value saturates at Long.MAX_VALUE instead of wrapping.
            setConnectTimeout(units.toMillis(timeout));
            return new ReadTimeout();
        }
    };

    private class ReadTimeout      extends Header        implements IHeadRequestBuilder.ReadTimeout{
        @Override
        public Header read(long timeout, TimeUnit units)
        {
            setReadTimeout(units.toMillis(timeout));
            return new Header();
        }
    }

    private class Header extends QueryParam implements IHeadRequestBuilder.Header{

        @Override
        public Header header(Iterable<Map.Entry<String, String>> headerProvider) {
            // Returns this, not a new stage, so header() can be chained repeatedly. Each call adds
            // another batch of headers to the shared builder.
            addHeaders(headerProvider);
            return this;
        }
    }

    private class QueryParam               extends Namespace implements IHeadRequestBuilder.QueryParam{

        @Override
        public QueryParam param(Iterable<? extends Map.Entry<?, ?>> paramProvider) {
            // Like header(), this returns this, so several param() calls accumulate into the same
            // query parameter store.
            getQueryParams().put(paramProvider);
            return this;
        }

        @Override
        public Namespace namespace(String namespaceName) {
            // Each scope method overwrites the shared scope. After
            // namespace(n).bucket(b).object(o), the scope is object, while the namespace and
            // bucket names stay set for the processor.
            setScope(Scope.namespace);
            setNamespaceName(namespaceName);
            return new Namespace();
        }

        @Override
        public WorkRequest workrequest(String workRequestId)
        {
            setScope(Scope.workrequests);
            setWorkRequestId(workRequestId);
            return new WorkRequest();
        }
    }

    private class Namespace implements IHeadRequestBuilder.Namespace{

        @Override
        public IHeadNamespaceReply send() throws RetryException {
            // Sending at namespace level dispatches to the processor's namespace() operation with
            // the state gathered so far.
            return getProcessor().namespace();
        }

        @Override
        public Bucket bucket(String bucketName) {
            setScope(Scope.bucket);
            setBucketName(bucketName);
            return new Bucket();
        }
    }

    /**
     * This stage adds no members of its own, so the chain offers no send() here.
     */
    private class WorkRequest		 implements IHeadRequestBuilder.WorkRequest{
	}

	private class Bucket                 implements IHeadRequestBuilder.Bucket{

        /**
         * The return type is qualified because, inside this class, Object names the inner stage
         * class rather than java.lang.Object.
         */
        @Override
        public IHeadRequestBuilder.Object object(String objectName) {
            setScope(Scope.object);
            setObjectName(objectName);
            return new Object();
        }

        @Override
        public Multipart multipart(String objectName) {
            // The name is stored as the multipart object name, not through setObjectName. Object
            // and multipart scopes therefore keep separate fields.
            setScope(Scope.multipart);
            setMultipartObjectName(objectName);
            return new Multipart();
        }

        @Override
        public LifecyclePolicy lifecycle()
        {
            // Lifecycle takes no identifier; only the scope changes.
            setScope(Scope.lifecycle);
            return new LifecyclePolicy();
        }

        @Override
        public ReplicationPolicy replication(String policyId)
        {
            setScope(Scope.replication);
            setReplicationPolicyId(policyId);
            return new ReplicationPolicy();
        }

        @Override
        public RetentionRule retention(String ruleId)
        {
            setScope(Scope.retention);
            setRetentionRuleId(ruleId);
            return new RetentionRule();
        }

        @Override
        public PreAuthenticatedRequest par(String parId)
        {
            setScope(Scope.par);
            setPreAuthenticatedRequestId(parId);
            return new PreAuthenticatedRequest();
        }

        @Override
        public IHeadBucketReply send() throws RetryException{
            // Sending at bucket level dispatches to processor.bucket(). Only the namespace, bucket
            // and object stages can send.
            return getProcessor().bucket();
        }

	}

    /**
     * This class shadows java.lang.Object throughout HeadRequestBuilder. Any unqualified Object in
     * this file refers to this stage.
     */
    private class Object                 implements IHeadRequestBuilder.Object
    {
        @Override
        public IHeadObjectReply send() throws RetryException{
            // Dispatches to processor.object(), which uses the scope and names set by the earlier
            // bucket and object calls.
            return getProcessor().object();
        }
    }

	private class Multipart              implements IHeadRequestBuilder.Multipart{

	}

    private class LifecyclePolicy        implements IHeadRequestBuilder.LifecyclePolicy{

    }

    private class ReplicationPolicy      implements IHeadRequestBuilder.ReplicationPolicy{

    }

    private class RetentionRule          implements IHeadRequestBuilder.RetentionRule{

    }

    private class PreAuthenticatedRequest implements IHeadRequestBuilder.PreAuthenticatedRequest
    {

    }

}
