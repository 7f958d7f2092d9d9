/*
 * Drives the batch editing view by keeping the selected batch, document, attachment, page and
 * document type in step with CaptureStateManager. It also loads page thumbnails, rotates page
 * images on disk, and runs scanning or scanner setup on worker threads. Selection moves upward
 * through setActiveAttachmentPage, setActiveAttachment, setActiveDocument and setActiveBatch. Each
 * calls the next only when the parent differs from the active one, so one page click can switch
 * batch, document and document type in a single pass. Most state changes are wrapped in beginBusy
 * and endBusy inside finally blocks. Splitter positions and find settings go to client settings,
 * mirrored for right-to-left layouts.
 */
package oracle.oddc.client;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.beans.VetoableChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import oracle.fieldedit.FieldEdit;
import oracle.fieldedit.FieldListener;
import oracle.imaging.thumbnail.JThumbnailView;
import oracle.imaging.thumbnail.Thumbnail;
import oracle.odc.component.VetoableComboBox;
import oracle.odc.imageviewer.ImageViewer;
import oracle.oddc.client.batchbuilder.AbstractBatchBuilder;
import oracle.oddc.client.batchbuilder.AbstractICEBatchBuilder;
import oracle.oddc.client.batchbuilder.BatchBuilderException;
import oracle.oddc.client.data.CaptureAttachment;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureDocumentPage;
import oracle.oddc.client.data.CaptureItem;
import oracle.oddc.client.data.ClientProfile;
import oracle.oddc.client.data.DocumentType;
import oracle.oddc.client.data.FieldDefinition;
import oracle.oddc.client.data.FieldDefinitions;
import oracle.oddc.client.data.SortedComboBoxModel;
import oracle.oddc.client.documentfind.DocumentFindToolBar;
import oracle.oddc.client.find.FindToolBar;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.imagehandler.ImageHandler;
import oracle.oddc.client.listener.BatchInfoPanelListener;
import oracle.oddc.client.outline.TreeTableOutline;
import oracle.oddc.client.util.LocalizationUtils;
import oracle.oddc.clientextension.AttachmentSelectedEvent;
import oracle.oddc.clientextension.BatchScanEvent;
import oracle.oddc.clientextension.BatchSelectedEvent;
import oracle.oddc.clientextension.DocumentSelectedEvent;

/**
 * Holds the view's Swing components as fields built at construction. The batch field always equals
 * the batch that setActiveBatch last passed to CaptureStateManager, or null after clearing.
 */
public class BatchEditForm extends CardPanel implements FieldListener, BatchInfoPanelListener, ActionListener, HelpConstants, VetoableChangeListener {
    /**
     * Compared by identity with the incoming batch in setActiveBatch to decide whether thumbnails
     * reload and the BatchSelected event fires.
     */
    private transient CaptureBatch batch;
    /**
     * Zero-based index of the selected page within the active document; setActivePage resets it to
     * 0 when no page is selected.
     */
    private int currentItemPageNumber;
    /**
     * Zero-based page index within the active attachment; only setActiveAttachmentPage writes it.
     */
    private int currentAttachmentItemPageNumber;
    /**suppresses document type combo action events while the selection is set in code*/
    private boolean ignoreDocTypeComboActionEvent;
    /**client profile*/
    private transient ClientProfile clientProfile;
    /**thumbnail manager for document page thumbnails*/
    private transient ThumbnailManager thumbnailManager = new ThumbnailManager(BatchThumbnailModel.largeThumbSize);
    /**field edit component used to audit document meta-data*/
    private FieldEdit fieldEdit = new FieldEdit();
    /**
     * Main horizontal splitter. Its divider is saved as a distance from the left edge in
     * left-to-right layouts and from the right edge otherwise.
     */
    private JSplitPane spBatchEdit = new JSplitPane();
    /**
     * Vertical splitter whose divider is saved only when the profile is not capture-only and the
     * document properties panel is visible.
     */
    private JSplitPane spDocuments = new JSplitPane();
    /**
     * Starts null. scanBatch inserts every kept batch into it, so it must be assigned before a
     * scan finishes.
     */
    private transient BatchesTreeModel batchesTreeModel = null;
    private TreeTableOutline ttblBatch = new TreeTableOutline();
    private JScrollPane scpFieldEdit = new JScrollPane();
    private JLabel lblNumOfBatches = new JLabel();
    private JPanel pnlDocProperties = new JPanel();
    private JThumbnailView thumbView = new JThumbnailView();
    private ImageViewer imageViewer = new ImageViewer();
    /**
     * setActiveDocumentType resolves each requested type against this combo's entries before
     * selecting it.
     */
    private VetoableComboBox cboDocumentTypes = new VetoableComboBox();
    /**
     * Its find text and option properties are written back to client settings by
     * saveClientSettings.
     */
    private FindToolBar tbFindDocument = new DocumentFindToolBar<>(0);
    /**
     * Reports the file the viewer currently shows. rotateImage compares this with a page's
     * absolute path to decide whether the viewer must be unloaded and reloaded.
     */
    private transient ImageHandler imageHandler = new ImageHandler();
    /**whether the field edit control is initialized*/
    private boolean fieldEditInitialized = false;
    /**
     * Starts true. It is cleared after a scan's creation thread is joined without interruption, or
     * after scanner setup succeeds.
     */
    private boolean applyProfileDefaults = true;
    /**
     * When true, duplicate-page lookups search only the active attachment's pages, and
     * setActiveDocument also saves the attachment before switching.
     */
    private boolean showingDocumentAttachment = false;

