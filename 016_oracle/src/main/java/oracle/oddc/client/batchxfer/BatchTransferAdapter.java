/*
 * Implements every BatchTransferListener callback as an empty method, so a listener can extend it
 * and override only the few transfer events it actually needs to handle.
 */
package oracle.oddc.client.batchxfer;

import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureItem;

public class BatchTransferAdapter implements BatchTransferListener
{
  public void batchQueued(CaptureBatch batch) { }

  public void batchTransferBegin(CaptureBatch batch) { }

  public void batchTransferEnd(CaptureBatch batch) { }

  public void batchTransferError(CaptureBatch batch, Throwable error) { }

  public void itemPostTransfer(CaptureBatch batch, CaptureItem item) { }

  public void itemPreTransfer(CaptureBatch batch, CaptureItem item,
                              int itemNumber, int totalItems) { }
}
