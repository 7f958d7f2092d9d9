/*
 * Edits the capture batches shown in a tree table and the index fields of the active document. It
 * fills picklists, checks a field's committed value against its definition before the field is
 * left, and saves the active document or attachment. It also reloads the batch tree, queues
 * batches for upload, releases failed batches and replaces a scanned page on a worker thread. The
 * methods share the fieldEdit editor, the batch and flag fields and the two thumbnail managers.
 * Every beginBusy call is paired with endBusy in a finally block, and UI changes made from other
 * threads go through SwingUtilities.
 */
package oracle.oddc.client;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.beans.VetoableChangeListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;
import javax.swing.tree.TreePath;
import oracle.fieldedit.FieldEdit;
import oracle.fieldedit.FieldListener;
import oracle.fieldedit.field.DataField;
import oracle.fieldedit.field.NumberField;
import oracle.fieldedit.field.PicklistField;
import oracle.fieldedit.field.TextField;
import oracle.fieldedit.field.picklist.DefaultPicklistEntry;
import oracle.fieldedit.field.picklist.PicklistEntry;
import oracle.odc.component.VetoableComboBox;
import oracle.odc.imageviewer.ImageViewer;
import oracle.oddc.client.batchbuilder.AbstractICEBatchBuilder;
import oracle.oddc.client.batchbuilder.BatchBuilderException;
import oracle.oddc.client.batchxfer.BatchTransferException;
import oracle.oddc.client.batchxfer.BatchTransferManager;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureBatches;
import oracle.oddc.client.data.CaptureDataType;
import oracle.oddc.client.data.CaptureDocumentPage;
import oracle.oddc.client.data.CaptureField;
import oracle.oddc.client.data.CaptureItem;
import oracle.oddc.client.data.CapturePickList;
import oracle.oddc.client.data.ClientProfile;
import oracle.oddc.client.data.FieldDefinition;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.imagehandler.ImageHandler;
import oracle.oddc.client.listener.BatchInfoPanelListener;
import oracle.oddc.client.outline.TreeTableOutline;
import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.util.BooleanUtils;
import oracle.oddc.session.BatchEntity;
import oracle.oddc.session.BatchSearchConfiguration;
import oracle.oddc.session.PickListItemEntity;
import org.netbeans.swing.outline.OutlineModel;

/**
 * Card panel that listens for field events, batch info panel events, actions and vetoable property
 * changes, and holds the state shared by the editing, validation and transfer methods below.
 */
