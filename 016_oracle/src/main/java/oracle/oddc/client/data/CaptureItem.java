/*
 * Holds one image item of a batch: its cache file name, server entity, source metadata and the
 * number of pages that use it. The file-name constructor makes a locally resident item with no
 * entity, and the entity constructor copies fields from a server item and marks it not resident.
 * persist creates or updates the server entity, copying local metadata in through
 * updateEntityProperties, and delete removes the cached file and, if asked, the server item. Every
 * file name must pass validateCacheFileName, and the cache file is resolved so that it must lie
 * inside the batch directory.
 */
package oracle.oddc.client.data;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oracle.oddc.client.services.BatchLockException;
import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.services.ServerManager;
import oracle.oddc.session.BatchItemEntity;

public class CaptureItem {

	private BatchItemEntity entity;
	private String filename;
	private boolean locallyResident;
	private String sourceFormat;
	private CaptureBatch parentBatch; 
	/**
	 * Raised and lowered by CaptureDocumentPages as pages using this item are added and removed;
	 * CaptureItems.removeItem deletes the item only when it is zero or below.
	 */
	private int referenceCount;
	private long lastModified;
	/**
	 * Starts at -1 in both constructors and changes only through setLoadedPageCount.
	 */
	private int loadedPageCount;
	private String sourceFilename;
	private Integer patchCode;
	private List<String> barcodes;
	private String micrValue;
	private String endorsement;
	
	public CaptureItem(String filename, CaptureBatch parentBatch) {
		this.parentBatch = parentBatch;
		this.filename = validateCacheFileName(filename);
		locallyResident = true;
		this.loadedPageCount = -1;
		barcodes = new ArrayList<String>();
	}
	
	public CaptureBatch getParentBatch() {
		return parentBatch;
	}

	public CaptureItem(BatchItemEntity itemEntity, CaptureBatch parentBatch) {
		this.entity = itemEntity;
		this.parentBatch = parentBatch;
		// The item ID serves as the cache file name and must pass the same checks, or a
		// SecurityException is thrown.
		this.filename = validateCacheFileName(entity.getItemID());
		this.locallyResident = false;
		loadedPageCount = -1;
		this.setLastModified(entity.getLastModified());
		sourceFilename = itemEntity.getSourceFileName();
		sourceFormat = entity.getSourceFormat();
		patchCode = entity.getPatchCode();
		barcodes = new ArrayList<String>();
		// Copied into a new list, so later changes to either list don't reach the other.
		barcodes.addAll(entity.getBarcode());
		endorsement = entity.getEndorsement();
	}
	
	int decrementReferenceCount() {
		referenceCount--;
		return referenceCount;
	}

	/**
	 * The server item is deleted only when asked and when an entity exists; the local file is
	 * deleted in every case that gets this far, and File.delete's result is ignored.
	 */
	void delete(boolean deleteFromServer) throws BatchLockException, CaptureException {
		if (deleteFromServer && entity != null)
			ServerManager.getClientBeanPort().deleteBatchItem(parentBatch.getBatchLockEntityId(), filename);
		File fileItem = this.getCacheFile();
		fileItem.delete();
	}

	protected BatchItemEntity getEntity() {
		return entity;
	}

	/**
	 * Needs an entity, so an item that was never persisted throws NullPointerException here.
	 */
	public String getItemID() {
		return entity.getItemID();
	}

	public String getFilename() {
		return filename;
	}

	public int getReferenceCount() {
		return referenceCount;
	}

	int incrementReferenceCount() {
		referenceCount++;
		return referenceCount;
	}

	public boolean isDownloaded() {
		return locallyResident;
	}

	public void persist() throws BatchLockException, CaptureException {
		// For a new item, a failure in create or the first save resets entity to null, so the next
		// persist starts again with createItem instead of updating a partly built entity.
		boolean isNewEntity = entity == null;
		if (isNewEntity) {
			try {
				entity = ServerManager.getClientBeanPort().createItem(parentBatch.getBatchLockEntityId());
				updateEntityProperties();
				entity = ServerManager.getClientBeanPort().persistBatchItem(parentBatch.getBatchLockEntityId(), entity);
			} catch (BatchLockException ex) {
				entity = null;
				throw ex;
			} catch (CaptureException ex) {
				entity = null;
				throw ex;
			}
		} else {
			updateEntityProperties();
			entity = ServerManager.getClientBeanPort().persistBatchItem(parentBatch.getBatchLockEntityId(), entity);
		}

	}
	
