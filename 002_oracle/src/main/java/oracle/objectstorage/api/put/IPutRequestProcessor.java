/*
 * The PUT operations: a bucket, an object, a part of a multipart upload, a part copied from
 * another object, a lifecycle policy and a retention rule.
 */
package oracle.objectstorage.api.put;

import oracle.objectstorage.api.request.processor.IRequestProcessor;
import oracle.objectstorage.api.retry.RetryException;

public interface IPutRequestProcessor extends IRequestProcessor<IPutRequestBuilder, IPutRequestProcessor> {
    IPutBucketReply bucket() throws RetryException;

    IPutObjectReply object() throws RetryException, InterruptedException;

    IPutMultipartReply multipart() throws RetryException, InterruptedException;

    IPutMultipartCopyPartReply multipart_copypart() throws RetryException;

    IPutLifecyclePolicyReply lifecycle() throws RetryException;

    IPutRetentionRuleReply retention() throws RetryException;
}
