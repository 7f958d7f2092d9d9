/*
 * Signals that the server rejected the Content-MD5 sent with an upload. The reply goes to the
 * parent, and the bucket, object and supplied base64 MD5 are kept here so the local trace line can
 * name the failed upload.
 */
package zendatra.filestore.ociobjectstorage.client.exception;

import oracle.objectstorage.api.IReply;

public class ObjectStorageUploadChecksumException extends ObjectStorageException {
    private static final long serialVersionUID = 1L;

    private String m_bucketName;
    private String m_objectName;
    private String m_suppliedMD5InBase64Encoding;

    public ObjectStorageUploadChecksumException(
            final IReply reply,
            final String bucketName,
            final String objectName,
            final String suppliedMD5InBase64Encoding) {
        // The message is fixed for every instance; only the reply and the three recorded values
        // vary.
        super("Upload checksum error: Content MD5 provided for object rejected by server", reply);

        m_bucketName = bucketName;
        m_objectName = objectName;
        m_suppliedMD5InBase64Encoding = suppliedMD5InBase64Encoding;
    }

    public String getBucketName() {
        return m_bucketName;
    }

    public String getObjectName() {
        return m_objectName;
    }

    public String getSuppliedMD5InBase64Encoding() {
        return m_suppliedMD5InBase64Encoding;
    }

    @Override
    public String toStringForLocalTracing(boolean isDebugMode) {
        // String.format prints a null bucket, object or MD5 as the text "null", so this line is
        // built even when the constructor got nulls.
        String msg =
            String.format("%s: %s [Bucket %s] [Object %s] [MD5 %s]",
                    getClass().getSimpleName(),
                    getMessage(),
                    getBucketName(),
                    getObjectName(),
                    getSuppliedMD5InBase64Encoding());

        // Verbose content is appended on a new line only when debug mode is on and the parent
        // returns non-null content; otherwise the single line is returned, e.g.
        // "ObjectStorageUploadChecksumException: Upload checksum error: ... [Bucket b] [Object o]
        // [MD5 m]".
        return (isDebugMode && getVerboseErrorContent() != null) ? msg + "\n" + getVerboseErrorContent() : msg;
    }

    public static Object idcVersionInfo(Object arg) {
        return "releaseInfo=dev,releaseRevision=$Rev: 161062 $";
    }
}
