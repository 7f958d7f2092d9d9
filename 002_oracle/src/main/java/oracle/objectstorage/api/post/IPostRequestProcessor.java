/*
 * Declares the processor that carries out a built POST. It is typed against IPostRequestBuilder
 * and offers one method per operation, each returning that operation's reply. The methods mirror
 * the builder's Bucket operations, plus object(). Failures surface as RetryException. Among these
 * methods, only object() also declares InterruptedException, while every builder executor's send()
 * declares it.
 */
package oracle.objectstorage.api.post;

import oracle.objectstorage.api.request.processor.IRequestProcessor;
import oracle.objectstorage.api.retry.RetryException;

public interface IPostRequestProcessor extends
    IRequestProcessor<IPostRequestBuilder, IPostRequestProcessor> {

    public IPostBucketReply bucket() throws RetryException;

    public IPostObjectReply object() throws RetryException, InterruptedException;

    public IPostCopyObjectReply copyObject() throws RetryException;

    public IPostRenameObjectReply renameObject() throws RetryException;

    public IPostUpdateObjectStorageTierReply updateObjectStorageTier() throws RetryException;

    public IPostRestoreObjectsReply restoreObjects() throws RetryException;

    public IPostReencryptBucketReply reencryptBucket() throws RetryException;

    public IPostMakeWritableBucketReply makeWritable() throws RetryException;

    public IPostCreateMultipartReply createMultipart() throws RetryException;

    public IPostCommitMultipartReply commitMultipart() throws RetryException;

    public IPostReplicationPolicyReply replication() throws RetryException;

    public IPostRetentionRuleReply retention() throws RetryException;

    public IPostPreAuthenticatedRequestReply par() throws RetryException;

}
