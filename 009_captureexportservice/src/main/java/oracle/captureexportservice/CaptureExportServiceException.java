/*
 * Checked exception for conversion failures, carrying a message and optionally an underlying
 * cause.
 */
package oracle.captureexportservice;

public class CaptureExportServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Constructs a CaptureExportServiceException
     */
    public CaptureExportServiceException(String message) {
        super(message);
    }
    
    /**
     * Keeps the original failure for chaining.
     */
    public CaptureExportServiceException(String message, Throwable cause) {
        super (message, cause);
    }
}
