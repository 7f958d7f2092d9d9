/*
 * Decides after each attempt of a request whether to send it again, waiting before it does.
 */
package oracle.objectstorage.api.retry;

import oracle.objectstorage.api.IRequestBuilder;

public interface IRetryStrategy {

    enum Cue {
        retry,
        stop
    }

    /**
     * @param responseStatus the HTTP status, or 0 when the attempt failed with throwable
     */
    Cue onResponse(IRequestBuilder requestBuilder, int responseStatus, Throwable throwable, RetryState retryState)
        throws InterruptedException;
}
