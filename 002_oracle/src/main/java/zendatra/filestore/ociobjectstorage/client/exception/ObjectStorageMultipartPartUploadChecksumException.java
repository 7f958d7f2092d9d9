/*
 * Reports that the server rejected the Base64 MD5 the client supplied for one part of a multipart
 * upload. It takes the reply details through the base constructor and records bucket, object,
 * upload id, part number and the supplied digest. Tracing prints all of these on one line.
 */
package zendatra.filestore.ociobjectstorage.client.exception;

import oracle.objectstorage.api.IReply;

/**
 * Exception thrown when the checksum supplied for a multipart part is rejected by the server.
 */
public class ObjectStorageMultipartPartUploadChecksumException extends ObjectStorageException {

  private static final long serialVersionUID = 1L;

  private String m_bucketName;

  private String m_objectName;

  private String m_uploadId;

  /**
   * Part number exactly as given by the caller, printed with %d.
   */
  private int m_partNumber;

  private String m_suppliedMD5InBase64Encoding;

  public ObjectStorageMultipartPartUploadChecksumException(IReply reply, String bucketName, String objectName,
      String uploadId, int partNumber, String suppliedMD5InBase64Encoding) {
    // Extends the base directly rather than the multipart service exception, so handlers for that
    // type do not catch it.
    super("Upload checksum error: Content MD5 provided for multipart part rejected by server", reply);

    m_bucketName = bucketName;
    m_objectName = objectName;
    m_uploadId = uploadId;
    m_partNumber = partNumber;
    m_suppliedMD5InBase64Encoding = suppliedMD5InBase64Encoding;

  }

  public String getBucketName() {
    return m_bucketName;
  }

  public String getObjectName() {
    return m_objectName;
  }

  public String getSuppliedMD5InBase64Encoding() {
    return m_suppliedMD5InBase64Encoding;
  }

  public String getUploadId() {
    return m_uploadId;
  }

  public int getPartNumber() {
    return m_partNumber;
  }

  @Override
  public String toStringForLocalTracing(boolean includeVerbose) {
    // Example tail: "[UploadId u1] [Part Number 3] [MD5 abc=]", placed after the bucket and object
    // names.
    String str = String.format("%s: %s [Bucket %s] [Object %s] [UploadId %s] [Part Number %d] [MD5 %s]",
        this.getClass().getSimpleName(), getMessage(), getBucketName(), getObjectName(), getUploadId(),
        getPartNumber(), getSuppliedMD5InBase64Encoding());
    if (includeVerbose && getVerboseErrorContent() != null) {
      str += "\n" + getVerboseErrorContent();
    }
    return str;
  }

  public static Object idcVersionInfo(Object arg) {
    return "releaseInfo=dev,releaseRevision=$Rev: 161062 $";
  }

}
