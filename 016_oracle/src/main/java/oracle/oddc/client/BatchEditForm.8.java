/*
 * Backs the batch editing screen. It deletes the batches selected in the batch tree table, moves
 * between documents, document pages and attachment pages of the active batch, and passes field
 * focus, key and picklist events from the FieldEdit form to the optional client extension held by
 * CaptureStateManager. Navigation reads shared state: the tree selection, the active batch field,
 * and CaptureStateManager's active document, page and attachment. Most handlers wrap their work in
 * beginBusy and a finally that calls endBusy, so every exit, including early returns, ends the
 * busy state. Field exit runs its steps in a fixed order: extension notification, validation,
 * child picklist refresh, change notification, and finally an optional move to the adjacent
 * document.
 */
package oracle.oddc.client;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.beans.VetoableChangeListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import oracle.fieldedit.FieldEdit;
import oracle.fieldedit.FieldEvent;
import oracle.fieldedit.FieldListener;
import oracle.fieldedit.field.DataField;
import oracle.fieldedit.field.PicklistField;
import oracle.imaging.thumbnail.GroupPanel;
import oracle.imaging.thumbnail.JThumbnailView;
import oracle.imaging.thumbnail.Thumbnail;
import oracle.odc.imageviewer.ImageViewer;
import oracle.oddc.client.action.KeyAction;
import oracle.oddc.client.data.CaptureAttachment;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureDocumentPage;
import oracle.oddc.client.data.CaptureField;
import oracle.oddc.client.data.DBLookupProfile;
import oracle.oddc.client.data.DeleteBatchesResult;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.listener.BatchInfoPanelListener;
import oracle.oddc.client.outline.TreeTableOutline;
import oracle.oddc.client.services.BatchLockException;
import oracle.oddc.clientextension.BatchDeleteEvent;
import org.netbeans.swing.outline.OutlineModel;

/**
 * This class extends CardPanel and represents the  Edit Form
 */
public class BatchEditForm extends CardPanel implements FieldListener, BatchInfoPanelListener, ActionListener, HelpConstants, VetoableChangeListener {

    // <editor-fold defaultstate="collapsed" desc=" member variables ">

    // the current active batch
    private transient CaptureBatch batch;
    //DBlookup Profile
    private transient DBLookupProfile dbLookupProfile;
    // flag to indicate if current field is a db lookup field.
    private boolean inDBLookupField;

    /**
     * Builds document page thumbnails at BatchThumbnailModel's large size. Deleting batches stops
     * its background creation before anything is removed.
     */
    private transient ThumbnailManager thumbnailManager = new ThumbnailManager(BatchThumbnailModel.largeThumbSize);
    /**
     * Builds attachment page thumbnails at AttachmentThumbnailModel's large size. Like the page
     * manager, it is stopped before a batch delete runs.
     */
    private transient ThumbnailManager attachmentsThumbnailManager = new ThumbnailManager(AttachmentThumbnailModel.largeThumbSize);
    /**
     * The data entry form whose field events arrive at fieldEnter, fieldExit, fieldKeyEvent and
     * fieldPicklistSelected. Its active index and its first/last field checks drive tab traversal
     * across documents.
     */
    private FieldEdit fieldEdit = new FieldEdit();
    /**
     * Layout side of the batch tree table. Row indexes read from ttblBatch are turned into tree
     * paths through its layout, both when deleting and when choosing the row to reselect
     * afterwards.
     */
    private transient OutlineModel batchTreeTableModel = null;
    /**
     * Tree model whose root lists the batches. Deletion removes rows through removeBatches and
     * uses getIndexOfChild to map a document row back to its batch row.
     */
    private transient BatchesTreeModel batchesTreeModel = null;
    /**
     * Tree table of batches, with their documents as child rows. Column 0 of a row holds either a
     * CaptureBatch or a CaptureDocument, and every selection reader checks for both.
     */
    private TreeTableOutline ttblBatch = new TreeTableOutline();
    /**
     * Shows how many rows ttblBatch holds. A marker is appended once the client's maximum batch
     * setting is reached.
     */
    private JLabel lblNumOfBatches = new JLabel();
    private JThumbnailView thumbView = new JThumbnailView();
    /**
     * Holds the 1-based page number the user typed. gotoPage rewrites it when the requested page
     * cannot be reached.
     */
    private JTextField txtGotoPage = new JTextField();
    private ImageViewer imageViewer = new ImageViewer();
    /**
     * Enabled only while focus is in a field listed among the lookup profile's search fields. It
     * must be set before any fieldEnter or fieldExit call, because both use it without a null
     * check.
     */
    private transient KeyAction databaseLookupAction;
    /**
     * Single-use switch. When set, the next getSelectedBatches call also records the failed
     * batches in the selection, and that call always clears it again.
     */
    private boolean getFailedBatchFlag = false;
    /**
     * getSelectedBatches appends to this list and to failedBatches in step, one ID per batch it
     * records.
     */
    private List<String> selectedFailedBatchIDs = new ArrayList();
    private List<CaptureBatch> failedBatches = new ArrayList();

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="event handlers">

