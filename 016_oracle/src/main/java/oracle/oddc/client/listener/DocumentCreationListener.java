/*
 * Declares callbacks for creating capture documents: overall start, completion and abort, the
 * total item count once known, each item before and after it is created, and each finished
 * document. A listener needing only some of them can extend the no-op adapter.
 */
package oracle.oddc.client.listener;

import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureItem;

public interface DocumentCreationListener {

  /**
   * Notification that document creation has been aborted.
   *
   * @param ex exception describing abort.
   */
  public void documentCreationAborted(Exception ex);

  /**
   * Document has been created.
   *
   * @param document document created.
   */
  public void documentCreated(CaptureDocument document);

  /**
   * Notification that capture documents are available.
   *
   * @param itemCount total number of capture items to be created.
   */
  public void documentItemAvailableForCreation(int itemCount);

  /**
   * Item is being created.
   *
   * @param item item being created.
   */
  public void documentItemCreating(CaptureItem item);

  /**
   * Item has been created.
   *
   * @param item item created
   */
  public void documentItemCreated(CaptureItem item);

  /**
   * Images and documents creation has started.
   */
  public void documentsCreationStarted();

  /**
   * Images and documents creation has ended.
   */
  public void documentsCreationComplete();

}