public class BatchEditForm
        extends CardPanel
        implements FieldListener, BatchInfoPanelListener, ActionListener, HelpConstants, VetoableChangeListener {
    /**
     * Batch the form works on. replacePage passes it to the batch builder and builds the new image
     * path from its batch path. The upload runnable in releaseBatches assigns each queued batch to
     * it in turn.
     */
    private transient CaptureBatch batch;

    /**
     * ClientProfile entity object for currently active profile.
     */
    private transient ClientProfile clientProfile;

    /**
     * Thumbnails for document pages. replacePage uses this manager when showingDocumentAttachment
     * is false and the attachment manager below when it is true. releaseBatches stops creation in
     * both.
     */
    private transient ThumbnailManager thumbnailManager = new ThumbnailManager(BatchThumbnailModel.largeThumbSize);
    private transient ThumbnailManager attachmentsThumbnailManager =
            new ThumbnailManager(AttachmentThumbnailModel.largeThumbSize);

    /**
     * Field editor for the active document's index fields. validateField commits its edits and
     * reads its active field, and replacePage saves and restores its active index around a page
     * swap.
     */
    private FieldEdit fieldEdit = new FieldEdit();

    /**
     * Both models start as null and must be assigned before refreshBatches or collapseBatchNodes
     * runs. collapseBatchNodes casts batchTreeTableModel's root to CaptureBatches, and
     * refreshBatches sets batchesTreeModel's root to the reloaded batches.
     */
    private transient OutlineModel batchTreeTableModel = null;
    private transient BatchesTreeModel batchesTreeModel = null;

    private TreeTableOutline ttblBatch = new TreeTableOutline();
    private JLabel lblNumOfBatches = new JLabel();
    private VetoableComboBox cboProfile = new VetoableComboBox();
    private ImageViewer imageViewer = new ImageViewer();

    private transient ImageHandler imageHandler = new ImageHandler();
    /**
     * Search settings passed to CaptureBatches.refresh when all batches are loaded; refreshBatches
     * reads it as it stands, including null.
     */
    private transient BatchSearchConfiguration batchSearchConfig = null;

    /**
     * True by default. collapseBatchNodes clears it only while its own collapses run and then puts
     * back whatever value it held before.
     */
    private boolean selectBatchOnCollapse = true;
    /**
     * Starts true and is set to false once a page replacement thread has finished joining in
     * replacePage.
     */
    private boolean applyProfileDefaults = true;
    /**
     * Picks which side replacePage updates: when true, the active attachment and attachment
     * thumbnails; when false, the active document and document thumbnails.
     */
    private boolean showingDocumentAttachment = false;
    /**
     * Batches whose entities releaseFailedBatches replaces when the returned map holds an entry
     * for their batch ID; entries with no match are left untouched.
     */
    private List<CaptureBatch> failedBatches = new ArrayList<>();

    /**
     * Adapts a PickListItemEntity to PicklistEntry. The item value is what gets committed, and the
     * display value is what the list shows and sorts by.
     */
    class CapturePicklistEntry
            implements PicklistEntry {
        private PickListItemEntity item;

        CapturePicklistEntry(PickListItemEntity item) {
            this.item = item;

            // A missing or empty display value is filled from the item value on the entity itself.
            // For example, item value "A1" with display "" is shown and sorted as "A1". The change
            // stays on the shared entity after this wrapper is gone.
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

        /**
         * Orders entries by display text only. The argument is cast to PicklistEntry, so comparing
         * with any other type throws ClassCastException.
         */
        public int compareTo(Object o) {
            return getDisplayValue().compareTo(((PicklistEntry) o).getDisplayValue());
        }
    }

    /**
     * Replaces the field's entries with one wrapper per item, keeping the picklist's order. A null
     * picklist sets an empty list, which clears the field's choices.
     */
    private void populatePicklist(PicklistField dataField, CapturePickList picklist) {
        // convert from CapturePickList to List<PicklistEntry>
        List<PicklistEntry> entries = new ArrayList<PicklistEntry>();

        if (picklist != null) {
            List<PickListItemEntity> picklistItems = picklist.getItems();
            for (PickListItemEntity item : picklistItems) {
                entries.add(new CapturePicklistEntry(item));
            }
        }

        dataField.setPickListEntries(entries);
    }

    /**
     * Returns false to keep the form open when the active field cannot lose focus or fails
     * validation. Capture-only profiles skip both checks and the save. The save result is not
     * checked, so a save error is shown by saveActiveDocument but the close still returns true.
     */
    private boolean preFormClose() {
        if (clientProfile.getCaptureType() != ClientProfile.CaptureType.CAPTURE_ONLY) {
            DataField dataField = fieldEdit.getActiveField();
            if (dataField != null) {
                // Focus-lost handling runs before validation so that any pending edit is dealt
                // with before validateField commits and checks it.
                if (!triggerFieldLostFocus()) {
                    return false;
                }
                if (!validateField(dataField)) {
                    return false;
                }
            }
            // persist document
            saveActiveDocument();
        }
        return true;
    }

    /**
     * Shows the wait cursor and marks the form busy while the active document persists. Returns
     * true only when an active document exists and persist does not throw. Any exception is shown
     * as a severe message and yields false. The cursor and busy state are restored in finally on
     * every path.
     */
    private boolean saveActiveDocument() {
        boolean saved = false;
        Cursor previousCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            beginBusy();
            if (CaptureStateManager.getActiveDocument() != null) {
                CaptureStateManager.getActiveDocument().persist();
                saved = true;
            }
        }
        catch (Exception ex) {
            String message = ResourceManager.getString("MSG_ERR_SAVEDOCUMENT");
            CaptureStateManager.getErrorManager().showMessage(this, Level.SEVERE, message, ex, true);
        }
        finally {
            setCursor(previousCursor);
            endBusy();
        }
        return saved;
    }

    /**
     * Same steps as saveActiveDocument, applied to the active attachment and reported under its
     * own message key.
     */
    private boolean saveActiveAttachment() {
        boolean saved = false;
        Cursor previousCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            beginBusy();
            if (CaptureStateManager.getActiveAttachment() != null) {
                CaptureStateManager.getActiveAttachment().persist();
                saved = true;
            }
        }
        catch (Exception ex) {
            String message = ResourceManager.getString("MSG_ERR_SAVEDOCUMENTATTACHMENT");
            CaptureStateManager.getErrorManager().showMessage(this, Level.SEVERE, message, ex, true);
        }
        finally {
            setCursor(previousCursor);
            endBusy();
        }
        return saved;
    }

    /**
     * Returns true when the field may be left. A null argument means the editor's active field,
     * and with no active document or no field there is nothing to check. Edits are committed first
     * so that getValue returns the typed text. Picklist values are then checked by data type,
     * number fields against range and mask, and text fields against expression and mask. Only
     * after every check passes is the value copied into the document's CaptureField.
     */
    private boolean validateField(DataField dataField) {
        // commit current field
        if (CaptureStateManager.getActiveDocument() == null) {
            // allow it to be deselected if there is no active document
            return true;
        }

        if (dataField == null) {
            dataField = fieldEdit.getActiveField();
            if (dataField == null) {
                return true;
            }
        }

        if (!fieldEdit.commitEdits()) {
            return false;
        }
        // The definition is looked up by the field's name in the active document type, and every
        // check below reads its rules from it.
        FieldDefinition fieldDef =
                CaptureStateManager.getActiveDocumentType().getFieldDefinitions().get(dataField.getFieldName());

        if (dataField instanceof PicklistField) {
            PicklistEntry ple = (PicklistEntry) dataField.getValue();
            String commitValue = null;
            if (ple != null) {
                commitValue = ple.getCommitValue();
            }
            // An empty or missing selection skips all picklist checks and counts as valid.
            if (commitValue != null && !commitValue.isEmpty()) {
                // Dates must be UTC strings or parse as a date. validateDateValue may rewrite a
                // DefaultPicklistEntry's commit value to UTC.
                if (fieldDef.getDataType().equals(CaptureDataType.DATE)) {
                    if (!validateDateValue(commitValue, ple)) {
                        return false;
                    }
                }
                else if (fieldDef.getDataType().equals(CaptureDataType.NUMERIC)) {
                    Number numberValue = validateIntValue(commitValue, ple);
                    if (numberValue == null) {
                        return false;
                    }
                    if (!validateMinMax(numberValue, fieldDef, dataField)) {
                        return false;
                    }
                }
                else if (fieldDef.getDataType().equals(CaptureDataType.FLOAT)) {
                    Number numberValue = validateFloatValue(commitValue, ple);
                    if (numberValue == null) {
                        return false;
                    }
                    if (!validateMinMax(numberValue, fieldDef, dataField)) {
                        return false;
                    }
                }
                else {
                    // validate the committed value against the regular expression
                    String textValue = ple.getCommitValue();
                    if (!validateRegExp(textValue, fieldDef)) {
                        return false;
                    }
                }
            }
        }
        // A NumberField's own value goes through validateMinMax, which treats a null value as
        // valid.
        if (dataField instanceof NumberField) {
            Number numberValue = ((NumberField) dataField).getValue();
            if (!validateMinMax(numberValue, fieldDef, dataField)) {
                return false;
            }
        }
        else if (dataField instanceof TextField) {
            String textValue = (String) dataField.getValue();
            if (!validateRegExp(textValue, fieldDef)) {
                return false;
            }
            if (!validateInputMask(dataField)) {
                return false;
            }
        }

        // get the CaptureField that we are validating
        CaptureField field =
                CaptureStateManager.getActiveDocument().getFields().get(dataField.getFieldName());

        // update CaptureField with data from component
        if (field != null) {
            updateCaptureFieldFromDataField(dataField, field);
        }
        return true;
    }

    /**
     * Validate the text value of the given DataField against its input mask.
     *
     * @param dataField DataField
     * @return boolean
     */
    private boolean validateInputMask(DataField dataField) {
        // With no mask every value passes. Text that is empty or only whitespace is also accepted
        // without running the formatter.
        if (dataField.getInputMask() == null || dataField.getInputMask().isEmpty()) {
            return true;
        }
        try {
            String text = (String) dataField.getValue();
            if (text.trim().length() > 0) {
                // MaskFormatter.stringToValue throws ParseException when the text does not fit the
                // mask pattern; that is the only failure reported here.
                new MaskFormatter(dataField.getInputMask()).stringToValue(text);
            }
        }
        catch (ParseException e) {
            return false;
        }
        return true;
    }

    /**
     * Validate and return a float value.
     *
     * @param floatString String
     * @param ple         PicklistEntry
     * @return Number, or null if the value is invalid
     */
    private Number validateFloatValue(String floatString, PicklistEntry ple) {
        // A CapturePicklistEntry value must fit the BigDecimal constructor exactly: "1.5" passes,
        // while "1,5" fails. The entry is left unchanged. A DefaultPicklistEntry is parsed with
        // the default locale's number format, and its commit value is rewritten as a plain decimal
        // string. Any other entry type returns null, which callers treat as invalid.
        Number commitValue = null;
        if (ple instanceof CapturePicklistEntry) {
            try {
                BigDecimal d = new BigDecimal(floatString);
                commitValue = d;
            }
            catch (Exception ex) {
                return null;
            }
        }
        else if (ple instanceof DefaultPicklistEntry) {
            DefaultPicklistEntry dple = (DefaultPicklistEntry) ple;

            // try parsing a numeric value
            NumberFormat floatFormat = NumberFormat.getNumberInstance();
            ((DecimalFormat) floatFormat).setParseBigDecimal(true);

            Number floatValue = null;
            BigDecimal bdValue = null;
            try {
                // NumberFormat.parse(String) reads from the start of the text and need not consume
                // all of it, so "12abc" yields 12.
                floatValue = floatFormat.parse(floatString);
                bdValue = (BigDecimal) floatValue;
            }
            catch (ParseException ex) {
                return null;
            }
            if (bdValue != null) {
                // validation succeeded
                commitValue = bdValue;
                // toPlainString avoids exponent notation in the stored value, for example
                // committing "1000" rather than "1E+3". The display keeps the user's text.
                dple.setCommitValue(bdValue.toPlainString());
                dple.setDisplayValue(floatString);
            }
        }
        return commitValue;
    }

    /**
     * Validate and return an integer value.
     *
     * @param intString String
     * @param ple       PicklistEntry
     * @return Number, or null if the value is invalid
     */
    private Number validateIntValue(String intString, PicklistEntry ple) {
        // A CapturePicklistEntry value must fit the BigInteger constructor: "007" gives 7, and
        // "7.0" gives null. A DefaultPicklistEntry is parsed with the locale's integer format, and
        // the commit value becomes the canonical digits. Any other entry type returns null.
        Number commitValue = null;
        if (ple instanceof CapturePicklistEntry) {
            try {
                BigInteger bi = new BigInteger(intString);
                commitValue = bi;
            }
            catch (Exception ex) {
                return null;
            }
        }
        else if (ple instanceof DefaultPicklistEntry) {
            DefaultPicklistEntry dple = (DefaultPicklistEntry) ple;

            // try parsing a numeric value
            NumberFormat intFormat = NumberFormat.getIntegerInstance();
            ((DecimalFormat) intFormat).setParseBigDecimal(true);

            ParsePosition pp = new ParsePosition(0);
            Number intValue = null;
            BigInteger biValue = null;
            try {
                // When nothing can be parsed, parse returns null and toBigInteger throws
                // NullPointerException. The catch turns that into a null result.
                intValue = intFormat.parse(intString, pp);
                biValue = ((BigDecimal) intValue).toBigInteger();
            }
            catch (Exception ex) {
                return null;
            }
            // The value counts only if parsing consumed the whole string. In an English locale
            // "1,234" reaches index 5 and commits "1234". "12.5" stops at the decimal point, index
            // 2 of 4, and returns null.
            if (pp.getIndex() == intString.length()) {
                // validation succeeded
                commitValue = biValue;
                dple.setCommitValue(biValue.toString());
                dple.setDisplayValue(intString);
            }
        }
        return commitValue;
    }

    /**
     * Values already in UTC form pass unchanged. Other text must parse as a date, and only a
     * DefaultPicklistEntry can accept it, getting the UTC string as its commit value and the
     * original text as display. A CapturePicklistEntry with non-UTC text fails even when the date
     * parses.
     */
    private boolean validateDateValue(String dateString, PicklistEntry ple) {
        if (!FormatUtilities.isUTCString(dateString)) {
            // parse the display date as a date value
            try {
                Date dateValue = FormatUtilities.parseDate(dateString);

                if (ple instanceof DefaultPicklistEntry) {
                    // generate UTC equivalent string to set as commit value
                    String utcString = FormatUtilities.getUTCStringFromDate(dateValue);
                    DefaultPicklistEntry dple = (DefaultPicklistEntry) ple;
                    dple.setCommitValue(utcString);
                    dple.setDisplayValue(dateString);
                }
                else {
                    // don't know how to translate date value for any other picklist type,
                    // especially the CapturePicklistEntry - it has a RO list of values...
                    return false;
                }
            }
            catch (ParseException ex) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty expression or empty text skips the check. String.matches needs the whole text to
     * match, so "[0-9]+" rejects "12a" but accepts "12".
     */
    private boolean validateRegExp(String textValue, FieldDefinition fieldDef) {
        String regEx = fieldDef.getValidationExpression();
        // validate property isn't set, or the textvalue is blank...no need to validate that
        if (regEx.isEmpty() || textValue.isEmpty()) {
            return true;
        }
        if (!textValue.matches(regEx)) {
            return false;
        }

        return true;
    }

    /**
     * A null number passes. BigInteger values are widened to BigDecimal, and any other Number is
     * cast to BigDecimal. The range is checked only when min or max is non-zero, and both bounds
     * are inclusive: with min 1 and max 10, 10 passes and 0 or 11 fails. When min and max are both
     * 0, no range applies.
     */
    private boolean validateMinMax(Number numberValue, FieldDefinition fieldDef, DataField dataField) {
        if (numberValue != null) {
            BigDecimal bigValue;
            if (numberValue instanceof BigInteger) {
                bigValue = new BigDecimal((BigInteger) numberValue);
            }
            else {
                bigValue = (BigDecimal) numberValue;
            }
            // only validate min/max if either min or max is not the default
            if (fieldDef.getMinValue() != 0.0F || fieldDef.getMaxValue() != 0.0F) {
                if (bigValue.compareTo(new BigDecimal(fieldDef.getMinValue())) == -1 ||
                    bigValue.compareTo(new BigDecimal(fieldDef.getMaxValue())) == 1) {
                    return false;
                }
            }
            // A non-empty input mask is used as a DecimalFormat pattern. The value's string form
            // must convert through a NumberFormatter built on that pattern, or the value is
            // rejected.
            if (dataField.getInputMask() != null && !dataField.getInputMask().isEmpty()) {
                try {
                    new NumberFormatter(new DecimalFormat(dataField.getInputMask())).stringToValue(bigValue.toString());
                }
                catch (ParseException e) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reloads the batches, repopulates the batch tree and clears the active batch.
     */
    private void refreshBatches(boolean updateViews) {
        try {
            beginBusy();

            CaptureBatches batches = CaptureStateManager.getBatches();

            // Now get the Startup value for the ShowAllBatches
            String paramShowAll = CaptureStateManager.getStartupParameterValue("ShowAllBatches");
            // check if we have specific profile name
            String profileParamValue = CaptureStateManager.getStartupParameterValue("ClientProfile");
            // Worked cases: no ClientProfile gives a full load; ClientProfile with ShowAllBatches
            // "true" gives a full load; ClientProfile alone gives a refresh of existing batches
            // only.
            boolean showAllBatches = (profileParamValue == null);

            if (profileParamValue != null && paramShowAll != null) {
                showAllBatches = BooleanUtils.valueOf(paramShowAll);
            }
            // load all batches
            if (showAllBatches) {
                Cursor previousCursor = getCursor();
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try {
                    batches.refresh(batchSearchConfig);
                }
                catch (CaptureException e) {
                    String message = ResourceManager.getString("MSG_ERR_LOADBATCHES");
                    CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, e, true);
                }
                finally {
                    setCursor(previousCursor);
                }
            }
            // only update the existing batch data
            else {
                Cursor previousCursor = getCursor();
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try {
                    batches.refreshExisting();
                }
                catch (CaptureException e) {
                    String message = ResourceManager.getString("MSG_ERR_LOADBATCHES");
                    CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, e, true);
                }
                finally {
                    setCursor(previousCursor);
                }
            }
            // Resetting the root, then invalidating and repainting, redraws the tree from the
            // refreshed collection before the count label is recomputed.
            batchesTreeModel.setRoot(batches);
            ttblBatch.invalidate();
            ttblBatch.repaint();

            lblNumOfBatches.setText(getNumberOfBatchesDisplayedCurrently());

            // The active batch is always cleared. updateViews then refreshes the views and
            // toolbars, or only the toolbars are updated when updateViews is false.
            setActiveBatch(null);
            if (updateViews) {
                updateViews(null, false);
            }
            else {
                updateToolbars();
            }
        }
        finally {
            // endBusy runs in finally so the busy state set above is cleared even when an
            // unchecked exception escapes.
            endBusy();
        }
    }

    /**
     * Collapses the given batches, clears the active batch and queues the batches for upload.
     */
    boolean releaseBatches(final List<CaptureBatch> selectedBatches) {

        // disable the profile combo box while the batches are transferred
        cboProfile.setEnabled(false);
        // stop the multithreaded loading of the thumbnails
        thumbnailManager.stopThumbnailCreation(true, false);
        attachmentsThumbnailManager.stopThumbnailCreation(true, false);
        // collapse batch nodes
        collapseBatchNodes(selectedBatches);
        // update views
        setActiveBatch(null);
        updateViews(null, false);
        ttblBatch.requestFocusInWindow();

        SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // queue up batches to be uploaded
                            BatchTransferManager btm = CaptureStateManager.getBatchTransferManager();
                            for (int i = 0; i < selectedBatches.size(); i++) {
                                batch = (CaptureBatch) selectedBatches.get(i);
                                try {
                                    btm.queueForUpload(batch);
                                }
                                catch (BatchTransferException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

        return true;
    }

    /**
     * release the failed jobs so that they can be run again
     * @param failedBatchIDs batch IDs that failed
     * @param processorID processor ID
     * @param jobID job ID
     */
    private void releaseFailedBatches(final List<String> failedBatchIDs, final String processorID, final String jobID) {
        SwingUtilities.invokeLater(new Runnable() {
                     
                    public void run() {
                        try {
                            // release the jobs that are in error so can be run again
                            HashMap<String, BatchEntity> map =
                            CaptureStateManager.getBatches().releaseFailedBatches(failedBatchIDs, processorID, jobID);
                            // if the upload queue is empty then re-enable the profile combo box
                            if (CaptureStateManager.getBatchTransferManager().isUploadQueueEmpty() &&
                                cboProfile.isVisible()) {
                                cboProfile.setEnabled(true);
                            }
                            // update local model with the new set of job information
                            if (map != null && map.size() > 0) {
                                BatchEntity be = null;
                                for (CaptureBatch batch : failedBatches) {
                                    be = map.get(batch.getBatchId());
                                    if (be != null) {
                                        batch.setBatchEntity(be);
                                        // update the tree node
                                        updateBatchNode(batch);
                                    }
                                }
                            }
                            updateToolbars();
                        }
                        catch (CaptureException e) {
                            String message = ResourceManager.getString("MSG_ERR_RELEASEFAILED");
                            CaptureStateManager.getErrorManager().showMessage(getParentFrame(), Level.WARNING,
                                                                               message, e, true);
                        }
                    }
                });
    }

    /**
     * Each path runs from the root collection straight to one batch, so only batches that are
     * direct children of the root are collapsed. The selection flag is restored in finally even if
     * a collapse throws.
     */
    private void collapseBatchNodes(List<CaptureBatch> batches) {
        boolean prevSelectBatchOnCollapse = selectBatchOnCollapse;
        try {
            selectBatchOnCollapse = false;
            // get the Batches from the model root node
            CaptureBatches batchesInTree = (CaptureBatches) batchTreeTableModel.getRoot();
            // collapse the batch nodes
            for (CaptureBatch batchToCollapse : batches) {
                // create a TreePath to represent last batch to collapse - search from root
                TreePath path = new TreePath(batchesInTree);
                // append the rest of the path - the nested path has information on the parents
                path = path.pathByAddingChild(batchToCollapse);
                // collapse the path
                ttblBatch.collapsePath(path);
            }
        }
        finally {
            selectBatchOnCollapse = prevSelectBatchOnCollapse;
        }
    }

    /**
     * Filename, zoom and fit mode are read before the viewer unloads, because unloading releases
     * the open page images. The fit mode is reapplied when one was active, and the fixed zoom
     * otherwise. The replacement then runs on its own thread, with the form busy and the glass
     * pane shown until it finishes.
     */
    private void replacePage() {
        final String imageFilename = imageHandler.getImageFilename();
        final float zoom = imageViewer.getZoom();
        final ImageViewer.FitMode fitMode = imageViewer.getFitMode();

        // unload entire ImageViewer as it will have the batch images open for the selected page
        unloadViewerImage();
        // reset the zoom setting
        if (fitMode != ImageViewer.FitMode.NONE) {
            imageViewer.setFitMode(fitMode);
        }
        else {
            imageViewer.setZoom(zoom);
        }

        new Thread("Replace Pages") {
            public void run() {
                int activeRow = -1;
                // The active field index is remembered only for profiles that index documents; -1
                // means no field is reactivated afterwards.
                if (CaptureStateManager.getActiveProfile().getCaptureType() != ClientProfile.CaptureType.CAPTURE_ONLY) {
                    activeRow = fieldEdit.getActiveIndex();
                }

                AbstractICEBatchBuilder builder = createICEBatchBuilder();
                builder.setGuiParent(BatchEditForm.this);

                final CaptureDocumentPage page = getSelectedDocumentInstancePage();

                try {
                    beginBusy();
                    builder.showGlassPane(true);

                    Thread replacementThread = null;

                    try {
                        // replacePage may return a worker thread. Joining it makes this thread
                        // wait for the new page before the scan-complete script runs and the UI is
                        // updated. A null return skips both.
                        replacementThread = builder.replacePage(batch, page);
                        if (replacementThread != null) {
                            try {
                                replacementThread.join();
                                applyProfileDefaults = false;
                            }
                            catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            invokeBatchScanCompleteScript(builder);
                        }
                    }
                    catch (final BatchBuilderException ex) {
                        // communicate any exceptions on the UI thread
                        try {
                            // Errors are shown through invokeAndWait so the dialog opens on the
                            // event thread and this worker waits until the message has been handed
                            // off.
                            SwingUtilities.invokeAndWait(new Runnable() {
                                                                   public void run() {
                                                                       Frame parentFrame = getParentFrame();
                                                                       CaptureStateManager.getErrorManager().showMessage(
                                                                                       parentFrame, Level.WARNING, ex,
                                                                                       true);
                                                                   }
                                                               });
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // With no replacement thread, every reference is treated as replaced;
                    // otherwise the builder decides from the thread it returned.
                    final boolean replaceAllReferences =
                        (replacementThread == null || builder == null) ? true : builder.isReplaceThread(replacementThread);

                    // update UI on EDT
                    final int activeRowIndex = activeRow;
                    try {
                        SwingUtilities.invokeAndWait(new Runnable() {
                                                               public void run() {
                                                                   if (replaceAllReferences) {
                                                                       // Get all associated pages and update each for
                                                                       // the batch item
                                                                       List<CaptureDocumentPage> duplicatePages =
                                                                           new ArrayList<CaptureDocumentPage>();
                                                                       CaptureItem item =
                                                                           CaptureStateManager.getActiveBatch().getItems().get(page.getImageFilenameKey());
                                                                       // When the item's reference count is above 1, every
                                                                       // page sharing that image gets a fresh thumbnail;
                                                                       // otherwise only this page does. The viewer then
                                                                       // reloads the original filename.
                                                                       if (item.getReferenceCount() > 1) {
                                                                           duplicatePages = getDuplicatePages(page);
                                                                       }
                                                                       else {
                                                                           duplicatePages.add(page);
                                                                       }
                                                                       if (showingDocumentAttachment) {
                                                                           for (CaptureDocumentPage curPage : duplicatePages) {
                                                                               attachmentsThumbnailManager.addPage(curPage);
                                                                           }
                                                                       }
                                                                       else {
                                                                           for (CaptureDocumentPage curPage : duplicatePages) {
                                                                               thumbnailManager.addPage(curPage);
                                                                           }
                                                                       }
                                                                       setViewerImage(imageFilename, 0);
                                                                   }
                                                                   else {
                                                                       // just update this one page and its image
                                                                       // locate the new CaptureDocumentPage for the
                                                                       // page and set it for the batch
                                                                       CaptureDocumentPage newPage = null;
                                                                       // Only one page changed here, so the new page is
                                                                       // found by the old page ID and its image path is
                                                                       // built as batch path, separator, then image key.
                                                                       if (showingDocumentAttachment) {
                                                                           newPage =
                                                                                   CaptureStateManager.getActiveAttachment().findDocumentPage(page.getPageID());
                                                                           attachmentsThumbnailManager.addPage(newPage);
                                                                       }
                                                                       else {
                                                                           newPage =
                                                                                   CaptureStateManager.getActiveDocument().findDocumentPage(page.getPageID());
                                                                           thumbnailManager.addPage(newPage);
                                                                       }

                                                                       String newImageFilename =
                                                                           newPage.getImageFilenameKey();
                                                                       newImageFilename =
                                                                                       batch.getBatchPath() + File.separator +
                                                                                       newImageFilename;
                                                                       setViewerImage(newImageFilename, 0);
                                                                   }

                                                                   // The field that was active before the swap is
                                                                   // reactivated after the images are reloaded.
                                                                   if (activeRowIndex > -1) {
                                                                       fieldEdit.setActiveField(activeRowIndex);
                                                                   }
                                                               }
                                                           });
                    }
                    catch (InterruptedException e) {
                        // okay to allow EDT to be interrupted
                    }
                    catch (InvocationTargetException e) {
                        // if EDT throws an exception, just bail now...
                    }
                }
                finally {
                    builder.showGlassPane(false);
                    endBusy();
                }
            }
        }.start();
    }
}
