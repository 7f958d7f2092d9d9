/*
 * Holds the client-side model of one capture batch: the server BatchEntity, a BatchLockEntity that
 * is present only while this client holds the lock, and the CaptureDocuments and CaptureItems
 * collections that init builds. Locking creates a cache folder of the form batches path/workspace
 * ID/batch ID and writes a lock file there. It then optionally loads the collections and downloads
 * item files through a FileExchangeClient. Unlocking releases the lock, while uploading changed
 * files is a separate call, synchronizeBatchOnUnlock. Document and page edits first change and
 * renumber the local collections, then make one matching call to the client bean port. Most of
 * those calls pass the lock entity ID, so lock must have succeeded before them.
 */
package oracle.oddc.client.data;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

import oracle.capture.fileexchange.DownloadExchangeTask;
import oracle.capture.fileexchange.FileExchangeClient;
import oracle.capture.fileexchange.UploadExchangeTask;
import oracle.oddc.client.CaptureStateManager;
import oracle.oddc.client.ResourceManager;
import oracle.oddc.client.Utility;
import oracle.oddc.client.services.BatchLockException;
import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.services.ServerManager;
import oracle.oddc.session.BatchEntity;
import oracle.oddc.session.BatchItemEntity;
import oracle.oddc.session.BatchLockEntity;
import oracle.oddc.session.DocumentEntity;
import oracle.oddc.session.DocumentPageEntity;
import oracle.rmc.RMCApplicationContext;

/**
 * @brief Top level container data for each batch to be captured by client.  Key data items include a
 * collection of CaptureDocument and a CaptureItems collection.
 */
public class CaptureBatch {

    /**
     * Handler class name set on every upload and download task, so that each exchange names the
     * same batch item handler.
     */
    private static final String FILE_EXCHANGE_HANDLER = "oracle.oddc.handlerimpl.BatchItemExchangeHandler";
    /**
     * Keys for the parameter maps of exchange tasks. Uploads set the lock ID, item ID, file date
     * and file length. Downloads set only the item ID key, and fill it with the item's file name.
     */
    private static final String ITEMID_PARAM = "batchItemID";
    private static final String BATCHLOCKID_PARAM = "batchLockID";
    private static final String BATCHNAME_PARAM = "batchName";
    private static final String FILEDATE_PARAM = "fileDate";
    private static final String FILELENGTH_PARAM = "fileLength";
    /**
     * Upper bound on the length of one workspace ID, batch ID or item file name used as a cache
     * path component; validateCachePathComponent rejects anything longer.
     */
    private static final int MAX_CACHE_PATH_COMPONENT_LENGTH = 255;

    /**
     * Process names passed to FileExchangeClient.processTasks when it runs the queued upload or
     * download tasks.
     */
    private static final String EXCHANGE_PROCESS_UPLOAD = "synchronizeBatchOnUnlock";
    private static final String EXCHANGE_PROCESS_DOWNLOAD = "synchronizeBatchOnLock";

    /**
     * Values for the BatchEntity state, each a distinct power of two; setLocked only ever writes
     * LOCKED or READY.
     */
    public static final int BATCH_ENTITY_STATE_READY = 1;
    public static final int BATCH_ENTITY_STATE_LOCKED = 2;
    public static final int BATCH_ENTITY_STATE_QA = 4;
    public static final int BATCH_ENTITY_STATE_REJECTED = 8;
    public static final int BATCH_ENTITY_STATE_ERROR = 16;
    public static final int BATCH_ENTITY_STATE_PROCESSING = 32;

    /**
     * Name of the file in the batch folder that holds the lock entity ID; lock and the locking
     * constructor write it, and unlock deletes it.
     */
    public static final String LOCKFILE_NAME = "lock.nfo";

    /**
     * Server-side batch record. lockBatch and releaseBatch return a new entity that replaces it,
     * so any reference held to the old entity goes stale after those calls.
     */
    protected BatchEntity batchEntity = null;
    /**
     * Non-null only while this client holds the server lock. isLocked and getBatchLockEntityId
     * depend on it, and lock sets it back to null if a lock taken in that call then fails.
     */
    protected BatchLockEntity batchLockEntity;
    /**
     * Absolute cache folder path, computed once in init from the workspace and batch IDs;
     * getBatchItemFile resolves item files beneath it.
     */
    protected String batchPath;
    protected CaptureDocuments documents;
    protected CaptureWorkspace workspace;
    protected CaptureItems items;
    /**
     * True once the items and documents have been loaded for the current lock. unlock resets it,
     * and getPageCount reads it to choose between counting local pages and using the server's
     * count.
     */
    protected boolean loaded = false;
    protected ClientProfile clientProfile;

    /**
     * Synchronization state of the local cache. Both synchronize methods set batchSynchronizing
     * when they start; callers set every other state through setBatchState.
     */
    public static enum BatchState {

        batchInconsistent, batchQueued, batchSynchronizing, batchConsistent
    };

    /**
     * Volatile, so a state written by a synchronizing thread is seen by threads that read
     * getBatchState without taking a lock.
     */
    protected volatile BatchState batchState = BatchState.batchInconsistent;

    /**
     * Workspace status object that matches the entity's status ID; setCurrentStatus keeps the two
     * in step.
     */
    protected CaptureBatchStatus currentStatus;

    /**
     * Processor and job IDs passed to releaseBatch on unlock; they stay null unless a caller sets
     * them.
     */
    protected String processorID;
    protected String jobID;

    /**
     * Items queued for download by the most recent synchronizeBatchOnLock call, keyed by file
     * name. Each call replaces the whole map, so a caller holding the old map keeps the old
     * contents.
     */
    protected Map<String, CaptureItem> syncMap = new HashMap<String, CaptureItem>();

    /**
     * Builds an unlocked, unloaded batch from a server entity. Only init runs, so no folder or
     * lock file is created.
     */
    CaptureBatch(BatchEntity batchEntity, CaptureWorkspace workspace, ClientProfile clientProfile) {

        this.batchEntity = batchEntity;
        this.workspace = workspace;
        this.clientProfile = clientProfile;
        init();
    }

    /**
     * Builds a batch that is already locked and marks it loaded without loading its collections.
     * The batch folder must not exist yet, because createBatchFolder(false) throws if it does.
     */
    CaptureBatch(BatchLockEntity batchLockEntity, CaptureWorkspace workspace, ClientProfile clientProfile) throws IOException {

        this.batchLockEntity = batchLockEntity;
        this.batchEntity = batchLockEntity.getBatch();
        this.workspace = workspace;
        this.clientProfile = clientProfile;
        init();
        loaded = true;

        // The folder has to exist before writeLockFile runs, because that method opens a
        // FileWriter inside batchPath.
        createBatchFolder(false);
        writeLockFile(batchLockEntity);
    }

