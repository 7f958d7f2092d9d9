/*
 * Handles the user actions of the batch editing panel: releasing, scanning, zooming, rotating,
 * deleting or merging documents, and duplicating a document. Each handler wraps its work in
 * beginBusy and endBusy. Where the active document may hold unsaved edits, a handler first makes
 * the focused field commit (triggerFieldLostFocus) and then validates and saves through
 * validateFieldAndSaveDocument before it acts. The tree table supplies the selection, and the
 * thumbnail view and image viewer are refreshed after changes. CaptureStateManager supplies the
 * active document, profile, error manager and optional client extension, which is notified before
 * and after removals.
 */
package oracle.oddc.client;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import javax.swing.JOptionPane;
import oracle.fieldedit.FieldEdit;
import oracle.fieldedit.FieldListener;
import oracle.fieldedit.field.DataField;
import oracle.imaging.thumbnail.JThumbnailView;
import oracle.imaging.thumbnail.Thumbnail;
import oracle.odc.imageviewer.ImageViewer;
import oracle.oddc.client.data.CaptureAttachment;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureDocumentPage;
import oracle.oddc.client.data.ClientProfile;
import oracle.oddc.client.data.ClientReleaseProcess;
import oracle.oddc.client.data.ClientReleaseProcesses;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.listener.BatchInfoPanelListener;
import oracle.oddc.client.outline.TreeTableOutline;
import oracle.oddc.client.services.BatchLockException;
import oracle.oddc.clientextension.AttachmentRemoveEvent;
import oracle.oddc.clientextension.DocumentRemoveEvent;
import oracle.oddc.clientextension.PreDocumentRemoveEvent;
import oracle.rmc.RMCApplicationContext;

