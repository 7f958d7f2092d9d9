/*
 * Performs the delete calls that the builder's send steps dispatch to, with one method for each
 * resource kind. Each method wraps the same two steps in an anonymous ScopedRequestProcessor.
 * executeRequest sends the prepared sendable through the outer processor's send, and buildReply
 * turns the response into the reply type for that resource. execute then runs on the shared
 * builder, so the scope, names and options set during the builder chain decide what is sent. The
 * methods differ only in the reply type they construct.
 */
package oracle.objectstorage.api.delete;

import zendatra.server.libserver.util.log.Logger;

import java.util.List;
import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.IRequestBuilder;
import oracle.objectstorage.api.request.processor.IProcessorFactory;
import oracle.objectstorage.api.request.processor.IResponse;
import oracle.objectstorage.api.request.processor.ScopedRequestProcessor;
import oracle.objectstorage.api.retry.RetryException;

/**
 * The sendable request processor.
 */
public class DeleteSendableProcessor extends DeleteRequestProcessor {
	private static Logger logger = Logger.getLogger(DeleteSendableProcessor.class.getName(),"ociobjectstorageclient");
	
	/**
	 * Constructor
	 * 
	 * @param processorFactory
	 *            The factory for creating request processors.
	 */
	public DeleteSendableProcessor(IProcessorFactory processorFactory) {
		// The factory is handed to DeleteRequestProcessor unchanged; apart from the logger, this
		// class keeps no state of its own.
		super(processorFactory);
	}

	/**
	 * Reached from workrequest(id), which skips the namespace and bucket steps in the builder.
	 */
	@Override
	public IDeleteWorkRequestReply workRequest() throws RetryException {
		// The type parameters tie the builder type to the reply type that execute must return.
		ScopedRequestProcessor<IRequestBuilder, IDeleteWorkRequestReply> processor = 
			new ScopedRequestProcessor<IRequestBuilder, IDeleteWorkRequestReply>(this) {
			@Override
			protected IResponse executeRequest(IRequestBuilder request) {
				// What is sent comes from getSendable() rather than from the request argument; the
				// outer send is named through DeleteSendableProcessor.this because inside the
				// anonymous class this is the ScopedRequestProcessor.
				return DeleteSendableProcessor.this.send(getSendable());
			}

			@Override
			protected IDeleteWorkRequestReply buildReply(IResponse response, IReply.Context context) {
				Map<String, List<Object>> headers = response.getHeaders();
				int statusCode = response.getStatus();
				// The entity slot of the reply receives the error content, while headers and
				// status pass through exactly as read.
				String message = response.getErrorContent();
				// context is supplied by ScopedRequestProcessor when it calls buildReply, not
				// created here.
				return new DeleteWorkRequestReply(headers, statusCode, message,context);
			}
		};
		// execute receives the builder filled during the chain; a RetryException from it
		// propagates to the send that called this method.
		return processor.execute(getBuilder());
	}

	/**
	 * Called by the Bucket stage's send when no narrower resource was chosen after bucket.
	 */
	@Override
	public IDeleteBucketReply bucket() throws RetryException {
		ScopedRequestProcessor<IRequestBuilder, IDeleteBucketReply> processor = 
			new ScopedRequestProcessor<IRequestBuilder, IDeleteBucketReply>(this) {
			
			@Override
			protected IResponse executeRequest(IRequestBuilder request) {
				return DeleteSendableProcessor.this.send(getSendable());
			}

			@Override
			protected IDeleteBucketReply buildReply(IResponse response, IReply.Context context) {
				// Headers arrive as a list of values per name, since a header may repeat in a
				// response.
				Map<String, List<Object>> headers = response.getHeaders();
				// The status is stored as is and nothing here treats any status as a failure, so
				// callers must check it on the reply.
				int statusCode = response.getStatus();
				String message = response.getErrorContent();
				return new DeleteBucketReply(headers, statusCode, message,context);
			}
		};
		return processor.execute(getBuilder());
	}

	/**
	 * Reached from the Object stage after bucket(...).object(name).
	 */
	@Override
	public IDeleteObjectReply object() throws RetryException {
		ScopedRequestProcessor<IRequestBuilder, IDeleteObjectReply> processor = 
			new ScopedRequestProcessor<IRequestBuilder, IDeleteObjectReply>(this) {
			@Override
			protected IResponse executeRequest(IRequestBuilder request) {
				return DeleteSendableProcessor.this.send(getSendable());
			}

			@Override
			protected IDeleteObjectReply buildReply(IResponse response, IReply.Context context) {
				Map<String, List<Object>> headers = response.getHeaders();
				int statusCode = response.getStatus();
				String message = response.getErrorContent();
				return new DeleteObjectReply(headers, statusCode, message,context);
			}
		};
		return processor.execute(getBuilder());
	}

