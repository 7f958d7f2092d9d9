/*
 * Exception built from a service reply, or from an explicit request id, status code, reason and
 * error content; every constructor passes its arguments unchanged to the ObjectStorageException
 * parent.
 */
package zendatra.filestore.ociobjectstorage.client.exception;

import oracle.objectstorage.api.IReply;

// When HTTP response is received
public class ObjectStorageServiceException extends ObjectStorageException {
    private static final long serialVersionUID = 1L;

    public ObjectStorageServiceException(final String message, final IReply reply) {
        super(message, reply);
    }

    /**
     * Used where the reply fields are already separated instead of held in an IReply.
     */
    public ObjectStorageServiceException(final String message, final String requestId, final int statusCode,
            final String reason, final String errorContent) {
        super(message, requestId, statusCode, reason, errorContent);
    }

    /**
     * Returns a fixed revision string and never reads its argument.
     */
    public static Object idcVersionInfo(Object arg) {
        return "releaseInfo=dev,releaseRevision=$Rev: 161062 $";
    }
}
