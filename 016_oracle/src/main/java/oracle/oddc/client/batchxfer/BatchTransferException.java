/*
 * Checked exception for batch transfer failures; the manager throws it with a message when a batch
 * is already synchronizing, and the constructors can also wrap a cause.
 */
package oracle.oddc.client.batchxfer;

public class BatchTransferException extends Exception
{
  private static final long serialVersionUID = 1L;

  public BatchTransferException(Throwable rootException)
  {
    super(rootException);
  }

  public BatchTransferException(String message, Throwable rootException)
  {
    super(message, rootException);
  }

  public BatchTransferException(String message)
  {
    super(message);
  }

  public BatchTransferException()
  {
    super();
  }
}
