/*
 * Backs the Swing card for editing capture batches. It combines a tree table of batches, documents
 * and attachments with a thumbnail viewer, an image viewer and a toolbar of key actions. loadBatch
 * downloads a batch through the batch transfer manager and refreshes the tree model.
 * updateToolbars reads both the tree-table selection and the active thumbnail selection, then
 * enables, relabels or hides every action and button to match. selectTreePath moves the selection
 * to a tree node, and autoPopulateDocument fills a document's fields. Shared state such as the
 * batch, the copied metadata with its source document, the attachment-view flag and the
 * lookup-field flag feeds updateToolbars.
 */
package oracle.oddc.client;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.beans.VetoableChangeListener;
import java.util.List;
import java.util.logging.Level;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.tree.TreePath;
import oracle.fieldedit.FieldListener;
import oracle.imaging.thumbnail.Thumbnail;
import oracle.odc.component.MultiSetButton;
import oracle.odc.imageviewer.ImageViewer;
import oracle.odc.menubutton.MenuButton;
import oracle.oddc.client.action.KeyAction;
import oracle.oddc.client.data.CaptureAttachment;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureDocumentPage;
import oracle.oddc.client.data.CaptureField;
import oracle.oddc.client.data.ClientProfile;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.listener.BatchInfoPanelListener;
import oracle.oddc.client.outline.TreeTableOutline;

