/*
 * Reports that the MD5 computed over a downloaded stream differs from the MD5 the object header
 * announced. It is built from the transaction id and status code of the download rather than from
 * a reply object. It keeps both Base64 digests so tracing can show them side by side.
 */
package zendatra.filestore.ociobjectstorage.client.exception;

/**
 * Exception indicating a MD5 checksum mismatch.
 */
public class ObjectStorageDownloadChecksumException extends ObjectStorageException {

  private static final long serialVersionUID = 1L;

  private String m_bucketName;

  private String m_objectName;

  private String m_contentMD5InBase64;

  private String m_computedMD5InBase64;

  public ObjectStorageDownloadChecksumException(String transactionId, int httpStatusCode, String bucketName,
      String objectName, String contentMD5Base64Encoded, String computedMD5Base64Encoded) {
    // Status reason and verbose content are passed as null, so verbose tracing adds nothing unless
    // setVerboseErrorContent is called afterwards.
    super("Download checksum error: Object MD5 Header does not match MD5 of content stream", transactionId,
        httpStatusCode, null, null);

    m_bucketName = bucketName;
    m_objectName = objectName;
    m_contentMD5InBase64 = contentMD5Base64Encoded;
    m_computedMD5InBase64 = computedMD5Base64Encoded;
  }

  public String getBucketName() {
    return m_bucketName;
  }

  public String getObjectName() {
    return m_objectName;
  }

  public String getContentMD5InBase64() {
    return m_contentMD5InBase64;
  }

  public String getComputedMD5InBase64() {
    return m_computedMD5InBase64;
  }

  @Override
  public String toStringForLocalTracing(boolean includeVerbose) {
    // Prints the computed digest before the header digest, after the bucket and object names.
    String str = String.format("%s: %s [Bucket %s] [Object %s] [Computed MD5 %s] [Content MD5 %s]",
        this.getClass().getSimpleName(), getMessage(), getBucketName(), getObjectName(), getComputedMD5InBase64(),
        getContentMD5InBase64());
    if (includeVerbose && getVerboseErrorContent() != null) {
      str += "\n" + getVerboseErrorContent();
    }
    return str;
  }

  public static Object idcVersionInfo(Object arg) {
    return "releaseInfo=dev,releaseRevision=$Rev: 161062 $";
  }
}
