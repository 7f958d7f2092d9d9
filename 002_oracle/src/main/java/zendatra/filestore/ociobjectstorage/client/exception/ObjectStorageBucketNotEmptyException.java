/*
 * Signals that a bucket could not be removed because it still holds objects, keeping the status
 * details read from the reply plus the bucket name for tracing.
 */
package zendatra.filestore.ociobjectstorage.client.exception;

import oracle.objectstorage.api.IReply;

/**
 * Exception thrown when a service call discovers a Bucket is not empty.
 * <p>
 * Implementation notes: <li>The getMessage method includes the value of {@link ObjectStorageException#OBJECTSTORAGE_EXCEPTION_MSG_PREFIX}
 */
public class ObjectStorageBucketNotEmptyException extends ObjectStorageException {

  private static final long serialVersionUID = 1L;

  private final String m_bucketName;

  public ObjectStorageBucketNotEmptyException(IReply reply, String bucketName) {
    // The reply is read by the base constructor and must be non-null; only values copied from it
    // are kept, not the reply itself.
    super("Bucket is not empty", reply);
    m_bucketName = bucketName;
  }

  public String getBucketName() {
    return m_bucketName;
  }

  @Override
  public String toStringForLocalTracing(boolean includeVerbose) {
    // Verbose output appends only the raw reply message, not the OCI error code and message line
    // that the base version adds.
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