    /**
     * Builds the path batches path/workspace ID/batch ID without touching the file system. Both
     * IDs are validated first, so an empty, overlong, dot-only or separator-containing ID throws
     * SecurityException while the object is being constructed.
     */
    private String buildBatchPathName() {

        String workspaceId = validateCachePathComponent(workspace.getId(), "workspace ID");
        String batchId = validateCachePathComponent(batchEntity.getId(), "batch ID");
        File workspaceFolder = new File(CaptureStateManager.getBatchesPath(), workspaceId);
        File batchFolder = new File(workspaceFolder, batchId);
        return batchFolder.getAbsolutePath();
    }

    /**
     * Creates the workspace folder, then the batch folder, then its thumbnails subfolder,
     * resolving each ID canonically under its parent. When folderCanExist is false, an existing
     * batch folder is an error; when it is true, existing folders are reused. Any failed mkdir
     * throws IOException naming that folder, and on success the batch folder path is returned.
     */
    private String createBatchFolder(boolean folderCanExist) throws IOException {

        boolean created = false;
        String batchFolderName = null;
        // The batches root is canonicalized first, so the prefix check in
        // resolveCachePathComponent compares two canonical paths.
        File batchesFolder = new File(CaptureStateManager.getBatchesPath()).getCanonicalFile();
        File workspaceFolder = resolveCachePathComponent(batchesFolder, workspace.getId(), "workspace ID");
        created = workspaceFolder.exists();

        if (!created) {
            created = workspaceFolder.mkdir();
        }

        if (created) {
            File batchFolder = resolveCachePathComponent(workspaceFolder, batchEntity.getId(), "batch ID");
            batchFolderName = batchFolder.getAbsolutePath();
            created = batchFolder.exists();

            // This branch only throws for the locking constructor; lock passes true so it can
            // reuse a cache left from an earlier lock.
            if (created && !folderCanExist) {
                throw new IOException("Batch folder " + batchFolderName + " already exists.");
            }

            if (!created) {
                created = batchFolder.mkdir();
            }

            if (!created) {
                throw new IOException("Could not create batch folder " + batchFolderName);
            } else {
                // The thumbnails subfolder is created, or reused, on every call, even when the
                // batch folder already existed.
                File thumbsFolder = new File(batchFolder, "thumbnails");
                created = thumbsFolder.exists();
                if (!created) {
                    created = thumbsFolder.mkdir();
                }
                if (!created) {
                    throw new IOException("Could not create thumbnail folder " + thumbsFolder.getAbsolutePath());
                }
                return batchFolderName;
            }
        } else {
            // Reached when the workspace folder neither existed nor could be made; the batch
            // folder is never attempted.
            throw new IOException("Could not create batch folder " + workspaceFolder.getAbsolutePath());
        }
    }

    /**
     * @brief Deletes a document from the collection
     */
    public void deleteDocument(CaptureDocument document) throws BatchLockException, CaptureException {
        deleteDocument(document, true);
    }

    /**
     * Removes every page and its linked item, optionally deletes the server document, then removes
     * the document from the collection. Pages are visited from last to first, so the indices of
     * pages not yet visited stay valid while the page list shrinks.
     */
    protected void deleteDocument(CaptureDocument document, boolean deleteFromServer) throws BatchLockException, CaptureException {

        CaptureDocumentPages pages = document.getPages();
        for (int idx = pages.size() - 1; idx >= 0; idx--) {
            CaptureDocumentPage page = pages.get(idx);
            deleteDocumentPage(page, deleteFromServer, true);
        }

        if (deleteFromServer) {
            document.deleteFromServer();
        }
        // The document leaves the collection before renumbering, so renumberDocuments works on the
        // shortened list. For example, deleting number 3 of 5 leaves four documents, and the ones
        // at indices 2 and 3 get numbers 3 and 4.
        documents.remove(document);

        // Re-number remaining batchDocuments
        if (deleteFromServer) {
            // If document is deleted on server, sync document numbers with server
            renumberDocuments(document.getEntity().getDocumentNumber());
        }
        // Clears the global active document when it is the one just removed, so nothing keeps
        // pointing at a deleted document.
        if (CaptureStateManager.getActiveDocument() == document) {
            CaptureStateManager.setActiveDocument(null);
        }
    }

    /**
     * Deletes multiple documents
     *
     * @param documents list of documents currently associated with the batch
     * that you want to delete
     */
    public void deleteDocuments(List<CaptureDocument> documents) throws BatchLockException, CaptureException {

        // An empty list returns before any local change or server call.
        if (documents.size() == 0) {
            return; // no documents to delete
        }

        List<String> docIDs = new ArrayList<String>();
        // Delete documents locally; the server is updated with a single call below
        int minDocumentNumber = Integer.MAX_VALUE;
        // Each document is deleted locally only, while the lowest document number is tracked so
        // that a single renumbering pass closes every gap. For example, deleting numbers 2 and 4
        // of 5 leaves three documents; renumbering starts at index 1 and gives numbers 2 and 3 to
        // the former 3 and 5.
        for (CaptureDocument doc : documents) {
            if (doc.getEntity().getDocumentNumber() < minDocumentNumber) {
                minDocumentNumber = doc.getEntity().getDocumentNumber();
            }
            docIDs.add(doc.getId());
            this.deleteDocument(doc, false);

        }
        // The server is told only after all the local changes, through one deleteDocuments call
        // that carries every ID under the current lock.
        renumberDocuments(minDocumentNumber);


        // Save delete info to persistent store
        ServerManager.getClientBeanPort().deleteDocuments(this.getBatchLockEntityId(), docIDs);
    }

    /**
     * Assigns 1-based document numbers by position, starting at the given number and running to
     * the end of the collection; earlier numbers are left as they are. A start of zero or less
     * does nothing, and a start past the collection size changes nothing because the loop never
     * runs.
     */
    private void renumberDocuments(int startingDocumentNumber) {
        int numberOfDocuments = this.documents.size();
        if (startingDocumentNumber > 0) {
            for (int docIndex = startingDocumentNumber - 1; docIndex < numberOfDocuments; docIndex++) {
                this.documents.get(docIndex).getEntity().setDocumentNumber(docIndex + 1);
            }
        }
    }

    /**
     * Deletes a document page
     *
     * @param page The page to be deleted
     * @param deleteIfLastLink Delete the item from the file system if it is not
     * used by any other pages
     *
     */
    public void deleteDocumentPage(CaptureDocumentPage page, boolean deleteIfLastLink) throws BatchLockException, CaptureException {
        deleteDocumentPage(page, true, deleteIfLastLink);
    }

    /**
     * Removes the page from its parent document, and from the server if asked. When
     * deleteIfLastLink is set, the item keyed by the page's image file name is passed to
     * CaptureItems.removeItem with the same server flag; if no item exists under that key, this
     * step is skipped.
     */
    void deleteDocumentPage(CaptureDocumentPage page, boolean deleteFromServer, boolean deleteIfLastLink) throws BatchLockException, CaptureException {

        page.getParentDocument().removePage(page, deleteFromServer);

        if (deleteIfLastLink) {
            CaptureItem captureItem = items.get(page.getImageFilenameKey());
            if (captureItem != null) {
                items.removeItem(captureItem, deleteFromServer);
            }
        }
    }

