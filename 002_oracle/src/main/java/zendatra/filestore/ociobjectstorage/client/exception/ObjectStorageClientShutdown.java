/*
 * Signals use of a client after shutdown; it carries a fixed prefixed message and no reply, status
 * or transaction details.
 */
package zendatra.filestore.ociobjectstorage.client.exception;

/**
 * Exception thrown when a caller attempts to call a service on an instance that has been shutdown.
 */
public class ObjectStorageClientShutdown extends ObjectStorageException {

  private static final long serialVersionUID = 1L;

  public ObjectStorageClientShutdown() {
    super("OCIOSAPI client is shutdown");
  }

  public static Object idcVersionInfo(Object arg) {
    return "releaseInfo=dev,releaseRevision=$Rev: 161062 $";
  }
}
