/*
 * Retries a request whose status or exception (or a cause of it) is in the retry lists, while the
 * attempts and the elapsed time stay within their limits, waiting the delay provider's time before
 * each new attempt (one second when no provider is set).
 */
package oracle.objectstorage.api.retry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import oracle.objectstorage.api.IRequestBuilder;
import oracle.objectstorage.api.http.Status;

public class DefaultRetry implements IRetryStrategy {

    /**
     * Both retry lists start empty, so nothing is retried until retryOn is called.
     */
    private final Set<Integer> statuses = new HashSet<>();
    private final List<Class<? extends Throwable>> throwables = new ArrayList<>();
    /**
     * Counts the first send. A value of 3 allows up to two retries, and 1 or less never retries.
     */
    private int maxAttempts = 3;
    private long maxElapsedMillis = Long.MAX_VALUE;
    /**
     * By default every wait is one second, whatever the attempt number.
     */
    private IDelayProvider delayProvider = state -> 1000L;

    public void retryOn(Status... retryStatuses) {
        for (Status status : retryStatuses) {
            statuses.add(status.getStatusCode());
        }
    }

    @SafeVarargs
    public final void retryOn(Class<? extends Throwable>... retryThrowables) {
        throwables.addAll(Arrays.asList(retryThrowables));
    }

    public void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    public void setMaxElapsedTime(long time, TimeUnit unit) {
        this.maxElapsedMillis = unit.toMillis(time);
    }

    public void setDelayProvider(IDelayProvider delayProvider) {
        this.delayProvider = delayProvider;
    }

    @Override
    public Cue onResponse(IRequestBuilder requestBuilder, int responseStatus, Throwable throwable, RetryState retryState)
        throws InterruptedException {
        // When an exception is given, only the exception list is checked and the status is
        // ignored.
        Status status = throwable != null ? null : Status.fromStatusCode(responseStatus);
        // For example, with maxAttempts 3 this stops on attempt 3 without waiting.
        if (!isRetryable(requestBuilder, status, throwable) || retryState.getAttempt() >= maxAttempts) {
            return Cue.stop;
        }
        long delay = delayProvider.getDelayMillis(retryState);
        // The limit covers the wait as well. For example, with a limit of 5000, 4500 ms elapsed
        // and a delay of 1000, the total 5500 exceeds 5000, so this stops without sleeping.
        if (retryState.getElapsedMillis() + delay > maxElapsedMillis) {
            return Cue.stop;
        }
        // Sleeps on the calling thread. An interrupt comes out as InterruptedException, which
        // ScopedRequestProcessor.execute turns into a RetryException.
        Thread.sleep(delay);
        return Cue.retry;
    }

    protected boolean isRetryable(IRequestBuilder requestBuilder, Status status, Throwable throwable) {
        if (throwable == null) {
            return status != null && statuses.contains(status.getStatusCode());
        }
        // Walks the whole cause chain and matches subclasses too. For example, a listed
        // IOException matches a SocketTimeoutException wrapped inside a RuntimeException.
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            for (Class<? extends Throwable> type : throwables) {
                if (type.isInstance(t)) {
                    return true;
                }
            }
        }
        return false;
    }
}
