/*
 * Keeps a batch's items sorted by cache file name, which is the key pages use to find their item.
 * Items are created with this batch as parent. removeItem deletes an item only when its reference
 * count has fallen to zero or below, and load rebuilds the map from the server, keeping only items
 * linked to at least one document page.
 */
package oracle.oddc.client.data;

import java.util.List;
import java.util.TreeMap;

import oracle.oddc.client.services.BatchLockException;
import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.services.ServerManager;
import oracle.oddc.session.BatchItemEntity;

public class CaptureItems extends TreeMap <String, CaptureItem> {
	private static final long serialVersionUID = 1L;

	private transient CaptureBatch parentBatch;
	
	public CaptureItems(CaptureBatch parentBatch) {
		this.parentBatch = parentBatch;
	}

	/**
	 * Adding a name already present replaces the earlier item, and its reference count is lost
	 * with it.
	 */
	public CaptureItem add(String itemFilename) {
		CaptureItem item = new CaptureItem(itemFilename, parentBatch);
		this.put(item.getFilename(), item);
		return item;
	}
	
	public CaptureItem add(BatchItemEntity itemEntity) {
		CaptureItem item = new CaptureItem(itemEntity, parentBatch);
		this.put(item.getFilename(), item);
		return item;
	}
	
	/**
	 * A null item, or one still in use, is left alone. The file is deleted before the map entry is
	 * removed, so if delete throws, the item stays in the map.
	 */
	public void removeItem(CaptureItem captureItem, boolean deleteFromServer) throws BatchLockException, CaptureException {
		if (captureItem!= null) {
			int refCount = captureItem.getReferenceCount();
			if (refCount <= 0) {
				captureItem.delete(deleteFromServer);
				String imageKey = captureItem.getFilename();
				this.remove(imageKey);
			}
		}
	}
	
	void load() throws CaptureException {
		this.clear();
		// Counts start at zero here; the loaded items are counted once CaptureDocumentPages.load
		// adds their pages.
		List <BatchItemEntity> itemEntities = ServerManager.getClientBeanPort().loadBatchItems((parentBatch.getBatchEntity().getId()));
		for (BatchItemEntity itemEntity: itemEntities) {
	        /* Skip items that are not linked to any document page */
	        if (itemEntity.getLinkCount().intValue() == 0) continue;
			CaptureItem item = new CaptureItem(itemEntity, parentBatch);
	        this.put(item.getFilename(), item);
		}
	}

}
