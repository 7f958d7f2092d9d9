/*
 * Signals that a bucket to be created already exists, carrying only the bucket name; no service
 * reply is attached, so the status code stays 0 and the transaction id stays null.
 */
package zendatra.filestore.ociobjectstorage.client.exception;

/**
 * Exception thrown when a service call determines a Bucket already exists.
 * <p>
 * Implementation notes: <li>The getMessage method includes the value of {@link ObjectStorageException#OBJECTSTORAGE_EXCEPTION_MSG_PREFIX}
 */
public class ObjectStorageBucketExistsException extends ObjectStorageException {

  private static final long serialVersionUID = 1L;

  private final String m_bucketName;

  public ObjectStorageBucketExistsException(String bucketName) {
    // Uses the message-only base constructor, so the message has the prefix but no HTTP or TxId
    // tags.
    super("Bucket already exists");
    m_bucketName = bucketName;
  }

  public String getBucketName() {
    return m_bucketName;
  }

  @Override
  public String toStringForLocalTracing(boolean includeVerbose) {
    // Adds the bucket name to the trace line; unlike the base version, the OCI error code line is
    // never printed.
    String str = String.format("%s: %s [Bucket %s]", this.getClass().getSimpleName(), getMessage(), getBucketName());
    if (includeVerbose && getVerboseErrorContent() != null) {
      str += "\n" + getVerboseErrorContent();
    }
    return str;
  }

  public static Object idcVersionInfo(Object arg) {
    return "releaseInfo=dev,releaseRevision=$Rev: 160712 $";
  }

}