public class BatchEditForm extends CardPanel implements FieldListener,
    BatchInfoPanelListener, ActionListener, HelpConstants,
    VetoableChangeListener
{

    /**
     * The batch whose documents duplicateDocument copies and whose documents deleteDocuments
     * removes.
     */
    private transient CaptureBatch batch;

    /**
     * Built with the large thumbnail size; duplicateDocument uses it to copy the source thumbnails
     * onto the pages of each new document.
     */
    private transient ThumbnailManager thumbnailManager = new ThumbnailManager(BatchThumbnailModel.largeThumbSize);

    private FieldEdit fieldEdit = new FieldEdit();

    /**
     * Each row holds a CaptureDocument or CaptureAttachment in column 0, which the delete, remove
     * and duplicate paths read back.
     */
    private TreeTableOutline ttblBatch = new TreeTableOutline();

    private JThumbnailView thumbView = new JThumbnailView();

    private ImageViewer imageViewer = new ImageViewer();

    /**
     * Release process chosen by the user; if it equals the localized BTN_UNLOCK text, the release
     * runs as an unlock and no processor or job is looked up.
     */
    private String selectedRelease = null;

    /**
     * Set to true just before getSelectedBatches runs in releaseBatchActionPerformed, so that the
     * call runs with it in effect.
     */
    private boolean getFailedBatchFlag = false;

    /**
     * Cleared before each release; any ids present after getSelectedBatches mark the release as
     * one that reprocesses failed batches.
     */
    private List<String> selectedFailedBatchIDs = new ArrayList<String>();

    private List<CaptureBatch> failedBatches = new ArrayList<CaptureBatch>();

    /**
     * Returns false when the active field fails validation or a save fails. Because of the &&
     * chain, a failed validation skips the document save, and a failed document save skips the
     * attachment save. With no active document, nothing is checked and the result is true.
     */
    private boolean validateFieldAndSaveDocument()
    {
        boolean success = true;

        // Only validate and save when there is an active document
        if (CaptureStateManager.getActiveDocument() != null)
        {

            // No validation if the profile is set to capture only
            if (CaptureStateManager.getActiveProfile().getCaptureType() != ClientProfile.CaptureType.CAPTURE_ONLY)
            {
                DataField dataField = fieldEdit.getActiveField();
                success = validateField(dataField);
            }

            success = success && saveActiveDocument();

            // Save the attachment also, unless the capture type is capture only
            if (CaptureStateManager.getActiveAttachment() != null
                && CaptureStateManager.getActiveProfile().getCaptureType() != ClientProfile.CaptureType.CAPTURE_ONLY)
            {
                success = success && saveActiveAttachment();
            }
        }

        return success;
    }

    /**
     * Commits and validates the focused field first; on failure it puts focus back in the field
     * editor and releases nothing. It then picks the processor and job from the profile's release
     * processes, unless the selection is the unlock entry or the profile has no release processes,
     * in which case only the unlock name is passed on.
     */
    private void releaseBatchActionPerformed()
    {

        try
        {
            beginBusy();

            boolean valid = triggerFieldLostFocus();
            if (valid)
                valid = validateFieldAndSaveDocument();

            if (!valid)
            {
                if (fieldEdit.isVisible())
                    fieldEdit.requestFocusInWindow();
                return;
            }

            // These three steps must come before getSelectedBatches, so the call starts from empty
            // failed-batch lists with the flag already set.
            getFailedBatchFlag = true;
            selectedFailedBatchIDs.clear();
            failedBatches.clear();

            List<CaptureBatch> selectedBatches = getSelectedBatches(false, false);
            // Nonzero only when getSelectedBatches added ids, because the list was cleared just
            // above.
            boolean processFailedReleaseBatch = selectedFailedBatchIDs.size() > 0;

            // The release still goes ahead with no ordinary batches selected if failed batches
            // were found.
            if ((selectedBatches.size() == 0) && (!processFailedReleaseBatch))
                // Nothing to do.
                return;

            if (!autoPopulateOnRelease(selectedBatches))
                return;

                ClientProfile activeProfile = CaptureStateManager.getActiveProfile();
                ClientReleaseProcesses releases = activeProfile.getReleaseProcesses();
                String processorID = null;
                String jobID = null;
                String name = null;

                if (releases.size() > 0)
                {
                    // A failed-batch release needs an extra confirmation; any answer other than
                    // Yes (index 0) abandons the whole release.
                    if (!selectedRelease.equals(ResourceManager.getString("BTN_UNLOCK")))
                    {
                        if (processFailedReleaseBatch)
                        {
                            String message = ResourceManager.getString("MSG_RELEASE_FAILED_BATCHES");
                            if (0 != JOptionPane.showConfirmDialog(this, message,
                                ResourceManager.getString("TXT_RELEASE_FAILED_BATCHES"),
                                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))
                            {
                                return;
                            }    
                        }
                        ClientReleaseProcess r = releases.findReleaseProcess(selectedRelease);
                        // If no process matches selectedRelease, the processor ID, job ID and name
                        // stay null and ReleaseProcess receives them that way.
                        if (r != null)
                        {
                            processorID = r.getProcessorID();
                            jobID = r.getJobID();
                            name = r.getName();
                        }
                    }
                    else
                        name = ResourceManager.getString("BTN_UNLOCK");
                }
                else
                    name = ResourceManager.getString("BTN_UNLOCK");

                // Runs synchronously on this thread, still inside the busy block, so endBusy
                // follows only after the release returns.
                new ReleaseProcess(selectedBatches, name, processorID, jobID, processFailedReleaseBatch, selectedFailedBatchIDs).run();
        }
        finally
        {
            endBusy();
        }
    }

    /**
     * Keeps every batch except those that are both locked and loaded. For example, a locked batch
     * that is not loaded is kept, and so is a loaded batch that is not locked.
     */
    private List<CaptureBatch> batchesNeedingDownload(List<CaptureBatch> batches)
    {
        List<CaptureBatch> batchesToDownload = new ArrayList<CaptureBatch>();
        for (CaptureBatch thisBatch : batches)
        {
            if (thisBatch.isLocked() && thisBatch.isLoaded())
                continue;
            batchesToDownload.add(thisBatch);
        }
        return batchesToDownload;
    }

    /**
     * Calls autoPopulateReleaseTimeFields on each batch in list order. On the first exception it
     * shows a warning with the error and stops, so later batches are not populated.
     */
    private boolean autoPopulateOnRelease(List<CaptureBatch> batches)
    {
        // Auto populate fields that are flagged to be populated at release time
        for (CaptureBatch thisBatch : batches)
        {
            try
            {
                thisBatch.autoPopulateReleaseTimeFields();
            }
            catch (Exception e)
            {
                String message = ResourceManager.getString("MSG_ERR_SAVEDOC_RELEASE");
                CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, e, true);
                return true;
            }
        }
        return true;
    }

    private void logout()
    {
        RMCApplicationContext.getRmcApplicationContext().logout();
    }

    private void btnReplaceActionPerformed()
    {

        try
        {
            beginBusy();
            replacePage();
        }
        finally
        {
            endBusy();
        }
    }

    private void btnRotateLeftActionPerformed()
    {
        // Left rotation is passed as 270, the complement of the 90 used for right rotation.
        rotateImage(270);
    }

    private void btnRotateRightActionPerformed()
    {
        rotateImage(90);
    }

    private void btnScanBatchActionPerformed()
    {

        try
        {
            beginBusy();
            // Scanning starts only after the focused field commits and the active document
            // validates and saves. Either failure skips the scan and returns focus to the field
            // editor if it is visible.
            boolean valid = triggerFieldLostFocus();
            if (valid)
            {
                valid = validateFieldAndSaveDocument();
                if (valid)
                    scanBatch();
            }
            if (!valid && fieldEdit.isVisible())
                fieldEdit.requestFocusInWindow();
        }
        finally
        {
            endBusy();
        }
    }

    private void btnScanBatchSetupActionPerformed()
    {

        try
        {
            beginBusy();
            scanBatchSetup();
        }
        finally
        {
            endBusy();
        }
    }

    private void btnZoomInActionPerformed()
    {
        // Show a waiting cursor while zooming
        Cursor previousCursor = BatchEditForm.this.getCursor();

        try
        {
            beginBusy();        
            // The refresh after zoomIn repaints the viewer at the new zoom level.
            BatchEditForm.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            imageViewer.zoomIn();
            imageViewer.refresh();
        }
        finally
        {
            BatchEditForm.this.setCursor(previousCursor);
            endBusy();
        }
    }

    private void btnZoomOutActionPerformed()
    {
        // Show a waiting cursor while zooming
        Cursor previousCursor = BatchEditForm.this.getCursor();

        try
        {
            beginBusy();        
            // Same pattern as zoom in: the wait cursor is set inside the busy block and restored
            // in finally before endBusy.
            BatchEditForm.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            imageViewer.zoomOut();
            imageViewer.refresh();
        }
        finally
        {
            BatchEditForm.this.setCursor(previousCursor);
            endBusy();
        }
    }

    /**
     * Retrieves the index within the Batch/Document/Attachment hierarchy
     * of the specified CaptureDocument
     * @param document Document to find index for
     * @return 0-based index or -1 if not found
     */
    private int childIndexWithinParent(CaptureDocument document)
    {
        // An attachment is looked up among its parent document's attachments, and a document among
        // its batch's documents, so the two kinds of index are not comparable.
        int index = -1;

        if (document instanceof CaptureAttachment)
            index = ((CaptureAttachment)document).getParentDocument().getAttachments().indexOf(document);
        else
            index = document.getParentBatch().getDocuments().indexOf(document);
        return index;            
    }

    // Deletes the selected documents/attachments, or removes the pages of a single
    // selected document into the preceding document
    private void deleteOrRemoveDoc(boolean prompt)
    {
        try
        {
            beginBusy();

            int[] selectedRows = ttblBatch.getSelectedRows();
            int numSelectedRows = selectedRows.length;
            if(numSelectedRows == 0)
                return;
            // The client extension may veto the removal before any dialog is shown; a veto is
            // logged and nothing changes.
            if (hasClientExtCanceledDeleteDocument(ttblBatch))
                return;

            CaptureDocument firstDoc = (CaptureDocument)ttblBatch.getValueAt(selectedRows[0], 0);
            boolean forAttachments = (firstDoc instanceof CaptureAttachment);

            // For a single selected document that has pages, prompt whether to
            // delete the document or remove its pages.
            boolean promptForType = ((numSelectedRows == 1) && !forAttachments && (firstDoc.getPageCount() > 0));

            // Do not offer removing pages if the doc is the first document in the batch (i.e. index = 0)
            if (promptForType)
                promptForType = (childIndexWithinParent(firstDoc) > 0); 
            
            // true: delete the doc; false: remove its pages
            boolean deleteOperation = true;
            if (promptForType)
            {
                // Ask the user whether to delete the document or remove its pages
                DeleteRemoveDialog dlg = new DeleteRemoveDialog(getParentFrame(), "", true);
                dlg.setVisible(true);
                if (dlg.isCancelled())
                    return;
                // deleteOperation stays true when no dialog is shown, so multi-row selections,
                // attachments, empty documents and first documents always take the delete path.
                deleteOperation = dlg.isDelete(); // delete = false implies remove
            }
            else if (prompt)
            {
                String message = forAttachments ? ResourceManager.getString("MSG_PROMPTDELETEATTACHMENT")
                                                : ResourceManager.getString("MSG_PROMPTDELETEDOCUMENT");

                if(0 != JOptionPane.showConfirmDialog(this, message,
                                                      forAttachments ? ResourceManager.getString("TXT_DELETEATTACHMENTTITLE")
                                                                     : ResourceManager.getString("TXT_DELETEDOCUMENTTITLE"),
                                                      JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))
                    return;
            }

            if(deleteOperation)
            {
                // Make a list of the CaptureDocuments represented by the selected rows in the ttblBatch
                List<CaptureDocument> docs = new ArrayList<CaptureDocument>(numSelectedRows);
                // The indexes are recorded while the documents are still in their parent lists, so
                // updateViewsFromDeleteDocuments gets the positions they had before removal.
                int[] docIndicies = new int[numSelectedRows];
                CaptureBatch captureBatch = null;
                for(int i = 0; i < numSelectedRows; ++i)
                {
                    CaptureDocument doc = (CaptureDocument)ttblBatch.getValueAt(selectedRows[i],0);
                    if (captureBatch == null)
                        captureBatch = doc.getParentBatch();
                    docs.add(doc);
                    docIndicies[i] = childIndexWithinParent(doc);
                }
                
                // Short-circuit delete of document if we are deleting the entire batch
                if(!forAttachments && captureBatch.getDocumentCount() == docs.size())
                {
                    deleteSelectedBatches(false);
                    return;
                }

                // Zoom and fit mode are read before unloadViewerImage and reapplied after it. A
                // fit mode other than NONE takes precedence over the numeric zoom.
                float zoom = imageViewer.getZoom();
                ImageViewer.FitMode fitMode = imageViewer.getFitMode();

                // Unload any image in the viewer before deleting, then restore the fit mode or zoom
                unloadViewerImage();

                if (fitMode != ImageViewer.FitMode.NONE)
                    imageViewer.setFitMode(fitMode);
                else
                    imageViewer.setZoom(zoom);

                deleteDocuments(docs);
                updateViewsFromDeleteDocuments(captureBatch, docs, docIndicies);

                // Client Extension: Document Removal Event
                if (CaptureStateManager.getClientExtension() != null)
                {
                    if (forAttachments)
                    {
                        AttachmentRemoveEvent event = new AttachmentRemoveEvent(2,
                            (List)docs);
                        CaptureStateManager.getClientExtension().AttachmentRemoved(event);
                    }
                    else
                    {
                        DocumentRemoveEvent event = new DocumentRemoveEvent(2, docs);
                        CaptureStateManager.getClientExtension().DocumentRemoved(event);
                    }
                }
            }
            else
            {
                // Remove page: since it should be true that selectedRows length is 1; we will use the
                // first row element in move operation.
                CaptureDocument doc = (CaptureDocument)ttblBatch.getValueAt(selectedRows[0], 0);
                int docIndex = doc.getParentBatch().getDocuments().indexOf(doc);
                // The document's first page maps to a linear thumbnail index, and its pages follow
                // in order. For example, first page at 7 with 3 pages gives thumbnails 7, 8 and 9.
                int linearThumbIndex = getThumbViewModel().toLinearIndex(docIndex, 0);
                int pageCount = doc.getPageCount();
                int[] thumbnails = new int[pageCount];
                for(int idx = 0; idx < pageCount; ++idx)
                    thumbnails[idx] = linearThumbIndex + idx;

                // Move the document's pages after the thumbnail that precedes the
                // document's first page, i.e. into the previous document
                Thumbnail dropLocation = (Thumbnail)thumbView.getItems().get(linearThumbIndex-1);
                CaptureDocument toDocument = moveThumbnails(thumbnails, dropLocation, true);
                // The extension is told about the removal only when moveThumbnails returns a
                // target document.
                if (!forAttachments && toDocument != null && CaptureStateManager.getClientExtension() != null)
                {
                    List<CaptureDocument> docs = new ArrayList<CaptureDocument>();
                    docs.add(doc);
                    DocumentRemoveEvent event = new DocumentRemoveEvent(1,
                        docs, toDocument);
                    CaptureStateManager.getClientExtension().DocumentRemoved(event);
                }
            }
        }
        finally
        {
            endBusy();
        }
    }

    /**
     * Builds the event from the current tree-table selection; returns true only when a client
     * extension exists and sets the event's canceled state.
     */
    private boolean hasClientExtCanceledDeleteDocument(TreeTableOutline batchTreeTable)
    {
        if (CaptureStateManager.getClientExtension() != null)
        {
            PreDocumentRemoveEvent event = new PreDocumentRemoveEvent(getSelectedDocuments(batchTreeTable));
            CaptureStateManager.getClientExtension().PreDocumentRemove(event);
            if (event.isCanceled())
            {
                CaptureStateManager.getErrorManager().logMessage(Level.FINER, "PreDocumentRemoveEvent canceled by client extension script.");
                return true;
            }
        }
        return false;
    }

    /**
     * Rows whose column-0 value is not a CaptureDocument are skipped, and each document kept is
     * logged at FINER with its title and batch name.
     */
    private List<CaptureDocument> getSelectedDocuments(TreeTableOutline treeTableOutline)
    {
        List<CaptureDocument> documents = new ArrayList<CaptureDocument>();
        for (int selectedRow : treeTableOutline.getSelectedRows())
        {
            Object document = treeTableOutline.getValueAt(selectedRow, 0);
            if (document instanceof CaptureDocument)
            {
                CaptureDocument doc = (CaptureDocument)document;
                CaptureStateManager.getErrorManager().logMessage(Level.FINER,
                    "document:" + doc.getTitle() + " Batch:" + doc.getParentBatch().getBatchName());
                documents.add(doc);
            }
        }
        return documents;
    }

    // Duplicates the active document into one or more new documents of the same batch,
    // either with all pages or with the selected pages only.
    private void duplicateDocument()
    {

        try
        {
            beginBusy();

            // The && skips validateFieldAndSaveDocument when the focused field fails to commit;
            // either failure returns focus to the field editor.
            if (!(triggerFieldLostFocus() && validateFieldAndSaveDocument()))
            {
                if (fieldEdit.isVisible())
                    fieldEdit.requestFocusInWindow();
                return;
            }

            // Exactly one document must be selected in the tree table
            int[] selectedRows = ttblBatch.getSelectedRows();
            if (selectedRows.length != 1)
                return;

            // determine number of selected thumbs
            int[] selected = thumbView.getSelectedIndices();
            if (selected.length < 1)
                return;

            // determine if the first selected thumb is representative of an
            // attachment/metadata or non-pdf data
            Thumbnail thumb = thumbView.getThumbnail(selected[0]);
            // If the first selected thumbnail comes from a multipage item, the selected-pages
            // option is disabled, so the whole document is copied.
            boolean isNonImage = isThumbnailFromMultipageItem(thumb);

            // Prompt the user for the number of copies we are to make; keep metadata check box and option for duplicating
            // selected or all pages.
            DuplicateDocumentDialog dlg = new DuplicateDocumentDialog(getParentFrame());
            // disable the selected pages only option if the first selected is an attachment of metadata
            dlg.setSelectedPagesOptionEnabled(!isNonImage);
            // The dialog is told that several pages are selected only for image thumbnails with at
            // least two selected.
            dlg.setMultiplePagesSelected(((!isNonImage) && (selected.length > 1)));
            dlg.setVisible(true);
            if (dlg.isCanceled())
                return;

            Cursor previousCursor = BatchEditForm.this.getCursor();
            BatchEditForm.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try
            {
                CaptureDocument document = CaptureStateManager.getActiveDocument();
                List<CaptureDocument> newDocuments = null;
                // Left empty unless the selected-pages option is chosen; that same list goes to
                // both duplicateDocument and duplicateThumbnailsForPages.
                List<String> pageIDs = new ArrayList<String>();

                try
                {
                    if (dlg.isDuplicateSelectedPages())
                    {
                        // Only the selected pages are to be duplicated; collect the
                        // thumbnail ids of the selected thumbs into pageIDs
                        List<Thumbnail> thumbs = thumbView.getSelectionModel().getSelection();
                        for (Thumbnail t : thumbs)
                        {
                            String pageID = t.getThumbnailID();
                            pageIDs.add(pageID);
                        }
                    }

                    // Duplicate document performed in all cases 
                    newDocuments = batch.duplicateDocument(document, pageIDs,
                        dlg.isKeepMetadataValues(), dlg.getNumberOfCopies());
                } catch (BatchLockException e)
                {
                    // A lock failure shows the exception's own message, while any other failure
                    // shows a formatted message naming the source document. Both return with no
                    // view changes.
                    CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, e.getMessage(), e, false);
                    return;
                } catch (Exception e)
                {
                    String message = ResourceManager.getFormattedString("MSG_ERR_DUPLICATE", document.getTitle());
                    CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, e, true);
                    return;
                }

                // Add copy to thumb view
                if ((newDocuments != null) && (newDocuments.size() > 0))
                {

                    // Duplicate the thumbnails of the source document for the pages of each new document
                    List<CaptureDocumentPage> newPages = new ArrayList<CaptureDocumentPage>();
                    // Thumbnails are copied from the source document for each new document before
                    // the views are updated, and all new pages are collected so one
                    // updateViewsFromInsert call covers every copy.
                    for (CaptureDocument newDoc : newDocuments)
                    {
                        thumbnailManager.duplicateThumbnailsForPages(document,
                            pageIDs, newDoc.getPages());
                        newPages.addAll(newDoc.getPages());
                    }
                    updateViewsFromInsert(newDocuments, newPages);
                }
            } finally
            {
                // This inner finally restores the cursor before the outer finally calls endBusy.
                BatchEditForm.this.setCursor(previousCursor);
            }
        } finally
        {
            endBusy();
        }
    }

    /**
     * Utility method to delete a list of documents or attachments
     *
     * @param documents
     * @return true if deleted, false otherwise.
     */
    private boolean deleteDocuments(List<CaptureDocument> documents)
    {
        // An empty list returns true without touching the batch or the cursor.
        boolean deleted = true;

        if(documents.size() > 0)
        {
            Cursor previousCursor = BatchEditForm.this.getCursor();
            BatchEditForm.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // The first element decides the kind of list: if it is an attachment, the whole list
            // is removed through that attachment's parent document.
            boolean containsAttachments = (documents.get(0) instanceof CaptureAttachment);
            
            try
            {
                if (containsAttachments)
                {
                    ((CaptureAttachment)documents.get(0)).getParentDocument().deleteAttachments(documents);                    
                }
                else 
                    batch.deleteDocuments(documents);

            } catch (BatchLockException e)
            {
                deleted = false;
                CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, e.getMessage(), e, false);
            } catch (Throwable e)
            {

                deleted = false;

                if (containsAttachments)
                    CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, ResourceManager.getString("MSG_ERR_DELETEATTACHMENT"), e, true);
                else
                    CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, ResourceManager.getString("MSG_ERR_DELETEDOC"), e, true);
             } finally
            {
                // The cursor is restored whether the deletion succeeded or failed.
                BatchEditForm.this.setCursor(previousCursor);
            }
        }
        return deleted ;
    }
}
