/*
 * Where request chains start: one builder per HTTP method.
 */
package oracle.objectstorage.api.request.processor;

import oracle.objectstorage.api.delete.IDeleteRequestBuilder;
import oracle.objectstorage.api.get.IGetRequestBuilder;
import oracle.objectstorage.api.head.IHeadRequestBuilder;
import oracle.objectstorage.api.post.IPostRequestBuilder;
import oracle.objectstorage.api.put.IPutRequestBuilder;

/**
 * Each method starts a chain at the RetryStrategy step of that method's builder type, so a retry
 * strategy is chosen before anything else. Any of them may throw InterruptedException.
 */
public interface IRequestBuilderRoot {
    IGetRequestBuilder.RetryStrategy get() throws InterruptedException;

    IPutRequestBuilder.RetryStrategy put() throws InterruptedException;

    IPostRequestBuilder.RetryStrategy post() throws InterruptedException;

    IDeleteRequestBuilder.RetryStrategy delete() throws InterruptedException;

    IHeadRequestBuilder.RetryStrategy head() throws InterruptedException;
}