	/**
	 * Reached from the multipart stages; any upload id was already added as a query parameter by
	 * the builder, so nothing here handles it.
	 */
	@Override
	public IDeleteMultipartReply multipart() throws RetryException {
		ScopedRequestProcessor<IRequestBuilder, IDeleteMultipartReply> processor = 
			new ScopedRequestProcessor<IRequestBuilder, IDeleteMultipartReply>(this) {
			@Override
			protected IResponse executeRequest(IRequestBuilder request) {
				return DeleteSendableProcessor.this.send(getSendable());
			}

			@Override
			protected IDeleteMultipartReply buildReply(IResponse response, IReply.Context context) {
				Map<String, List<Object>> headers = response.getHeaders();
				int statusCode = response.getStatus();
				String message = response.getErrorContent();
				return new DeleteMultipartReply(headers, statusCode, message,context);
			}
		};
		final IDeleteMultipartReply reply = processor.execute(getBuilder());
		// The multipart reply goes back unchanged to the MultipartRequestExecutor stage's send.
		return reply;
	}

	/**
	 * Reached from bucket(...).lifecycle(), which stores no id.
	 */
	@Override
	public IDeleteLifecyclePolicyReply lifecycle() throws RetryException {
		ScopedRequestProcessor<IRequestBuilder, IDeleteLifecyclePolicyReply> processor = 
			new ScopedRequestProcessor<IRequestBuilder, IDeleteLifecyclePolicyReply>(this) {
			@Override
			protected IResponse executeRequest(IRequestBuilder request) {
				return DeleteSendableProcessor.this.send(getSendable());
			}

			@Override
			protected IDeleteLifecyclePolicyReply buildReply(IResponse response, IReply.Context context) {
				Map<String, List<Object>> headers = response.getHeaders();
				int statusCode = response.getStatus();
				String message = response.getErrorContent();
				return new DeleteLifecyclePolicyReply(headers, statusCode, message,context);
			}
		};
		return processor.execute(getBuilder());
	}

	/**
	 * Reached from bucket(...).replication(policyId); the result is a DeleteReplicationPolicyReply
	 * built from the same headers, status and error content.
	 */
	@Override
	public IDeleteReplicationPolicyReply replication() throws RetryException {
		ScopedRequestProcessor<IRequestBuilder, IDeleteReplicationPolicyReply> processor = 
			new ScopedRequestProcessor<IRequestBuilder, IDeleteReplicationPolicyReply>(this) {
			@Override
			protected IResponse executeRequest(IRequestBuilder request) {
				return DeleteSendableProcessor.this.send(getSendable());
			}

			@Override
			protected IDeleteReplicationPolicyReply buildReply(IResponse response, IReply.Context context) {
				Map<String, List<Object>> headers = response.getHeaders();
				int statusCode = response.getStatus();
				String message = response.getErrorContent();
				return new DeleteReplicationPolicyReply(headers, statusCode, message,context);
			}
		};
		return processor.execute(getBuilder());
	}
	
	/**
	 * Reached from bucket(...).retention(ruleId).
	 */
	@Override
	public IDeleteRetentionRuleReply retention() throws RetryException {
		ScopedRequestProcessor<IRequestBuilder, IDeleteRetentionRuleReply> processor = 
			new ScopedRequestProcessor<IRequestBuilder, IDeleteRetentionRuleReply>(this) {
			@Override
			protected IResponse executeRequest(IRequestBuilder request) {
				return DeleteSendableProcessor.this.send(getSendable());
			}

			@Override
			protected IDeleteRetentionRuleReply buildReply(IResponse response, IReply.Context context) {
				Map<String, List<Object>> headers = response.getHeaders();
				int statusCode = response.getStatus();
				String message = response.getErrorContent();
				return new DeleteRetentionRuleReply(headers, statusCode, message,context);
			}
		};
		final IDeleteRetentionRuleReply reply = processor.execute(getBuilder());
		// RetryException is the only checked exception declared here, although the builder's send
		// also declares InterruptedException.
		return reply;
	}
	
	/**
	 * Reached from bucket(...).par(parId), the pre-authenticated request stage.
	 */
	@Override
	public IDeletePreAuthenticatedRequestReply par() throws RetryException {
		ScopedRequestProcessor<IRequestBuilder, IDeletePreAuthenticatedRequestReply> processor = 
			new ScopedRequestProcessor<IRequestBuilder, IDeletePreAuthenticatedRequestReply>(this) {
			@Override
			protected IResponse executeRequest(IRequestBuilder request) {
				return DeleteSendableProcessor.this.send(getSendable());
			}

			@Override
			protected IDeletePreAuthenticatedRequestReply buildReply(IResponse response, IReply.Context context) {
				Map<String, List<Object>> headers = response.getHeaders();
				int statusCode = response.getStatus();
				String message = response.getErrorContent();
				return new DeletePreAuthenticatedRequestReply(headers, statusCode, message,context);
			}
		};
		final IDeletePreAuthenticatedRequestReply reply = processor.execute(getBuilder());
		// Returned directly to the PreAuthenticatedRequest stage's send.
		return reply;
	}
}
