/*
 * The HEAD operations: a namespace, a bucket and an object.
 */
package oracle.objectstorage.api.head;

import oracle.objectstorage.api.request.processor.IRequestProcessor;
import oracle.objectstorage.api.retry.RetryException;

public interface IHeadRequestProcessor extends IRequestProcessor<IHeadRequestBuilder, IHeadRequestProcessor> {
    IHeadNamespaceReply namespace() throws RetryException;

    IHeadBucketReply bucket() throws RetryException;

    IHeadObjectReply object() throws RetryException;
}
