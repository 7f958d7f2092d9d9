/*
 * A request could not be completed: its last attempt failed with an exception, or the wait
 * between attempts was interrupted.
 */
package oracle.objectstorage.api.retry;

public class RetryException extends Exception {
    private static final long serialVersionUID = 1L;

    public RetryException(String message, Throwable cause) {
        super(message, cause);
    }
}
