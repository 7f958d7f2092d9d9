/*
 * Reports that a download yielded a different byte count than expected, holding the bucket,
 * object, expected size and actual size together with the transaction id and status code of the
 * download.
 */
package zendatra.filestore.ociobjectstorage.client.exception;

/**
 * Exception indicating a byte stream size mismatch.
 */
public class ObjectStorageDownloadStreamSizeException extends ObjectStorageException {

  private static final long serialVersionUID = 1L;

  private String m_bucketName;

  private String m_objectName;

  private long m_expectedSize;

  private long m_actualSize;

  public ObjectStorageDownloadStreamSizeException(String transactionId, int httpStatusCode, String bucketName,
      String objectName, long expectedSize, long actualSize) {
    // Status reason and error content are null, so the message holds only the prefix, this text,
    // an HTTP tag when the code is positive and a TxId tag when the id is non-null.
    super("Download stream size mismatch error: Byte count returned differed to size expected.", transactionId,
        httpStatusCode, null, null);

    m_bucketName = bucketName;
    m_objectName = objectName;
    m_expectedSize = expectedSize;
    m_actualSize = actualSize;
  }

  public String getBucketName() {
    return m_bucketName;
  }

  public String getObjectName() {
    return m_objectName;
  }

  public long getExpectedSize() {
    return m_expectedSize;
  }

  public long getActualSize() {
    return m_actualSize;
  }

  @Override
  public String toStringForLocalTracing(boolean includeVerbose) {
    // Sizes print as plain longs, e.g. expected 1048576 and actual 1000000 yield "[Expected Stream
    // Size 1048576] [Actual Stream Size 1000000]".
    String str = String.format("%s: %s [Bucket %s] [Object %s] [Expected Stream Size %d] [Actual Stream Size %d]",
        this.getClass().getSimpleName(), getMessage(), getBucketName(), getObjectName(), getExpectedSize(),
        getActualSize());
    if (includeVerbose && getVerboseErrorContent() != null) {
      str += "\n" + getVerboseErrorContent();
    }
    return str;
  }

  public static Object idcVersionInfo(Object arg) {
    return "releaseInfo=dev,releaseRevision=$Rev: 160712 $";
  }
}
