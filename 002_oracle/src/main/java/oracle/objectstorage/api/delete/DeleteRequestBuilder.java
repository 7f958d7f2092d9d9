/*
 * Builds a DELETE request through a fluent chain of inner classes, each writing into the builder
 * state inherited from AbstractRequestBuilder and returning the next stage. The stages extend one
 * another (RetryStrategy, ConnectTimeout, ReadTimeout, Header, QueryParam, Namespace), so a caller
 * may skip any optional step but cannot return to an earlier one. After the bucket, the chosen
 * resource method fixes the scope, and the final send dispatches to the matching method of the
 * request processor, which performs the call.
 */
package oracle.objectstorage.api.delete;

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
 * The chained delete request builder class.
 */
public class DeleteRequestBuilder extends AbstractRequestBuilder<IDeleteRequestBuilder, IDeleteRequestProcessor>
		implements IDeleteRequestBuilder {
	/**
	 * Constructor
	 * 
	 * @param that
	 *            An existing builder instance.
	 */
	public DeleteRequestBuilder(IRequestBuilder that) {
		// The HTTP method is fixed to delete here; the inner stages only add the target and
		// options.
		super(that, Method.delete);
	}

	@Override
	public IDeleteRequestBuilder.RetryStrategy root(ISession session, IDeleteRequestProcessor requestProcessor) {
		// Session and processor are bound first because every later send reads getProcessor().
		createContext(session, requestProcessor);
		return new RetryStrategy();
	}

	private class RetryStrategy extends ConnectTimeout implements IDeleteRequestBuilder.RetryStrategy {
		@Override
		public ConnectTimeout retry(IRetryStrategy retryStrategy) {
			// Returning a new ConnectTimeout rather than this drops retry from the chain, so it
			// can be set at most once.
			setRetryStrategy(retryStrategy);
			return new ConnectTimeout();
		}
	}

	private class ConnectTimeout extends ReadTimeout implements IDeleteRequestBuilder.ConnectTimeout {
		@Override
		public IDeleteRequestBuilder.ReadTimeout connect(long timeout, TimeUnit units) {
			// Timeouts are stored in milliseconds, e.g. connect(5, TimeUnit.SECONDS) stores 5000.
			setConnectTimeout(units.toMillis(timeout));
			return new ReadTimeout();
		}
	}

	private class ReadTimeout extends Header implements IDeleteRequestBuilder.ReadTimeout {
		@Override
		public IDeleteRequestBuilder.Header read(long timeout, TimeUnit units) {
			setReadTimeout(units.toMillis(timeout));
			return new Header();
		}
	}

	private class Header extends QueryParam implements IDeleteRequestBuilder.Header {
		@Override
		public Header header(Iterable<Map.Entry<String, String>> headerProvider) {
			// Returns this, so headers may be added repeatedly before moving on.
			addHeaders(headerProvider);
			return this;
		}
	}

	private class QueryParam extends Namespace implements IDeleteRequestBuilder.QueryParam {
		@Override
		public QueryParam param(Iterable<? extends Map.Entry<?, ?>> paramProvider) {
			// Also returns this; each call adds more query parameters to the same map.
			getQueryParams().put(paramProvider);
			return this;
		}

		@Override
		public Namespace namespace(String namespaceId) {
			setNamespaceName(namespaceId);
			return new Namespace();
		}

		@Override
		public WorkRequest workrequest(String workRequestId) {
			// Work requests are reached straight from here, with no namespace or bucket step.
			setScope(Scope.workrequests);
			setWorkRequestId(workRequestId);
			return new WorkRequest();
		}
	}

	private class Namespace implements IDeleteRequestBuilder.Namespace {
		@Override
		public Bucket bucket(String bucketId) {
			// Each resource step overwrites the scope set before it, so the last one chosen
			// (bucket, object, multipart and so on) is the value left stored when send runs.
			setScope(Scope.bucket);
			setBucketName(bucketId);
			return new Bucket();
		}
	}

	private class Bucket implements IDeleteRequestBuilder.Bucket {
		@Override
		public IDeleteRequestBuilder.Object object(String objectId) {
			setScope(Scope.object);
			setObjectName(objectId);
			// Object here is this builder's inner class, which shadows java.lang.Object inside
			// DeleteRequestBuilder.
			return new Object();
		}

		@Override
		public IDeleteRequestBuilder.Multipart multipart(String objectName) {
			setScope(Scope.multipart);
			setMultipartObjectName(objectName);
			// Multipart extends UploadId, so uploadId may be given before send or skipped.
			return new Multipart();
		}

		@Override
		public IDeleteRequestBuilder.LifecyclePolicy lifecycle() {
			setScope(Scope.lifecycle);
			// No id is stored for the lifecycle policy; only the scope changes.
			return new LifecyclePolicy();
		}

		@Override
		public IDeleteRequestBuilder.ReplicationPolicy replication(String policyId) {
			setScope(Scope.replication);
			setReplicationPolicyId(policyId);
			return new ReplicationPolicy();
		}
		
		@Override
		public IDeleteRequestBuilder.RetentionRule retention(String ruleId) {
			setScope(Scope.retention);
			setRetentionRuleId(ruleId);
			return new RetentionRule();
		}
		
		@Override
		public IDeleteRequestBuilder.PreAuthenticatedRequest par(String parId) {
			setScope(Scope.par);
			setPreAuthenticatedRequestId(parId);
			return new PreAuthenticatedRequest();
		}
		
		@Override
		public IDeleteBucketReply send() throws RetryException, InterruptedException {
			// Sending at this stage, with no narrower resource chosen, routes to the processor's
			// bucket method.
			return getProcessor().bucket();
		}
	}

	private class Object implements IDeleteRequestBuilder.Object {
		@Override
		public IDeleteObjectReply send() throws RetryException, InterruptedException {
			return getProcessor().object();
		}
	}

	private class Multipart extends UploadId implements IDeleteRequestBuilder.Multipart {
	}

	private class UploadId extends MultipartRequestExecutor implements IDeleteRequestBuilder.UploadId {
		@Override
		public IDeleteRequestBuilder.MultipartRequestExecutor uploadId(String uploadId) {
			// The upload id goes into the query parameters, and this is returned so that only send
			// remains.
			getQueryParams().put(oracle.objectstorage.api.queryparam.QueryParam.uploadId.provide(uploadId));
			return this;
		}
	}

	private class MultipartRequestExecutor implements IDeleteRequestBuilder.MultipartRequestExecutor {
		@Override
		public IDeleteMultipartReply send() throws RetryException, InterruptedException {
			return getProcessor().multipart();
		}
	}

	private class LifecyclePolicy implements IDeleteRequestBuilder.LifecyclePolicy {
		@Override
		public IDeleteLifecyclePolicyReply send() throws RetryException, InterruptedException {
			return getProcessor().lifecycle();
		}
	}

	private class ReplicationPolicy implements IDeleteRequestBuilder.ReplicationPolicy {
		@Override
		public IDeleteReplicationPolicyReply send() throws RetryException, InterruptedException {
			// Each terminal send delegates to the one processor method that matches its scope,
			// which builds the typed reply; RetryException and InterruptedException propagate
			// unchanged.
			return getProcessor().replication();
		}
	}
	
	private class RetentionRule implements IDeleteRequestBuilder.RetentionRule {
		@Override
		public IDeleteRetentionRuleReply send() throws RetryException, InterruptedException {
			return getProcessor().retention();
		}
	}
	
	private class PreAuthenticatedRequest implements IDeleteRequestBuilder.PreAuthenticatedRequest {
		@Override
		public IDeletePreAuthenticatedRequestReply send() throws RetryException, InterruptedException {
			return getProcessor().par();
		}
	}
	
	private class WorkRequest implements IDeleteRequestBuilder.WorkRequest {
		@Override
		public IDeleteWorkRequestReply send() throws RetryException, InterruptedException {
			return getProcessor().workRequest();
		}
	}
}
