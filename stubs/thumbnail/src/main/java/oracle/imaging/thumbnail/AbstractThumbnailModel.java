/*
 * Stand-in for the thumbnail library's model: documents, each with a number of items that have an
 * ID, an image and a document title. Subclasses report their changes through the fire methods.
 */
package oracle.imaging.thumbnail;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public abstract class AbstractThumbnailModel {
	/** Told the changed item ID, or null when documents or items were inserted or removed. */
	private final List<Consumer<Object>> listeners = new ArrayList<Consumer<Object>>();

	public abstract int getNumDocuments();

	public abstract int getNumItems(Integer docNum);

	public abstract BufferedImage getItemImage(Object id);

	public abstract Object getItemID(Integer docNum, Integer itemNum);

	public abstract String getDocTitle(Integer docNum);

	protected void fireIconChanged(Object id) {
		fire(id);
	}

	protected void fireThumbnailsInserted(int docNum, int firstItem, int lastItem) {
		fire(null);
	}

	protected void fireThumbnailsRemoved(int docNum, int firstItem, int lastItem) {
		fire(null);
	}

	protected void fireDocumentInserted(int docNum) {
		fire(null);
	}

	protected void fireDocumentsRemoved(int[] docNums) {
		fire(null);
	}

	void addListener(Consumer<Object> listener) {
		listeners.add(listener);
	}

	void removeListener(Consumer<Object> listener) {
		listeners.remove(listener);
	}

	private void fire(Object id) {
		for (Consumer<Object> listener : new ArrayList<Consumer<Object>>(listeners)) {
			listener.accept(id);
		}
	}
}
