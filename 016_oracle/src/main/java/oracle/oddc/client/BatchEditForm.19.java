/*
 * A Swing card panel for editing capture batches: a tree table lists batches and their documents,
 * and two thumbnail views show either a document's pages or its attachments, next to a field
 * editor. Page cut, copy and paste share one set of state: saveCutOrCopiedThumbnails records the
 * selected indexes and IDs, the top of operationStack decides between copying and moving, and
 * pastePageActionPerformed turns the saved IDs back into current indexes through
 * updateThumbnailReferences. Metadata copying fills copiedMetadata from the active document, and
 * isDocumentIndexed checks a target document against it. Long work is bracketed by the
 * synchronized beginBusy/endBusy counter that getBusyMessage reads. ReleaseProcess may download
 * batches on a background thread behind a shaded glass pane, then lets the client extension adjust
 * or cancel the release before the batches are released.
 */
package oracle.oddc.client;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.beans.VetoableChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.logging.Level;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.TreePath;
import oracle.fieldedit.AbstractFieldEditModel;
import oracle.fieldedit.FieldListener;
import oracle.fieldedit.field.DataField;
import oracle.fieldedit.field.picklist.PicklistEntry;
import oracle.imaging.thumbnail.JThumbnailView;
import oracle.imaging.thumbnail.Orientation;
import oracle.imaging.thumbnail.Thumbnail;
import oracle.imaging.thumbnail.ThumbnailSize;
import oracle.odc.menubutton.MenuButton;
import oracle.oddc.client.batchxfer.BatchTransferAdapter;
import oracle.oddc.client.batchxfer.BatchTransferListener;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureField;
import oracle.oddc.client.data.CaptureFields;
import oracle.oddc.client.data.ClientProfile;
import oracle.oddc.client.data.FieldDefinition;
import oracle.oddc.client.data.FieldDefinitions;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.listener.BatchInfoPanelListener;
import oracle.oddc.client.outline.TreeTableOutline;
import oracle.oddc.client.util.LocalizationUtils;
import oracle.oddc.clientextension.ReleaseBatchEvent;
import oracle.oddc.session.PickListItemEntity;

public class BatchEditForm extends CardPanel implements FieldListener, BatchInfoPanelListener, ActionListener, HelpConstants, VetoableChangeListener {
    /**
     * The values other than None make reInitialize start a scan once the form has been reset.
     */
    private enum UrlInvocation {None, WorkspaceOnly, WorkspaceAndProfile};
    /**
     * Thumbnail size the views should use; configureThumbnailView reloads the model when the
     * model's size differs from this one.
     */
    private transient ThumbnailSize thumbSize = BatchThumbnailModel.smallThumbSize;
    private UrlInvocation urlInvocation = UrlInvocation.None;
    /**
     * Nesting counter of busy sections, changed only by beginBusy and endBusy and kept at zero or
     * above; any positive value makes getBusyMessage report the form as busy.
     */
    private transient int busyCount = 0;
    private MenuButton mbtnScanBatchSetup;
    
    private TreeTableOutline ttblBatch = new TreeTableOutline();
    private JPanel pnlDocProperties = new JPanel();
    private JThumbnailView thumbView = new JThumbnailView();
    private JPanel pnlImage = new JPanel();
    private JThumbnailView attachmentsThumbView = new JThumbnailView();
    /**
     * Selects which of the two thumbnail views is active; page operations go through
     * getActiveThumbnailViewer, so they act on attachments while this is true.
     */
    private boolean showingDocumentAttachment = false;

    /**
     * Indexes recorded at cut or copy time, parallel to selectedThumbIds: the same position refers
     * to the same thumbnail. They can go stale as pages change, which is why paste checks them
     * against the IDs.
     */
    private int[] selectedThumbIndexesCache = new int[0];
    private List<String> selectedThumbIds = new ArrayList<String>();
    /**
     * Only the top entry is read: "Copy" makes a paste copy pages, and any other value makes it
     * move them. Paste peeks at it whenever IDs are saved, so an entry must be pushed whenever
     * thumbnails are recorded.
     */
    private Stack<String> operationStack = new Stack<String>();
    /**
     * Anchor thumbnail for paste; the copy and move helpers insert before or after it according to
     * pasteAfter.
     */
    private Thumbnail curThumbnail = null;
    /**
     * Capture fields taken from copyMetadataDoc by copyMetadataValues and read back by
     * isDocumentIndexed.
     */
    private List<CaptureField> copiedMetadata;
    private CaptureDocument copyMetadataDoc;
    
