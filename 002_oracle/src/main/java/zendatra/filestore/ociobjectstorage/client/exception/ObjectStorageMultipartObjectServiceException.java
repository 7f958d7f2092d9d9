/*
 * Adds the multipart upload id to the bucket and object names of an object service failure, so a
 * failure in any step of a multipart upload can be traced back to that upload.
 */
package zendatra.filestore.ociobjectstorage.client.exception;

import oracle.objectstorage.api.IReply;

/**
 * Exception thrown when an Object service operation of a multipart upload fails.
 * <p>
 * Implementation notes: <li>NONE
 */
public class ObjectStorageMultipartObjectServiceException extends ObjectStorageObjectServiceException {

  private static final long serialVersionUID = 1L;

  private String m_uploadId;

  public ObjectStorageMultipartObjectServiceException(String message, IReply reply, String bucketName, String objectName,
      String uploadId) {
    super(message, reply, bucketName, objectName);
    // The upload id is stored as given; a null id prints as "null" in tracing.
    m_uploadId = uploadId;
  }

  public String getUploadId() {
    return m_uploadId;
  }

  @Override
  public String toStringForLocalTracing(boolean includeVerbose) {
    // Prints the bucket, object and upload id, then only the raw reply message when verbose.
    String str = String.format("%s: %s [Bucket %s] [Object %s] [UploadId %s]", this.getClass().getSimpleName(),
        getMessage(), getBucketName(), getObjectName(), getUploadId());
    if (includeVerbose && getVerboseErrorContent() != null) {
      str += "\n" + getVerboseErrorContent();
    }
    return str;
  }

  public static Object idcVersionInfo(Object arg) {
    return "releaseInfo=dev,releaseRevision=$Rev: 161062 $";
  }

}
