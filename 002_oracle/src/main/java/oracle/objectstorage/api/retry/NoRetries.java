/*
 * Sends every request once.
 */
package oracle.objectstorage.api.retry;

import oracle.objectstorage.api.IRequestBuilder;

/**
 * Never sleeps, so ScopedRequestProcessor returns the first response, or throws RetryException if
 * the first attempt fails.
 */
public class NoRetries implements IRetryStrategy {
    @Override
    public Cue onResponse(IRequestBuilder requestBuilder, int responseStatus, Throwable throwable, RetryState retryState) {
        return Cue.stop;
    }
}