public class BatchEditForm 
       extends CardPanel
       implements FieldListener, BatchInfoPanelListener, ActionListener, HelpConstants, VetoableChangeListener {

    // This value is used to identify which set of buttons and button actions are active for the MultiSetButton
    private static final Integer DOCUMENT_BUTTON_SET   = 0;
    /**
     * updateToolbars chooses this set for both the new and remove buttons whenever any selected
     * row is an attachment, and DOCUMENT_BUTTON_SET in every other case.
     */
    private static final Integer ATTACHMENT_BUTTON_SET = 1;

    // Indexing edit form context  --------------------------------------------
    private transient CaptureBatch   batch;
    /**
     * Only updateToolbars reads this flag, where it alone decides whether the database lookup
     * action is enabled.
     */
    private          boolean         inDBLookupField;

    // ODC Client toolbar ------------------------------------------------------

    private JButton btnScanBatch = new JButton();

    /**
     * updateToolbars dereferences this field unconditionally to hide it with btnScanBatch for
     * index-only profiles, so it must be assigned before the first toolbar update.
     */
    private MenuButton mbtnScanBatchSetup;
   
    private JButton    btnFitToHeight = new JButton();
    private JButton    btnFitToWidth  = new JButton();
    private JButton    btnFlip        = new JButton();
    private JButton    btnInsert      = new JButton();
    /**
     * The active set of this button, and of btnRemoveDoc, is switched between the document and
     * attachment sets on every toolbar update, along with the tooltip of the matching action.
     */
    private MultiSetButton    btnNewDoc      = new MultiSetButton();
    private MultiSetButton    btnRemoveDoc   = new MultiSetButton();
    private JButton    btnReplace     = new JButton();
    private JButton    btnRotateLeft  = new JButton();
    /**
     * The previous and next buttons start each toolbar update enabled only while pnlImage is
     * visible. With a single selected thumbnail they are then reset purely from whether a
     * neighbouring page exists.
     */
    private JButton    btnPreviousPage    = new JButton();
    private JButton    btnNextPage        = new JButton();

    // Batch tree components ---------------------------------------------------
    private transient BatchesTreeModel batchesTreeModel = null;
    /**
     * Column 0 of each row holds the row's CaptureBatch or CaptureDocument object, which
     * updateToolbars and the batch-delete check read back through getValueAt.
     */
    private TreeTableOutline ttblBatch = new TreeTableOutline();

    // Display components for the right-hand pane containing the image --------------------
    private JPanel pnlImage = new JPanel();
    /**
     * Enabled only while the image panel is visible, together with the thumbnail orientation
     * button.
     */
    private JComboBox cboThumbSize = new JComboBox();
    /**
     * Shows the page number of the single selected thumbnail and is cleared whenever zero or
     * several thumbnails are selected.
     */
    private JTextField txtGotoPage = new JTextField();

    private JButton btnThumbOrientation = new JButton();
    /**
     * Its fit-to-window, height and width states disable the matching buttons once that fit is
     * already in effect.
     */
    private ImageViewer imageViewer = new ImageViewer();

    // Other actions
    private transient KeyAction deleteBatchAction;    
    /**
     * Release and unlock are always enabled together from the same canRelease result.
     */
    private transient KeyAction releaseBatchAction;
    private transient KeyAction unlockBatchAction;   
    private transient KeyAction appendPagesAction;
    private transient KeyAction helpAction;
    private transient KeyAction deletePagesAction;
    private transient KeyAction zoomInAction;
    private transient KeyAction zoomOutAction;
    private transient KeyAction fitToWindowAction;
    private transient KeyAction rotateRightAction;
    private transient KeyAction databaseLookupAction;
    /**
     * Its tooltip switches between new-document and new-attachment wording, depending on whether
     * an attachment is selected.
     */
    private transient KeyAction newDocumentAction;
    private transient KeyAction removeDocumentAction; 
    private transient KeyAction printAction;
    private transient KeyAction showInfoAction;
    private transient KeyAction launchInAppAction;
    private transient KeyAction findDocumentAction;
    private transient KeyAction duplicateDocumentAction;
    /**
     * Copy, paste and clear metadata are enabled independently. Paste additionally depends on
     * copiedMetadata, copyMetadataDoc and the type of the selected document.
     */
    private transient KeyAction copyDocMetadataAction;
    private transient KeyAction pasteDocMetadataAction;
    private transient KeyAction clearDocMetadataAction;
    
    // Whether the pages of a document attachment are being shown
    private boolean            showingDocumentAttachment = false;
    
    // This stores copied document metadata
    private List<CaptureField> copiedMetadata;
    
    // This stores the document for which metadata is copied
    private CaptureDocument       copyMetadataDoc;
    
    /** Downloads the specified batch and refreshes the batch in the tree model
     * @param batchToLoad The batch to load
     * @param downloadItems Boolean if the batches' documents should also be downloaded
     * @return True if the batch data can be loaded and/or downloaded, and false when not
     */
    private boolean loadBatch(CaptureBatch batchToLoad, boolean downloadItems) {
        // A null batch returns false at once, so neither the cursor nor the busy state is touched.
        if (batchToLoad==null)
            return false;
        
        // The previous cursor is saved so that the finally block can restore it whether the
        // download succeeds or throws.
        Cursor previousCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // beginBusy is always paired with endBusy in the finally block, including when
            // downloadBatch throws.
            beginBusy();
            // downloadItems is passed through as given, and the third argument is always false
            // here.
            CaptureStateManager.getBatchTransferManager().downloadBatch(batchToLoad, downloadItems, false);
            // Refreshes the tree model entry for the form's batch field after the download
            // completes.
            batchesTreeModel.refreshBatch(batch);
        } catch (Exception ex) {
            // Any exception is shown as a warning and turns into a false result, after the finally
            // block has restored the cursor and busy state.
            CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, ex.getMessage(), ex, false);
            return false;
        } finally {
            setCursor(previousCursor);
            endBusy();
        }
        
        return true;
    }
    
    /** This method is called when there is an action which can change the thumbnail selection (delete, insert page,
     * select different rows, etc.). After determining the appropriate state of items, the toolbar is setup up with
     * appropriate icons enabled. In addition, based on the newly selected set of thumbnails, the remaining toolbars
     * are setup as well.
     */
    private void updateToolbars()
    {
        // These flags and counters are collected in two passes, first over the tree rows and then
        // over the selected thumbnails, and then combined into the enable rules further down.
        boolean foundBatch = false;
        boolean foundDocument = false;
        boolean foundDocumentInstance = false;
        boolean foundAttachment = false;
        boolean foundMultipage = false;
        boolean onFirstPage = false;
        boolean processingFailedBatches = false;
        int multipageDocCount = 0;
        int imageDocCount = 0;
        // Holds the page part of a multipage thumbnail ID, the text after its first underscore,
        // for the goto-page field.
        String multipagePagenumber = null;
        boolean canRelease = false;
        boolean imageFileExists = true;
        boolean spansBatches = false;
        // Holds over from the previous row when a row is neither a batch nor a document, so such a
        // row never marks the selection as spanning batches.
        Object parentBatch = null;
        Object selObject;
        Object lastParentBatch = null;
        Object currentDocument;
        Object previousDocument = null;
        boolean spansDocuments = false;
        boolean enablePasteDocMetadata = false;

        // Loop through the selected object(s) to determine if we have either batch or document object types
        int[] selRows = ttblBatch.getSelectedRows();
        // Classifies each selected row. Batch rows feed the release and delete rules, while
        // document and attachment rows feed the remove, paste and span checks.
        for (int idxSelectRow=0, selRowCnt = selRows.length; idxSelectRow<selRowCnt; idxSelectRow=idxSelectRow+1)
        {   
            selObject = ttblBatch.getValueAt(selRows[idxSelectRow], 0);
            if (selObject instanceof CaptureBatch)
            {
                foundBatch = true;
                // Batch entity state 16: processing failed
                if (((CaptureBatch)selObject).getBatchEntityState().intValue() == 16)
                {
                    processingFailedBatches = true;
                }
                
                // Failed or locked batches can be released
                canRelease |= (processingFailedBatches);
                canRelease |= ((CaptureBatch)selObject).isLocked();
                parentBatch = selObject;
            }
            else if (selObject instanceof CaptureDocument)
            {
                // Any selected document or attachment makes release and unlock available.
                canRelease = true;
                foundDocumentInstance = true;
                if (selObject instanceof CaptureAttachment) {
                    foundAttachment = true;
                    // An attachment is compared by its parent document. Two attachments of one
                    // document therefore do not count as spanning documents.
                    currentDocument = ((CaptureAttachment)selObject).getParentDocument();
                   
                } else {
                    foundDocument = true;
                    currentDocument = selObject;
                    // Enable paste metadata button for document type match
                    enablePasteDocMetadata = copyMetadataDoc != null && !copyMetadataDoc.equals((CaptureDocument)currentDocument) && (copyMetadataDoc.getDocumentType().equals(((CaptureDocument)currentDocument).getDocumentType()) 
                                || ((CaptureDocument)currentDocument).getDocumentType().getId().equals("0"));
                }
                
                parentBatch = ((CaptureDocument) selObject).getParentBatch();

                // The comparison is by reference against the first row's document. For example,
                // rows for documents A, A, B set spansDocuments at B.
                if (previousDocument == null) {
                    previousDocument = currentDocument;
                } else {
                    if (previousDocument != currentDocument) {
                        spansDocuments = true;
                    }
                }

            }
            
            // Every row is compared against the first row's parent batch. One row from a different
            // batch is enough to set spansBatches.
            if (lastParentBatch == null)
            {
                lastParentBatch = parentBatch;
            }
            else
            {
                if (lastParentBatch != parentBatch)
                {
                    spansBatches = true;
                }
            }
        }

        // Thumbnail indices are always read, but they are counted only when exactly one document
        // or attachment row is selected. In every other case thumbnailIndiciesCount stays 0, which
        // disables all page-level actions below.
        int[] thumbnailIndicies = getActiveThumbnailViewer().getSelectedIndices();
        int thumbnailIndiciesCount = 0;

        // Only set the items on the page if there is exactly one document since the Attachment form might not show the
        // page information if the currently active page is on the Attachment form.
        if (selRows.length == 1 && foundDocumentInstance)
        {            
            // Find the selected pages for the associated batch
            String thumbID;
            CaptureDocumentPage documentPage;
            CaptureDocument lastDocument = null;
            CaptureDocument firstSelectedPageParentDoc = null;
            Thumbnail activeThumbnail;
            int posUnderscore;
            thumbnailIndiciesCount = thumbnailIndicies.length;
            for (int idxSelectedThumbnails=0; idxSelectedThumbnails<thumbnailIndiciesCount; idxSelectedThumbnails=idxSelectedThumbnails+1)
            {
                // Update the toolbar items based on the selected pages from the thumbnail panel
                activeThumbnail = getActiveThumbnailViewer().getThumbnail(thumbnailIndicies[idxSelectedThumbnails]);
                // Counts multipage and single-image thumbnails separately, because duplicate,
                // launch and remove rules depend on the mix.
                if (isThumbnailFromMultipageItem(activeThumbnail))
                {
                    foundMultipage = true;
                    multipageDocCount = multipageDocCount+1;
                }
                else
                {
                    imageDocCount = imageDocCount+1;
                }
                
                // To determine if we are on the first page (i.e., if on the first document and first page) we must first
                // find the Att/Doc page associated with this thumbnail and then:
                // 1.Determine the first document associated with the set of selected thumbnails
                // 2.Determine which page index is associated with the first selected thumbnail
                // Since the first selected page may not belong to the first document in the batch.
                thumbID = activeThumbnail.getThumbnailID();
                // foundMultipage stays true once any multipage thumbnail is seen, so later
                // thumbnail IDs are split as well. An ID "x_3" becomes the page key "x" with page
                // number "3".
                if (foundMultipage) 
                {
                   posUnderscore = thumbID.indexOf('_');
                   if (posUnderscore > -1) 
                   {
                       thumbID = thumbID.substring(0,posUnderscore);
                       multipagePagenumber = activeThumbnail.getThumbnailID().substring(posUnderscore+1);
                    }
                }
                
                // If a match is not found, then the doc or att page has not been associated with the batch
                documentPage = batch.findDocumentPage(thumbID);
                if (documentPage != null)
                {
                    lastDocument = ((CaptureDocumentPage)documentPage).getParentDocument();
                    // Only the first selected thumbnail decides onFirstPage and imageFileExists,
                    // as an index of 0 in its parent document's page list.
                    if (idxSelectedThumbnails == 0)
                    {
                        onFirstPage = (lastDocument.getPages().indexOf(documentPage) == 0);
                        firstSelectedPageParentDoc = lastDocument;
                        
                        // If the cached file is missing for the first page, then zoom operation should not be enabled for any page
                        if (foundMultipage)
                        {
                            // For a multipage item the zoom, fit, print and multi-thumbnail rotate
                            // actions require the page to be cached with at least one cached file
                            // name.
                            imageFileExists = (documentPage.isCached() && documentPage.getCachedFilenames().size() > 0);
                        }
                    }
                }
            }
        }

        // No matter which document page(s) are selected, we must at least set the tooltip text
        // so that the user understands what kind of object is being added 
        if (foundAttachment) {
            newDocumentAction.setShortDescription(ResourceManager.getString("TT_NEWATTACHMENT"));
            btnNewDoc.setActiveSetNumber(ATTACHMENT_BUTTON_SET);
            removeDocumentAction.setShortDescription(ResourceManager.getString("TT_REMOVEATTACHMENT"));
            btnRemoveDoc.setActiveSetNumber(ATTACHMENT_BUTTON_SET);
        } else {
            newDocumentAction.setShortDescription(ResourceManager.getString("TT_NEWDOC"));
            btnNewDoc.setActiveSetNumber(DOCUMENT_BUTTON_SET);
            removeDocumentAction.setShortDescription(ResourceManager.getString("TT_REMOVEDOC"));
            btnRemoveDoc.setActiveSetNumber(DOCUMENT_BUTTON_SET);
        }        

        // A single selected batch can only be deleted while it is not processing
        if (selRows.length == 1 && foundBatch)
        {            
            // With one batch row selected, delete is blocked only while that batch is in state 32.
            // Any other selection enables delete as long as at least one row is selected.
            CaptureBatch selectedBatch = (CaptureBatch)ttblBatch.getValueAt(selRows[0], 0);
            // Batch entity state 32: processing
            boolean batchIsProcessing = (selectedBatch.getBatchEntityState().intValue() == 32);
            this.deleteBatchAction.setEnabled(!batchIsProcessing);
        }
        else
        {
            this.deleteBatchAction.setEnabled(selRows.length > 0);
        }

        this.releaseBatchAction.setEnabled(canRelease);
        this.unlockBatchAction.setEnabled(canRelease);
        
        this.findDocumentAction.setEnabled(selRows.length == 1 && foundDocument);
        
        // Show or hide the Scan buttons based on the capture type
        boolean indexOnly = CaptureStateManager.getActiveProfile() != null && CaptureStateManager.getActiveProfile().getCaptureType() == ClientProfile.CaptureType.INDEX_ONLY;
        btnScanBatch.setVisible(!indexOnly);
        mbtnScanBatchSetup.setVisible(!indexOnly);
        // A new document needs exactly one selected single-image thumbnail that is not the first
        // page of its document.
        newDocumentAction.setEnabled(thumbnailIndiciesCount == 1 && !foundMultipage && !onFirstPage);
        // Launching needs at least one selected multipage thumbnail and no single-image
        // thumbnails.
        this.launchInAppAction.setEnabled(foundMultipage && imageDocCount == 0);
        
        // Removing is not allowed across batches or for mixed documents and attachments
        removeDocumentAction.setEnabled(foundDocumentInstance && !foundBatch && thumbnailIndiciesCount < 2  && !
                spansBatches && !(foundDocument && foundAttachment) && !(foundAttachment && spansDocuments));
        // Duplicate needs one document row with at least one thumbnail, at most one multipage
        // thumbnail, and not a mix of multipage and image thumbnails.
        duplicateDocumentAction.setEnabled(selRows.length == 1 && foundDocument && multipageDocCount<2 && thumbnailIndiciesCount>0 && (imageDocCount==0 || multipageDocCount==0));

        boolean singleThumbOp = (thumbnailIndiciesCount == 1);
        boolean singleThumbOpNoMP = (!foundMultipage && singleThumbOp);
        // Rotate and flip accept any number of image thumbnails, but a multipage selection must be
        // a single thumbnail whose cached file exists.
        boolean rotateOp = (thumbnailIndiciesCount > 0 && (!foundMultipage || (thumbnailIndiciesCount == 1 && imageFileExists)));

        // The single & evaluates both sides but gives the same result as && for these booleans.
        this.appendPagesAction.setEnabled(!indexOnly && !foundBatch && foundDocumentInstance & selRows.length == 1);
        btnInsert.setEnabled(!indexOnly && singleThumbOpNoMP);
        btnReplace.setEnabled(!indexOnly && singleThumbOpNoMP);
        btnNextPage.setEnabled(pnlImage.isVisible());
        btnPreviousPage.setEnabled(pnlImage.isVisible());
        
        // If a single thumbnail is selected then show the page number information
        txtGotoPage.setEnabled(pnlImage.isVisible());
        
        // Only a single selected thumbnail shows a page number. The neighbour checks then override
        // the visibility-based enablement set just above.
        if (thumbnailIndiciesCount == 1)
        {
            if (showingDocumentAttachment) {
                if (foundMultipage) {
                    txtGotoPage.setText(multipagePagenumber);
                } else {
                    // Set the current page information
                    txtGotoPage.setText(Integer.toString(CaptureStateManager.getActiveAttachmentPage().getPageNumber()));
                }
             
                if (getPrevAttachmentPage() == null) {
                    btnPreviousPage.setEnabled(false);
                } else {
                    btnPreviousPage.setEnabled(true);
                }
                if (getNextAttachmentPage() == null) {
                    btnNextPage.setEnabled(false);
                } else {
                    btnNextPage.setEnabled(true);
                }
            
            } else {
                if (foundMultipage) {
                    txtGotoPage.setText(multipagePagenumber);
                } else {
                    // Set the current page information
                    txtGotoPage.setText(Integer.toString(CaptureStateManager.getActiveDocumentPage().getPageNumber()));                
                }
                   
                if (getPrevPage()== null) {
                    btnPreviousPage.setEnabled(false);
                } else {
                    btnPreviousPage.setEnabled(true);
                }
                
                if (getNextPage() == null) {
                    btnNextPage.setEnabled(false);
                } else {
                    btnNextPage.setEnabled(true);
                }
            }
        }
        else
        {
            // Zero or several thumbnails clear the page field and disable paging, whatever the
            // image panel's visibility.
            txtGotoPage.setText("");
            btnNextPage.setEnabled(false);
            btnPreviousPage.setEnabled(false);
        }

        // Deleting pages needs one document or attachment row, at least one thumbnail and no
        // multipage thumbnail.
        deletePagesAction.setEnabled(!foundMultipage && !foundBatch && selRows.length == 1 && thumbnailIndiciesCount > 0);

        // If the database lookup field has focus, then enable the button
        databaseLookupAction.setEnabled(inDBLookupField);
        
        //Enable or disable Copy, Paste & Clear Document Metadata buttons
        copyDocMetadataAction.setEnabled(selRows.length == 1 && foundDocument);
        // Without an active document type these tooltips keep whatever text they had from the
        // previous update.
        if (CaptureStateManager.getActiveDocumentType()!= null) {
            // The plural wording is used when the active document type defines more than one
            // field.
            copyDocMetadataAction.setShortDescription((CaptureStateManager.getActiveDocumentType().getFieldDefinitions().size() >1 ? 
                ResourceManager.getString("TT_COPYDOCMETADATAS") : ResourceManager.getString("TT_COPYDOCMETADATA")));
            //Set the Clear metadata button description
            clearDocMetadataAction.setShortDescription((selRows.length >1 ? ResourceManager.getString("TT_CLEARDOCMETADATAS") :
            (CaptureStateManager.getActiveDocumentType().getFieldDefinitions().size() >1 ? ResourceManager.getString("TT_CLEARDOCMETADATAS") :
            ResourceManager.getString("TT_CLEARDOCMETADATA"))));
        }
        
        //Enable or disable clear metadata button
        clearDocMetadataAction.setEnabled(foundDocument && selRows.length > 0);
        
        //Enable or disable paste metadata button
        pasteDocMetadataAction.setEnabled (foundDocument && selRows.length > 0 && 
                                           copiedMetadata != null && !copiedMetadata.isEmpty() && copyMetadataDoc != null 
                                           && ((CaptureBatch) parentBatch == copyMetadataDoc.getParentBatch()) && enablePasteDocMetadata);
        
        // The paste tooltip wording follows how many metadata fields were copied.
        if (copiedMetadata != null)
        {
           pasteDocMetadataAction.setShortDescription((copiedMetadata.size() >1? ResourceManager.getString("TT_PASTEDOCMETADATAS") :
                                                      ResourceManager.getString("TT_PASTEDOCMETADATA")));
        }
        

        // Zoom and fit controls need exactly one thumbnail and an existing image file. Each is
        // also disabled once its zoom limit or fit mode is already reached.
        zoomInAction.setEnabled(singleThumbOp && !isMaxZoomIn() && imageFileExists);
        zoomOutAction.setEnabled(singleThumbOp && !isMaxZoomOut() && imageFileExists);
        fitToWindowAction.setEnabled(singleThumbOp && !imageViewer.isFitToWindow() && imageFileExists);
        btnFitToHeight.setEnabled(singleThumbOp &&  !imageViewer.isFitToHeight() && imageFileExists);
        btnFitToWidth.setEnabled(singleThumbOp && !imageViewer.isFitToWidth() && imageFileExists);
        btnRotateLeft.setEnabled(rotateOp);
        rotateRightAction.setEnabled(rotateOp);
        btnFlip.setEnabled(rotateOp);
        // Printing needs one thumbnail with an existing image file, while show-info needs only the
        // single thumbnail.
        printAction.setEnabled(singleThumbOp && imageFileExists);
        showInfoAction.setEnabled(singleThumbOp);

        // Enable the right-hand toolbar for thumbnail management
        cboThumbSize.setEnabled(pnlImage.isVisible());
        // Thumbnail orientation follows the image panel's visibility in the same way as the size
        // combo.
        btnThumbOrientation.setEnabled(pnlImage.isVisible());
        
        // The help button is always enabled
        helpAction.setEnabled(true);
    }
    
    /**
     * Selects the specified tree path
     * @param tp The path, to be selected, to a tree node
     * @return If the selection operation was successful, and false when not
     */
    private boolean selectTreePath(TreePath tp) 
    {
        boolean selected = false;
        // The layout cache gives the model row of the path, or a negative value when the path has
        // no row, in which case nothing is selected and false is returned.
        int row = ttblBatch.getLayoutCache().getRowForPath(tp);
        if (row >= 0) 
        {
            // The model row must be converted to a view index before selecting, because sorting or
            // filtering may order the rows differently on screen.
            row = ttblBatch.convertRowIndexToView(row);
            // Replaces any existing selection with this single row.
            ttblBatch.setRowSelectionInterval(row, row);
            // The cell rectangle includes spacing so that the whole row scrolls into view.
            Rectangle rect = ttblBatch.getCellRect(row, 0, true);
            // The cast requires the tree table to sit directly inside a JViewport, such as that of
            // a JScrollPane. Any other parent throws ClassCastException.
            JViewport viewport = (JViewport)ttblBatch.getParent();
            viewport.getViewPosition();
            rect.setLocation(rect.x, rect.y);
            // Asks the enclosing viewport to scroll until the selected row's first cell is
            // visible.
            ttblBatch.scrollRectToVisible(rect);
            selected = true;
        }
        
        return selected;
    }
    
    
    /**
     * Auto populates the non-date fields and the index and scan date fields of the document
     * @param document The document or attachment that needs its data populated
     */
    private void autoPopulateDocument(CaptureDocument document) {
        // Non-date fields are filled first, then the two date kinds.
        document.autoPopulateNonDateFields();
                
        // Index-date fields are filled without an explicit date argument.
        document.autoPopulateDateFields(ClientProfile.AutoPopulateType.INDEXDATE);
        
        // Scan-date fields take the parent batch's creation date, so the document must already
        // belong to a batch.
        document.autoPopulateDateFields(ClientProfile.AutoPopulateType.SCANDATE, document.getParentBatch().getCreatedDate());
    }


}