    /**
     * @brief Returns the CaptureDocumentPage
     */
    public CaptureDocumentPage findDocumentPage(String documentPageID) {
        return getDocuments().findDocumentPage(documentPageID);
    }

    BatchEntity getBatchEntity() {
        return batchEntity;
    }

    public void setBatchEntity(BatchEntity batchEntity) {
        this.batchEntity = batchEntity;
    }

    BatchLockEntity getBatchLockEntity() {
        return batchLockEntity;
    }

    public Map<String, CaptureItem> getSyncMap() {
        return syncMap;
    }

    /**
     * Returns null when the batch is not locked.
     */
    public String getBatchLockEntityId() {
        String entityId = null;
        if (batchLockEntity != null) {
            entityId = batchLockEntity.getId();
        }
        return entityId;
    }

    /**
     * @brief Returns the name of the batch
     */
    public String getBatchName() {
        return this.batchEntity.getBatchName();
    }

    /**
     * @brief Sets the name of the batch.
     */
    public void setBatchName(String batchName) {
        this.batchEntity.setBatchName(batchName);
    }

    /**
     * @brief Returns the full path to the batch on the file system.
     */
    public String getBatchPath() {
        return batchPath;
    }

    /**
     * @brief Sets the full path to the batch on the file system.
     */
    public void setBatchPath(String batchPath) {
        this.batchPath = batchPath;
    }

    /**
     * @brief Returns created by user
     */
    public String getCreatedBy() {
        return this.batchEntity.getUserID();
    }

    /**
     * @brief Returns the date and time created
     */
    public Date getCreatedDate() {
        // Converts the entity's XML date-time to a java.util.Date through a GregorianCalendar.
        return this.batchEntity.getDateTime().toGregorianCalendar().getTime();
    }

    /**
     * @brief Returns last modified by user
     */
    public String getLastModifiedBy() {
        return this.batchEntity.getLastModifiedUserID();
    }

    /**
     * @brief Returns the date and time last modified
     */
    public Date getLastModifiedDate() {

        // Returns null when the entity has no last-modified time.
        Date date = null;

        XMLGregorianCalendar cal = this.batchEntity.getLastModifiedDateTime();
        if (cal != null) {
            date = this.batchEntity.getLastModifiedDateTime().toGregorianCalendar().getTime();
        }

        return date;
    }

    public int getCurrentPriority() {
        return this.batchEntity.getPriority();
    }

    public void setCurrentPriority(int currentPriority) {
        this.batchEntity.setPriority(currentPriority);
    }

    public CaptureBatchStatus getCurrentStatus() {
        return currentStatus;
    }

    /**
     * Keeps the entity's status in step with the local status object; passing null clears both.
     */
    public void setCurrentStatus(CaptureBatchStatus currentStatus) {
        this.currentStatus = currentStatus;
        if (currentStatus != null) {
            this.batchEntity.setStatus(this.currentStatus.getEntity());
        } else {
            this.batchEntity.setStatus(null);
        }
    }

    /**
     * @brief Deletes the batch from the server and client.
     */
    void delete() throws BatchLockException, CaptureException, IOException {
        // A batch that is not locked is first locked without syncing, because deleteBatch is keyed
        // by the lock entity ID. Local files are removed only after the server delete returns, so
        // if that call throws, the cache folder stays.
        boolean isLocked = (batchLockEntity != null);

        if (!isLocked) {
            this.lock(null, false);
        }
        ServerManager.getClientBeanPort().deleteBatch(this.batchLockEntity.getId()); //delete it from server

        //delete from local system
        deleteLocalData();
    }

    /**
     * @brief Deletes contents of batching folder. If delete fails, an
     * IOException with the error message is thrown.
     */
    void deleteLocalData() throws IOException {
        // A missing folder counts as already deleted and returns quietly. Otherwise the whole tree
        // is removed, and any failure surfaces as one IOException carrying a localized message
        // with the path.
        String errors = null;

        // Delete batch folder
        File batchDir = new File(getBatchPath());
        if (!batchDir.exists()) {
            return;
        }

        boolean deleteSuccess = deletePath(batchDir);
        if (!deleteSuccess) {
            errors = MessageFormat.format(ResourceManager.getString(
                    "MSG_ERR_DELETEBATCHFOLDER"), this.getBatchPath());
        }

        if (errors != null) {
            throw new IOException(errors);
        }
    }

    /**
     * @brief Deletes the folder.
     */
    private boolean deletePath(File path) {
        // Deletes depth-first, children before the folder itself, because a non-empty directory
        // cannot be deleted. Failures are collected rather than stopping the walk, so as much as
        // possible is removed, and false is returned if any single delete failed.
        boolean error = false;

        File[] files = path.listFiles();
        for (int ndx = 0; ndx < files.length; ndx++) {
            if (files[ndx].isDirectory()) {
                error |= !deletePath(files[ndx]);
            } else if (files[ndx].isFile()) {
                error |= !files[ndx].delete();
            }
        }
        // Delete the folder itself
        error |= !path.delete();
        return !error;
    }

    public CaptureDocuments getDocuments() {
        return this.documents;
    }

    public long getDocumentCount() {
        return documents.size();
    }

    public CaptureWorkspace getWorkspace() {
        return this.workspace;
    }

    /**
     * When the batch is locked and loaded, sums the page counts from the local documents.
     * Otherwise it uses the server entity's item count, which ignores includeAttachments, and
     * returns zero when that count is null.
     */
    public long getPageCount(boolean includeAttachments) {
        long itemCount = 0;

        if (this.batchLockEntity != null && this.loaded) {
            Iterator<CaptureDocument> itDocuments = this.documents.iterator();
            while (itDocuments.hasNext()) {
                CaptureDocument document = itDocuments.next();
                itemCount += document.getPageCount(includeAttachments);
            }
        } else if (this.batchEntity.getItemCount() != null) {
            itemCount += this.batchEntity.getItemCount();
        }
        return itemCount;
    }

    /**
     * @brief returns number of pages in batch
     */
    public long getPageCount() {
        return getPageCount(true);
    }

    /**
     * @brief Returns the batch's CaptureItems collection
     */
    public CaptureItems getItems() {
        return items;
    }

