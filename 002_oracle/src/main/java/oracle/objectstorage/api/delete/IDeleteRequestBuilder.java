/*
 * Declares the fluent, type-narrowing chain of interfaces for building and sending delete requests
 * against object storage. Setup steps nest so that each one extends the next: RetryStrategy,
 * ConnectTimeout, ReadTimeout, Header, QueryParam, Namespace. A caller can therefore skip any
 * earlier setting and still call every later step's methods. Namespace leads to Bucket, and Bucket
 * leads to the Object, Multipart, policy, retention-rule and pre-authenticated-request targets.
 * Every target extends IRequestExecutor and narrows send() to its own delete reply type.
 */
package oracle.objectstorage.api.delete;

import oracle.objectstorage.api.request.builder.IMethodRequestBuilder;
import oracle.objectstorage.api.request.builder.IRequestExecutor;
import oracle.objectstorage.api.retry.RetryException;

/**
 * Binds the generic builder to the delete types: the interface itself, RetryStrategy as the widest
 * entry step, and IDeleteRequestProcessor.
 */
public interface IDeleteRequestBuilder extends IMethodRequestBuilder<IDeleteRequestBuilder, IDeleteRequestBuilder.RetryStrategy, IDeleteRequestProcessor>{
	/**
	 * send() here and in the sibling targets can throw RetryException and InterruptedException.
	 */
	interface WorkRequest extends IMethodRequestBuilder.WorkRequest, IRequestExecutor{
		@Override
		IDeleteWorkRequestReply send() throws RetryException, InterruptedException;
	}
	
	/**
	 * The six type arguments fix which delete-specific interface each child step of a bucket
	 * returns, so every send() call further down yields a delete reply.
	 */
	interface Bucket extends IMethodRequestBuilder.Bucket<IDeleteRequestBuilder.Object, IDeleteRequestBuilder.Multipart, IDeleteRequestBuilder.LifecyclePolicy, IDeleteRequestBuilder.ReplicationPolicy, IDeleteRequestBuilder.RetentionRule, IDeleteRequestBuilder.PreAuthenticatedRequest>, IRequestExecutor{
		@Override
		IDeleteBucketReply	send() throws RetryException, InterruptedException;
	}
	
	interface Object extends IMethodRequestBuilder.Object, IRequestExecutor{
		@Override
		IDeleteObjectReply	send() throws RetryException, InterruptedException;
	}
	
	interface MultipartRequestExecutor extends IRequestExecutor{
		@Override
		IDeleteMultipartReply send() throws RetryException, InterruptedException;
	}
	
	interface LifecyclePolicy extends  IMethodRequestBuilder.LifecyclePolicy, IRequestExecutor{
		@Override
		IDeleteLifecyclePolicyReply send() throws RetryException, InterruptedException;
	}

	interface ReplicationPolicy extends IMethodRequestBuilder.ReplicationPolicy, IRequestExecutor{
		@Override
		IDeleteReplicationPolicyReply	send() throws RetryException, InterruptedException;
	}
	
	interface RetentionRule extends IMethodRequestBuilder.RetentionRule, IRequestExecutor{
		@Override
		IDeleteRetentionRuleReply 		send() throws RetryException, InterruptedException;
	}
	
	interface PreAuthenticatedRequest extends IMethodRequestBuilder.PreAuthenticatedRequest, IRequestExecutor{
		@Override
		IDeletePreAuthenticatedRequestReply send() throws RetryException, InterruptedException;
	}
	
	/**
	 * uploadId returns MultipartRequestExecutor, whose only declared method is send(), so nothing
	 * else can be chained after the id is set.
	 */
	interface UploadId extends MultipartRequestExecutor{
		MultipartRequestExecutor uploadId(String uploadId);
	}
	
	/**
	 * Because UploadId itself extends MultipartRequestExecutor, send() is available on Multipart
	 * whether or not uploadId was called first.
	 */
	interface Multipart extends UploadId, IMethodRequestBuilder.Multipart {
		
	}

	interface Namespace extends IMethodRequestBuilder.Namespace<IDeleteRequestBuilder.Bucket> {	
	
	}
	
	/**
	 * From here down, each step's generic arguments list the later delete steps its methods can
	 * return, which keeps the chain on delete types.
	 */
	interface 		  QueryParam    extends IDeleteRequestBuilder.Namespace, IMethodRequestBuilder.QueryParam<IDeleteRequestBuilder.QueryParam, IDeleteRequestBuilder.Namespace		  , IDeleteRequestBuilder.WorkRequest, IDeleteRequestBuilder.Bucket> {}
	interface 		  Header		extends IDeleteRequestBuilder.QueryParam, IMethodRequestBuilder.Header		<IDeleteRequestBuilder.Header, IDeleteRequestBuilder.QueryParam, IDeleteRequestBuilder.Namespace, IDeleteRequestBuilder.WorkRequest, IDeleteRequestBuilder.Bucket>  {} 
	interface		  ReadTimeout	extends IDeleteRequestBuilder.Header	, IMethodRequestBuilder.ReadTimeout	<IDeleteRequestBuilder.Header, IDeleteRequestBuilder.QueryParam, IDeleteRequestBuilder.Namespace, IDeleteRequestBuilder.WorkRequest, IDeleteRequestBuilder.Bucket>  {} 
	interface ConnectTimeout extends IDeleteRequestBuilder.ReadTimeout, IMethodRequestBuilder.ConnectTimeout<IDeleteRequestBuilder.ReadTimeout, IDeleteRequestBuilder.Header, IDeleteRequestBuilder.QueryParam, IDeleteRequestBuilder.Namespace, IDeleteRequestBuilder.WorkRequest, IDeleteRequestBuilder.Bucket> {}
	/**
	 * RetryStrategy transitively extends every other setup step, so it offers the whole chain at
	 * once.
	 */
	interface	  RetryStrategy	extends IDeleteRequestBuilder.ConnectTimeout   , IMethodRequestBuilder.RetryStrategy<IDeleteRequestBuilder.ConnectTimeout, IDeleteRequestBuilder.ReadTimeout, IDeleteRequestBuilder.Header, IDeleteRequestBuilder.QueryParam, IDeleteRequestBuilder.Namespace, IDeleteRequestBuilder.WorkRequest, IDeleteRequestBuilder.Bucket> {}
}
