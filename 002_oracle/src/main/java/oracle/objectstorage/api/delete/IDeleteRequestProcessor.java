/*
 * Lists one processing method for each delete target, and each method returns the same reply type
 * as the matching builder send() override. workRequest declares only RetryException, while every
 * other method can also throw InterruptedException.
 */
package oracle.objectstorage.api.delete;

import oracle.objectstorage.api.request.processor.IRequestProcessor;
import oracle.objectstorage.api.retry.RetryException;

public interface IDeleteRequestProcessor extends IRequestProcessor<IDeleteRequestBuilder, IDeleteRequestProcessor>{
	IDeleteWorkRequestReply workRequest() throws RetryException;
	IDeleteBucketReply 		bucket() 	  throws RetryException, InterruptedException;
	IDeleteObjectReply 		object() 	  throws RetryException, InterruptedException;
	IDeleteMultipartReply 	multipart()  throws RetryException, InterruptedException;
	
	IDeleteLifecyclePolicyReply 	   				lifecycle() 	  throws RetryException, InterruptedException;
	IDeleteReplicationPolicyReply 					replication() throws RetryException, InterruptedException;
	IDeleteRetentionRuleReply 						retention() 	  throws RetryException, InterruptedException;
	IDeletePreAuthenticatedRequestReply 	 		par() throws RetryException, InterruptedException;
}
