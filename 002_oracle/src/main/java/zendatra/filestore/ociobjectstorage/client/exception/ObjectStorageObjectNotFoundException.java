/*
 * Signals that a requested object does not exist, holding the reply's status details from the base
 * plus the bucket and object names that were looked up.
 */
package zendatra.filestore.ociobjectstorage.client.exception;

import oracle.objectstorage.api.IReply;

/**
 * Exception thrown when a service call cannot find the specific Object.
 * <p>
 * Implementation notes: <li>The getMessage method includes the value of {@link ObjectStorageException#OBJECTSTORAGE_EXCEPTION_MSG_PREFIX}
 */
public class ObjectStorageObjectNotFoundException extends ObjectStorageException {

  private static final long serialVersionUID = 1L;

  private final String m_bucketName;

  private final String m_objectName;

  public ObjectStorageObjectNotFoundException(IReply reply, String bucketName, String objectName) {
    // Extends the base directly rather than the object service exception, so handlers for that
    // type do not catch it; the message gains HTTP and TxId tags from the reply.
    super("Object was not found", reply);
    m_bucketName = bucketName;
    m_objectName = objectName;
  }

  public String getBucketName() {
    return m_bucketName;
  }

  public String getObjectName() {
    return m_objectName;
  }

  @Override
  public String toStringForLocalTracing(boolean includeVerbose) {
    // Verbose mode adds only the raw reply message, not the OCI error line.
    String str = String.format("%s: %s [Bucket %s] [Object %s]", this.getClass().getSimpleName(), getMessage(),
        getBucketName(), getObjectName());
    if (includeVerbose && getVerboseErrorContent() != null) {
      str += "\n" + getVerboseErrorContent();
    }
    return str;
  }

  public static Object idcVersionInfo(Object arg) {
    return "releaseInfo=dev,releaseRevision=$Rev: 161062 $";
  }

}
