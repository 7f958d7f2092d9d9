/*
 * Wraps one page of a capture document and ties a server page entity, or a page not yet saved, to
 * a batch item through its image key. The entity constructor looks up the item's source format
 * through the parent document's batch. When that format is non-empty, it checks for a directory
 * beside the item file named after the file's extension, and if the directory exists the page is
 * marked cached and exported and keeps that directory's sorted file list. The string constructor
 * builds an unsaved page. persist links such a page on the server and takes its ID and number from
 * the returned entity, and unlink removes that link.
 */
package oracle.oddc.client.data;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import oracle.oddc.client.services.BatchLockException;
import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.services.ServerManager;
import oracle.oddc.session.DocumentPageEntity;

public class CaptureDocumentPage {
    private DocumentPageEntity entity;
    private String imageFilenameKey;
    private String pageID;
    private int pageNumber;
    private CaptureDocument parentDocument;
    private boolean cached;
    private ArrayList<String> cachedFilenames;
    private boolean imageExported;

    public CaptureDocumentPage(DocumentPageEntity pageEntity, CaptureDocument parentDocument) {
        this.entity = pageEntity;
        pageNumber = entity.getPageNumber();
        // imageFilenameKey is set here only when the entity carries a batch item.
        if (pageEntity.getBatchItem() != null)
            imageFilenameKey = pageEntity.getBatchItem().getItemID();
        this.parentDocument = parentDocument;
        pageID = entity.getDocPageID();
        // The key must name an item in the parent batch, and that item's source format must be
        // non-null, because both are dereferenced here; an empty format skips the cache check.
        String sourceFormat = getParentDocument().getParentBatch().getItems().get(getImageFilenameKey()).getSourceFormat();
        if (!(sourceFormat.isEmpty())) {
            String sourcefilename = getPageFileName();
            String cachedDir = getCachedDir(sourcefilename);
            File cachedfile = new File(cachedDir);
            if (cachedfile.exists()) {
                cached = true;
                imageExported = true;
                cachedFilenames = getCachedImages(cachedDir);
                return;
            }
        }
        // Reached when the source format is empty or no cache directory exists beside the item
        // file.
        cached = false;
        this.cachedFilenames = null;
        this.imageExported = false;
    }
    
    public CaptureDocumentPage(String imageFilenameKey, CaptureDocument parentDocument) {
        this.imageFilenameKey = imageFilenameKey;
        this.parentDocument = parentDocument;
        // A new page gets a random UUID until persist replaces it with the server's ID; pageNumber
        // stays 0 until the owning collection sets it.
        pageID = UUID.randomUUID().toString();
        cached = false;
        this.cachedFilenames = null;
        this.imageExported = false;
    }
    
    /**
     * Resolves the file through the item's filename rather than the key itself, and returns its
     * absolute path.
     */
    private String getPageFileName() {
        CaptureBatch parentBatch = getParentDocument().getParentBatch();
        CaptureItem item = parentBatch.getItems().get(getImageFilenameKey());
        String itemFilename = item.getFilename();
        File imageFile = parentBatch.getBatchItemFile(itemFilename);
        return imageFile.getAbsolutePath();
    }
    
    /**
     * Replaces the last path segment with the text after the last dot, e.g. "/b/x/img.3" gives
     * "/b/x/3".
     */
    private String getCachedDir(String sourceFilename) {
        int dot = sourceFilename.lastIndexOf('.');
        int slash = sourceFilename.lastIndexOf(File.separatorChar);
        String filenum = sourceFilename.substring(dot+1);
        String batchPath = sourceFilename.substring(0, slash);
        return batchPath + File.separator + filenum;
    }
    
    /**
     * Returns the full path of every entry, sorted as strings, so "p10" comes before "p2"; returns
     * null when File.list returns null, as it does for a path that is not a readable directory.
     */
    private ArrayList<String> getCachedImages(String cachedDir) {
        ArrayList<String> cachedImages = null;
        File cachedDirFile = new File(cachedDir);
        String[] files = cachedDirFile.list();
        if (files != null) {
            cachedImages = new ArrayList<String>();
            for(int i=0; i<files.length; i++) {
                cachedImages.add(cachedDir + File.separator + files[i]);
            }
            Collections.sort(cachedImages);
        }
        return cachedImages;
    }
    
    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    protected DocumentPageEntity getEntity() {
        return entity;
    }

    public String getImageFilenameKey() {
        return imageFilenameKey;
    }

    public String getPageID() {
        return pageID;
    }
    
    /**
     * Keeps the entity's ID in step when an entity exists; replacePage uses this to carry the old
     * page's ID to its replacement.
     */
    void setPageID(String pageID) {
        this.pageID = pageID;
        if (entity != null)
            entity.setDocPageID(pageID);
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public CaptureDocument getParentDocument() {
        return parentDocument;
    }
    
    /**
     * Runs only for a page with no entity, so a second call does nothing; the page ID and number
     * set locally are overwritten by the server's values.
     */
    public void persist() throws CaptureException {
        if (entity == null) {
            CaptureBatch parentBatch = getParentDocument().getParentBatch();
            String batchLockId = parentBatch.getBatchLockEntityId();
            entity = ServerManager.getClientBeanPort().linkItemToDocument(batchLockId, imageFilenameKey, getParentDocument().getId(), -1);
            pageID = entity.getDocPageID();
            pageNumber = entity.getPageNumber();
        }
    }

    void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    @Override
    public String toString() {
        return "Page " + Integer.toString(pageNumber);
    }

    /**
     * Only a page with an entity has a server link to remove; the local fields and entity are left
     * unchanged.
     */
    public void unlink() throws BatchLockException, CaptureException {
        if (entity != null) {
            CaptureBatch parentBatch = getParentDocument().getParentBatch();
            String batchLockId = parentBatch.getBatchLockEntityId();
            ServerManager.getClientBeanPort().unlinkDocumentPage(batchLockId, entity.getDocPageID());
        }
    }
    
    protected void setParentDocument(CaptureDocument parentDocument) {
        this.parentDocument = parentDocument;
    }
    
    /**
     * Looks the file up through the item's filename, as getPageFileName does;
     * File.lastModified yields 0 when the file is absent.
     */
    public long lastModified() {
        File fileItem = new File(getPageFileName());
        return fileItem.lastModified();
    }

    /**
     * Builds a fresh entity from the local ID and number, replacing any entity held before.
     */
    protected DocumentPageEntity createEntity() {
        entity = new DocumentPageEntity();
        entity.setDocPageID(getPageID());   
        entity.setPageNumber(getPageNumber());
        return entity;
    }
    
    public void setCachedFilenames(ArrayList<String> cachedFilenames) {
        this.cachedFilenames = cachedFilenames;
    }
    
    public ArrayList<String> getCachedFilenames() {
        return cachedFilenames;
    }
    
    public void setImageExported(boolean imageExported) {
        this.imageExported = imageExported;
    }
    
    public boolean isImageExported() {
        return imageExported;
    }
    
    /**
     * Returns null when there is no parent document, no parent batch, or no item under the key.
     */
    public CaptureItem getItem() {
        CaptureItem item = null;
        if (parentDocument != null) {
            CaptureBatch parentBatch = parentDocument.getParentBatch();
            if (parentBatch != null)
                item = parentBatch.getItems().get(getImageFilenameKey());
        }
        return item;
    }
}
