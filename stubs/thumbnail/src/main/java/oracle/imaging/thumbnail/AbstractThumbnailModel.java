/*
 * Stand-in for the thumbnail library's model: documents, each with a number of items that have an
 * ID, an image and a document title. Subclasses report their changes through the fire methods,
 * each told to the listeners as it happens.
 */
package oracle.imaging.thumbnail;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public abstract class AbstractThumbnailModel {
	/** Told each change as it is fired, with the fire method's document and item indexes. */
	interface Listener {
		void iconChanged(Object id);

		void thumbnailsInserted(int docNum, int firstItem, int lastItem);

		void thumbnailsRemoved(int docNum, int firstItem, int lastItem);

		void documentInserted(int docNum);

		void documentsRemoved(int[] docNums);
	}

	private final List<Listener> listeners = new ArrayList<Listener>();

	public abstract int getNumDocuments();

	public abstract int getNumItems(Integer docNum);

	public abstract BufferedImage getItemImage(Object id);

	public abstract Object getItemID(Integer docNum, Integer itemNum);

	public abstract String getDocTitle(Integer docNum);

	protected void fireIconChanged(Object id) {
		fire(listener -> listener.iconChanged(id));
	}

	protected void fireThumbnailsInserted(int docNum, int firstItem, int lastItem) {
		fire(listener -> listener.thumbnailsInserted(docNum, firstItem, lastItem));
	}

	protected void fireThumbnailsRemoved(int docNum, int firstItem, int lastItem) {
		fire(listener -> listener.thumbnailsRemoved(docNum, firstItem, lastItem));
	}

	protected void fireDocumentInserted(int docNum) {
		fire(listener -> listener.documentInserted(docNum));
	}

	protected void fireDocumentsRemoved(int[] docNums) {
		fire(listener -> listener.documentsRemoved(docNums));
	}

	void addListener(Listener listener) {
		listeners.add(listener);
	}

	void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	private void fire(Consumer<Listener> event) {
		for (Listener listener : new ArrayList<Listener>(listeners)) {
			event.accept(listener);
		}
	}
}
