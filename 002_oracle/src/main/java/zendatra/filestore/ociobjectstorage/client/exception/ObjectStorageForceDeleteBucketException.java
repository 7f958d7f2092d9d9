/*
 * Reports that force deleting a bucket failed, carrying the bucket name and the per-object delete
 * failures gathered by the bulk operation. The failure list is exposed read-only and drives both
 * the error count and the verbose per-object lines in tracing.
 */
package zendatra.filestore.ociobjectstorage.client.exception;

import zendatra.filestore.ociobjectstorage.client.model.ObjectStorageBulkOperationResults.ObjectStorageObjectUnsuccessfullyProcessed;

import java.util.Collections;
import java.util.List;

/**
 * Exception thrown when a call to client's forceDeleteBucket discovers a Bucket could not be force deleted.
 * <p>
 * Implementation notes: <li>The getMessage method includes the value of {@link ObjectStorageException#OBJECTSTORAGE_EXCEPTION_MSG_PREFIX}
 */

public class ObjectStorageForceDeleteBucketException extends ObjectStorageException {

  private static final long serialVersionUID = 1L;

  /**
   * Marked transient, so it is not written when the exception is serialized.
   */
  private transient List<ObjectStorageObjectUnsuccessfullyProcessed> m_deleteObjectErrors = null;

  private final String m_bucketName;

  public ObjectStorageForceDeleteBucketException(String bucketName,
      List<ObjectStorageObjectUnsuccessfullyProcessed> deleteObjectErrors) {
    super("Bucket force delete failed");
    m_bucketName = bucketName;
    // Wrapped as an unmodifiable view, so the caller's list must be non-null, and later changes to
    // that list still show through the view.
    m_deleteObjectErrors = Collections.unmodifiableList(deleteObjectErrors);
  }

  public String getBucketName() {
    return m_bucketName;
  }

  public List<ObjectStorageObjectUnsuccessfullyProcessed> getDeleteObjectErrors() {
    return m_deleteObjectErrors;
  }

  @Override
  public String toStringForLocalTracing(boolean includeVerbose) {
    // The error count is the list size; verbose mode adds one line per failure from its toString,
    // and the base verbose content is not printed.
    String str = String.format("%s: %s. [Bucket %s] [Error Count %d]", this.getClass().getSimpleName(), getMessage(),
        getBucketName(), getDeleteObjectErrors().size());
    StringBuilder message = new StringBuilder(str);
    if (includeVerbose) {
      for (ObjectStorageObjectUnsuccessfullyProcessed ele : getDeleteObjectErrors()) {
        message.append("\n").append(ele.toString());
      }
    }
    return message.toString();
  }

  public static Object idcVersionInfo(Object arg) {
    return "releaseInfo=dev,releaseRevision=$Rev: 160712 $";
  }
}