	private void updateEntityProperties() {
		entity.setSourceFormat(sourceFormat);
		entity.setPatchCode(patchCode);
		// The entity's barcode list is cleared and refilled so it matches barcodes exactly, and
		// its count is taken from the resulting size.
		entity.getBarcode().clear();
		if (barcodes != null) entity.getBarcode().addAll(barcodes);
		entity.setBarcodeCount(entity.getBarcode().size());
		entity.setEndorsement(endorsement);
	}

	public void setDownloaded(boolean downloaded) {
		locallyResident = downloaded;
	}

	public void setFilename(String filename) {
		this.filename = validateCacheFileName(filename);
	}
	
	/**
	 * Once an entity exists, the format is stored on the entity and also kept in the local field,
	 * so later persists copy the current value.
	 */
	public void setSourceFormat(String sourceFormat) {
		if (entity != null)
			entity.setSourceFormat(sourceFormat);
		this.sourceFormat = sourceFormat;
	}
	
	/**
	 * Gives "" for an entity with a null format, but can give null for an item without an entity.
	 */
	public String getSourceFormat() {
		if (entity != null)
			return entity.getSourceFormat() == null ? "" : entity.getSourceFormat();
		return this.sourceFormat;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public int getLoadedPageCount() {
		return loadedPageCount;
	}

	public void setLoadedPageCount(int pageCount) {
		this.loadedPageCount = pageCount;
		
	}

	/**
	 * Replaces any entity held before, using the cache file name as the item ID.
	 */
	protected BatchItemEntity createEntity() {
		entity = new BatchItemEntity();
		entity.setItemID(filename);
		entity.setSourceFileName(sourceFilename);
		updateEntityProperties();		
		return entity;
	}

	public void setSourceFilename(String sourceFilename) {
		this.sourceFilename = sourceFilename;
	}
	
	public String getSourceFilename() {
		return sourceFilename;
	}
	
	public Integer getPatchCode() {
		return patchCode;
	}
	
	public void setPatchCode(Integer patchCode) {
		this.patchCode = patchCode;
	}
	
	public List<String> getBarcodes() {
		return barcodes;
	}
	
	public void setBarcodes(List<String> barcodes) {
		this.barcodes = barcodes;
	}

	public void setMicrValue(String micrValue) {
		this.micrValue = micrValue;
	}
	
	public String getMicrValue() {
		return micrValue;
	}
	
	public void setEndorsement(String endorsement) {
		this.endorsement = endorsement;
	}
	
	public String getEndorsement() {
		return endorsement;
	}
	
	private File getCacheFile() {
		return resolveBatchItemFile(parentBatch.getBatchPath(), filename);
	}

	/**
	 * Both paths are made canonical, which resolves ".." and links, and the item must then lie
	 * strictly below the batch directory: batch "/c/b" with name "x.tif" gives "/c/b/x.tif". A
	 * null or empty batch path, or an IOException, becomes a SecurityException.
	 */
	private static File resolveBatchItemFile(String batchPath, String filename) {
		String safeFileName = validateCacheFileName(filename);
		if (batchPath == null || batchPath.length() == 0) {
			throw new SecurityException("Invalid batch cache path.");
		}

		try {
			File batchDirectory = new File(batchPath).getCanonicalFile();
			File itemFile = new File(batchDirectory, safeFileName).getCanonicalFile();
			String batchDirectoryPath = batchDirectory.getPath();
			String itemFilePath = itemFile.getPath();
			// Requiring the trailing separator stops a sibling such as "/c/b2/x" from passing as
			// inside "/c/b".
			if (!itemFilePath.startsWith(batchDirectoryPath + File.separator)) {
				throw new SecurityException("Invalid batch item file path.");
			}
			return itemFile;
		} catch (IOException e) {
			throw new SecurityException("Invalid batch item file path.", e);
		}
	}

	/**
	 * Rejects null, empty, longer than 255 characters, "." and "..", and any name containing a
	 * slash, backslash, colon or control character; a name that passes is returned unchanged.
	 */
	private static String validateCacheFileName(String filename) {
		if (filename == null || filename.length() == 0 || filename.length() > 255 || ".".equals(filename) || "..".equals(filename)) {
			throw new SecurityException("Invalid batch item file name.");
		}
		for (int i = 0; i < filename.length(); i++) {
			char ch = filename.charAt(i);
			if (!isSafeCacheFileNameCharacter(ch)) {
				throw new SecurityException("Invalid batch item file name.");
			}
		}
		return filename;
	}

	private static boolean isSafeCacheFileNameCharacter(char ch) {
		return ch != '/' && ch != '\\' && ch != ':' && !Character.isISOControl(ch);
	}

}
