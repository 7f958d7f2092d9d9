/*
 * How long to wait before the next attempt.
 */
package oracle.objectstorage.api.retry;

public interface IDelayProvider {
    long getDelayMillis(RetryState retryState);
}
