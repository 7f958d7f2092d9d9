package oracle.oddc.client.batchbuilder;

import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureDocumentPage;

/**
 * {@code BatchBuilderListener} receives events when the batch builder
 * creates a batch.
 * 
 */
public interface BatchBuilderListener {
	/**
	 * Reports when a batch is created.
	 */
	public void batchCreated();

	/**
	 * Reports when a document is created from the captured image(s).
	 * 
	 * @param document
	 *            the created document.
	 */
	public void documentCreatedLocally(CaptureDocument document);

	/**
	 * Reports when a document page is created from the captured image(s).
	 * 
	 * @param documentPage
	 *            the created document page.
	 */
	public void documentPageCreatedLocally(CaptureDocumentPage documentPage);

	/**
	 * Reports when an image is captured.
	 * 
	 * @param capturedPages
	 *            the captured image count or index.
	 */
	public void imageCaptured(int capturedPages);

	/**
	 * Reports that the capture operation is ended.
	 * 
	 * @param totalPages
	 *            the total pages captured in this session.
	 */
	public void imageCaptureEnded(int totalPages);

	/**
	 * Reports that the capture operation is started.
	 */
	public void imageCaptureStarted();
}
