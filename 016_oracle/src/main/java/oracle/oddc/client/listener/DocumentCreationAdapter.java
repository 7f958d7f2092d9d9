/*
 * Implements every document-creation callback as a no-op, so a listener can extend it and override
 * only the events it needs; the rest are ignored.
 */
package oracle.oddc.client.listener;

import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureItem;

public class DocumentCreationAdapter
    implements DocumentCreationListener {

  public void documentCreationAborted(Exception ex) {
  }

  public void documentCreated(CaptureDocument batch) {
  }

  public void documentItemAvailableForCreation(int itemCount) {
  }

  public void documentItemCreated(CaptureItem item) {
  }

  public void documentItemCreating(CaptureItem item) {
  }

  public void documentsCreationStarted() {
  }

  public void documentsCreationComplete() {
  }
}
