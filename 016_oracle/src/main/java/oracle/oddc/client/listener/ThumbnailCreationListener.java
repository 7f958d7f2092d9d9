/*
 * Callback fired per page once its thumbnail exists, giving the page and the thumbnail's file
 * path; as an EventListener it can be kept in Swing listener lists.
 */
package oracle.oddc.client.listener;

import java.util.EventListener;

import oracle.oddc.client.data.CaptureDocumentPage;

public interface ThumbnailCreationListener
    extends EventListener {

  /**
   * Executed after a thumbnail has been created for a specific
   * CaptureDocumentPage.
   *
   * @param page The CaptureDocumentPage this event relates to.
   * @param filePath Path to created thumbnail.
   *
   */
  public void thumbnailCreated(CaptureDocumentPage page, String filePath);

}
