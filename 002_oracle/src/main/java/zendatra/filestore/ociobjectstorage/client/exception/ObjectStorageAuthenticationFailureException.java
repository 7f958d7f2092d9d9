/*
 * Signals that a service call was rejected for authentication; the reply's request id, HTTP
 * status, reason phrase and OCI error details are copied through the base reply constructor.
 */
package zendatra.filestore.ociobjectstorage.client.exception;

import oracle.objectstorage.api.IReply;

/**
 * Exception thrown when a service call fails authentication.
 * <p>
 * Implementation notes: <li>NONE
 */
public class ObjectStorageAuthenticationFailureException extends ObjectStorageException {

  private static final long serialVersionUID = 1L;

  public ObjectStorageAuthenticationFailureException(IReply reply) {
    super("Authentication failure", reply);
  }

  public static Object idcVersionInfo(Object arg) {
    return "releaseInfo=dev,releaseRevision=$Rev: 161062 $";
  }

}
