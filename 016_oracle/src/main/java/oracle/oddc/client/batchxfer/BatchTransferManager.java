/*
 * Runs two FileExchangeClient instances, one for downloads and one for uploads, each with its own
 * listener list, and turns their progress callbacks into BatchTransferListener events. A download
 * runs when downloadBatch locks the batch with the download client; a helper thread then waits on
 * downloadLock until fireBatchTransferEnd notifies it and clears the state. Uploads go through a
 * blocking queue drained by one background thread, started by the constructor, which takes one
 * batch at a time, asks it to synchronize through the upload client and waits on uploadLock for
 * the same end notification. The batchDownloading and batchUploading fields name the batch whose
 * callbacks are being translated.
 */
package oracle.oddc.client.batchxfer;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.event.EventListenerList;

import oracle.capture.fileexchange.ExchangeProgressListener;
import oracle.capture.fileexchange.ExchangeTask;
import oracle.capture.fileexchange.FileExchangeClient;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureItem;
import oracle.oddc.client.services.BatchLockException;
import oracle.oddc.client.services.CaptureException;

/** Manages batch downloads and a queue of batch uploads.
 * The progress reported by the FileExchangeClient instances
 * (beginProcessingQueue, endProcessingQueue, preProcessTask,
 * postProcessTask) is translated in calls to the
 * BatchTransferListener methods.
 **/
public class BatchTransferManager
{
  private FileExchangeClient                  fecDownload;
  private FileExchangeClient                  fecUpload;

  /**
   * Unbounded, so offer in queueForUpload never blocks; the upload thread is its only consumer,
   * through take.
   */
  private LinkedBlockingQueue<CaptureBatch>   batchesForUpload;

  private Thread                              uploadThread;


  /**
   * Kept apart so download and upload events reach different listeners even though both use the
   * same listener interface.
   */
  private EventListenerList                   downloadListeners;
  private EventListenerList                   uploadListeners;

  /**
   * Null while idle; the callbacks look items up in these batches, and the percentage getters
   * return 0 when they are null.
   */
  private CaptureBatch                        batchDownloading;
  private CaptureBatch                        batchUploading;
  /**
   * A new monitor is made per transfer; fireBatchTransferEnd notifies it and sets the field to
   * null, which the waiting code reads as the transfer being over.
   */
  private Object                              downloadLock;
  private Object                              uploadLock;
  /** The thread waiting for the last download with items; the next download joins it first. */
  private Thread                              downloadWaitThread;

  /**
   * Fraction from 0 to 1: reset at the start of a batch, set from the task number before each
   * item, and set to 1 at the end.
   */
  private float                               downloadPercentage;
  private float                               uploadPercentage;


  /**
   * setupUpload must run before startTransfers because it creates the upload thread, so the upload
   * thread is already running once construction returns.
   */
  public BatchTransferManager()
  {
    setupDownload();
    setupUpload();
    startTransfers();
  }

  public void addDownloadListener(BatchTransferListener listener)
  {
    // EventListenerList stores class and listener pairs; the fire methods only call entries
    // registered under BatchTransferListener.class.
    this.downloadListeners.add(BatchTransferListener.class, listener);
  }

  public void addUploadListener(BatchTransferListener listener)
  {
    this.uploadListeners.add(BatchTransferListener.class, listener);
  }

  public void removeDownloadListener(BatchTransferListener listener)
  {
    this.downloadListeners.remove(BatchTransferListener.class, listener);
  }

  public void removeUploadListener(BatchTransferListener listener)
  {
    this.uploadListeners.remove(BatchTransferListener.class, listener);
  }

  public CaptureBatch getBatchDownloading()
  {
    return batchDownloading;
  }

  public CaptureBatch getBatchUploading()
  {
    return batchUploading;
  }

  public float getBatchDownPercentage()
  {
    // Returns 0 once the batch is cleared, so the 1.0 left by a finished transfer is not reported
    // afterwards.
    if (this.batchDownloading != null)
      return this.downloadPercentage;

    return 0.0f;
  }

  public float getBatchUploadPercentage()
  {
    if (this.batchUploading != null)
      return this.uploadPercentage;

    return 0.0f;
  }

