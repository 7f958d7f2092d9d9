/*
 * A checked exception for driver failures, built from a message alone or from a message plus its
 * cause.
 */
package ice.driver;

/**
 * Defines the exception thrown during an image capture.
 */
public class ImageCaptureDriverException extends Exception {
    public ImageCaptureDriverException(String message) {
        super(message);
    }
    
    public ImageCaptureDriverException(String message, Throwable cause) {
        super(message, cause);
    }
}
