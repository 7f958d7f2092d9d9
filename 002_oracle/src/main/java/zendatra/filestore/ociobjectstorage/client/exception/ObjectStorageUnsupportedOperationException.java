/*
 * Exception for an operation the object storage client does not support. It is built with a
 * default message, a caller message, or a message plus verbose error content, all passed unchanged
 * to the parent.
 */
package zendatra.filestore.ociobjectstorage.client.exception;

public class ObjectStorageUnsupportedOperationException extends ObjectStorageException {
    private static final long serialVersionUID = 1L;

    public ObjectStorageUnsupportedOperationException() {
        super("Operation not supported");
    }

    public ObjectStorageUnsupportedOperationException(final String message) {
        super(message);
    }

    public ObjectStorageUnsupportedOperationException(final String message, final String verboseErrorContent) {
        super(message, verboseErrorContent);
    }

    /**
     * Returns a constant revision string; the argument is ignored.
     */
    public static Object idcVersionInfo(Object arg) {
        return "releaseInfo=dev,releaseRevision=$Rev: 160712 $";
    }
}
