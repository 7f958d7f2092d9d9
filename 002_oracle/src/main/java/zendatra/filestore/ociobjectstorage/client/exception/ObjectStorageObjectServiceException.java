/*
 * Base for failures of object-level service calls. It keeps the bucket and object names next to
 * the reply handled by its parent, and the download and multipart exceptions extend it.
 */
package zendatra.filestore.ociobjectstorage.client.exception;

import oracle.objectstorage.api.IReply;

/**
 * Exception thrown when an Object service operation fails.
 * <p>
 * Implementation notes: <li>NONE
 */
public class ObjectStorageObjectServiceException extends ObjectStorageServiceException {

  private static final long serialVersionUID = 1L;

  private String m_bucketName;

  private String m_objectName;

  public ObjectStorageObjectServiceException(String message, IReply reply, String bucketName, String objectName) {
    // Names are stored after the parent constructor handles the reply; either may be null and then
    // prints as "null".
    super(message, reply);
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
    // Subclasses override this to append upload id, task or size details.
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