    /**
     * Blanks both the display and the commit value of every field of the document's type, except
     * fields locked in the field editor, then refreshes the editor if needed and saves the
     * document.
     */
    private void clearMetadataValues(CaptureDocument doc) {
        CaptureFields fields = doc.getFields();
        FieldDefinitions fieldDefs = doc.getDocumentType().getFieldDefinitions();
        for (FieldDefinition fieldDef : fieldDefs.values()) {
            // Fields are found by definition ID, so a definition with no captured field on this
            // document is skipped.
            CaptureField field = fields.get(fieldDef.getId());
            if (field == null) {
                continue;
            }
            System.out.println("capture field is" + field.getFieldName());
            // check if this field is locked
            DataField dataField = getFieldEditModel().getField(field.getFieldName());
            if (!dataField.getFieldLock()) {
                field.setDisplayValue("");
                field.setValue("");
            }
        }
        // Save the document and refresh the fields.
            
        if (doc.equals(CaptureStateManager.getActiveDocument())) {
            populateFieldEdit(doc.getFields());
        }
            
        // The previous cursor is restored in finally, so the wait cursor is removed on both
        // success and failure.
        Cursor previousCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            doc.persist();
        } catch (Exception ex) {
            String message = ResourceManager.getString("MSG_ERR_SAVEDOCUMENT");
            CaptureStateManager.getErrorManager().showMessage(this, Level.SEVERE, message, ex, true);
            // On failure the error is shown and the blanked values stay in memory unsaved.
            return;
        } finally {
            setCursor(previousCursor);
        }
    }
    
    /**
     * Records the active view's selection both by index and by thumbnail ID; paste can then find
     * the pages by ID after their indexes shift. The ID list is cleared first, so a new cut or
     * copy replaces the earlier one.
     */
    private void saveCutOrCopiedThumbnails() {
        // get all the cut/copied thumbnail indexes and thumbnail ids
        JThumbnailView tv = getActiveThumbnailViewer();
        selectedThumbIndexesCache = tv.getSelectedIndices();
        selectedThumbIds.clear();                
        for (int index : selectedThumbIndexesCache) {
            Thumbnail thumb = tv.getThumbnail(index);
            selectedThumbIds.add(thumb.getThumbnailID());
        }                       
    }
    
    private void pastePageActionPerformed(boolean pasteAfter) {
        // First update the indices of the selected thumbnails
        int[] selectedThumbsForPaste = updateThumbnailReferences();

        // nothing was cut or copied, so nothing to paste
        if (selectedThumbIds.isEmpty()) {
            return;
        }

        if (operationStack.peek().equals("Copy")) {
            try {
                // Each busy section opens inside try and closes in finally, so the counter stays
                // balanced even when copying or moving throws.
                beginBusy();
                if (showingDocumentAttachment) {
                    copyAttachmentThumbnails(selectedThumbsForPaste, curThumbnail, pasteAfter);
                } else {                        
                    copyThumbnails(selectedThumbsForPaste, curThumbnail, pasteAfter);
                }
            } finally {
                endBusy();
            }
        } else {
            try {
                beginBusy();
                if (showingDocumentAttachment) {
                    moveAttachmentThumbnails(selectedThumbsForPaste, curThumbnail, pasteAfter);
                } else {
                    moveThumbnails(selectedThumbsForPaste, curThumbnail, pasteAfter);
                }
            } finally {
                // After a move the saved IDs are dropped, so moved pages cannot be pasted a second
                // time; after a copy they remain, so the same pages can be pasted again.
                selectedThumbIds.clear();
                endBusy();
            }                        
        }
    }    
    
    /**
     * For each saved ID, the cached index is tried first, and the view is searched in order only
     * if that index is out of range or now holds a different thumbnail. Example: saved indexes
     * [2,5] with IDs [A,B]; after a page is inserted at the front, index 2 holds another page, the
     * search finds A at 3, and B is found at 6 the same way. If any ID is missing, all IDs are
     * cleared and the loop stops, so paste does nothing.
     */
    private int[] updateThumbnailReferences() {
        JThumbnailView tv = getActiveThumbnailViewer();
        int thumbnailSize = tv.getItems().size();
        int[] selectedThumbsForPaste = new int[selectedThumbIndexesCache.length];
        for (int index = 0; index < selectedThumbIds.size(); index++) {
            boolean thumbnailFound =  false;
            //If the cached thumbnail can be found at the cached index from thumbview
            //then that cached index is a valid index.
            Thumbnail cachedThumb = null;
            //selectedThumbIndexesCache[index] can be invalid if selectedThumbIndexesCache[index]>=thumbnailSize 
            if(selectedThumbIndexesCache[index]<thumbnailSize) {
                cachedThumb = tv.getThumbnail(selectedThumbIndexesCache[index]);
            }
            if (cachedThumb == null || !cachedThumb.getThumbnailID().equals(selectedThumbIds.get(index))) {
                //we need to examine the thumbnails in the view
                for (int i = 0; i < thumbnailSize; i++) {
                    Thumbnail thumb = tv.getThumbnail(i);
                    if (thumb.getThumbnailID().equals(selectedThumbIds.get(index))) {
                        thumbnailFound = true;
                        selectedThumbsForPaste[index] = i;
                        break;
                    }
                }
            } else {
                thumbnailFound = true;
                selectedThumbsForPaste[index] = selectedThumbIndexesCache[index];
            }
            //If any of the  selected thumbnails are removed,then we clear the selectedThumbIds
            //so that the Paste action can't be performed
            if (!thumbnailFound) {
                selectedThumbIds.clear();
                break;
            }
        }
        // Sorting makes the pages paste in view order rather than selection order; example [5,3]
        // becomes [3,5], so positions no longer match selectedThumbIds.
        Arrays.sort(selectedThumbsForPaste);
        return selectedThumbsForPaste;
    }         

    /**
     * This method configures the proper thumbnail view to be shown based on the
     * settings and whether we are showing document thumbnails or attachments.
     */   
    void configureThumbnailView() {
        // The attachment view is used while attachments are showing, otherwise the page view.
        JThumbnailView tv = (showingDocumentAttachment) ? attachmentsThumbView : thumbView;
        Orientation orientation = CaptureStateManager.getClientSettings().getThumbnailOrientation();

        // Returns early when the chosen view is already in the panel with the configured
        // orientation, so the size check below runs only when the view must be re-added or
        // re-oriented.
        if (Arrays.asList(pnlImage.getComponents()).contains(tv) && tv.getOrientation() == orientation) {
            return;
        }
        // The cast requires any installed model to be a ClientThumbnailModel.
        if (tv.getModel()!=null && thumbSize != ((ClientThumbnailModel)tv.getModel()).getThumbnailSize()) {
            //reload thumbnails from db with the correct size
            reloadThumbviewModel();
        }

        // Both views are removed so that only the chosen one is left in the panel, whichever one
        // was showing before.
        pnlImage.remove(attachmentsThumbView);
        pnlImage.remove(thumbView);

        // A vertical strip goes at the line-start edge, which follows the text direction; a
        // horizontal strip goes across the top.
        if (orientation == Orientation.Vertical) {
            pnlImage.add(tv, BorderLayout.BEFORE_LINE_BEGINS);
        } else {
            pnlImage.add(tv, BorderLayout.NORTH);
        }
        if (tv.getOrientation() != orientation) {
            tv.reLoadView(orientation);
        }
        // Changing the panel's children needs a revalidate for layout and a repaint for display.
        pnlImage.revalidate();
        pnlImage.repaint();        
    }

    JThumbnailView getActiveThumbnailViewer() {
        if (showingDocumentAttachment) {
            return attachmentsThumbView;
        }
        return thumbView;
    }      

    void selectDocumentInTree(CaptureDocument document) {
        if (document != null) {
            // If the current field edits fail validation or the save fails, the selection stays
            // where it is.
            if (validateFieldAndSaveDocument()) {
                CaptureBatch parentBatch = document.getParentBatch();
                // The path has three levels, root then batch then document, as the tree model
                // nests them; the batch is expanded before the document is selected.
                TreePath path = new TreePath(new Object[] { getBatchTreeModel().getRoot(), parentBatch, document });
                if (!ttblBatch.isExpanded(path)) {
                    ttblBatch.expandPath(path);
                }
                selectTreePath(path);
            }
        }
    }     
    
    /**
     * If beginBusy has been called more than endBusy, returns a message describing the action in progress.
     * Otherwise returns null.
     * @return String The busy action or null.
     */
    public synchronized String getBusyMessage() {
        String busyMessage = null;
        if (busyCount > 0) {
            busyMessage = ResourceManager.getString("MSG_INST_BUSY");
        } else if (pnlDocProperties.isVisible()) {
            busyMessage = ResourceManager.getString("MSG_INST_DOC_SHOWING");
        }
        return busyMessage;
    }

    /**
     * Synchronized on the same monitor as getBusyMessage, so the background release threads and
     * the event thread see a consistent count.
     */
    synchronized void beginBusy() {
        busyCount++;
    }

    synchronized void endBusy() {
        // An unmatched endBusy leaves the count at zero and is only logged to standard output.
        if (busyCount > 0) {
            busyCount--;
        } else {
            System.out.println("Attempt to decrement busyCount below 0.");
        }
    }
  
    // reinitialize clears the state and calls configureInitialSettings
    void reInitialize() {
        // Deferred to the event thread; the batch list is cleared and the profile choices rebuilt
        // before any URL-started scan, so the scan sees the reset state.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                configureInitialSettings();
                CaptureStateManager.getBatches().clear();
                setupProfileComboBox();
                if (urlInvocation != BatchEditForm.UrlInvocation.None) {
                    scanBatch();
                }
            }
        });
    }
    
    public void displayPopupMenu() {
        // The menu is rebuilt from the last-used scanner driver and source, so its items reflect
        // the saved settings every time it opens.
        String lastUsedScannerDriver = CaptureStateManager.getClientSettings().getScannerDriver();
        String lastUsedScannerSource = CaptureStateManager.getClientSettings().getScannerSource();
        initScanBatchSettingsMenuButton(lastUsedScannerDriver, lastUsedScannerSource);

        if (mbtnScanBatchSetup != null && (mbtnScanBatchSetup.getMenu() != null)) {
            // Reapplies the current look and feel to the rebuilt menu before it is shown.
            SwingUtilities.updateComponentTreeUI(mbtnScanBatchSetup.getMenu());
        }
        System.out.println("Inside popup menu");
        mbtnScanBatchSetup.showPopupMenu();
    }  
 
    /**
     * Adds references to the active document's capture fields, skipping fields that are locked in
     * the editor and definitions that have neither a capture field nor an editor field. The list
     * is appended to, not cleared here.
     */
    private void copyMetadataValues() {
        copyMetadataDoc = CaptureStateManager.getActiveDocument();
        FieldDefinitions fieldDefs = CaptureStateManager.getActiveDocumentType().getFieldDefinitions();
        CaptureFields captureFields = copyMetadataDoc.getFields();
        for (FieldDefinition fieldDef : fieldDefs.values()) {
            CaptureField captureField = captureFields.get(fieldDef.getId());
            DataField dataField = getFieldEditModel().getField(fieldDef.getId());
            // Here the editor model is searched with the definition ID.
            if ((dataField != null && dataField.getFieldLock()) || (captureField == null && dataField == null)) 
            {
                continue;
            }
            copiedMetadata.add(captureField);                                
        }
    }
    
    /**
     * Returns true when any copied field's name matches a field on the target that has a non-empty
     * value. Example: copied Name and Date, with the target's Name empty and Date set, gives true.
     * An empty copiedMetadata gives false.
     */
    private boolean isDocumentIndexed(CaptureDocument document) {
        Boolean isIndexed = Boolean.FALSE;
        CaptureFields fields = document.getFields();
        for (CaptureField sourcefield : copiedMetadata) {
            CaptureField destField = fields.get(sourcefield.getFieldName());
            if (destField != null && destField.getValue() != null && !destField.getValue().isEmpty()) {
                isIndexed = Boolean.TRUE;
            }
        }
        return isIndexed;
    }
        
    private static class BatchesDateCellRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Dates are shown through Utility.getGeneralDateString; any other value keeps the
            // default text.
            if (value instanceof Date){
                ((JLabel)c).setText(Utility.getGeneralDateString((Date) value));
            }
            // Orientation is set on every render so right-to-left locales are followed.
            c.setComponentOrientation(LocalizationUtils.getComponentOrientation());       
            return c;
        }
    }

   
    private static class BatchesIconCellRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        /**
         * Shows only an icon and never text; a value that is not an Icon clears the icon.
         */
        protected void setValue(Object value) {
            setIcon((value instanceof Icon) ? (Icon)value : null);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            c.setComponentOrientation(LocalizationUtils.getComponentOrientation());       
            return c;
        }
    }

    /**
     * Adapts a picklist item entity for the field editor; the commit value is the item value, and
     * ordering uses display values, so lists sort by what the user sees.
     */
    class CapturePicklistEntry implements PicklistEntry {
        private PickListItemEntity item;
        
        CapturePicklistEntry(PickListItemEntity item) {
            this.item = item;
            // Changes the entity itself: a missing or empty display value is replaced with the
            // item value.
            if (item.getDisplayValue() == null || item.getDisplayValue().isEmpty()) {
                item.setDisplayValue(item.getItemValue());
            }
        }
        
        public String toString() {
            return getDisplayValue();
        }
        
        public String getCommitValue() {
            return item.getItemValue();
        }
        
        public String getDisplayValue() {
            return item.getDisplayValue();
        }
        
        public int compareTo(Object o) {
            return getDisplayValue().compareTo(((PicklistEntry)o).getDisplayValue());
        }
    }

    /**
     * Menu item that carries the scanner driver and source it stands for, set after construction.
     */
    private static class ScanSourceCheckBoxMenuItem extends JCheckBoxMenuItem {
        private static final long serialVersionUID = 1L;
        private String driver;
        private String source;
        public ScanSourceCheckBoxMenuItem(String text){
            super(text);
        }
        public String getDriver() {
            return driver;
        }

        public void setDriver(String driver) {
            this.driver = driver;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }         
    }
        
    /**
     * Field editor model backed directly by the given list; getFields returns that same list, so
     * changes to it show in the model.
     */
    class DocumentFieldEditModel extends AbstractFieldEditModel {
        private List<DataField> dataFields;
        
        DocumentFieldEditModel(List<DataField> dataFields) {
            this.dataFields = dataFields;
        }
        
        public int getFieldCount() {
            return dataFields.size();
        }
        
        public DataField getField(int index) {
            return dataFields.get(index);
        }
        
        public List<DataField> getFields() {
            return dataFields;
        }

        /**
         * Linear search that returns the first field with the given name, or null if none matches.
         */
        public DataField getField(String fieldName) {
            DataField returnField = null;
            for (DataField dataField : dataFields) {
                if (dataField.getFieldName().equals(fieldName)) {
                    returnField = dataField;
                    break;
                }
            }
            return returnField;
        }
    }
    
    /**
     * Pairs a commit value with its display value.
     */
    private class DataFieldStringValue {
        private String commitValue;
        private String displayValue;
        
        DataFieldStringValue(String commitValue, String displayValue) {
            this.commitValue = commitValue;
            this.displayValue = displayValue;
        }
    }
    
    private class ProfileWrapper {
        private ClientProfile profile;
        private boolean qualifiedName;
        
        ProfileWrapper(ClientProfile profile) {
            this(profile, false);
        }
        
        ProfileWrapper(ClientProfile profile, boolean qualifiedName) {
            this.profile = profile;
            this.qualifiedName = qualifiedName;
        }
        
        ClientProfile getProfile() {
            return profile;
        }
        
        /**
         * With qualifiedName set, the workspace is added, placed by text direction. Example:
         * profile "Invoices" in workspace "AP" gives "Invoices (AP)" left to right and " (AP)
         * Invoices" right to left.
         */
        public String toString() {
            if (qualifiedName) {
                String format = LocalizationUtils.isLeftToRight() ? "{0} ({1})" : " ({1}) {0}";
                return MessageFormat.format(format, profile.getName(), profile.getWorkspaceName());
            }
            return profile.getName();
        }
    }
    
    /**
     * Holds one release request; run downloads batches first when needed, and release passes the
     * request through the client extension before releasing.
     */
    private class ReleaseProcess {
        private List<CaptureBatch> batches;
        private String releaseName;
        private String processorID;
        private String jobID;
        private boolean processingFailedBatch;
        private List<String> failedBatchIDs;

        ReleaseProcess(List<CaptureBatch> batches, String releaseName, String processorID, String jobID,
                boolean processingFailedBatch, List<String> failedBatchIDs) {
            this.batches = batches;
            this.releaseName = releaseName;
            this.processorID = processorID;
            this.jobID = jobID;
            this.processingFailedBatch = processingFailedBatch;
            this.failedBatchIDs = failedBatchIDs;
        }

        public void run() {
            try {
                beginBusy();
                // The download check is made only when the extension defines PreReleaseBatch;
                // otherwise the batches are released at once.
                boolean methodExists = CaptureStateManager.getClientExtensionMethodExists("PreReleaseBatch");
                List<CaptureBatch> batchesToDownload = null;
                if (methodExists) {
                    batchesToDownload = batchesNeedingDownload(batches);
                }
                
                if (batchesToDownload != null && !batchesToDownload.isEmpty()) {
                    downloadBatchesAndRelease(batchesToDownload);                   
                } else {
                    release();
                }
            } finally {
                endBusy();
            }
        }

        private void downloadBatchesAndRelease(final List<CaptureBatch> batchesToDownload) {
            // Downloads run on their own thread, and the busy count stays raised for that thread's
            // whole life.
            new Thread("ReleaseDownloadThread") { //in case there are batches to be downloaded
                Throwable downloadError = null;

                public void run() {
                    try {
                        beginBusy();
                        BatchTransferListener listener = null;
                        final ShadedGlassPane sgp = new ShadedGlassPane();
                        final JRootPane rootPane = SwingUtilities.getRootPane(BatchEditForm.this);
                        Component prevGlassPane = rootPane.getGlassPane();
                        final Component prevGlassPane2 = prevGlassPane;
                        // The previous glass pane and its visibility are kept so they can be
                        // restored after the download.
                        final boolean prevGlassPaneVisible = prevGlassPane != null ? prevGlassPane.isVisible() : false;
                        try {
                            // The shaded pane is installed on the event thread before any download
                            // starts; a failure to install it is ignored and the downloads go
                            // ahead.
                            SwingUtilities.invokeAndWait(new Runnable() {
                                    public void run() {
                                        rootPane.setGlassPane(sgp);
                                        rootPane.getGlassPane().setVisible(true);
                                    }
                                });
                        } catch (Exception ex) {
                            //ignore
                        }

                        try {
                            // Only the first transfer error is kept, whether it arrives through
                            // the listener or as a thrown exception.
                            listener = new BatchTransferAdapter() {
                                    public void batchTransferError(CaptureBatch batch, Throwable error) {
                                        if (downloadError == null) {
                                            downloadError = error;
                                        }
                                    }                                   
                                };
                            CaptureStateManager.getBatchTransferManager().addDownloadListener(listener);
                            for (CaptureBatch batchToDownload : batchesToDownload) {
                                // A batch that is already locked and loaded is skipped; the loop
                                // stops at the first recorded error.
                                if (!batchToDownload.isLocked() || !batchToDownload.isLoaded()) {
                                    try {
                                        CaptureStateManager.getBatchTransferManager().downloadBatch(batchToDownload, true, true);
                                    } catch (Exception ex) {
                                        if (downloadError == null) {
                                            downloadError = ex;
                                        }
                                    }
                                }
                                if (downloadError != null) {
                                    break;
                                }
                            }
                        } catch (Throwable t) {
                            downloadError = t;
                        } finally {
                            // The listener is removed in finally so it never stays registered
                            // after a failure.
                            CaptureStateManager.getBatchTransferManager().removeDownloadListener(listener);
                        }

                        // Back on the event thread, the glass pane is hidden and the old one
                        // restored, then the batches are released only if no download failed;
                        // otherwise a warning is shown.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                try {
                                    beginBusy();
                                    sgp.setVisible(false);
                                    if (prevGlassPane2 != null) {
                                        rootPane.setGlassPane(prevGlassPane2);
                                        prevGlassPane2.setVisible(prevGlassPaneVisible);
                                    }
                                    if (downloadError == null) {
                                        release();
                                    } else {
                                        CaptureStateManager.getErrorManager().showMessage(BatchEditForm.this, Level.WARNING,
                                                                                          downloadError, true);
                                    }
                                } finally {
                                    endBusy();
                                }
                            }
                        });
                    } finally {
                        endBusy();
                    }
                }
            }.start();
        }
        
        /**
         * The client extension, if present, receives an event with the batches, IDs and release
         * name. It may cancel the release, in which case nothing is released, failed batches
         * included, or change the processor and job IDs. The final IDs are stamped on every batch
         * before release, and failed batches are retried with the same IDs.
         */
        public void release() {        
            if (CaptureStateManager.getClientExtension() != null) {
                ReleaseBatchEvent event = new ReleaseBatchEvent(batches);
                event.setProcessorID(processorID);
                event.setJobID(jobID);
                event.setReleaseProcessName(releaseName);
                
                CaptureStateManager.getClientExtension().PreReleaseBatch(event);
                
                if (event.isCanceled()) {
                    return; 
                }
                
                processorID = event.getProcessorID();
                jobID = event.getJobID();
            }
            
            Iterator<CaptureBatch> it = batches.iterator();
            while (it.hasNext()) {
                CaptureBatch b = it.next();
                b.setProcessorID(processorID);
                b.setJobID(jobID);
            }
                    
            releaseBatches(batches);
            
            // if we are processing failures, try and process them.
            if (processingFailedBatch) {
                releaseFailedBatches(failedBatchIDs, processorID, jobID);
            }
        }
    }    
}