  /**
   * Locks the batch, downloading its items through fecDownload when downloadItems is true; wait
   * only matters in that case and makes the caller block until the end event arrives.
   */
  public synchronized void downloadBatch(CaptureBatch batch, boolean downloadItems,
                            boolean wait)
         throws  BatchLockException, CaptureException, IOException,
                 BatchTransferException
  {
    if (batch.getBatchState() == CaptureBatch.BatchState.batchSynchronizing)
      throw new BatchTransferException("The batch is synchronizing.");

    // A download still running keeps its batch and lock until its end, so this one waits for it.
    if (this.downloadWaitThread != null)
    {
      try
      {
        this.downloadWaitThread.join();
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }

    // Set before lock is called, so progress callbacks raised during the download can find the
    // batch and its items.
    this.batchDownloading = batch;
    this.downloadLock = new Object();

    synchronized (this.downloadLock)
    {
      // Passing null instead of the client locks the batch without fetching its items.
      this.batchDownloading.lock(downloadItems ?
                                 this.fecDownload : null, true);
    }

    if (downloadItems)
    {
      // Waits until the end of the download is notified, then clears the state
      Thread waitThread = new Thread("Wait Download Batch")
      {
        public void run()
        {
          try
          {
            // The lock may already be null if the end event fired before this thread ran, and then
            // no wait is needed. It is read once, as the end event may clear the field at any time.
            Object lock = downloadLock;
            if (lock != null)
            {
              synchronized (lock)
              {
                if (downloadLock != null)
                {
                  try
                  {
                    // Released by the notify in fireBatchTransferEnd.
                    lock.wait();
                  }
                  catch (InterruptedException e)
                  {
                    e.printStackTrace();
                  }
                }
              }

              // Clearing both fields marks the download as finished for the caller's loop and for
              // getBatchDownloading.
              downloadLock   = null;
            }

            batchDownloading = null;
          }
          catch (Throwable t)
          {
            t.printStackTrace();
          }
        }
      };

      waitThread.start();
      this.downloadWaitThread = waitThread;

      if (wait)
        while (this.downloadLock != null)
        {
          try
          {
            waitThread.join();
          }
          catch (InterruptedException e)
          {
            e.printStackTrace();
          }
        }
    }
    else
    {
      // Nothing is transferred without items, so the state is cleared at once and no end event is
      // awaited.
      this.downloadLock       = null;
      this.batchDownloading   = null;
    }
  }

  public void queueForUpload(CaptureBatch batch)
         throws  BatchTransferException
  {
    // A batch that is already queued is ignored, so it is not put in the queue a second time.
    if (batch.getBatchState() == CaptureBatch.BatchState.batchQueued)
      return;

    if (batch.getBatchState() == CaptureBatch.BatchState.batchSynchronizing)
      throw new BatchTransferException("The batch is synchronizing.");

    // The state is set before the batch becomes visible to the upload thread.
    batch.setBatchState(CaptureBatch.BatchState.batchQueued);
    this.batchesForUpload.offer(batch);
  }

  public void startTransfers()
  {
    // Called by the constructor; the isAlive check makes a second call a no-op while the thread is
    // still running.
    if (!uploadThread.isAlive())
      uploadThread.start();
  }

  private void setupDownload()
  {
    this.fecDownload        = new FileExchangeClient();
    this.downloadListeners  = new EventListenerList();

    this.fecDownload.addFileExchangeListener(new ExchangeProgressListener()
    {
      public void beginProcessingQueue(String processName)
      {
        // A new download batch starts from zero; this value is only reported while
        // batchDownloading is set.
        downloadPercentage = 0.0f;
        fireBatchTransferBegin(downloadListeners, batchDownloading);
      }

      public void endProcessingQueue(String processName)
      {
        downloadPercentage = 1.0f;
        fireBatchTransferEnd(downloadListeners, batchDownloading);
      }

      public void updateProgress(String processName,
                                 ExchangeTask exchangeTask)
      {
      }

      public void postProcessTask(String processName,
                                  ExchangeTask exchangeTask)
      {
        // The task's batchItemID parameter is the key of its item in the batch's item map.
        String      batchItemID   = (String)exchangeTask.getParameters()
                                                        .get("batchItemID");
        CaptureItem item          = batchDownloading.getItems().get(batchItemID);

        fireItemPostTransfer(downloadListeners, batchDownloading , item);
      }

      public void preProcessTask(String processName,
                                 ExchangeTask exchangeTask,
                                 int taskNumber, int totalTasks)
      {
        String      batchItemID   = (String)exchangeTask.getParameters()
                                                                .get("batchItemID");
        CaptureItem item          = batchDownloading.getItems().get(batchItemID);

        // Counts the tasks finished before this one: for task 3 of 4, (3 - 1) / 4 = 0.5, and the
        // first task gives 0.
        downloadPercentage        = (float)(taskNumber - 1) / totalTasks;
        fireItemPreTransfer(downloadListeners, batchDownloading , item,
                            taskNumber, totalTasks);
      }
    });
  }

  private void setupUpload()
  {
    this.batchesForUpload = new LinkedBlockingQueue<CaptureBatch>();
    this.fecUpload        = new FileExchangeClient();
    // Created here but only started by startTransfers.
    this.uploadThread     = new BatchUploadThread();
    this.uploadListeners  = new EventListenerList();

    this.fecUpload.addFileExchangeListener(new ExchangeProgressListener()
    {
      public void beginProcessingQueue(String processName)
      {
        uploadPercentage      = 0.0f;

        fireBatchTransferBegin(uploadListeners, batchUploading);
      }

      public void endProcessingQueue(String processName)
      {
        uploadPercentage = 1.0f;

        fireBatchTransferEnd(uploadListeners, batchUploading);
      }

      public void updateProgress(String processName,
                                 ExchangeTask exchangeTask)
      {
      }

      public void postProcessTask(String processName,
                                  ExchangeTask exchangeTask)
      {
        String      batchItemID   = (String)exchangeTask.getParameters()
                                                        .get("batchItemID");
        CaptureItem item          = batchUploading.getItems().get(batchItemID);

        fireItemPostTransfer(uploadListeners, batchUploading , item);
      }

      public void preProcessTask(String processName,
                                 ExchangeTask exchangeTask,
                                 int taskNumber, int totalTasks)
      {
        String      batchItemID   = (String)exchangeTask.getParameters()
                                                        .get("batchItemID");
        CaptureItem item          = batchUploading.getItems().get(batchItemID);
        // Same formula as for downloads: task 1 of 5 gives 0, and task 5 of 5 gives 0.8 until the
        // end event sets 1.
        uploadPercentage          = (float)(taskNumber - 1) / totalTasks;

        fireItemPreTransfer(uploadListeners, batchUploading , item,
                            taskNumber, totalTasks);
      }

    });
  }

  /**
   * getListenerList returns pairs of class and listener, so the loop steps by two from the last
   * pair and calls the most recently added listener first.
   */
  protected void fireBatchTransferBegin(EventListenerList listenerList, CaptureBatch batch)
  {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i-=2)
      if (listeners[i] == BatchTransferListener.class)
        ((BatchTransferListener)listeners[i + 1]).batchTransferBegin(batch);
  }

