/*
 * Wraps a failed download call with the bucket and object names held by its parent and the
 * DownloadResult of the failing task, whose task index appears in tracing.
 */
package zendatra.filestore.ociobjectstorage.client.exception;

import zendatra.filestore.ociobjectstorage.client.internal.DownloadResult;

import oracle.objectstorage.api.IReply;

/**
 * Exception thrown when a download operation fails.
 * <p>
 * Implementation notes: <li>NONE
 */
public class ObjectStorageDownloadServiceException extends ObjectStorageObjectServiceException {
  private static final long serialVersionUID = 1L;

  private DownloadResult m_downloadResult;

  public ObjectStorageDownloadServiceException(IReply reply, String bucketName, String objectName,
      DownloadResult downloadResult) {
    super("Download error", reply, bucketName, objectName);

    // The result is stored by reference and returned as is by the getter.
    m_downloadResult = downloadResult;
  }

  public DownloadResult getDownloadResult() {
    return m_downloadResult;
  }

  @Override
  public String toStringForLocalTracing(boolean includeVerbose) {
    // Reads the task index from the stored result, so the result given to the constructor must be
    // non-null for tracing to work.
    String str = String.format("%s: %s [Bucket %s] [Object %s] [Task %d]", this.getClass().getSimpleName(),
        getMessage(), getBucketName(), getObjectName(), getDownloadResult().getTaskIndex());
    if (includeVerbose && getVerboseErrorContent() != null) {
      str += "\n" + getVerboseErrorContent();
    }
    return str;
  }

  public static Object idcVersionInfo(Object arg) {
    return "releaseInfo=dev,releaseRevision=$Rev: 161062 $";
  }
}
