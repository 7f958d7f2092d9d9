/*
 * Signals a missing bucket, built either from a service reply or from a client-side check with no
 * reply; both paths store the bucket name that tracing prints.
 */
package zendatra.filestore.ociobjectstorage.client.exception;

import oracle.objectstorage.api.IReply;

/**
 * Exception thrown when a service call discovers a Bucket was not found.
 * <p>
 * Implementation notes: <li>The getMessage method includes the value of {@link ObjectStorageException#OBJECTSTORAGE_EXCEPTION_MSG_PREFIX}
 */
public class ObjectStorageBucketNotFoundException extends ObjectStorageException {

  private static final long serialVersionUID = 1L;

  private final String m_bucketName;

  public ObjectStorageBucketNotFoundException(IReply reply, String bucketName) {
    // The message gains HTTP and TxId tags from the reply, e.g. "Object Storage - Bucket was not
    // found [HTTP 404] [TxId r1]".
    super("Bucket was not found", reply);
    m_bucketName = bucketName;
  }

  public ObjectStorageBucketNotFoundException(String bucketName) {
    // With no reply the status code stays 0, so no HTTP tag is added and verbose content stays
    // null unless it is set later.
    super("Bucket was not found");
    m_bucketName = bucketName;
  }

  public String getBucketName() {
    return m_bucketName;
  }

  @Override
  public String toStringForLocalTracing(boolean includeVerbose) {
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
