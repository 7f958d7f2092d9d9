/*
 * Wraps one attachment in a one-element CaptureDocuments collection tied to the attachment's
 * parent batch, so the inherited ClientThumbnailModel logic can show thumbnails for that
 * attachment alone. validPageForModel accepts only pages of that single document.
 */
package oracle.oddc.client;

import oracle.imaging.thumbnail.ThumbnailSize;
import oracle.oddc.client.data.CaptureAttachment;
import oracle.oddc.client.data.CaptureDocumentPage;
import oracle.oddc.client.data.CaptureDocuments;

/**
 * The AttachmentThumbnailModel class provides a mechanism to load the view art
 * from the specified ThumbnailManager associated with an attachment in the
 * client space.
 */
public class AttachmentThumbnailModel extends ClientThumbnailModel
{
  private CaptureDocuments documents;

  /**
   * Constructs an instance of AttachmentThumbnailModel.
   * 
   * @param thumbnailManager  The manager responsible for retrieving document 
   *                          artwork.
   * @param thumbSize The thumbnail size.
   * @param attachment The attachment to build the thumbnail model for.
   */
  public AttachmentThumbnailModel(ThumbnailManager thumbnailManager,
    ThumbnailSize thumbSize,
    CaptureAttachment attachment)
  {
    super(thumbnailManager, thumbSize);

    // With a null attachment, documents stays null and getDocuments returns null.
    if (attachment != null) {
      this.documents = new CaptureDocuments(attachment.getParentBatch());
      documents.add(attachment);
    }
  }

  /**
   * Gets the attachment.
   */
  @Override
  public CaptureDocuments getDocuments()
  {
    return this.documents;
  }

  /**
   * @param docNum The index of the document.
   */
  public String getDocTitle(Integer docNum)
  {
    return documents.get(docNum).getTitle();
  }

  @Override
  protected boolean validPageForModel(CaptureDocumentPage documentPage)
  {
    // Index 0 is the only entry, the attachment added in the constructor, so only its pages count
    // as valid.
    return documents.get(0).getPages().contains(documentPage);
  }

}
