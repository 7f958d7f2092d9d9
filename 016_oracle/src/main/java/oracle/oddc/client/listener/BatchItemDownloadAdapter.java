/*
 * Implements every download callback as a no-op, so a listener can extend it and override only the
 * events it needs; all other events are ignored.
 */
package oracle.oddc.client.listener;

import oracle.oddc.client.data.CaptureDocumentPage;
import oracle.oddc.client.data.CaptureItem;

public class BatchItemDownloadAdapter
    implements BatchItemDownloadListener {

  public void itemsDownloadAborted(Exception ex) {
  }

  public void itemsDownloading() {
  }

  public void itemsDownloaded() {
  }

  public void itemDownloading(CaptureItem item, int bytesWritten, int bytesTotal) {
  }
  
  public void itemDownloaded(CaptureItem item) {
  }

  public void pageDownloading(CaptureDocumentPage page) {
  }

  public void pageDownloaded(CaptureDocumentPage page) {
  }
}
