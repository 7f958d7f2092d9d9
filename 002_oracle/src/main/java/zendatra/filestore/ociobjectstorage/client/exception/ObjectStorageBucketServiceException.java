/*
 * Wraps a failed bucket-level service call, passing the caller's message and the reply to its
 * parent and keeping the affected bucket name for tracing.
 */
package zendatra.filestore.ociobjectstorage.client.exception;

import oracle.objectstorage.api.IReply;

/**
 * Exception thrown when a Bucket service operation fails.
 * <p>
 * Implementation notes: <li>NONE
 */
public class ObjectStorageBucketServiceException extends ObjectStorageServiceException {

  private static final long serialVersionUID = 1L;

  private String m_bucketName;

  public ObjectStorageBucketServiceException(String message, IReply reply, String bucketName) {
    super(message, reply);
    m_bucketName = bucketName;
  }

  public String getBucketName() {
    return m_bucketName;
  }

  @Override
  public String toStringForLocalTracing(boolean includeVerbose) {
    // Verbose mode appends the raw reply message when present; a missing bucket name prints as
    // "null" through String.format.
    String str = String.format("%s: %s [Bucket %s]", this.getClass().getSimpleName(), getMessage(), getBucketName());
    if (includeVerbose && getVerboseErrorContent() != null) {
      str += "\n" + getVerboseErrorContent();
    }
    return str;
  }

  public static Object idcVersionInfo(Object arg) {
    return "releaseInfo=dev,releaseRevision=$Rev: 161062 $";
  }

}