    /**
     * Formats Date values with Utility's general date string, while other values keep the default
     * text. Every cell gets the current locale orientation.
     */
    private static class BatchesDateCellRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {                   
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);  
            if (value instanceof Date) {
                ((JLabel)c).setText(Utility.getGeneralDateString((Date)value));
            }

            c.setComponentOrientation(LocalizationUtils.getComponentOrientation());
            return c;
        }            
    }

    /**
     * Overrides setValue so the cell shows only an icon with no text. Any non-Icon value renders
     * as an empty cell.
     */
    private static class BatchesIconCellRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        protected void setValue(Object value) {                   
            setIcon(value instanceof Icon ? (Icon) value : null);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {                   
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);            
            c.setComponentOrientation(LocalizationUtils.getComponentOrientation());
            return c;
        }            
    }

    /**
     * Collects every page whose image filename key equals the given page's key, including the page
     * itself when it lies in the searched set. With an attachment shown, only that attachment's
     * pages are scanned; otherwise all pages of all documents in the active batch are scanned. For
     * example, if pages A and C of two documents share key K, passing A returns [A, C] in document
     * order. Each scanned page's key must be non-null, since equals is called on it.
     */
    private List<CaptureDocumentPage> getDuplicatePages(CaptureDocumentPage page) {
        String key = page.getImageFilenameKey();
        List<CaptureDocumentPage> duplicatePages = new ArrayList<CaptureDocumentPage>();

        if (showingDocumentAttachment) {
            for (CaptureDocumentPage attchmentPage:CaptureStateManager.getActiveAttachment().getPages()) {
                if (attchmentPage.getImageFilenameKey().equals(key)) {
                    duplicatePages.add(attchmentPage);
                }
            }
        } else {
            for (CaptureDocument document:CaptureStateManager.getActiveBatch().getDocuments()) {
                for (CaptureDocumentPage docPage:document.getPages()) {
                    if (docPage.getImageFilenameKey().equals(key)) {
                        duplicatePages.add(docPage);
                    }
                }
            }
        }

        return duplicatePages;
    }

    /**
     * Applies the saved horizontal divider. A saved value wider than the pane falls back to 540.
     * In right-to-left layouts the value counts from the right edge, so with width 1000 and a
     * saved 300 the divider goes to 700.
     */
    private void restoreBatchEditSplitter() {
        int splitterHoriz = CaptureStateManager.getClientSettings().getSplitterHPos();

        if (splitterHoriz > spBatchEdit.getWidth()) {
            splitterHoriz = 540;
        }
        if (!LocalizationUtils.isLeftToRight()) {
            splitterHoriz = spBatchEdit.getWidth() - splitterHoriz;
        }
        spBatchEdit.setDividerLocation(splitterHoriz);
    }

    /**
     * A saved value taller than the pane falls back to 500. No orientation mirroring applies to
     * the vertical position.
     */
    private void restoreDocumentsSplitter() {
        int splitterVert = CaptureStateManager.getClientSettings().getSplitterVPos();

        if (splitterVert > spDocuments.getHeight()) {
            splitterVert = 500;
        }
        spDocuments.setDividerLocation(splitterVert);
    }

    /**
     * Rotates the page of each selected thumbnail by rotation degrees. Thumbnails from multipage
     * items are rotated only in the viewer: 90 turns clockwise, 270 counter-clockwise and 180 half
     * a turn, and any other value leaves them as they are. For other thumbnails the image file is
     * rotated and saved, and the page is handed to the thumbnail manager again.
     */
    private void rotateImage(int rotation) {
        int[] selected = thumbView.getSelectedIndices();
        int selectedCount = selected.length;
        
        // With nothing selected, it returns before the cursor changes or busy state begins.
        if (selectedCount == 0) {
            return;
        }
        
        Cursor previousCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            beginBusy();
            // Fit mode and zoom are captured only when the rotated file is the one loaded in the
            // viewer, so the same view can be restored after reloading.
            ImageViewer.FitMode fitMode = null;
            float zoom = 0;
            
            for (int idxThumb=0; idxThumb<selectedCount; idxThumb++) {
                Thumbnail thumbnail = thumbView.getThumbnail(selected[idxThumb]);
                
                if (isThumbnailFromMultipageItem(thumbnail)) {
                    if (rotation == 90) {
                        imageViewer.rotateClockwise();
                    } else if (rotation == 270) {
                        imageViewer.rotateCounterClockwise();
                    } else if (rotation == 180) {
                        imageViewer.rotate180();
                    }

                    imageViewer.refresh();
                } else {
                    String pageID = thumbnail.getThumbnailID();
                    CaptureDocumentPage docPage = batch.findDocumentPage(pageID);
                    // The batch's items are keyed by the page's image filename key. The item's
                    // file name is resolved against the batch path into the absolute path used for
                    // both the viewer comparison and the save.
                    CaptureItem item = batch.getItems().get(docPage.getImageFilenameKey());
                    String imageFilename = "";

                    if (item != null) {
                        imageFilename = new File(batch.getBatchPath(), item.getFilename()).getAbsolutePath();
                    }

                    String viewerDoc = imageHandler.getImageFilename();
                    boolean loaded = viewerDoc.equals(imageFilename); 

                    // The loaded image is unloaded before rotateAndSave rewrites its file, and it
                    // is reloaded at page 0 afterwards.
                    if (loaded) {
                        fitMode = imageViewer.getFitMode();
                        zoom = imageViewer.getZoom();
                        unloadViewerImage();
                    }

                    try {
                        ImageHandler.rotateAndSave(imageFilename, rotation);
                        // Runs only when the save succeeds. On IOException a warning is shown and
                        // the loop continues with the next thumbnail.
                        thumbnailManager.addPage(docPage);
                    } catch (IOException ex) {
                        String message = ResourceManager.getString("MSG_ERR_SAVEROTATEDIMAGE");
                        CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, ex, true);
                    }

                    if (loaded) {
                        // Fit mode NONE means a fixed zoom, so the saved zoom value is restored.
                        // Any other fit mode is restored as it was.
                        if (fitMode != ImageViewer.FitMode.NONE) {
                            imageViewer.setFitMode(fitMode);
                        } else {
                            imageViewer.setZoom(zoom);
                        }
                        setViewerImage(imageFilename, 0);
                    }
                }
            }
        } finally {
            // Cursor and busy state are restored even when a rotation throws a runtime exception.
            setCursor(previousCursor);
            endBusy();
        }
    }

    /**
     * Stores the divider positions and find settings, then writes the client settings. The
     * horizontal position is stored from the leading edge, matching restoreBatchEditSplitter: with
     * width 1000 and divider 700 in right-to-left, it saves 300. IOException and RuntimeException
     * are printed and swallowed, so no exception leaves this method.
     */
    private void saveClientSettings() {
        try {
            int splitterPos = spBatchEdit.getDividerLocation();

            if (!LocalizationUtils.isLeftToRight()) {
                splitterPos = spBatchEdit.getWidth() - splitterPos;
            }

            CaptureStateManager.getClientSettings().setSplitterHPos(splitterPos);

            // When the profile is capture-only or the properties panel is hidden, the previously
            // stored vertical position is left unchanged.
            if (clientProfile != null && clientProfile.getCaptureType() != ClientProfile.CaptureType.CAPTURE_ONLY && pnlDocProperties.isVisible()) {
                CaptureStateManager.getClientSettings().setSplitterVPos(spDocuments.getDividerLocation());
            }

            // Save last find text
            String findText = tbFindDocument.getFindText();
            CaptureStateManager.getClientSettings().setDocumentFindText(findText);
            Properties findProps = tbFindDocument.getOptionsConfiguration("DocumentFindOptions");
            CaptureStateManager.getClientSettings().setDocumentFindOptions(findProps);

            try {
                CaptureStateManager.getClientSettings().save();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    // Runs the scanner selected.
    private void scanBatch() {
        // Start a thread for this.
        new Thread("Scan Batch") {
            // Runs off the event dispatch thread and posts UI work back with invokeAndWait or
            // invokeLater. It builds the batch, waits for a creation thread if one is returned,
            // and runs the scan-complete extension. A batch with no items is then deleted;
            // otherwise it is inserted in the tree and selected.
            public void run() {
                AbstractICEBatchBuilder builder = createICEBatchBuilder();
                builder.setGuiParent(BatchEditForm.this);
                Cursor previousCursor = BatchEditForm.this.getCursor();
                BatchEditForm.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try {
                    BatchEditForm.this.beginBusy();
                    builder.showGlassPane(true);

                    try {

                        // Use the active profile to create the batch.
                        Thread creationThread = builder.createBatch(CaptureStateManager.getActiveProfile());
                        // The batch may be created on a separate thread, in which case we wait for that thread to die
                        if (creationThread != null) {
                            try {
                                // join blocks this worker until the creation thread ends.
                                // applyProfileDefaults is cleared only when join returns normally,
                                // but the scan-complete script runs even after an interrupt. When
                                // createBatch returns null, neither happens.
                                creationThread.join();
                                applyProfileDefaults = false;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // Scan complete, invoke script
                            invokeBatchScanCompleteScript(builder);
                        }
                    } catch (BatchBuilderException ex) {
                        try {
                            // The error is shown on the event dispatch thread while the worker
                            // waits. Interrupts and dispatch failures are ignored, and the flow
                            // goes on to check the builder's current batch.
                            SwingUtilities.invokeAndWait(new Runnable() {
                                public void run() {
                                    Frame parentFrame = getParentFrame();
                                    CaptureStateManager.getErrorManager().showMessage(parentFrame, Level.WARNING, ex, true);
                                }
                            });
                        } catch (InterruptedException e) {
                        } catch (InvocationTargetException e) {
                        }
                    }

                    CaptureBatch captureBatch = builder.getCurrentBatch();

                    // A batch that ends with zero items is deleted rather than shown, and nulling
                    // it skips all tree updates below.
                    if (captureBatch != null && captureBatch.getItems().size() == 0) {
                        deleteBatch(captureBatch);
                        captureBatch = null;
                    }

                    if (captureBatch != null) {

                        // If a batch still exists show it in the browser; an empty batch has been removed above.
                        final CaptureBatch thisBatch = captureBatch;

                        try {
                            SwingUtilities.invokeAndWait(new Runnable() {
                                public void run() {
                                    scpFieldEdit.getVerticalScrollBar().setValue(0);

                                    // Add the batch to the tree.
                                    batchesTreeModel.insertBatch(thisBatch);

                                    // The date renderer for column 1 and the icon renderer for
                                    // column 5 are installed again after every insertion.
                                    ttblBatch.getColumnModel().getColumn(1).setCellRenderer(new BatchesDateCellRenderer());
                                    ttblBatch.getColumnModel().getColumn(5).setCellRenderer(new BatchesIconCellRenderer());

                                    ttblBatch.requestFocusInWindow();
                                    lblNumOfBatches.setText(getNumberOfBatchesDisplayedCurrently());
                                }
                            });
                        } catch (InterruptedException e) {                                
                        } catch (InvocationTargetException e) {
                        }

                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // Posted after the tree update has finished. Queued or
                                // synchronizing batches are not selected, and the auto-review
                                // setting is passed to selectBatchInTree.
                                if ((thisBatch.getBatchState() != CaptureBatch.BatchState.batchQueued) && (thisBatch.getBatchState() != CaptureBatch.BatchState.batchSynchronizing)) {
                                    selectBatchInTree(thisBatch, CaptureStateManager.getClientSettings().isAutoReview());
                                }
                            }
                        });
                    }
                } finally {
                    // Runs whether the batch was kept, deleted or failed, so the glass pane shown
                    // before createBatch is hidden again.
                    BatchEditForm.this.setCursor(previousCursor);
                    builder.showGlassPane(false);
                    BatchEditForm.this.endBusy();
                }
            }
        }.start();
    }

    /**
     * Sends the builder's capture operation and current batch to the client extension, if one is
     * registered. scanBatch calls it only after a creation thread has been joined.
     */
    private void invokeBatchScanCompleteScript(AbstractBatchBuilder builder) {
        if (CaptureStateManager.getClientExtension() != null) {
            BatchScanEvent event = new BatchScanEvent(builder.getCaptureOperation(), builder.getCurrentBatch());
            CaptureStateManager.getClientExtension().BatchScanComplete(event);
        }

    }

    /**
     * Configure the scanner using its dialog.
     */
    private void scanBatchSetup() {
        new Thread("Scan Batch Setup") {

            // Opens the builder's input configuration on a worker thread. applyProfileDefaults is
            // cleared only when configureInput returns without BatchBuilderException. Such an
            // error is shown on the event dispatch thread, and any failure while waiting for it is
            // ignored.
            public void run() {
                AbstractICEBatchBuilder builder = null;
                try {
                    BatchEditForm.this.beginBusy();
                    // Obtain a builder instance
                    builder = createICEBatchBuilder();
                    builder.setGuiParent(BatchEditForm.this);
                    builder.showGlassPane(true);

                    try {
                        builder.configureInput(CaptureStateManager.getActiveProfile());
                        applyProfileDefaults = false;
                    } catch (BatchBuilderException ex) {
                        // Show the error on the event dispatch thread
                        try {
                            SwingUtilities.invokeAndWait(new Runnable() {
                                public void run() {
                                    Frame parentFrame = getParentFrame();
                                    CaptureStateManager.getErrorManager().showMessage(parentFrame, Level.WARNING, ex, true);
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                } finally {
                    BatchEditForm.this.endBusy();
                    builder.showGlassPane(false);
                }
            }
        }.start();
    }

    /**
     * A null batch clears every active selection in CaptureStateManager, from batch down to
     * attachment type, and returns without entering busy state. Otherwise the batch becomes
     * active. Thumbnails load only when it differs by identity from the previous batch and is
     * loaded. The field editor scrolls to the top and BatchSelected fires only on a change.
     */
    private void setActiveBatch(CaptureBatch captureBatch) {
        if (captureBatch == null) {
            batch = null;
            CaptureStateManager.setActiveBatch(null);
            CaptureStateManager.setActiveDocument(null);
            CaptureStateManager.setActiveDocumentType(null);
            CaptureStateManager.setActiveDocumentPage(null);
            CaptureStateManager.setActiveAttachment(null);
            CaptureStateManager.setActiveAttachmentPage(null);
            CaptureStateManager.setActiveAttachmentType(null);
            return;
        }

        try {
            beginBusy();
            CaptureBatch prevBatch = batch;
            batch = captureBatch;
            CaptureStateManager.setActiveBatch(captureBatch);

            // Load the thumbnails when a different, loaded batch becomes active
            if ((batch != prevBatch) && batch.isLoaded()) {
                loadThumbnailsForDocuments();

                for (CaptureDocument doc:batch.getDocuments()) {
                    for (CaptureDocumentPage page:doc.getPages()) {
                        thumbnailManager.addPage(page);
                    }
                }                
            }

            if (captureBatch != prevBatch) {
                scpFieldEdit.getVerticalScrollBar().setValue(0);

                if (CaptureStateManager.getClientExtension() != null) {
                    BatchSelectedEvent event = new BatchSelectedEvent(captureBatch);
                    CaptureStateManager.getClientExtension().BatchSelected(event);
                }
            }
        } finally {
            endBusy();
        }
    }

    /**
     * Clears the attachment selection, then returns early if the document is already active.
     * Otherwise it switches batch if needed and, unless the profile is capture-only, saves the
     * outgoing document and attachment. It then aligns the document type, sets the document,
     * auto-populates it, fires DocumentSelected and can select page 0. document and clientProfile
     * must both be non-null.
     */
    private void setActiveDocument(CaptureDocument document, boolean selectPage) {
        try {
            beginBusy();
            // The clearing comes before the early return, so reselecting the same document still
            // drops any active attachment and attachment page.
            CaptureStateManager.setActiveAttachmentPage(null);
            CaptureStateManager.setActiveAttachment(null);

            if (CaptureStateManager.getActiveDocument() == document) {
                return;
            }

            // Compares against CaptureStateManager's batch before setActiveBatch below can change
            // it, so the scroll reset happens only on a batch switch.
            if (CaptureStateManager.getActiveBatch() != document.getParentBatch()) {
                scpFieldEdit.getVerticalScrollBar().setValue(0);
            }

            // If the batch is not the same as document's parent batch, select it properly
            if ((batch == null) || (document.getParentBatch() != batch)) {
                setActiveBatch(document.getParentBatch());
            }

            // If we are only capturing then saving the current document meta data 
            // would be well a waste of effort and time. 
            if (clientProfile.getCaptureType() != ClientProfile.CaptureType.CAPTURE_ONLY) {
                // Save current auditable state
                try {
                    // The outgoing document is persisted before the active document changes. A
                    // failure is reported as severe, but the switch still continues.
                    if (CaptureStateManager.getActiveDocument() != null) {
                        CaptureStateManager.getActiveDocument().persist();
                    }
                } catch (Exception ex) {
                    String message = ResourceManager.getString("MSG_ERR_SAVEDOCUMENT");
                    CaptureStateManager.getErrorManager().showMessage(this, Level.SEVERE, message, ex, true);
                }

                // Save current auditable state of document attachment
                if (showingDocumentAttachment) {
                    saveActiveAttachment();
                }
            }

            //Update selected document type first (so auditor has right state)
            DocumentType prevDocumentType = CaptureStateManager.getActiveDocumentType();
            // The type is reapplied only when its id differs from the active type. For example,
            // with active id T1 and document type id T2, setActiveDocumentType runs. If T2 is not
            // in the combo, the first combo entry is chosen and the document is retyped to that
            // entry.
            boolean settingDTCB = (prevDocumentType == null) || !prevDocumentType.getId().equals(document.getDocumentType().getId());

            if (settingDTCB) {
                setActiveDocumentType(document.getDocumentType());

                DocumentType newDocumentType = CaptureStateManager.getActiveDocumentType();

                //If another document type was selected, update document
                //accordingly.
                if (!document.getDocumentType().getId().equals(newDocumentType.getId())) {
                    document.setDocumentType(newDocumentType, true);
                }
            }

            CaptureStateManager.setActiveDocument(document);

            //Change doc and update ui components
            if (clientProfile.getCaptureType() != ClientProfile.CaptureType.CAPTURE_ONLY) {
                autoPopulateDocument(CaptureStateManager.getActiveDocument());
            }

            // Fire off the event
            if (CaptureStateManager.getClientExtension() != null) {
                DocumentSelectedEvent event = new DocumentSelectedEvent(document);
                CaptureStateManager.getClientExtension().DocumentSelected(event);
            }

            // If selectPage is true, select the first page.
            if (selectPage) {
                // A document with no pages sets the active page to null and the page number to 0.
                setActivePage(document.getPageCount() > 0 ? document.getPage(0) : null, 0);
            }
        } finally {
            endBusy();
        }
    }

    /**
     * Returns at once if the attachment is already active. Otherwise, unless the profile is
     * capture-only, it saves the previous attachment and switches to the parent document with its
     * first page selected when that document is not active. It then sets the attachment and its
     * types combo and fires AttachmentSelected. attachment must be non-null.
     */
    private void setActiveAttachment(CaptureAttachment attachment, boolean selectPage) {
        try {
            beginBusy();
            if (CaptureStateManager.getActiveAttachment() == attachment) {
                return;
            }

            if (clientProfile.getCaptureType() != ClientProfile.CaptureType.CAPTURE_ONLY) {
                saveActiveAttachment();
            }

            CaptureDocument currentDoc = CaptureStateManager.getActiveDocument();
            if ((currentDoc == null) || (attachment.getParentDocument() != currentDoc)) {
                setActiveDocument(attachment.getParentDocument(), true);
            }

            // Must follow the parent-document switch above, because setActiveDocument clears the
            // active attachment and attachment page.
            CaptureStateManager.setActiveAttachment(attachment);
            setupDocumentAttachmentTypesComboBox();

            // Fire off the event
            if (CaptureStateManager.getClientExtension() != null) {
                AttachmentSelectedEvent event = new AttachmentSelectedEvent(attachment);
                CaptureStateManager.getClientExtension().AttachmentSelected(event);
            }

            // If selectPage is true, select the first page.
            if (selectPage) {
                // getPage(0) is called without checking the page count, so selectPage needs an
                // attachment with at least one page.
                setActiveAttachmentPage(attachment.getPage(0), 0);
            }
        } finally {
            endBusy();
        }
    }

    /**
     * Returns preferredDocType only when the combo uses a SortedComboBoxModel holding an equal
     * entry; in every other case it returns the combo's first item. For example, with entries
     * [Invoice, Receipt], asking for Memo yields Invoice.
     */
    private DocumentType preferredDocumentType(DocumentType preferredDocType) {
        DocumentType docType = null;
        Object model = cboDocumentTypes.getModel();
        if (model instanceof SortedComboBoxModel) {
            int size = ((SortedComboBoxModel)model).getSize();

            for (int idx=0; idx<size; idx++) {
                if (((SortedComboBoxModel)model).getElementAt(idx).equals(preferredDocType)) {
                    docType = preferredDocType;
                    break;
                }
            }
        }

        if (docType == null) {
            docType = (DocumentType) cboDocumentTypes.getItemAt(0);
        }  
        
        return docType;
    }
    
    /**
     * Stores the resolved type and reselects the combo only when its id differs from the active
     * type. For the same id nothing changes, so the field edits stay initialized.
     */
    private void setActiveDocumentType(DocumentType documentType) {
        documentType = preferredDocumentType(documentType);

        DocumentType prevDocumentType = CaptureStateManager.getActiveDocumentType();

        if ((prevDocumentType == null) || !prevDocumentType.getId().equals(documentType.getId())) {
            CaptureStateManager.setActiveDocumentType(documentType);
            
            // Indicate that field edits need to be reinitialized due to
            // document type change.
            fieldEditInitialized = false;

            try {
                // The flag is cleared in finally, so a failing setSelectedItem cannot leave combo
                // actions suppressed.
                ignoreDocTypeComboActionEvent = true;
                cboDocumentTypes.setSelectedItem(documentType);
            } finally {
                ignoreDocTypeComboActionEvent = false;
            }
        }
    }

    /**
     * A non-null page switches to its parent document with selectPage false, so page 0 is not
     * selected before this page is recorded. A null page clears the active page and resets the
     * index to 0.
     */
    private void setActivePage(CaptureDocumentPage docPage, int pageNumber) {
        //Switch parent docs
        if (docPage != null) {
            CaptureDocument parentDocument = docPage.getParentDocument();

            if ((CaptureStateManager.getActiveDocument() == null) || (CaptureStateManager.getActiveDocument() != parentDocument)) {
                setActiveDocument(parentDocument, false);
            }

            CaptureStateManager.setActiveDocumentPage(docPage);
            currentItemPageNumber = pageNumber;

        } else {
            CaptureStateManager.setActiveDocumentPage(null);
            currentItemPageNumber = 0;
        }
    }

    /**
     * docPage must be non-null. Pages whose parent is not a CaptureAttachment are ignored.
     * Otherwise it switches to the parent attachment without auto page selection, then records the
     * page and its index.
     */
    private void setActiveAttachmentPage(CaptureDocumentPage docPage, int pageNumber) {
        //Switch parent docs
        CaptureDocument parentDocumentAttachment = docPage.getParentDocument();
        if (!(parentDocumentAttachment instanceof CaptureAttachment)) {return;}

        if ((CaptureStateManager.getActiveAttachment() == null) || (CaptureStateManager.getActiveAttachment() != parentDocumentAttachment)) {
            setActiveAttachment((CaptureAttachment)parentDocumentAttachment, false);
        }
        CaptureStateManager.setActiveAttachmentPage(docPage);
        currentAttachmentItemPageNumber = pageNumber;
    }

    /**
     * Looks the name up in the active batch's workspace field definitions and delegates by id,
     * ignoring unknown names. An active batch is required.
     */
    void setActiveMetadataFieldByName(String fieldName) {
        FieldDefinitions fieldDefs = CaptureStateManager.getActiveBatch().getWorkspace().getFieldDefinitions();
        FieldDefinition fieldDef = fieldDefs.findByName(fieldName);

        if (fieldDef != null) {
            setActiveMetadataFieldByID(fieldDef.getId());
        }
    }

    /**
     * Moves the field editor's focus only while the editor is visible; otherwise the request is
     * dropped.
     */
    void setActiveMetadataFieldByID(String fieldID) {
        if (fieldEdit.isVisible()) {
            fieldEdit.setActiveField(fieldID);
        }
    }
}
