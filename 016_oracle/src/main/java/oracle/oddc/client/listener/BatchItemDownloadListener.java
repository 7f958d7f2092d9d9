/*
 * Declares callbacks for downloading capture items: start, finish and abort of the whole run, byte
 * progress and completion per item, and start and completion per page rendition. Implementations
 * only react; which events arrive, in what order and on which thread, depends on the code that
 * fires them.
 */
package oracle.oddc.client.listener;

import oracle.oddc.client.data.CaptureDocumentPage;
import oracle.oddc.client.data.CaptureItem;

public interface BatchItemDownloadListener {

  /**
   * Notification that the download of document items has been aborted.
   *
   * @param ex exception describing the abort
   */
  public void itemsDownloadAborted(Exception ex);

  /**
   * Document items are starting being downloaded.
   */
  public void itemsDownloading();

  /**
   * Document items have been finished downloading.
   */
  public void itemsDownloaded();

  /**
   * Document item is being downloaded.
   *
   * @param item current item downloaded
   * @param bytesWritten number of bytes downloaded for this item
   * @param bytesTotal number of total bytes to download
   */
  public void itemDownloading(CaptureItem item, int bytesWritten, int bytesTotal);

  /**
   * Document item has been downloaded successfully.
   *
   * @param item downloaded item
   */
  public void itemDownloaded(CaptureItem item);

  /**
   * Document item rendition is being downloaded.
   *
   * @param page current page for the item being downloaded
   */
  public void pageDownloading(CaptureDocumentPage page);

  /**
   * Document item rendition has been downloaded successfully.
   *
   * @param page downloaded document page
   */
  public void pageDownloaded(CaptureDocumentPage page);

}