  protected void fireBatchTransferEnd(EventListenerList listenerList, CaptureBatch batch)
  {
    // Marked consistent before any listener runs, so listeners see the final state.
    batch.setBatchState(CaptureBatch.BatchState.batchConsistent);
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i-=2)
      if (listeners[i] == BatchTransferListener.class)
        ((BatchTransferListener)listeners[i + 1]).batchTransferEnd(batch);

    // Wakes up the thread waiting for this transfer
    if (batch == this.batchDownloading)
    {
      synchronized (this.downloadLock)
      {
        this.downloadLock.notify();
        // Setting the field to null after notify tells the waiting code that the transfer is over,
        // even if it has not reached its wait yet.
        this.downloadLock = null;
      }
    }
    else
    {
      synchronized (this.uploadLock)
      {
        this.uploadLock.notify();
        this.uploadLock = null;
      }
    }
  }

  protected void fireBatchTransferError(EventListenerList listenerList, CaptureBatch batch, Throwable error)
  {
    // Marks the batch inconsistent before listeners run; nothing waiting on a lock is woken here.
    batch.setBatchState(CaptureBatch.BatchState.batchInconsistent);
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i-=2)
      if (listeners[i] == BatchTransferListener.class)
        ((BatchTransferListener)listeners[i + 1]).batchTransferError(batch, error);
  }

  private void fireItemPostTransfer(EventListenerList listenerList, CaptureBatch batch, CaptureItem item)
  {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i-=2)
      if (listeners[i] == BatchTransferListener.class)
        ((BatchTransferListener)listeners[i + 1]).itemPostTransfer(batch, item);
  }

  private void fireItemPreTransfer(EventListenerList listenerList, CaptureBatch batch, CaptureItem item, int itemNumber, int totalItems)
  {
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i-=2)
      if (listeners[i] == BatchTransferListener.class)
        ((BatchTransferListener)listeners[i + 1]).itemPreTransfer(batch, item, itemNumber, totalItems);
  }

  public boolean isUploadQueueEmpty()
  {
    return this.batchesForUpload.isEmpty();
  }

  /**
   * The single consumer of batchesForUpload, so batches upload one at a time in queue order.
   */
  private class BatchUploadThread extends Thread
  {
    BatchUploadThread()
    {
      super("Batch Upload Thread");
    }

    @Override
    public void run()
    {
      while (true)
      {
        // Cleared before each take, so getBatchUploading returns null while the queue is empty.
        batchUploading = null;

        try
        {
          // Blocks until queueForUpload offers a batch.
          batchUploading      = batchesForUpload.take();
          // Created before synchronizing so the end event of this batch has a lock to notify.
          uploadLock          = new Object();

          synchronized (uploadLock)
          {
            // The monitor is held during this call: if the end event fires on this thread inside
            // the call, it sets uploadLock to null and the wait is skipped; an end event from
            // another thread can only take the monitor once wait releases it, so its notify is not
            // lost.
            batchUploading.synchronizeBatchOnUnlock(fecUpload);

            if (uploadLock != null)
              uploadLock.wait();
          }

        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
        catch (Throwable t)
        {
          // Any failure of the upload is reported to the upload listeners, which marks the batch
          // inconsistent, and the loop goes on with the next queued batch.
          fireBatchTransferError(uploadListeners, batchUploading, t);
        }
      }
    }

  }
}
