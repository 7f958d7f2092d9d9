/*
 * Callbacks for one batch moving through a transfer: queuing, the start of the batch, each item
 * before and after it moves, and the end or a failure of the whole batch.
 */
package oracle.oddc.client.batchxfer;

import java.util.EventListener;

import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureItem;

public interface BatchTransferListener extends EventListener
{
  public void         batchQueued       (CaptureBatch  batch);
  public void         batchTransferBegin(CaptureBatch  batch);
  public void         batchTransferEnd  (CaptureBatch  batch);
  public void         batchTransferError(CaptureBatch  batch, Throwable error);
  public void         itemPostTransfer  (CaptureBatch  batch, CaptureItem item);
  /**
   * The manager forwards the exchange task number and total here, after setting its progress to
   * (itemNumber - 1) / totalItems.
   */
  public void         itemPreTransfer   (CaptureBatch  batch, CaptureItem item,
                                         int itemNumber,      int totalItems);
}
