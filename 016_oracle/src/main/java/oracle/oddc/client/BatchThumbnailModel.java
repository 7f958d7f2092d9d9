/*
 * Gives ClientThumbnailModel the full document list of one batch and accepts a page only when that
 * page's parent document belongs to that same batch. The batch is fixed at construction, and
 * documents are read from it on every call.
 */
package oracle.oddc.client;

import oracle.imaging.thumbnail.ThumbnailSize;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureDocumentPage;
import oracle.oddc.client.data.CaptureDocuments;

/**
 * The BatchThumbnailModel class provides a mechanism to load the view art from 
 * the specified ThumbnailManager associated with a batch in the client space.
 */
class BatchThumbnailModel extends ClientThumbnailModel
{

  private CaptureBatch captureBatch;

  /**
   * Constructs an instance of BatchThumbnailModel.
   * 
   * @param thumbnailManager  The manager responsible for retrieving document 
   *                          artwork.
   * @param thumbSize The thumbnail size.
   * @param captureBatch The batch that manages the thumbnails. 
   */
  public BatchThumbnailModel(ThumbnailManager thumbnailManager,
    ThumbnailSize thumbSize,
    CaptureBatch captureBatch)
  {
    super(thumbnailManager, thumbSize);

    this.captureBatch = captureBatch;
  }

  /**
   * Gets the documents of the batch.
   */
  protected CaptureDocuments getDocuments()
  {
    // A null batch yields null instead of a document collection.
    CaptureDocuments documents = null;

    if (captureBatch != null) {
      documents = captureBatch.getDocuments();
    }

    return documents;
  }

  /**
   * @param docNum The index of the document.
   */ 
  public String getDocTitle(Integer docNum)
  {
    // Reads the batch's current document list on each call, so docNum indexes the present ordering
    // of documents.
    return captureBatch.getDocuments().get(docNum)
        .getTitle();
  }


  protected boolean validPageForModel(CaptureDocumentPage documentPage)
  {
    CaptureBatch batchForPage = documentPage.getParentDocument().getParentBatch();
    // Compares by reference: the page must belong to this exact batch object, not to an equal one.
    return batchForPage == captureBatch;
  }


}
