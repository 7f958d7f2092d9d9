/*
 * Base runtime exception for the object storage client. Every constructor that takes text routes
 * it through genMsg so messages share one prefix, and the reply-based constructors pull the
 * request id, HTTP status, reason phrase, raw body, OCI error code and OCI error message out of an
 * IReply into plain fields. Subclasses add bucket, object or upload names and override
 * toStringForLocalTracing to print them. Setters let callers fill in or correct details after
 * construction, such as the message key, which no constructor sets.
 */
package zendatra.filestore.ociobjectstorage.client.exception;

import oracle.objectstorage.api.IReply;

/**
 * Exception type thrown by the client to indicate an exceptional condition (service exceptions SAME as other exception
 * types).
 * <p>
 * Implementation notes: <li>The getMessage method includes the value of {@link #OBJECTSTORAGE_EXCEPTION_MSG_PREFIX}
 * <li>When generated from an {@link IReply} getters for data obtained from reply are maintained in this class, but the
 * reply itself is not.
 * 
 */
public class ObjectStorageException extends RuntimeException {
  /**
   * All OCIOSAPI exceptions start messages with this value.
   */
  public static final String OBJECTSTORAGE_EXCEPTION_MSG_PREFIX = "Object Storage - ";

  private static final long serialVersionUID = 1L;

  /**
   * Raw error text from the reply body or the caller; printed by toStringForLocalTracing only in
   * verbose mode.
   */
  private String m_verboseErrorContent;

  private String m_transactionId;

  /**
   * Stays 0 when no status is supplied; genMsg then leaves out the HTTP tag.
   */
  private int m_httpStatusCode;

  private String m_reasonPhrase;

  private String m_messageKey;

  private String m_ociErrorCode;

  private String m_ociErrorMessage;

  public ObjectStorageException(String message) {
    super(genMsg(message));
  }

  public ObjectStorageException(Throwable cause) {
    // Only this constructor skips genMsg, so the message is whatever Throwable derives from the
    // cause and carries no prefix.
    super(cause);
  }

  public ObjectStorageException(String message, Throwable cause) {
    super(genMsg(message), cause);
  }

  public ObjectStorageException(String message, String errorContent) {
    super(genMsg(message));

    m_verboseErrorContent = errorContent;
  }

  public ObjectStorageException(String message, Throwable cause, String errorContent) {
    super(genMsg(message), cause);

    m_verboseErrorContent = errorContent;
  }

  public ObjectStorageException(String message, IReply reply) {
    // The helper calls run before delegation, so the reply must be non-null and expose headers and
    // status; the reply object itself is not stored.
    this(message, txIdFromReply(reply), statusCodeFromReply(reply), statusReasonFromReply(reply),
        errorContentFromReply(reply));
    // The OCI error code and message are set after delegating because the delegated constructor
    // has no parameters for them.
    m_ociErrorCode = reply.getOCIErrorCode();
    m_ociErrorMessage = reply.getOCIErrorMessage();

  }

  public ObjectStorageException(String message, String transactionId, int httpStatusCode, String statusReason,
      String errorContent) {
    super(genMsg(message, transactionId, httpStatusCode));

    m_transactionId = transactionId;
    m_httpStatusCode = httpStatusCode;
    m_reasonPhrase = statusReason;
    m_verboseErrorContent = errorContent;
  }

  public ObjectStorageException(String message, Throwable cause, IReply reply) {
    this(message, cause, txIdFromReply(reply), statusCodeFromReply(reply), statusReasonFromReply(reply),
        errorContentFromReply(reply));
    m_ociErrorCode = reply.getOCIErrorCode();
    m_ociErrorMessage = reply.getOCIErrorMessage();
  }

  public ObjectStorageException(String message, Throwable cause, String transactionId, int httpStatusCode,
      String statusReason, String errorContent) {
    super(genMsg(message, transactionId, httpStatusCode), cause);

    m_transactionId = transactionId;
    m_httpStatusCode = httpStatusCode;
    m_reasonPhrase = statusReason;
    m_verboseErrorContent = errorContent;
  }

  public void setVerboseErrorContent(String errorContent) {
    m_verboseErrorContent = errorContent;
  }

  public String getVerboseErrorContent() {
    return m_verboseErrorContent;
  }

  public void setTransactionId(String transactionId) {
    m_transactionId = transactionId;
  }

  public String getTransactionId() {
    return m_transactionId;
  }

  public void setHttpStatusCode(int status) {
    m_httpStatusCode = status;
  }

  public int getHttpStatusCode() {
    return m_httpStatusCode;
  }

  public void setStatusReason(String reasonPhrase) {
    m_reasonPhrase = reasonPhrase;
  }

  public String getStatusReason() {
    return m_reasonPhrase;
  }

  public void setOciErrorCode(String ociErrorCode) {
    m_ociErrorCode = ociErrorCode;
  }

  public String getOciErrorCode() {
    return m_ociErrorCode;
  }

  public void setOciErrorMessage(String ociErrorMessage) {
    m_ociErrorMessage = ociErrorMessage;
  }

  public String getOciErrorMessage() {
    return m_ociErrorMessage;
  }

  public void setMessageKey(String msgKey) {
    m_messageKey = msgKey;
  }

  public String getMessageKey() {
    return m_messageKey;
  }

  public String toStringForLocalTracing(boolean includeVerbose) {
    // The OCI line is printed only when the code is non-null, with the OCI message after it even
    // if that is null; verbose content follows on its own line.
    String str = String.format("%s: %s", this.getClass().getSimpleName(), getMessage());
    if (includeVerbose) {
      if (getOciErrorCode() != null) {
        str += "\n" + getOciErrorCode() + " : " + getOciErrorMessage();
      }
      if (getVerboseErrorContent() != null) {
        str += "\n" + getVerboseErrorContent();
      }
    }
    return str;
  }

  // //////////////////////////////////////////////////////////////////////
  // static utilities
  // //////////////////////////////////////////////////////////////////////
  private static String genMsg(String message) {
    return genMsg(message, null, 0);
  }

  private static String genMsg(String message, String transactionId, int httpCode) {
    // Example: message "Download error", code 500 and txId "r1" give "Object Storage - Download
    // error [HTTP 500] [TxId r1]"; code 0 and a null txId give only the prefixed text.
    StringBuilder builder = new StringBuilder(OBJECTSTORAGE_EXCEPTION_MSG_PREFIX).append(message);
    if (httpCode > 0) {
      builder.append(" [HTTP ").append(httpCode).append("]");
    }
    if (transactionId != null) {
      builder.append(" [TxId ").append(transactionId).append("]");
    }
    return builder.toString();
  }

  protected static String txIdFromReply(IReply reply) {
    // The transaction id is taken from the opc-request-id response header.
    return reply.getHeaders().get("opc-request-id");
  }

  protected static int statusCodeFromReply(IReply reply) {
    return reply.getStatus().getStatusCode();
  }

  protected static String statusReasonFromReply(IReply reply) {
    return reply.getStatus().getReasonPhrase();
  }

  protected static String errorContentFromReply(IReply reply) {
    // The reply's message becomes the verbose error content, not the exception message.
    return reply.getMessage();
  }

  public static Object idcVersionInfo(Object arg) {
    return "releaseInfo=dev,releaseRevision=$Rev: 161062 $";
  }

}
