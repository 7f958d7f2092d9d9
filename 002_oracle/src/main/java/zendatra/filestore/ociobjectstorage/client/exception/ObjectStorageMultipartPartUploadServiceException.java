/*
 * Wraps a failed upload of one part in a multipart upload, adding the UploadResult of the failing
 * task to the bucket, object and upload id held by its parent.
 */
package zendatra.filestore.ociobjectstorage.client.exception;

import zendatra.filestore.ociobjectstorage.client.internal.UploadResult;

import oracle.objectstorage.api.IReply;

/**
 * Exception thrown when a multipart upload part operation fails.
 * <p>
 * Implementation notes: <li>NONE
 */
public class ObjectStorageMultipartPartUploadServiceException extends ObjectStorageMultipartObjectServiceException {

  private static final long serialVersionUID = 1L;

  private UploadResult m_uploadResult;

  public ObjectStorageMultipartPartUploadServiceException(IReply reply, String bucketName, String objectName,
      String uploadId, UploadResult uploadResult) {
    super("Multipart part upload error", reply, bucketName, objectName, uploadId);

    // Stored by reference; tracing reads the task index and upload size from it, so it must be
    // non-null for toStringForLocalTracing.
    m_uploadResult = uploadResult;
  }

  public UploadResult getUploadResult() {
    return m_uploadResult;
  }

  @Override
  public String toStringForLocalTracing(boolean includeVerbose) {
    // Task index and upload size are both formatted with %d after the upload id.
    String str = String.format("%s: %s [Bucket %s] [Object %s] [UploadId %s] [Task %d] [Size %d]",
        this.getClass().getSimpleName(), getMessage(), getBucketName(), getObjectName(), getUploadId(),
        getUploadResult().getTaskIndex(), getUploadResult().getUploadSize());
    if (includeVerbose && getVerboseErrorContent() != null) {
      str += "\n" + getVerboseErrorContent();
    }
    return str;
  }

  public static Object idcVersionInfo(Object arg) {
    return "releaseInfo=dev,releaseRevision=$Rev: 161062 $";
  }

}