    /**
     * Deletes the selected list of batches from the tree.
     * <br>This method prompts the user for confirmation before deleting the batches.
     * @param promptUser prompt user for confirmation before deleting the batch.
     */
    private void deleteSelectedBatches(boolean promptUser) {
        // The outer finally pairs beginBusy with endBusy on every path out, including the early
        // returns for an empty selection or a cancelled extension event.
        try {
            this.beginBusy();

            // The arguments false, true leave out batches in the processing state but keep
            // unlocked ones. A selected document row adds its parent batch, at most once.
            List<CaptureBatch> selectedBatches = getSelectedBatches(false, true);
            if (selectedBatches.size() == 0) {
                return;
            }
            // The client extension receives the same list object that is deleted below, so it may
            // drop entries. A list it empties stops the delete just as a cancel does.
            if (CaptureStateManager.getClientExtension() != null) {
                BatchDeleteEvent event = new BatchDeleteEvent(selectedBatches);
                CaptureStateManager.getClientExtension().PreBatchDelete(event);
                if (event.isCanceled() || selectedBatches.isEmpty()) {
                    return;
                }

                // the CE has asked not to prompt the user, modify the flag
                if (promptUser && !event.isPromptUser()) {
                    // The extension can only switch the prompt off. It cannot turn the prompt on
                    // when the caller passed false.
                    promptUser = false;
                }
            }

            JRootPane rootPane = SwingUtilities.getRootPane(this);
            boolean okayToDelete = true;
            if (promptUser) {
                String sMessage = ResourceManager.getString("MSG_DELETEBATCH");  //NOI18N

                // More than ten names are joined with commas instead of newlines, so the dialog
                // stays a readable size.
                String sSeparator = (selectedBatches.size() > 10 ? ", " : "\n");  //NOI18N

                int i;
                // A newline starts every group of ten names. With 25 batches, names 0, 10 and 20
                // begin new lines, each after a ", " separator. After the hundredth name (i = 99),
                // " ..." is added and the remaining names are left out.
                for (i = 0; i < selectedBatches.size(); i++) {
                    CaptureBatch batch = selectedBatches.get(i);
                    if (i > 0) {
                        sMessage += sSeparator;
                    }
                    if ((i % 10) == 0) {
                        sMessage += "\n";  //NOI18N
                    }

                    sMessage += batch.getBatchName();

                    if (i >= 99) {
                        sMessage += " ...";  //NOI18N
                        break;
                    }
                }

                // The shaded glass pane dims the window only while the question is shown. It is
                // hidden in the inner finally after a delete, or in the else branch further down
                // when the user declines.
                ShadedGlassPane sgp = new ShadedGlassPane();
                rootPane.setGlassPane(sgp);
                rootPane.getGlassPane().setVisible(true);
                // show message dialog
                okayToDelete
                        = 0 == JOptionPane.showConfirmDialog(this,
                                        sMessage,
                                        ResourceManager.getString("TXT_DELETEBATCHESTITLE"), //NOI18N
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE);
            }


            if (okayToDelete) {
                // Zoom and fit mode are saved here and reapplied after the active batch is cleared
                // and the views refreshed. A fit mode other than NONE takes priority over the
                // saved zoom.
                float zoom = imageViewer.getZoom();
                ImageViewer.FitMode fitMode = imageViewer.getFitMode();

                // The selection is non-empty here, because selectedBatches came from it and was
                // not empty, so index 0 exists.
                int firstSelectedRow = ttblBatch.getSelectedRows()[0];
                Object firstBatchSelected = null;
                Object objFirstSelected =
                        getBatchTreeModel().getLayout().getPathForRow(firstSelectedRow).getLastPathComponent();
                int firstBatchRow = -1;
                if (objFirstSelected instanceof CaptureDocument) {
                    firstBatchSelected = ((CaptureDocument) objFirstSelected).getParentBatch();
                    // A document row is turned into its batch's row by subtracting its child index
                    // plus one. For example, a document at child index 2 on row 7 gives batch row
                    // 4, since the batch sits on row 4 with its children on rows 5, 6 and 7.
                    firstBatchRow = firstSelectedRow
                            - batchesTreeModel.getIndexOfChild(firstBatchSelected, objFirstSelected) - 1;
                } else {
                    firstBatchSelected = objFirstSelected;
                    firstBatchRow = firstSelectedRow;
                }


                try {
                    // Before deleting, deactivate image viewer (release lock
                    // on any image that may be loaded into it)
                    unloadViewerImage();

                    // stop any background thumbnail creation
                    thumbnailManager.stopThumbnailCreation(true, false);
                    attachmentsThumbnailManager.stopThumbnailCreation(true, false);

                    // The result reports which batches were actually deleted and at which indexes.
                    // Only those rows are removed from the tree; batches that failed stay listed,
                    // and all their errors appear in one warning.
                    DeleteBatchesResult dbr = CaptureStateManager.getBatches().deleteBatches(selectedBatches);
                    if (dbr.getBatchesDeleted().size() > 0) {
                        batchesTreeModel.removeBatches(dbr.getBatchesDeleted(), dbr.getIndexesDeleted());
                    }

                    if (dbr.getErrorsString().length() > 0) {
                        CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING,
                                ResourceManager.getString("MSG_ERR_DELETEBATCHES"),  //NOI18N
                                dbr.getErrorsString(), true);
                    }
                } finally {
                    // The glass pane was only installed on the prompt path, so it is only hidden
                    // on that path.
                    if (promptUser) {
                        rootPane.getGlassPane().setVisible(false);
                    }
                }
                // The active batch is cleared before updateViews(null, false), so the views show
                // nothing until the deferred reselection below picks a batch.
                setActiveBatch(null);
                updateViews(null, false);
                ttblBatch.requestFocusInWindow();
                if (fitMode != ImageViewer.FitMode.NONE) {
                    imageViewer.setFitMode(fitMode);
                } else {
                    imageViewer.setZoom(zoom);
                }

                final Object fnlFirstBatchSelected = firstBatchSelected;
                final int fnlFirstBatchRow = firstBatchRow;
                // The reselection is deferred with invokeLater so it runs after the current event
                // finishes, when the tree table's row count reflects the removed rows.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // If the first selected batch is still in the root list because its delete
                        // failed, the selection is left as it is.
                        if (batchesTreeModel.getRoot().indexOf(fnlFirstBatchSelected) > -1) {
                            return;
                        }
                        int rowIdx = fnlFirstBatchRow;
                        int rowCount = ttblBatch.getRowCount();
                        // The saved row is clamped to the last remaining row. With 5 rows left and
                        // a saved row of 7, row 4 is selected. With no rows left, rowIdx becomes
                        // -1 and nothing is selected.
                        if (rowIdx > (rowCount - 1)) {
                            rowIdx = rowCount > 0 ? rowCount - 1 : -1;
                        }
                        if (rowIdx > -1) {
                            Object objToSelect =
                                    getBatchTreeModel().getLayout().getPathForRow(rowIdx).getLastPathComponent();
                            // A document row found at that index is replaced by its parent, so a
                            // batch is always what gets selected.
                            if (objToSelect instanceof CaptureDocument) {
                                objToSelect = ((CaptureDocument) objToSelect).getParentBatch();
                            }
                            selectBatchInTree((CaptureBatch) objToSelect, false);
                        }
                    }
                });

                // The label is refreshed here because the row count dropped when batches were
                // removed from the tree model.
                lblNumOfBatches.setText(getNumberOfBatchesDisplayedCurrently());

            } else if (promptUser) {
                rootPane.getGlassPane().setVisible(false);
            }
        } finally {
            this.endBusy();
        }
    }

    private String getNumberOfBatchesDisplayedCurrently() {
        //if the maximum number of batches is reached
        int maxBatches = CaptureStateManager.getClientSettings().getMaxBatches();
        // The count is of table rows, which includes expanded document rows, not just batches.
        // With a maximum of 100 and 100 rows shown, the MAX text is appended to the count.
        if (ttblBatch.getRowCount() >= maxBatches) {
            return ResourceManager.getFormattedString("BATCH_DISPLAYED", Integer.valueOf(ttblBatch.getRowCount()))
                    + ResourceManager.getString("MAX");
        }

        return ResourceManager.getFormattedString("BATCH_DISPLAYED", Integer.valueOf(ttblBatch.getRowCount()));
    }

    /**
     * Deletes the specified batch from the tree
     *
     * @param batch the batch to delete
     * @return true if the batch was deleted from server, false otherwise
     */
    private boolean deleteBatch(CaptureBatch batch) {
        // The result tells the caller whether to treat the batch as gone. A lock failure leaves it
        // false, while any other failure is shown as a formatted message naming the batch.
        boolean deletedFromServer = false;
        String batchName = batch.getBatchName();
        // The cursor that was showing is restored in the finally, together with endBusy, whether
        // the delete succeeded or threw.
        Cursor previousCursor = this.getCursor();
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            this.beginBusy();

            CaptureStateManager.getBatches().deleteBatch(batch);
            deletedFromServer = true;
        } catch (BatchLockException ex) {
            CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, ex.getMessage(), ex, false);
        } catch (Exception ex) {
            String message = MessageFormat.format(ResourceManager.getString("MSG_ERR_DELETINGBATCH"), ex.getMessage(),
                    batchName);
            CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, ex, true);
            // if it was an IOException, then we might have successfully
            // deleted it, try to remove it forcefully.
            //
            // any other exception is fatal and we will stay in previous state
            if (ex instanceof IOException) {
                deletedFromServer = true;
            }
        } finally {
            this.setCursor(previousCursor);
            this.endBusy();
        }

        return deletedFromServer;
    }


    /**
     * Implementation of FieldListener. This method is called when a Picklist type has been selected
     *
     * @param event the field event
     */
    public void fieldPicklistSelected(FieldEvent event) {
        // An event without a field is ignored, so the cursor and busy state are only touched when
        // there is work to do.
        DataField dataField = event.getField();
        if (dataField == null) {
            return;
        }
        Cursor previousCursor = this.getCursor();
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            this.beginBusy();
            // Any failure while refreshing the child picklists is shown as a picklist retrieval
            // error, including a field that is not a PicklistField. The busy state and cursor are
            // still restored.
            updateChildPicklists((PicklistField) dataField, true);
        } catch (Exception e) {
            CaptureStateManager.getErrorManager().showMessage(this, Level.SEVERE,
                    ResourceManager.getString("MSG_ERR_RETRIEVEPICKLISTS"), e, true);
        } finally {
            this.setCursor(previousCursor);
            this.endBusy();
        }
    }

    /**
     * Implementation of FieldListener. This method is called when focus enters a field
     *
     * @param event the field event
     */
    public void fieldEnter(FieldEvent event) {
        // The value is read before the field is refilled from the capture field, so a change
        // caused by that refill can be detected below.
        Object initialValue = event.getField().getValue();

        // find out if the field is in db lookup
        inDBLookupField = false;
        if (dbLookupProfile != null) {
            String fieldName = event.getField().getFieldName();
            // A field counts as a lookup field when the profile's search-field map has an entry
            // under its name. Without a profile, the lookup action stays disabled.
            inDBLookupField = (dbLookupProfile.getSearchFields().get(fieldName) != null);
        }
        databaseLookupAction.setEnabled(inDBLookupField);

        // The extension sees the event before the field's value is replaced from the capture
        // field.
        if (CaptureStateManager.getClientExtension() != null) {
            CaptureStateManager.getClientExtension().FieldGotFocus(event);
        }

        // get the capture field
        CaptureField captureField =
                CaptureStateManager.getActiveDocument().getFields().get(event.getField().getFieldName());

        // get the value to set to the data field
        Object editableValue = getValueForDataField(captureField, event.getField());

        // set the value in the field
        event.getField().setValue(editableValue);

        // Listeners are told only when the refill really altered the value. Null and non-null
        // count as different, and two non-null values are compared with equals. The index passed
        // is the field's position in the model's field list.
        Object newValue = event.getField().getValue();

        // check if the value changed
        if (((newValue != null) && (initialValue == null))
                || ((newValue == null) && (initialValue != null))
                || ((newValue != null) && (initialValue != null) && (!initialValue.equals(newValue)))) {

            getFieldEditModel().fireFieldValueChanged(getFieldEditModel().getFields().indexOf(event.getField()));
        }
    }

    private boolean stringValueChanged(String before, String after) {
        // A null-aware inequality: null against "" counts as changed, while two nulls or two equal
        // strings do not.
        boolean changed = ((before == null) && (after != null))
                || ((before != null) && (after == null))
                || ((before != null) && (after != null) && (!after.equals(before)));
        return changed;
    }

    public void fieldExit(FieldEvent event) {
        try {
            this.beginBusy();

            DataField dataField = event.getField();
            // get the capture field
            CaptureField captureField =
                    CaptureStateManager.getActiveDocument().getFields().get(dataField.getFieldName());
            // Both the commit value and the display value are taken before the extension and
            // validation run, so changes made by either of them are detected afterwards.
            String prevCaptureCommitValue = captureField.getValue();
            String prevCaptureDisplayValue = captureField.getDisplayValue();

            Object prevDataFieldValue = dataField.getValue();

            // notify the client extension that the field lost focus
            if (CaptureStateManager.getClientExtension() != null) {
                CaptureStateManager.getClientExtension().FieldLostFocus(event);

                // A cancel from the extension leaves focus and values as they are. The finally
                // still ends the busy state.
                if (event.getCancel()) {
                    return;
                }
            }

            // A failed validation cancels the event and returns focus to the form, so no picklist
            // refresh or document move happens.
            if (!validateField(dataField)) {
                //stop processing and focus remains on invalid field
                event.setCancel(true);
                //completes usecase of a listener returning cancel=true, and not the validation (this returns boolean)
                fieldEdit.requestFocusInWindow();

                return;
            }

            // Leaving a field that passed validation always ends lookup mode, whatever field comes
            // next.
            inDBLookupField = false;
            databaseLookupAction.setEnabled(false);

            Object newDataFieldValue = dataField.getValue();
            String newCommitValue = captureField.getValue();
            String newDisplayValue = captureField.getDisplayValue();

            boolean dataFieldValueChanged = ((prevDataFieldValue == null) && (newDataFieldValue != null))
                    || ((prevDataFieldValue != null) && (newDataFieldValue == null))
                    || ((prevDataFieldValue != null) && (newDataFieldValue != null)
                    && (!newDataFieldValue.equals(prevDataFieldValue)));

            // The capture field counts as changed when either its commit value or its display
            // value differs from before.
            boolean captureFieldValueChanged = stringValueChanged(prevCaptureCommitValue, newCommitValue);
            captureFieldValueChanged = captureFieldValueChanged
                    || stringValueChanged(prevCaptureDisplayValue, newDisplayValue);

            boolean picklistsChanged = false;
            // Update the child picklists if value or display value of current picklist changed,
            // otherwise don't process the child picklists

            Cursor previousCursor = this.getCursor();
            // The wait cursor covers only the picklist work and is restored in the inner finally.
            // A picklist error is reported as SEVERE, but the rest of the exit steps still run.
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            try {
                // only try updating child picklists if current field is a picklist
                if ((dataFieldValueChanged || captureFieldValueChanged) && (dataField instanceof PicklistField)) {
                    // only need to update child picklists if current field
                    // value changed
                    updateChildPicklists((PicklistField) dataField, true);
                }

                // Every picklist field is refilled from the capture field, even when nothing
                // changed, so the value shown matches the capture field after its children were
                // refreshed.
                if (dataField instanceof PicklistField) {
                    Object editableValue = getValueForDataField(captureField, event.getField());
                    event.getField().setValue(editableValue);
                }
            } catch (Exception e) {
                CaptureStateManager.getErrorManager().showMessage(this, Level.SEVERE,
                        ResourceManager.getString("MSG_ERR_RETRIEVEPICKLISTS"), e, true);
            } finally {
                this.setCursor(previousCursor);
            }

            if (picklistsChanged) {
                getFieldEditModel().fireAllFieldValuesChanged();
            } else if (dataFieldValueChanged) {
                // Only the active field's position is reported changed, and only when the data
                // field's own value differed.
                getFieldEditModel().fireFieldValueChanged(fieldEdit.getActiveIndex());
            }

            // check if we are going in reverse or forward direction using the tab key
            // (traversal direction 1 = forward, 2 = backward)
            if (fieldEdit.isLastFieldActive() && (event.getTraversalDirection() == 1)) {
                //check if we are moving forward using the tab key and focus is on the last field in the form
                CaptureDocument nextDoc = getNextDocument();
                // Tabbing past the last field makes the next document active, rebuilds the views
                // around fieldEdit and focuses its first field. In the batch's last document,
                // cancelling keeps focus where it is.
                if (nextDoc != null) {
                    //go to first field in the next document
                    this.setActiveDocument(nextDoc, true);
                    this.updateViews(fieldEdit, false);
                    fieldEdit.setActiveField(0);
                } else {
                    //active field does not change since there are no next document in the batch
                    //cancel event
                    event.setCancel(true);
                }
            } else if (fieldEdit.isFirstFieldActive() && (event.getTraversalDirection() == 2)) {
                //check if we are moving reverse using shift + the tab key and focus is on the first field in the form
                CaptureDocument prevDoc = getPrevDocument();
                if (prevDoc != null) {
                    //go to last field in the previous document
                    this.setActiveDocument(prevDoc, true);
                    this.updateViews(fieldEdit, false);
                    // The last field index is the field count minus one. With 8 fields, focus goes
                    // to index 7 of the previous document.
                    fieldEdit.setActiveField(fieldEdit.getModel().getFieldCount() - 1);
                } else {
                    //active field does not change since there are no previous document in the batch
                    event.setCancel(true);
                }
            }
        } finally {
            this.endBusy();
        }
    }

    public void fieldKeyEvent(FieldEvent event) {
        try {
            this.beginBusy();
            // Key events are only passed to the client extension; nothing else is done with them
            // here.
            if (CaptureStateManager.getClientExtension() != null) {
                CaptureStateManager.getClientExtension().FieldProcessKey(event);
            }
        } finally {
            this.endBusy();
        }
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="class methods">  

    /**
     * Returns the tree table model associated with the batch tree 
     * @return OutlineModel tree table model associated with the batch tree
     */
    private OutlineModel getBatchTreeModel() {
        return batchTreeTableModel;
    }

    /**
     * Returns the list of batches selected in the batch group tree
     * @return List selected batches
     */
    private List<CaptureBatch> getSelectedBatches(boolean includeProcessing, boolean includeUnlocked) {
        // Rows are read in selection order. The result keeps that order, with each batch added at
        // most once through the document-row check.
        List<CaptureBatch> selectedBatches = new java.util.ArrayList();

        CaptureBatch captureBatch;

        int[] selectedRows = ttblBatch.getSelectedRows();
        for (int rowIdx = 0; rowIdx < selectedRows.length; rowIdx++) {
            Object object = ttblBatch.getValueAt(selectedRows[rowIdx], 0);
            captureBatch = null;

            // A batch row yields itself. A document row yields its parent only if the parent is
            // not yet in the result. The check looks only at the result list, so a parent that was
            // filtered out is examined again for each of its selected documents.
            if (object instanceof CaptureBatch) {
                captureBatch = (CaptureBatch) object;
            } else if (object instanceof CaptureDocument) {
                CaptureDocument doc = (CaptureDocument) object;
                CaptureBatch parentBatch = doc.getParentBatch();
                if (!selectedBatches.contains(parentBatch)) {
                    captureBatch = parentBatch;
                }
            }

            if (captureBatch != null) {
                // batch entity state 32 = processing
                if (includeProcessing
                        || (captureBatch.getBatchEntityState().intValue() != 32)) {
                    // Unlocked batches are kept only when includeUnlocked is true. Locked ones
                    // always pass this check.
                    if (includeUnlocked || captureBatch.isLocked()) {
                        selectedBatches.add(captureBatch);
                    }
                } 
                // if the Getfailed button is not activated, selected failed batches will not be added to expected list
                // (batch entity state 16 = failed)
                if ((getFailedBatchFlag) && (captureBatch.getBatchEntityState().intValue() == 16))
                {
                    selectedFailedBatchIDs.add(captureBatch.getBatchId());
                    failedBatches.add(captureBatch);
                }
                
            }
        }

        // Clearing the flag here makes failed-batch recording apply to one selection read only.
        getFailedBatchFlag = false;
        return selectedBatches;
    }

    private CaptureDocument getNextDocument() {
        // if a document exists in the current batch after the
        // active document return it
        // or null if no document was found
        CaptureDocument nextDoc = null;
        if (batch != null) {
            // If the active document is not in this batch, indexOf gives -1 and no next document
            // is returned.
            int index = batch.getDocuments().indexOf(CaptureStateManager.getActiveDocument());
            if (index > -1) {
                if ((index + 1) < batch.getDocuments().size()) {
                    nextDoc = batch.getDocuments().get(index + 1);
                }
            }
        }

        return nextDoc;
    }

    private CaptureDocument getPrevDocument() {
        // if a document exists in the current batch before the
        // active document return it
        // or null if no document was found
        CaptureDocument prevDoc = null;
        if (batch != null) {
            int index = batch.getDocuments().indexOf(CaptureStateManager.getActiveDocument());
            // The check index > 0 covers both the first document and a document that is not in
            // this batch.
            if (index > 0) {
                prevDoc = batch.getDocuments().get(index - 1);
            }
        }

        return prevDoc;
    }

    private CaptureDocumentPage getNextPage() {
        // if a page exists in the current document after the
        // active page, return it or null otherwise
        // @note if current page is the last page of the current document,
        //       then get first page of next document

        CaptureDocumentPage nextPage = null;
        CaptureDocument currDoc = CaptureStateManager.getActiveDocument();
        if (currDoc != null) {
            // At the end of a document, this moves on to the next document's first page. For
            // example, on page 3 of 3 it returns page 0 of the next document, or null in the last
            // document.
            int index = currDoc.getPages().indexOf(CaptureStateManager.getActiveDocumentPage());
            if (index > -1) {
                if ((index + 1) < currDoc.getPages().size()) {
                    nextPage = currDoc.getPages().get(index + 1);
                } else {
                    currDoc = getNextDocument();
                    if (currDoc != null) {
                        nextPage = currDoc.getPage(0);
                    }
                }
            }
        }

        return nextPage;
    }

    private CaptureDocumentPage getPrevPage() {
        // if a page exists in the current document before the
        // active page, return it or null otherwise
        // @note if current page is the first page of the current document,
        //       then get last page of prev document

        CaptureDocumentPage prevPage = null;
        CaptureDocument currDoc = CaptureStateManager.getActiveDocument();
        if (currDoc != null) {
            int index = currDoc.getPages().indexOf(CaptureStateManager.getActiveDocumentPage());
            if (index > -1) {
                if (index > 0) {
                    prevPage = currDoc.getPages().get(index - 1);
                } else {
                    currDoc = getPrevDocument();
                    if (currDoc != null) {
                        // At the start of a document, this moves back to the last page of the
                        // previous document, found as its page count minus one.
                        prevPage = currDoc.getPage(currDoc.getPageCount() - 1);
                    }
                }
            }
        }

        return prevPage;
    }

    private CaptureDocumentPage getNextAttachmentPage() {
        // if a page exists in the current attachment after the
        // active page, return it or null otherwise
        CaptureDocumentPage nextPage = null;
        CaptureAttachment currAttach = CaptureStateManager.getActiveAttachment();
        // Unlike document pages, attachment navigation stops at the attachment's own first and
        // last page and never moves to another attachment.
        if (currAttach != null) {
            int index = currAttach.getPages().indexOf(CaptureStateManager.getActiveAttachmentPage());
            if (index > -1) {
                if ((index + 1) < currAttach.getPages().size()) {
                    nextPage = currAttach.getPages().get(index + 1);
                }
            }
        }

        return nextPage;
    }

    private CaptureDocumentPage getPrevAttachmentPage() {
        // if a page exists in the current attachment before the
        // active page, return it or null otherwise
        CaptureDocumentPage prevPage = null;
        CaptureAttachment currAttach = CaptureStateManager.getActiveAttachment();
        if (currAttach != null) {
            int index = currAttach.getPages().indexOf(CaptureStateManager.getActiveAttachmentPage());
            if (index > -1) {
                if (index > 0) {
                    prevPage = currAttach.getPages().get(index - 1);
                }
            }
        }

        return prevPage;
    }

    /**
     * Trigger the FieldGotFocus event on click of Next or Previous button in Capture Screen
     * or Keyboard shortcut
     */
    private void triggerFieldGotFocus() {
        //avoid exception during back of the scenes events (ex capture refresh, database lookup)
        if (fieldEdit.getActiveField() == null) {
            return;
        }

        // The event is built directly with direction 0, which separates button or shortcut
        // navigation from tab traversal, where fieldExit checks 1 for forward and 2 for backward.
        FieldEvent event = new FieldEvent(fieldEdit, fieldEdit.getActiveField());
        // no traversal direction
        event.setTraversalDirection(0);

        if (CaptureStateManager.getClientExtension() != null) {
            CaptureStateManager.getClientExtension().FieldGotFocus(event);
        }
    }

    /**
     * Trigger the FieldLostFocus event on click of Next or Previous button in Capture Screen
     * or Keyboard shortcut
     *
     * @return false if the client extension cancelled the event, true otherwise
     */
    private boolean triggerFieldLostFocus() {
        //avoid exception during back of the scenes events (ex capture refresh, database lookup)
        if (fieldEdit.getActiveField() == null) {
            // With no active field, nothing is sent and the result counts as not cancelled, so the
            // navigation goes ahead.
            return true;
        }

        FieldEvent event = new FieldEvent(fieldEdit, fieldEdit.getActiveField());
        // no traversal direction
        event.setTraversalDirection(0);
        // The cancel flag is cleared explicitly, so only the extension can make this return false.
        event.setCancel(false);

        if (CaptureStateManager.getClientExtension() != null) {
            CaptureStateManager.getClientExtension().FieldLostFocus(event);

            if (event.getCancel()) {
                return false;
            }
        }

        return true;
    }

    /**
     * goto the next document in the current batch
     */
    private void gotoNextDocument() {
        try {
            this.beginBusy();
            CaptureDocument nextDoc = getNextDocument();
            if (nextDoc == null) {
                // can't go to next doc, no more docs in current batch
                return;
            }

            // trigger the event only if FieldLostFocus was not cancelled
            if (triggerFieldLostFocus()) {
                if (validateFieldAndSaveDocument()) {
                    setActiveDocument(nextDoc, true);
                    updateViews(null, false);        // note this will clear the selected page indicator image

                    triggerFieldGotFocus();
                }
            }
        } finally {
            this.endBusy();
        }
    }

    /**
     * goto the given page in the active document
     * <br> thumbnail seletion changes with the page change
     * @param pageNo the page to goto. pageNo is 1 based
     */
    private void gotoPage(int pageNo) {
        try {
            this.beginBusy();
            CaptureDocumentPage docPage = null;
            // The 1-based number is turned into a 0-based index for getPage.
            docPage = getPage(pageNo - 1);

            if (docPage == null) {
                // the page might exist because the Capture document has not been
                // reloaded from a previous Grouping operation
                // check the active thumbnail GroupID infox
                // to see if user is attempting to navigate to a new page from a group

                int[] selected = thumbView.getSelectedIndices();
                // The group fallback is tried only when exactly one thumbnail is selected. With
                // none or several selected, the box is cleared.
                if (selected.length == 1) {
                    // a page in multiple items is only one thumbnail
                    Thumbnail thumbnail = thumbView.getThumbnail(selected[0]);
                    if (isThumbnailFromMultipageItem(thumbnail)) {
                        GroupPanel gp = (GroupPanel) thumbnail.getParent();
                        // Within a multipage group, page numbers count the group's thumbnails. For
                        // example, in a group of 4, asking for page 3 selects thumbnail index 2
                        // and returns without selecting a document page.
                        if (pageNo <= gp.getThumbnailCount()) {
                            Thumbnail gotoThumbnail = (Thumbnail) gp.getThumbnail(pageNo - 1);
                            thumbView.setSelectedValue(gotoThumbnail, true);
                            return;
                        } else {
                            // out of bounds
                            // reset the goto page with the valid page #
                            txtGotoPage.setText(thumbnail.getThumbnailID().
                                    substring(thumbnail.getThumbnailID().indexOf('_') + 1));
                        }
                    } else {
                        // out of bounds
                        // reset the goto page with the valid page #
                        txtGotoPage.setText(Integer.toString(CaptureStateManager.getActiveDocumentPage().getPageNumber()));
                    }
                } else {
                    // out of bounds
                    // reset the goto page field -> no page is active
                    txtGotoPage.setText("");
                }
            }
            // This line is also reached with docPage still null whenever the group fallback did
            // not return early.
            selectPageThumbnail(docPage);
        } finally {
            this.endBusy();
        }
    }
    // </editor-fold>  
}
