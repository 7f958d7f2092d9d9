/*
 * A failure of the image export service: a document that cannot be opened, counted or exported.
 */
package oracle.dc.imageexport;

public class ImageExportException extends Exception {
    private static final long serialVersionUID = 1L;

    public ImageExportException(String message) {
        super(message);
    }

    public ImageExportException(Throwable cause) {
        super(cause);
    }

    public ImageExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
