/*
 * No-op implementation of every BatchBuilderListener callback, so a listener can extend it and
 * override only the events it needs.
 */
package oracle.oddc.client.batchbuilder;

import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureDocumentPage;

/**
 * An adapter class of BatchBuilderListener.
 * 
 */
public class BatchBuilderAdapter implements BatchBuilderListener {
	@Override
	public void batchCreated() {
	}

	@Override
	public void documentCreatedLocally(CaptureDocument document) {
	}

	@Override
	public void documentPageCreatedLocally(CaptureDocumentPage documentPage) {
	}

	@Override
	public void imageCaptured(int imageIndex) {
	}

	@Override
	public void imageCaptureEnded(int totalImages) {
	}

	@Override
	public void imageCaptureStarted() {
	}
}
