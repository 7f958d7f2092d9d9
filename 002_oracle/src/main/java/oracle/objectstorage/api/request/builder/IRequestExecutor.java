/*
 * The last step of a request chain: sends the request and gives back its reply.
 */
package oracle.objectstorage.api.request.builder;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.retry.RetryException;

public interface IRequestExecutor {
    IReply send() throws RetryException, InterruptedException;
}
