/*
 * Upload failure raised from a service reply. It extends the object-level service exception, which
 * receives the bucket and object, and adds the UploadResult of the failed task. Its trace line
 * then shows which task index failed and how many bytes that task was uploading.
 */
package zendatra.filestore.ociobjectstorage.client.exception;

import zendatra.filestore.ociobjectstorage.client.internal.UploadResult;

import oracle.objectstorage.api.IReply;

public class ObjectStorageUploadServiceException extends ObjectStorageObjectServiceException {
    private static final long serialVersionUID = 1L;

    private UploadResult m_uploadResult;

    public ObjectStorageUploadServiceException(
            final IReply reply,
            final String bucketName,
            final String objectName,
            final UploadResult uploadResult) {
        // The message is always "Upload error"; details come from the reply and the attached
        // result.
        super("Upload error", reply, bucketName, objectName);

        m_uploadResult = uploadResult;
    }

    public UploadResult getUploadResult() {
        return m_uploadResult;
    }

    @Override
    public String toStringForLocalTracing(boolean isDebugMode) {
        // Expects a non-null UploadResult, since its task index and upload size are read directly
        // with no null check.
        String msg =
            String.format("%s: %s [Bucket %s] [Object %s] [Task %d] [Size %d]",
                    getClass().getSimpleName(),
                    getMessage(),
                    getBucketName(),
                    getObjectName(),
                    getUploadResult().getTaskIndex(),
                    getUploadResult().getUploadSize());

        // Verbose content joins on a new line only in debug mode and only when non-null.
        return (isDebugMode && getVerboseErrorContent() != null) ? msg + "\n" + getVerboseErrorContent() : msg;
    }

    public static Object idcVersionInfo(Object arg) {
        return "releaseInfo=dev,releaseRevision=$Rev: 161062 $";
    }
}
