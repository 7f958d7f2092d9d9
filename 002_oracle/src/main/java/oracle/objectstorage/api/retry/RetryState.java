/*
 * Where a request stands in its retries: the attempt number (1 for the first send) and when the
 * first attempt started.
 */
package oracle.objectstorage.api.retry;

public class RetryState {
    private final long startMillis = System.currentTimeMillis();
    private int attempt;

    public int getAttempt() {
        return attempt;
    }

    public long getElapsedMillis() {
        return System.currentTimeMillis() - startMillis;
    }

    public void nextAttempt() {
        attempt++;
    }
}