    /**
     * Looks up the status in the workspace, creates empty document and item collections bound to
     * this batch, and computes batchPath; nothing is loaded from the server here.
     */
    private void init() {
        if (this.batchEntity.getStatus() != null) {
            this.currentStatus = this.workspace.findBatchStatusById(this.batchEntity.getStatus().getStatusID());
        }
        this.documents = new CaptureDocuments(this);
        this.items = new CaptureItems(this);
        this.batchPath = buildBatchPathName();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLocked() {
        return (this.batchLockEntity != null);
    }

    /**
     * Writes only the entity state and leaves batchLockEntity alone, so isLocked does not change.
     */
    public void setLocked(boolean locked) {
        this.batchEntity.setState(locked ? BATCH_ENTITY_STATE_LOCKED : BATCH_ENTITY_STATE_READY);
    }

    /**
     * @brief Returns the Batch Note, a description of the batch.
     */
    public String getNote() {
        // The note is stored as UTF-8 bytes; a null comment gives an empty string.
        String strComment = "";
        byte[] comment = this.batchEntity.getComment();
        if (comment != null) {
            try {
                strComment = new String(comment, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e = null;
            }
        }
        return strComment;
    }

    /**
     * An empty note is stored as null bytes, and getNote turns those back into an empty string.
     */
    public void setNote(String note) {
        byte[] comment = null;
        if (!note.isEmpty()) {
            try {
                comment = note.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e = null;
            }
        }

        this.batchEntity.setComment(comment);
    }

    /**
     * @brief Returns the synchronization state of the Batch
     */
    public BatchState getBatchState() {
        return batchState;
    }

    public void setBatchState(BatchState batchState) {
        this.batchState = batchState;
    }

    /**
     * @brief Locks the batch for editing.
     */
    public void lock(FileExchangeClient fec, boolean sync) throws BatchLockException, CaptureException, IOException {

        // wasLocked records whether a lock entity already existed. On failure, the finally block
        // drops only a lock taken in this call; a lock held before the call is kept. The folder is
        // created first, reusing any existing one, so that the lock file can be written into it.
        boolean success = false;
        boolean wasLocked = this.batchLockEntity != null;

        try {
            createBatchFolder(true);

            if (!wasLocked) {
                // The computer name argument joins two names with a tab, the same format that
                // isLockedBy expects in its computerName parameter.
                batchLockEntity = ServerManager.getClientBeanPort().lockBatch(this.batchEntity.getId(), Utility.getComputerName() + "\t" + Utility.getComputerNameFromNic());
                writeLockFile(batchLockEntity);
                // The returned lock carries the current server batch, which then replaces the
                // local entity.
                batchEntity = batchLockEntity.getBatch();
            }
            if (sync) {
                // The collections are loaded when they are not loaded yet or when the lock is new,
                // so a fresh lock always reloads server state.
                if (!loaded || !wasLocked) {
                    items.load();
                    documents.load();
                    loaded = true;
                }

                // With an existing lock, only files missing from the cache are fetched. With a new
                // lock, the length and modification time of every item are compared.
                boolean missingFilesOnly = wasLocked ? true : false;

                if (fec != null) {
                    synchronizeBatchOnLock(fec, missingFilesOnly);
                }
            }

            success = true;
        } finally {
            // Only a lock acquired in this call is forgotten locally; this code sends no release
            // to the server.
            if (!success && !wasLocked) {
                this.batchLockEntity = null;
            }
        }
    }

    /**
     * Uploads the batch items whose cached file differs from the server entity.
     *
     * @param fec File exchange to be used
     * @throws CaptureException
     * @throws MalformedURLException
     */
    public void synchronizeBatchOnUnlock(FileExchangeClient fec) throws CaptureException, MalformedURLException {
        // Reloads the items, then queues one upload for each item whose entity length or
        // last-modified time differs from its cache file; items without an entity are skipped.
        // Tasks are queued while holding the items monitor, and processed after the monitor is
        // released.
        batchState = CaptureBatch.BatchState.batchSynchronizing;
        synchronized (items) {
            items.load();

            Collection<CaptureItem> captureItems = items.values();
            for (CaptureItem item : captureItems) {
                File cacheFile = getBatchItemFile(item.getFilename());
                BatchItemEntity itemEntity = item.getEntity();

                // Changes are detected by length or timestamp alone: a file rewritten with the
                // same length is still uploaded if its modification time has moved.
                if (itemEntity != null && (itemEntity.getFileLength() != cacheFile.length()
                        || itemEntity.getLastModified() != cacheFile.lastModified())) {
                    UploadExchangeTask uet = new UploadExchangeTask();
                    RMCApplicationContext rmcCTX = RMCApplicationContext.getRmcApplicationContext();
                    uet.setHostnameVerifier(rmcCTX.getClient().getHostnameVerifier());
                    uet.setSslCtx(rmcCTX.getClient().getSslContext());
                    uet.setSourceFile(cacheFile);
                    uet.setServerURL(new URL(CaptureStateManager.getServerUrl() + "dc-client/FileExchange"));
                    uet.setExchangeHandler(FILE_EXCHANGE_HANDLER);
                    uet.setSessionCookies(CaptureStateManager.getSessionCookies());
                    // The cache file's current date and length are sent together with the lock and
                    // item IDs.
                    uet.getParameters().put(BATCHLOCKID_PARAM, this.batchLockEntity.getId());
                    uet.getParameters().put(ITEMID_PARAM, itemEntity.getItemID());
                    uet.getParameters().put(FILEDATE_PARAM, Long.toString(cacheFile.lastModified()));
                    uet.getParameters().put(FILELENGTH_PARAM, Long.toString(cacheFile.length()));
                    fec.getWorkQueue().add(uet);
                }
            }
        }

        try {
            // An interrupt during processing is printed, the interrupt status is restored and the
            // method stops before the folder date is updated.
            fec.processTasks(EXCHANGE_PROCESS_UPLOAD);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Batch upload was interrupted.", e);
        }

        // Update batch folder's last modified date
        File batchDir = new File(this.batchPath);
        // Setting the batch folder's date to now records that this synchronization touched the
        // folder.
        if (batchDir.exists()) {
            batchDir.setLastModified(new Date().getTime());
        }
    }

    /**
     * Queues a download for each item that needs one and records those items in a fresh syncMap,
     * then runs all the queued downloads. In missingFilesOnly mode, only absent cache files count;
     * otherwise the same length and timestamp comparison as the upload path is used. The download
     * size comes from the entity, and the target is the resolved cache file.
     */
    public void synchronizeBatchOnLock(FileExchangeClient fec, boolean missingFilesOnly) throws IOException {
        syncMap = new HashMap<String, CaptureItem>();
        batchState = CaptureBatch.BatchState.batchSynchronizing;
        synchronized (items) {
            Collection<CaptureItem> captureItems = items.values();
            for (CaptureItem item : captureItems) {
                File cacheFile = getBatchItemFile(item.getFilename());
                BatchItemEntity itemEntity = item.getEntity();

                boolean needsSync = false;
                if (missingFilesOnly) {
                    needsSync = !cacheFile.exists();
                } else {
                    needsSync = (itemEntity.getFileLength() != cacheFile.length()
                            || itemEntity.getLastModified() != cacheFile.lastModified());
                }

                if (needsSync) {
                    syncMap.put(item.getFilename(), item);

                    DownloadExchangeTask det = new DownloadExchangeTask();
                    RMCApplicationContext rmcCTX = RMCApplicationContext.getRmcApplicationContext();
                    det.setHostnameVerifier(rmcCTX.getClient().getHostnameVerifier());
                    det.setSslCtx(rmcCTX.getClient().getSslContext());
                    det.setServerURL(new URL(CaptureStateManager.getServerUrl() + "dc-client/FileExchange"));
                    det.setDownloadSize(itemEntity.getFileLength());
                    det.setTargetFile(cacheFile);
                    det.setExchangeHandler(FILE_EXCHANGE_HANDLER);
                    det.setSessionCookies(CaptureStateManager.getSessionCookies());
                    // Here the item ID parameter carries the item's file name, not the entity's
                    // item ID that uploads send.
                    det.getParameters().put(ITEMID_PARAM, item.getFilename());
                    fec.getWorkQueue().add(det);
                }
            }
        }

        try {
            // An interrupt during processing is printed, the interrupt status is restored and an
            // InterruptedIOException is thrown.
            fec.processTasks(EXCHANGE_PROCESS_DOWNLOAD);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            InterruptedIOException ie = new InterruptedIOException("Batch download was interrupted.");
            ie.initCause(e);
            throw ie;
        }
    }

    /**
     * @brief Test to see if batch exists
     */
    public boolean pathExists() {
        // An empty batchPath gives false; otherwise the path must be an existing directory, not a
        // plain file.
        boolean bExists = false;
        if (this.batchPath.length() > 0) {
            File dir = new File(batchPath);
            if (dir.isDirectory()) {
                bExists = true;
            }
        }
        return bExists;
    }

    /**
     * @brief Saves the Batch.
     */
    public void persist() throws BatchLockException, CaptureException {

        // Does nothing unless the batch is locked. Before saving, the last item number and item
        // count are copied from the server's current batch, so this save does not overwrite values
        // the server has advanced since the entity was loaded.
        if (batchLockEntity != null) {

            BatchEntity serverBE = ServerManager.getClientBeanPort().findBatchByID(this.batchEntity.getId());

            if (serverBE != null) {
                this.batchEntity.setLastItemNumber(serverBE.getLastItemNumber());
                this.batchEntity.setItemCount(serverBE.getItemCount());
            }

            ServerManager.getClientBeanPort().persistBatch(batchLockEntity.getId(), this.batchEntity);
        }
    }

    /**
     * @brief Returns the project's ClientProfile
     */
    public ClientProfile getClientProfile() {
        return this.clientProfile;
    }

    /**
     * @brief Returns the batch name.
     */
    @Override
    public String toString() {
        return this.getBatchName();
    }

    /**
     * Asks the server for the next item number under the current lock.
     */
    public int getNextAvailableItemId() throws BatchLockException, CaptureException {
        Integer nextItemNumber = ServerManager.getClientBeanPort().getNextBatchItemNumber(this.getBatchLockEntityId());
        return nextItemNumber.intValue();
    }

    /**
     * Item file names are the batch ID, a dot, then the item number; for example, batch ID B12 and
     * item 7 give B12.7.
     */
    public String getItemFilename(int itemId) {
        return getBatchId() + '.' + Integer.toString(itemId);
    }

    /**
     * Releases the server lock and adopts the returned entity as the new batchEntity, then clears
     * the lock, resets the loaded flag and deletes the lock file. No files are uploaded here. When
     * the batch is not locked, nothing happens.
     */
    public void unlock() throws CaptureException {
        //unlock should not be called if it is not locked

        if (batchLockEntity != null) {
            this.batchEntity = ServerManager.getClientBeanPort().releaseBatch(batchLockEntity.getId(), processorID, jobID);
            this.batchLockEntity = null;
            this.loaded = false;
            deleteLockFile();
        }
    }

    public String getBatchId() {
        return this.batchEntity.getId();
    }

    /**
     * Removes the pages locally first. For each parent that still has pages, it records the lowest
     * index of a page removed from it; parents left with no pages are collected
     * separately. Each remaining parent is then renumbered from its recorded index, and the server
     * receives all page entities in one call. The sorted indices of the emptied documents are
     * returned, and those documents are optionally deleted afterwards.
     */
    public int[] deleteDocumentPages(List<CaptureDocumentPage> documentPages, boolean deleteEmptyDocuments)
            throws BatchLockException, CaptureException {
        List<DocumentPageEntity> pageEntities = new ArrayList(documentPages.size());
        List<CaptureDocument> emptyDocuments = new ArrayList();
        Map<CaptureDocument, Integer> deletedPagesFromDocuments = new HashMap<CaptureDocument, Integer>();

        for (CaptureDocumentPage page : documentPages) {
            // 1. create the list of pageEntities to send to delete
            pageEntities.add(page.getEntity());

            // 2. Delete local DocumentPage from each parent document
            CaptureDocument parentDocument = page.getParentDocument();
            // The index is read before removal, because the page has no position once it has been
            // removed.
            int fromIndex = parentDocument.getPages().indexOf(page);

            deleteDocumentPage(page, false, true);

            if (parentDocument.getPageCount() == 0) {
                // which documents are going to be empty?
                emptyDocuments.add(parentDocument);
            } else {
                // Only the lowest index recorded per document is kept, and renumberPages starts
                // from it.
                deletedPagesFromDocuments.merge(parentDocument, fromIndex, Math::min);
            }
        }
        // Now that all pages have been deleted from their docs we can renumber the documentPages
        for (Map.Entry<CaptureDocument, Integer> entry : deletedPagesFromDocuments.entrySet()) {
            entry.getKey().renumberPages(entry.getValue().intValue());
        }

        // Now delete documentPages from server
        ServerManager.getClientBeanPort().deleteDocumentPages(getBatchLockEntityId(), pageEntities);

        // Get indices of empty documents to send back to the GUI for updating.
        int[] emptyDocIndicies = new int[emptyDocuments.size()];
        // The indices are looked up before any optional deletion, so they refer to positions in
        // the collection the caller still sees. Sorting puts them in ascending order; for example,
        // documents at 4 and 1 are reported as [1, 4].
        int docIdx = 0;
        for (CaptureDocument doc : emptyDocuments) {
            emptyDocIndicies[docIdx++] = this.getDocuments().indexOf(doc);
        }
        Arrays.sort(emptyDocIndicies);

        // Now delete the CaptureDocument
        if (deleteEmptyDocuments) {
            deleteDocuments(emptyDocuments);
        }
        return emptyDocIndicies;
    }

    /**
     * Looks up the item by the page's image file name and, if it has no entity, creates one with a
     * link count of one. It creates the page entity if that is missing, points the page at the
     * item, and sends the link to the server. The item must already be present in CaptureItems
     * under that key.
     */
    public void updateLinkedItemToDocumentPage(CaptureDocumentPage page) throws BatchLockException, CaptureException {
        String imageFilenameKey = page.getImageFilenameKey();
        CaptureItem item = items.get(imageFilenameKey);
        // get its entity
        BatchItemEntity itemEntity = item.getEntity();
        // if there is no entity yet
        if (itemEntity == null) {
            itemEntity = item.createEntity();
            itemEntity.setLinkCount(1);//will increment when the docPageEntities persist the relationship
        }
        //re-link the documentPage to the item, if there is no entity yet
        if (page.getEntity() == null) {
            page.createEntity();
        }
        page.getEntity().setBatchItem(itemEntity);

        //persist the change to the server
        ServerManager.getClientBeanPort().updateLinkedItemToDocumentPage(getBatchLockEntityId(), page.getPageID(), itemEntity);
    }

    /**
     * moveDocumentPages- moves (and handles reordering) pages from one document
     * to another.
     *
     * Since this is a client action, you will have to reorder/reference the pageIDs
     * within the entities that are referenced by the local page representations.
     *
     * @param toDocument = destination document
     * @param insertionPoint = position in toDocument to insert moved pages
     * @param pages = list of pages to be moved
     * @param deleteEmptyDocuments = delete documents left without pages
     *
     * @return sorted indices of the documents left without pages
     */
    public int[] moveDocumentPages(CaptureDocument toDocument, int insertionPoint, List<CaptureDocumentPage> pages,
            boolean deleteEmptyDocuments) throws BatchLockException, CaptureException {

        //1. get DocumentPageEntities from pages
        List<DocumentPageEntity> pageEntities = new ArrayList<DocumentPageEntity>(pages.size());
        // The server call comes first, with a 1-based insertion position. It returns new page IDs
        // in the order of the pages list, and the local moves below use them in that same order.
        for (CaptureDocumentPage page : pages) {
            pageEntities.add(page.getEntity());
        }
        //2. Send entities to toDocument. Order of documentPages in the collection matters
        List<String> newPageIDs = ServerManager.getClientBeanPort().moveDocumentPages(getBatchLockEntityId(), toDocument.getId(), insertionPoint + 1, pageEntities);

        //3. in "from Documents", renumber first to n, sequentially where n = number of remaining documentPages
        List<CaptureDocument> emptyDocuments = new ArrayList();
        Map<CaptureDocument, Integer> deletedPagesFromDocuments = new HashMap<CaptureDocument, Integer>();
        int pageIdx = 0;

        // Each page is removed from its source document, given its new ID, and inserted at the
        // running insertion point.
        for (CaptureDocumentPage page : pages) {
            CaptureDocument fromDocument = page.getParentDocument();
            int fromIndex = fromDocument.getPages().indexOf(page);
            fromDocument.getPages().removeElement(page);

            if (fromDocument.getPageCount() == 0) {
                // which documents are going to be empty
                emptyDocuments.add(fromDocument);
            }

            //reset pageID through the page's entity- required by DocumentPageCollection
            page.setPageID(newPageIDs.get(pageIdx++));

            //4. insert documentPage into document in collection
            if ((fromDocument == toDocument) && ((fromIndex) < insertionPoint)) {
                // Example: with pages A B C D E, moving B (index 1) to insertion point 3 leaves A
                // C D E after removal. The point drops to 2, giving A C B D E, so B still lands
                // just before D.
                --insertionPoint; // if the toDocument is the same as the fromDocument
            }// and the removed index is less than the insertion point,  Reduce insertionPoint to account for removal
            toDocument.getPages().insertPageAt(page, insertionPoint);
            // Advancing the point after each insert keeps several moved pages in the order of the
            // list.
            ++insertionPoint; //increment for next page

            //5. add collection of renumbers
            if (!emptyDocuments.contains(fromDocument)) {
                // A source document is renumbered from its lowest removal index unless it has
                // already been emptied.
                deletedPagesFromDocuments.merge(fromDocument, fromIndex, Math::min);
            }
        }
        //Renumber pages in fromDocument(s)
        for (Map.Entry<CaptureDocument, Integer> entry : deletedPagesFromDocuments.entrySet()) {
            entry.getKey().renumberPages(entry.getValue().intValue());
        }

        // Get indices of empty documents to send back to the GUI for updating.
        int[] emptyDocIndicies = new int[emptyDocuments.size()];
        // As in deleteDocumentPages, emptied documents are reported by their current positions
        // before any optional deletion.
        int docIdx = 0;
        for (CaptureDocument doc : emptyDocuments) {
            emptyDocIndicies[docIdx++] = this.getDocuments().indexOf(doc);
        }
        Arrays.sort(emptyDocIndicies);

        // Now delete the CaptureDocument
        if (deleteEmptyDocuments) {
            deleteDocuments(emptyDocuments);
        }

        return emptyDocIndicies;
    }

    /**
     * The server creates the copies and returns their entities in order. Each one becomes a new
     * local page, inserted at consecutive positions from insertionPoint, so the copies keep the
     * order of the source list. The source pages are left untouched, and the new pages are
     * returned.
     */
    public List<CaptureDocumentPage> copyDocumentPages(CaptureDocument toDocument, int insertionPoint, List<CaptureDocumentPage> pages)
            throws BatchLockException, CaptureException {

        List<CaptureDocumentPage> newDocumentPages = new ArrayList<CaptureDocumentPage>();
        //1. get DocumentPageEntities from pages
        List<DocumentPageEntity> pageEntities = new ArrayList<DocumentPageEntity>(pages.size());
        for (CaptureDocumentPage page : pages) {
            pageEntities.add(page.getEntity());
        }
        //2. Send to toDocument. Order of documentPages in the collection matters
        List<DocumentPageEntity> newPageEntites = ServerManager.getClientBeanPort().copyDocumentPages(getBatchLockEntityId(), toDocument.getId(), insertionPoint + 1, pageEntities);
        for (DocumentPageEntity pageEntity : newPageEntites) {
            CaptureDocumentPage page = new CaptureDocumentPage(pageEntity, toDocument);
            toDocument.getPages().copyPageAt(page, insertionPoint);
            newDocumentPages.add(page);
            ++insertionPoint; //increment for next page
        }

        return newDocumentPages;
    }

    /**
     * splitDocument splits a single document into 2 documents, the document and
     * any documentPages from index splitAtIndex forward will be moved to a new
     * document with a new documentID.
     *
     * @param document = document to split
     * @param splitAtIndex index to start the split action at
     * @return the new document with moved doc pages
     */
    public CaptureDocument splitDocument(CaptureDocument document, int splitAtIndex) throws BatchLockException, CaptureException {

        // 1.create the new local document to be added to collection - need it here in case of server exception
        CaptureDocument newDocument = this.getDocuments().addAfterDocument(document, null, document.getDocumentType());
        // The local document is created before the server call so that its title can be sent with
        // it; newDocEntity stays null until the server replies.
        DocumentEntity newDocEntity = null;

        // Either failure removes the local placeholder and rethrows, so the local document count
        // again matches the server's.
        try {
            // 2. Have server split the documentEntity and associated pageEntities
            newDocEntity = ServerManager.getClientBeanPort().splitDocument(getBatchLockEntityId(), document.getId(), splitAtIndex + 1, newDocument.getTitle());
        } catch (BatchLockException ex) {
            // remove the local element on failure
            this.getDocuments().remove(newDocument);
            throw ex;
        } catch (CaptureException ex) {
            // remove the local element, at exception, need to correct client/server difference in document count
            this.getDocuments().remove(newDocument);
            throw ex;
        }

        //3. pair-up new DocumentEntity with newDocument, also sets newDocEntity in collection
        newDocument.setEntity(newDocEntity);

        //4. Need to renumber the documents in collection based on value returned from server
        renumberDocuments(newDocEntity.getDocumentNumber());

        // The count is read before the loop because it shrinks as pages move. For example, with 5
        // pages and splitAtIndex 2, the loop runs three times, each time taking the page now at
        // index 2, so the third to fifth pages move in order.
        int pagesInDocument = document.getPageCount();
        int pageIdx = 0;
        for (int idx = splitAtIndex;
                idx < pagesInDocument; idx++) {
            // the next page to move is always at splitAtIndex, since moved pages are removed
            CaptureDocumentPage page = document.getPage(splitAtIndex);
            newDocument.addPage(page);
            document.removePage(page, false);
            //returned documentPages in new document's entity will be in relative order, now assign proper pageIDs to local items
            String pageID = newDocEntity.getDocumentPagesWrapper().getDocumentPages().get(pageIdx++).getDocPageID();
            // Page IDs are taken by position from the server's split entity, so each moved page is
            // paired with the entry at the same place in the returned page list.
            page.setPageID(pageID);
        }

        // An installed client extension is notified only after the new document is fully
        // populated.
        if (CaptureStateManager.getClientExtension() != null) {
            CaptureStateManager.getClientExtension().DocumentCreated(newDocument);
        }

        return newDocument;
    }

    /**
     * Rejects an unset batch path, and any item name that fails validation or resolves outside the
     * batch folder. All of these surface as an unchecked SecurityException, with any IOException
     * from canonicalization wrapped inside it.
     */
    File getBatchItemFile(String itemFilename) { // return File from the canonical location if the resolved item file is rooted beneath the batch cache folder.

        if (this.batchPath == null || this.batchPath.length() == 0) {
            throw new SecurityException("Invalid batch cache path.");
        }

        try {
            return resolveCachePathComponent(new File(this.batchPath), itemFilename, "batch item file name");
        } catch (IOException e) {
            throw new SecurityException("Invalid batch item file path.", e);
        }
    }

    /**
     * Validates the name, canonicalizes the parent and the child, and requires the child path to
     * start with the parent path plus a separator. The separator matters: a parent of /a/b must
     * not accept the sibling /a/bc. A symbolic link that canonicalizes to somewhere outside the
     * parent also fails this check.
     */
    private static File resolveCachePathComponent(File parent, Object componentValue, String componentDescription)
            throws IOException {

        if (parent == null) {
            throw new SecurityException("Invalid cache path component: " + componentDescription);
        }

        String component = validateCachePathComponent(componentValue, componentDescription);
        File canonicalParent = parent.getCanonicalFile();
        File child = new File(canonicalParent, component).getCanonicalFile();
        String parentPath = canonicalParent.getPath();
        String childPath = child.getPath();

        if (!childPath.startsWith(parentPath + File.separator)) {
            throw new SecurityException("Invalid cache path component: " + componentDescription);
        }

        return child;
    }

    /**
     * Accepts the value's toString only if it is 1 to 255 characters long, is not . or .., and
     * contains no character rejected by isSafeCachePathComponentCharacter. Every rejection is a
     * SecurityException naming the kind of component, not its value. For example, 12.3 passes,
     * while a/b or an empty ID fails.
     */
    private static String validateCachePathComponent(Object componentValue, String componentDescription) {

        if (componentValue == null) {
            throw new SecurityException("Invalid cache path component: " + componentDescription);
        }

        String component = componentValue.toString();

        if (component.length() == 0 || component.length() > MAX_CACHE_PATH_COMPONENT_LENGTH || ".".equals(component) || "..".equals(component)) {
            throw new SecurityException("Invalid cache path component: " + componentDescription);
        }

        for (int i = 0; i < component.length(); i++) {
            char ch = component.charAt(i);
            if (!isSafeCachePathComponentCharacter(ch)) {
                throw new SecurityException("Invalid cache path component: " + componentDescription);
            }
        }

        return component;
    }

    /**
     * Rejects forward and back slashes, colons and ISO control characters, so a component cannot
     * name a subfolder or carry a drive-style prefix.
     */
    private static boolean isSafeCachePathComponentCharacter(char ch) {
        return ch != '/' && ch != '\\' && ch != ':' && !Character.isISOControl(ch);
    }

    /**
     * Sets only the local lock reference; the server and the lock file are not touched.
     */
    void setBatchLockEntity(BatchLockEntity batchLockEntity) {
        this.batchLockEntity = batchLockEntity;
    }

    public Integer getBatchEntityState() {
        return batchEntity.getState();
    }

    /**
     * createDocuments - associates in-memory documentPages with an in-memory
     * document. This means appending to existing document from the collection
     * or creating new documents beginning at the index of the first page's
     * document.
     *
     * @param documentPages = a list of docPages to associate with documents
     *
     * @note The order of the documentPages in the documentPages list is
     * important - since the order of the documentPages in the Server's list of
     * docPages must follow suite.
     */
    public void createDocuments(List<CaptureDocumentPage> documentPages) throws BatchLockException, CaptureException {
        // The first page decides the starting point. Its document's index becomes the base for
        // renumbering and for the server insert position. If that document already exists, its
        // pages are appended rather than the whole document being created, and
        // reNumberFirstDocument becomes false. An empty list leaves firstDocIndex at -1, so no
        // server call is made.
        int firstDocIndex = -1;
        boolean reNumberFirstDocument = true;
        CaptureDocument documentToAppendPages = null;
        DocumentEntity docEntityToAppend = null;

        Iterator i = documentPages.iterator();
        if (i.hasNext()) {
            CaptureDocumentPage page = (CaptureDocumentPage) i.next();
            CaptureDocument document = page.getParentDocument();
            firstDocIndex = this.getDocuments().indexOf(document);
            if (!document.isNewDocument()) {
                reNumberFirstDocument = false;
                documentToAppendPages = document;
            }
        }

        // Now add each of the remaining documentPages to list and their documents
        List<CaptureDocument> newDocuments = new ArrayList<CaptureDocument>();
        List<DocumentEntity> newDocumentEntities = new ArrayList<DocumentEntity>();
        List<BatchItemEntity> newItemEntities = new ArrayList<BatchItemEntity>();

        // Each distinct document is added once, in the order it is first seen, because the server
        // receives these lists in the same order as the pages.
        for (CaptureDocumentPage page : documentPages) {
            CaptureDocument document = page.getParentDocument();
            if (!newDocuments.contains(document)) {
                if (document.isNewDocument()) {
                    //need to create an entity
                    document.createEntity();
                }
                //add document to the list
                newDocuments.add(document);

                //for a document to append pages to, send a new entity carrying only its ID and the appended pages
                if (document == documentToAppendPages) {
                    // A document being appended to is sent as a fresh entity that carries only its
                    // ID and the new pages, so pages already on the server are not sent again.
                    docEntityToAppend = new DocumentEntity();
                    docEntityToAppend.setDocumentPagesWrapper(new DocumentEntity.DocumentPagesWrapper());
                    docEntityToAppend.setDocumentID(document.getId());
                    newDocumentEntities.add(docEntityToAppend);
                } else {
                    newDocumentEntities.add(document.getEntity());
                }
            }

            //convert the page to DocumentEntity
            if (page.getEntity() == null) {
                page.createEntity();
            }

            DocumentEntity docEntity;
            if (document == documentToAppendPages) {
                docEntity = docEntityToAppend;
            } else {
                docEntity = document.getEntity();
            }
            // Each page is attached to whichever entity will be sent for its document.
            docEntity.getDocumentPagesWrapper().getDocumentPages().add(page.getEntity());

            // Convert item to entity
            String imageFilenameKey = page.getImageFilenameKey();
            // The item keyed by the image file name must exist, and a newly created item entity
            // starts with a link count of one. Items are added once per page, so the list can hold
            // the same entity more than once.
            CaptureItem item = items.get(imageFilenameKey);
            BatchItemEntity itemEntity = item.getEntity();

            if (itemEntity == null) {
                itemEntity = item.createEntity();
                itemEntity.setLinkCount(1);//will increase on server when these items are persisted
            }
            newItemEntities.add(itemEntity);
            // Link docpage entity to item entity
            page.getEntity().setBatchItem(itemEntity);
        }

        // Renumbering starts at the first affected document's 1-based number; for example, if the
        // first page is in the document at index 2, renumbering starts at 3 and position 3 is sent
        // to the server.
        if (firstDocIndex > -1) {
            //renumber on client- expected by server
            this.renumberDocuments(firstDocIndex + 1);

            ServerManager.getClientBeanPort().createDocuments(getBatchLockEntityId(), firstDocIndex + 1, reNumberFirstDocument, newDocumentEntities, newItemEntities);
        }
    }

    /**
     * Stops at the first document that reports commit errors; a null or empty collection gives
     * false.
     */
    public boolean hasDocumentCommitErrors() {
        boolean hasErrors = false;

        if (documents == null) {
            return false;
        }


        Iterator<CaptureDocument> itDocuments = documents.iterator();
        while (itDocuments.hasNext()) {
            CaptureDocument doc = itDocuments.next();
            hasErrors = doc.hasCommitErrors();
            if (hasErrors) {
                break;//break from the while loop
            }
        }

        return hasErrors;
    }

    /**
     * Writes the lock ID and a newline only when no lock file exists, so an existing file is left
     * unchanged.
     */
    private void writeLockFile(BatchLockEntity batchLockEntity) throws IOException {
        File lockFile = new File(batchPath, LOCKFILE_NAME);
        if (!lockFile.exists()) {
            FileWriter writer = new FileWriter(lockFile);
            try {
                writer.write(batchLockEntity.getId() + "\n");
            } finally {
                writer.close();
            }
        }
    }

    /**
     * Returns true when the file is gone afterwards, including when it never existed; unlock
     * ignores the result.
     */
    private boolean deleteLockFile() {
        File lockFile = new File(batchPath, LOCKFILE_NAME);
        lockFile.delete();
        return !lockFile.exists();
    }

    /**
     * True only when this client holds a lock whose user matches and whose computer name equals
     * either tab-separated part of computerName, the same two-name format that lock sends.
     */
    public boolean isLockedBy(String user, String computerName) {
        boolean lockedForUser = false;
        if (batchLockEntity != null) {
            if ((batchLockEntity.getUserID() != null)
                    && batchLockEntity.getUserID().equals(user)) {
                if (batchLockEntity.getComputerName() != null) {
                    String[] computerNames = computerName.split("\t");
                    String lockWS = batchLockEntity.getComputerName();
                    lockedForUser = lockWS.equals(computerNames[0]) || lockWS.equals(computerNames[1]);
                }
            }
        }
        return lockedForUser;
    }

    /**
     * Never returns null: a missing entity or a missing message gives an empty string.
     */
    public String getErrorMessage() {
        String errorMessage = null;
        if (batchEntity != null) {
            errorMessage = batchEntity.getErrorMessage();
        }
        if (errorMessage == null) {
            errorMessage = "";
        }
        return errorMessage;
    }

    /**
     * @return the processorID
     */
    public String getProcessorID() {
        return processorID;
    }

    /**
     * @return the jobID
     */
    public String getJobID() {
        return jobID;
    }

    /**
     * @param processorID the processorID to set
     */
    public void setProcessorID(String processorID) {
        this.processorID = processorID;
    }

    /**
     * @param jobID the jobID to set
     */
    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    /**
     * Each returned entity becomes a document inserted after the previous new one, so the copies
     * follow the source in server order. Each copy takes its pages from its entity's page list, in
     * order. Renumbering starts just past the copies: with the source at index 2 and 3 copies, the
     * copies sit at indices 3 to 5, and documents from index 5 onward get numbers from 6.
     */
    public List<CaptureDocument> duplicateDocument(CaptureDocument document, List<String> pageIDs, boolean copyMetaData, int numberOfCopies) throws BatchLockException, CaptureException {
        List<DocumentEntity> newDocEntities = ServerManager.getClientBeanPort()
                .duplicateDocument(getBatchLockEntityId(), document.getId(), pageIDs, copyMetaData, numberOfCopies);

        List<CaptureDocument> newDocuments = new ArrayList<CaptureDocument>(numberOfCopies);
        CaptureDocument newDocument = document;
        for (DocumentEntity newDocEntity : newDocEntities) {
            newDocument = this.getDocuments().addAfterDocument(newDocument, newDocEntity, document.getDocumentType());
            newDocument.setTitle(newDocEntity.getDocumentTitle());
            newDocuments.add(newDocument);

            //Can assume that the order they are in the list of entities is the order in the documentPagesWrapper
            List<DocumentPageEntity> newPageEntites = newDocEntity.getDocumentPagesWrapper().getDocumentPages();
            for (DocumentPageEntity pageEntity : newPageEntites) {
                //order in collection is important
                newDocument.addPage(new CaptureDocumentPage(pageEntity, newDocument));
            }
        }

        //Renumber new documents
        int sourceDocIdx = document.getParentBatch().getDocuments().indexOf(document);
        this.renumberDocuments(sourceDocIdx + numberOfCopies + 1);

        return newDocuments;
    }

    /**
     * Persists only the documents whose auto-population reported a change, and returns true if any
     * did. A failing persist stops the loop, with the earlier documents already saved.
     */
    public boolean autoPopulateReleaseTimeFields() throws BatchLockException, CaptureException {
        boolean documentsUpdated = false;
        for (CaptureDocument doc : this.documents) {
            if (doc.autoPopulateReleaseTimeFields()) {
                doc.persist();
                documentsUpdated = true;
            }
        }

        return documentsUpdated;
    }
}
