/*
 * Drives a batch editing screen that ties together a batch outline table, a field editor for
 * document metadata, an image panel and a document find toolbar. The active batch, document, page
 * and attachment are read through static CaptureStateManager accessors, and the
 * showingDocumentAttachment flag decides whether page-level actions work on the active attachment
 * or the active document. Actions that change data first commit the field being edited
 * (triggerFieldLostFocus, then validateFieldAndSaveDocument) and abort if that fails. Long-running
 * actions are wrapped in beginBusy/endBusy, with endBusy in a finally block so early returns still
 * restore the controls. Copy and paste of metadata shares the copiedMetadata list and
 * copyMetadataDoc between the copy action and the paste action.
 */
package oracle.oddc.client;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.VetoableChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Stack;
import java.util.logging.Level;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import oracle.fieldedit.FieldEdit;
import oracle.fieldedit.FieldListener;
import oracle.fieldedit.field.DataField;
import oracle.odc.imageviewer.ImageViewer;
import oracle.odc.menubutton.MenuButton;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureDocumentPage;
import oracle.oddc.client.data.CaptureField;
import oracle.oddc.client.data.CaptureFields;
import oracle.oddc.client.data.CaptureItem;
import oracle.oddc.client.data.DocumentFieldIterator;
import oracle.oddc.client.data.DocumentFieldResult;
import oracle.oddc.client.data.FileInfo;
import oracle.oddc.client.documentfind.DocumentFindToolBar;
import oracle.oddc.client.find.FindEvent;
import oracle.oddc.client.find.FindListener;
import oracle.oddc.client.find.FindModel;
import oracle.oddc.client.find.FindToolBar;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.imagehandler.ImageHandler;
import oracle.oddc.client.listener.BatchInfoPanelListener;
import oracle.oddc.client.outline.TreeTableOutline;
import oracle.oddc.client.util.FileUtils;

/**
 * Acts as a field listener, info-panel listener, action listener and vetoable-change listener at
 * once, so events from the field editor, the batch info panel and buttons all arrive on this one
 * form.
 */
public class BatchEditForm extends CardPanel implements FieldListener, BatchInfoPanelListener, ActionListener, HelpConstants, VetoableChangeListener
{
    /**
     * Read back through getInitialWorkspace; nothing shown here assigns it.
     */
    private String initialWorkspace;
    private String initialProfile;
   
    /**
     * Its popup menu is refreshed by hand in updateUI, together with mbtnRelease.
     */
    private MenuButton mbtnScanBatchSetup; 

    private MenuButton mbtnRelease;

    /**
     * Holds the metadata fields of the active document; its active field is also the starting
     * point of a document find.
     */
    private FieldEdit fieldEdit = new FieldEdit();
    
    /**
     * Rows hold CaptureDocument objects in column 0, which the paste and clear metadata actions
     * read for every selected row.
     */
    private TreeTableOutline ttblBatch = new TreeTableOutline();
    
    private JPanel pnlDocProperties = new JPanel();

    private JPanel pnlImage = new JPanel();
    
    /**
     * Shown and focused on demand by focusGoToPageActionPerformed, but only while the image panel
     * is visible.
     */
    private JTextField txtGotoPage = new JTextField();

    private FindToolBar tbFindDocument = new DocumentFindToolBar<>(0);

    /**
     * Supplies the format, compression, size, DPI and TIFF tag values shown by getImageInfo, so it
     * must already hold the image of the current page. It is transient, so Java serialization
     * skips it.
     */
    private transient ImageHandler imageHandler = new ImageHandler();

    // USE TO DETERMINE IF FORM LOADED WITH MISSING PROFILE
    private boolean missingProfile = false;
        
    /**
     * True when the viewer shows an attachment, not a document; getSelectedDocumentInstance,
     * getSelectedDocumentInstancePage and showPageInfo all branch on it.
     */
    private boolean showingDocumentAttachment = false;

    // USE FOR DOCUMENT COPY/PASTE ACTION
    private Stack<String> operationStack = new Stack<String>();
    
    // USE FOR DOCUMENT COPY AND PASTE METADATA
    private List<CaptureField> copiedMetadata;
    
    /**
     * The document whose metadata was last copied; the paste action compares targets to it with
     * equals and skips it.
     */
    private CaptureDocument copyMetadataDoc;
   
    /**
     * Prints the source image of the current viewer page as one page. It returns at once when the
     * viewer has no image, and it prints only when the user confirms the print dialog.
     */
    private void printCurrentPage()
    {
        ImageViewer viewer = getImageViewer();
        
        // Final so the anonymous Printable below can capture it.
        final BufferedImage image = viewer.getSourceImage();
        
        if (image == null) return;

        try
        {
            // DISABLE CONTROLS AND SHOW HOUR GLASS CURSOR
            beginBusy();
            
            // Cancelling the dialog skips printing, but endBusy in the finally block still runs.
            PrinterJob job = PrinterJob.getPrinterJob();
            if (job.printDialog())
            {
                try
                {
                    job.setPrintable(new Printable()
                    {
                        @Override
                        public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
                        {
                            // Page index 0 is the only page, so a print job of any length gets a
                            // single sheet.
                            if (pageIndex > 0) 
                            {
                                return(Printable.NO_SUCH_PAGE);
                            }
                            
                            Graphics2D g2d = (Graphics2D)graphics;
                            
                            // Draws at the origin of the page graphics and scales the image to the
                            // imageable width and height. A 2000x3000 image on a 468x648 imageable
                            // area is therefore drawn 468x648.
                            g2d.drawImage(image, 0, 0, (int)pageFormat.getImageableWidth(), (int)pageFormat.getImageableHeight(), null);
                            return(Printable.PAGE_EXISTS);
                        }
                    });
                    
                    job.print();             
                }
                catch (PrinterException e)
                {
                    // A print failure is shown as a warning and does not stop the form.
                    CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, ResourceManager.getString("MSG_ERR_PRINTPAGE"), e, false);
                }   
            }
        }
        finally
        {
            // ENABLE CONTROLS AND HIDE HOUR GLASS CURSOR
            endBusy();
        }
    }

    /**
     * Builds the rows of the page information form and pushes it onto the form manager. Rows whose
     * value is "category" act as section headers. The system section is always present; the file
     * and image sections appear only when the page's image key matches an item of the active
     * batch.
     */
    private void showPageInfo()
    {
        List<FileInfo> infoList = new ArrayList<FileInfo>();

        CaptureDocumentPage activePage = null;
        
        // The attachment page or the document page is picked by the same flag that the ID row
        // below uses, so the two always describe the same object.
        if (showingDocumentAttachment)
        {
            activePage = CaptureStateManager.getActiveAttachmentPage();
        }
        else
        {
            activePage = CaptureStateManager.getActiveDocumentPage();
        }
        
        String key = activePage.getImageFilenameKey();
        // May be null when the key has no item in the batch, and then the file section is skipped
        // entirely.
        CaptureItem item = CaptureStateManager.getActiveBatch().getItems().get(key);
        
        infoList.add(new FileInfo(ResourceManager.getString("INFO_CAT_SYSTEM"), "category"));

        infoList.add(new FileInfo(ResourceManager.getString("INFO_WORKSPACE"), CaptureStateManager.getActiveBatch().getWorkspace().getName()));        
        infoList.add(new FileInfo(ResourceManager.getString("INFO_WORKSPACEID"), CaptureStateManager.getActiveBatch().getWorkspace().getId()));        
        
        infoList.add(new FileInfo(ResourceManager.getString("INFO_BATCHNAME"), CaptureStateManager.getActiveBatch().getBatchName()));
        
        infoList.add(new FileInfo(ResourceManager.getString("INFO_BATCHID"), CaptureStateManager.getActiveBatch().getBatchId()));
        
        if (showingDocumentAttachment)
        {
            infoList.add(new FileInfo(ResourceManager.getString("INFO_ATTACHMENTID"), CaptureStateManager.getActiveAttachment().getId()));
        }
        else
        {
            infoList.add(new FileInfo(ResourceManager.getString("INFO_DOCID"), CaptureStateManager.getActiveDocument().getId()));
        }
        
        if (item != null)
        {
            infoList.add(new FileInfo(ResourceManager.getString("INFO_ITEMID"), item.getItemID()));
        }
        
        if (item != null)
        {
            infoList.add(new FileInfo(ResourceManager.getString("INFO_CAT_FILE"), "category"));

            File fileSource = new File(CaptureStateManager.getActiveBatch().getBatchPath(), item.getFilename());
            
            boolean imageType = false;

            // A null or empty source format marks the item as an image. Any other value, such as a
            // captured document in another format, is treated as a non-image that also has an
            // original file name.
            if ((item.getSourceFormat() == null) || (item.getSourceFormat().isEmpty()) == true)
            {
                imageType =  true;
            }
            
            if (imageType == true)
            {
                infoList.add(new FileInfo(ResourceManager.getString("INFO_IMAGEFILETYPE"), ResourceManager.getString("INFO_IMAGE")));
            }
            else
            {
                infoList.add(new FileInfo(ResourceManager.getString("INFO_IMAGEFILETYPE"), ResourceManager.getString("INFO_NONIMAGE")));
            }
            
            infoList.add(new FileInfo(ResourceManager.getString("INFO_FILENAME"), item.getFilename()));

            if (imageType == false)
            {
                infoList.add(new FileInfo(ResourceManager.getString("INFO_ORIGFILENAME"), item.getSourceFilename()));
            }
            
            infoList.add(new FileInfo(ResourceManager.getString("INFO_FILELOCATION"), CaptureStateManager.getActiveBatch().getBatchPath()));
            
            // File.length returns 0 for a file that does not exist, so a missing file shows size 0
            // instead of failing.
            infoList.add(new FileInfo(ResourceManager.getString("INFO_SIZE"), new Long(fileSource.length()).toString()));
            
            // The no-argument SimpleDateFormat uses the default locale's short date and time
            // pattern.
            SimpleDateFormat sdf = new SimpleDateFormat();
            
            String modified = sdf.format(fileSource.lastModified());
            
            infoList.add(new FileInfo(ResourceManager.getString("INFO_DATEMODIFIED"), modified));
            
            if (imageType == true)
            {
                infoList.add(new FileInfo(ResourceManager.getString("INFO_CAT_IMAGE"), "category"));
                // Adds the image rows from imageHandler, which is assumed to still hold this
                // page's image.
                getImageInfo(infoList);
            }
            
        }
        
        // SHOW THE FORM
        getFormManager().pushPanel(new InfoForm(getFormManager(), infoList));
    }

    /**
     * Appends image properties from imageHandler, then capture data from the active document
     * page's item (barcodes, endorsement, MICR, patch code), then the raw TIFF tags. Author,
     * photometric interpretation, bits per sample and tags are added only for TIFF images.
     */
    private void getImageInfo(List<FileInfo> infoList)
    {
        infoList.add(new FileInfo(ResourceManager.getString("INFO_FORMAT"), imageHandler.getFormat()));
        
        if (imageHandler.isTiffFormat())
        {
            infoList.add(new FileInfo(ResourceManager.getString("INFO_AUTHOR"), imageHandler.getAuthor()));
        }

        infoList.add(new FileInfo(ResourceManager.getString("INFO_COMPRESSION"), imageHandler.getCompression()));
        
        // Utility.nonNullToString turns the possibly null numeric values into text for display.
        infoList.add(new FileInfo(ResourceManager.getString("INFO_COLORBITDEPTH"), Utility.nonNullToString(imageHandler.getColorBitDepth())));

        infoList.add(new FileInfo(ResourceManager.getString("INFO_WIDTH"), Utility.nonNullToString(imageHandler.getImageWidth()) + " " + ResourceManager.getString("INFO_PIXELS")));

        infoList.add(new FileInfo(ResourceManager.getString("INFO_HEIGHT"), Utility.nonNullToString(imageHandler.getImageHeight()) + " " + ResourceManager.getString("INFO_PIXELS")));

        infoList.add(new FileInfo(ResourceManager.getString("INFO_XDPI"), Utility.nonNullToString(imageHandler.getXDPI())));

        infoList.add(new FileInfo(ResourceManager.getString("INFO_YDPI"), Utility.nonNullToString(imageHandler.getYDPI())));
        
        if (imageHandler.isTiffFormat())
        {   
            infoList.add(new FileInfo(ResourceManager.getString("INFO_PHOTOMETRIC"), Utility.nonNullToString(imageHandler.getPhotoMetricInterpretation())));

            infoList.add(new FileInfo(ResourceManager.getString("INFO_BITSPERSAMPLE"), Utility.nonNullToString(imageHandler.getBitsPerSample())));
        }
        
        // Add other information from the page item
        CaptureDocumentPage activePage = CaptureStateManager.getActiveDocumentPage();
        // Reads the active document page even when an attachment is shown.
        if (activePage != null)
        {
            CaptureItem item = activePage.getItem();
            if (item != null)
            {
                // BARCODES
                List<String> barcodes = item.getBarcodes();
                if (barcodes != null)
                {
                    // Joins barcodes with comma-space: ["A1","B2"] becomes "A1, B2". An empty list
                    // adds no row, because the row is only added when the count is above zero.
                    String barcodeString = "";
                    
                    int barcodeCount = barcodes.size();
                    
                    for (int idx = 0; idx < barcodeCount; idx++)
                    {
                        if (idx > 0)
                        {
                            barcodeString = barcodeString + ", ";    
                        }
                        
                        barcodeString = barcodeString + barcodes.get(idx);
                    }
                    
                    if (barcodeCount > 0)
                    {
                        infoList.add(new FileInfo(ResourceManager.getString("INFO_BARCODES"), barcodeString));
                    }
                }

                // ENDORSE RECORD
                String value = item.getEndorsement();
                if (value != null)
                {
                    infoList.add(new FileInfo(ResourceManager.getString("INFO_ENDORSEMENT"), value));
                }
                
                // MICR RECORD
                value = item.getMicrValue();
                if (value != null)
                {
                    infoList.add(new FileInfo(ResourceManager.getString("INFO_MICR"), value));
                }
                
                // PATCHCODE RECORD
                int patchCode = item.getPatchCode() != null ? item.getPatchCode().intValue() : 0;
                // Only codes 1 to 6 are shown. Each picks the character at index code-1 of
                // "12346T": code 4 gives "4", code 5 gives "6", code 6 gives "T".
                if (patchCode > 0 && patchCode < 7)
                {
                    value = "12346T".substring(patchCode - 1, patchCode);
                    infoList.add(new FileInfo(ResourceManager.getString("INFO_PATCHCODE"), value));
                }
            }
        }
        
        if (imageHandler.isTiffFormat())
        {   
            String[][] tags = imageHandler.getTiffTags();
            
            // Each tag entry is a name/value pair, and both become one row under the TIFF tags
            // header.
            if (tags != null)
            {
                int size = tags.length;
                
                infoList.add(new FileInfo(ResourceManager.getString("INFO_CAT_TIFFTAGS"), "category"));
                
                for (int i = 0; i < size; i++)
                {
                    infoList.add(new FileInfo(tags[i][0], tags[i][1]));
                }
            }
        }
    }
    
    /**
     * Reapplies the look-and-feel scheme before the superclass refreshes the component tree, then
     * refreshes the menu button menus so they follow the new look too.
     */
    @Override
    public void updateUI()
    {
        initLafScheme();
        
        super.updateUI();

        // Null checks let this run before the menu buttons or their menus exist.
        if (mbtnRelease != null && mbtnRelease.getMenu() != null)
        {
            SwingUtilities.updateComponentTreeUI(mbtnRelease.getMenu());
        }

        if (mbtnScanBatchSetup != null && mbtnScanBatchSetup.getMenu() != null)
        {
            SwingUtilities.updateComponentTreeUI(mbtnScanBatchSetup.getMenu());
        }
    }
    
    /**
     * The && short-circuits: when the focused field cannot give up focus, validation and saving
     * are skipped and logout is refused.
     */
    @Override
    public boolean isLogoutAllowed()
    {
        return triggerFieldLostFocus() && validateFieldAndSaveDocument();
    }
    
    /**
     * Package-private state getters read by other classes in the client package.
     */
    boolean isMissingProfile()
    {
        return missingProfile;
    }

    String getInitialWorkspace()
    {
        return initialWorkspace;
    }

    String getInitialProfile()
    {
        return initialProfile;
    }
    
    /**
     * Returns the active attachment or the active document, depending on
     * showingDocumentAttachment; the result can be null.
     */
    CaptureDocument getSelectedDocumentInstance()
    {
        return showingDocumentAttachment ? CaptureStateManager.getActiveAttachment() : CaptureStateManager.getActiveDocument();
    }
    
    /**
     * Returns null when there is no selected document; otherwise the active page of whichever
     * object is showing.
     */
    CaptureDocumentPage getSelectedDocumentInstancePage()
    {
        CaptureDocumentPage page = null;
        CaptureDocument document = getSelectedDocumentInstance();
        
        if (document != null)
        {
            page = showingDocumentAttachment ? CaptureStateManager.getActiveAttachmentPage() : CaptureStateManager.getActiveDocumentPage();
        }
        
        return page;
    }

    /**
     * Opens the selected document's file in the desktop application registered for its type. It
     * copies the batch file to a temporary file first, so the batch copy is never opened directly.
     * The item comes from the key of page 0, and a missing item returns before beginBusy, so no
     * endBusy is needed.
     */
    private void launchInAppActionPerformed()
    {
        CaptureDocument doc = getSelectedDocumentInstance();

        String key = doc.getPage(0).getImageFilenameKey();
        CaptureItem item = doc.getParentBatch().getItems().get(key);

        if (item == null)
        {
            return;
        }

        try
        {
            beginBusy();
            
            File fileSource = new File(doc.getParentBatch().getBatchPath(), item.getFilename());

            // Place in temp dir and delete on exit
            String sourceFilename = item.getSourceFilename();
            
            File fileDest = null;
            
            // A known source file name is reused in the temp directory, so the opened file keeps
            // its original name and extension. Otherwise a unique temp file is made from the
            // source format: a format of "pdf" gives a name like wec123.pdf.
            if (sourceFilename != null)
            {
                String tmpDir = System.getProperty("java.io.tmpdir");
                
                fileDest = new File(tmpDir, sourceFilename);
            }
            else
            {
                String suffix = "." + item.getSourceFormat();
                
                fileDest = File.createTempFile("wec", suffix);
            }
            
            // Registered before the copy, so the temp file is deleted when the JVM exits even if
            // the copy or launch fails.
            fileDest.deleteOnExit();

            // Copy from batch to TMP file
            FileUtils.copyFile(fileSource, fileDest);

            // Launch APP associated to type of document
            Desktop.getDesktop().open(fileDest);
        }
        catch (IOException e)
        {
            // Copy and launch failures arrive here as IOException and are shown as severe.
            CaptureStateManager.getErrorManager().showMessage(this, Level.SEVERE, ResourceManager.getString("MSG_ERR_LAUNCHAPP"), e, true);
            return;
        }
        finally
        {
            // ENABLE CONTROLS AND HIDE HOUR GLASS CURSOR
            endBusy();
        }
        
    }
    
    /**
     * Connects the document find toolbar to the client settings and to the field data. The model
     * walks document fields with a DocumentFieldIterator created anew at each beginFind. The
     * listener activates the matching document and field and selects the found text.
     */
    private void setupFindToolbar()
    {
        // GET THE DOCUMENT FIND TEXT
        String findText = CaptureStateManager.getClientSettings().getDocumentFindText();
        // Restores the last find text and options saved in the client settings, so the toolbar
        // opens as it was left.
        tbFindDocument.setFindText(findText);

        // GET THE FIND OPTIONS
        Properties props = CaptureStateManager.getClientSettings().getDocumentFindOptions();
        tbFindDocument.configureOptions(props,  "DocumentFindOptions");
        
        tbFindDocument.setModel(new FindModel<DocumentFieldResult>()
        {
            // Created again by beginFind each time a search starts; stays null when no start
            // position exists, and then the model returns no results.
            DocumentFieldIterator itDocField = null;

            // DESC: CREATE DOCUMENT FIELD ITERATOR STARTING AT THE ACTIVE DOCUMENT AND FIELD
            private DocumentFieldIterator createIterator(boolean forward)
            {
                // Falls back to the first document of the active batch when none is active.
                CaptureDocument document = CaptureStateManager.getActiveDocument();
                
                if (document == null)
                {
                    document = CaptureStateManager.getActiveBatch().getDocuments().get((0));
                    
                    if (document == null) return(null);
                }
                
                DataField dataField = fieldEdit.getActiveField();
                
                if (dataField == null)
                {
                    // Falls back to the first field of the field editor model when none is active.
                    dataField = fieldEdit.getModel().getField(0);
                    
                    if (dataField == null) return(null);
                }

                CaptureFields fields = document.getFields();
                // The editor field is mapped to the document's field by field name; a name missing
                // from the document ends the search.
                CaptureField field = fields.get(dataField.getFieldName());
                
                // EXIT IF CAN NOT FIND FIELD
                if (field == null) return(null);

                DocumentFieldIterator it = new DocumentFieldIterator(document, field, true, forward);                    

                // Consumes the first result before returning, so the first match handed out comes
                // after the starting position.
                if (it.hasNext())
                {
                    it.next();
                }
                
                return(it);
            }
            
            @Override
            public void beginFind(boolean forward, boolean criteriaChanged)
            {
                itDocField = createIterator(forward);
            }

            // Pulls the next result from the same iterator as getNext; the direction was fixed by
            // the forward flag given to createIterator.
            @Override
            public DocumentFieldResult getPrevious()
            {
                DocumentFieldResult result = null;
                
                if (itDocField != null && itDocField.hasNext())
                {
                    result = itDocField.next();
                }
                
                return(result);
            }

            @Override
            public DocumentFieldResult getNext()
            {
                DocumentFieldResult result = null;
                
                if (itDocField != null && itDocField.hasNext())
                {
                    result = itDocField.next();
                }
                
                return(result);
            }
        });
        
        // SET THE FIND LISTENER        
        tbFindDocument.addFindListener(new FindListener<DocumentFieldResult>()
        {
            @Override
            public void foundMatch(FindEvent<DocumentFieldResult> findEvent)
            {
                DocumentFieldResult result = findEvent.getData();
                
                if (result != null)
                {
                    // ACTIVATE THE DOCUMENT OF THE MATCH
                    if (CaptureStateManager.getActiveDocument() != result.getDocument())
                    {
                        setActiveDocument(result.getDocument(), true);
                        updateViews(fieldEdit, false);
                    }

                    fieldEdit.setActiveField(result.getField().getFieldName());
                    // HIGHLIGHT THE TEXT, IF FOUND TEXT IS PROVIDED
                    final String foundText = findEvent.getText();
                    
                    // Null or empty found text leaves the field active without a selection.
                    if (foundText != null && !foundText.isEmpty())
                    {
                        // RUN LATER, AFTER THE FIELD IS GIVEN FOCUS IN FIELDEDIT
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                fieldEdit.setSelectionText(foundText);
                            }
                        });                        
                    }
                }
            }

            @Override
            public void beginFind(FindEvent<DocumentFieldResult> findEvent)
            {
                // The find is cancelled only when the field gave up focus but failed validation or
                // saving, and focus then returns to the active field. If triggerFieldLostFocus
                // itself returns false, the find goes ahead.
                if (triggerFieldLostFocus() && !validateFieldAndSaveDocument())
                {
                    // CANCEL FIND
                    findEvent.setCancel(true);
                    
                    // RESET FOCUS TO THE ACTIVE FIELD
                    fieldEdit.setActiveField(fieldEdit.getActiveIndex());
                }
            }

        });
    }
    
    /**
     * Does nothing while the image panel is hidden; otherwise it shows the go-to-page box if
     * needed and focuses it.
     */
    private void focusGoToPageActionPerformed()
    {
        if (pnlImage.isVisible() == true)
        {
            if (txtGotoPage.isVisible() == false)
            {
                txtGotoPage.setVisible(true);    
            }
            
            txtGotoPage.requestFocusInWindow();            
        }
    }

    /**
     * Same pattern as the go-to-page action, but tied to the document properties panel and the
     * find toolbar.
     */
    private void findDocumentActionPerformed()
    {
        if (pnlDocProperties.isVisible() == true)
        {
            if (tbFindDocument.isVisible() == false)
            {
                tbFindDocument.setVisible(true);    
            }
            
            tbFindDocument.setFocusToTextArea();
        }
    }

    /**
     * Stores the selected thumbnails, then leaves "Cut" as the only entry on the operation stack,
     * so a later paste sees only the latest cut or copy.
     */
    private void cutPageActionPerformed()
    {
        saveCutOrCopiedThumbnails();
        
        operationStack.clear();
        operationStack.push("Cut");
    }
    
    /**
     * Same as the cut action, but records "Copy" as the pending operation.
     */
    private void copyPageActionPerformed()
    {
        saveCutOrCopiedThumbnails();
        
        operationStack.clear();
        operationStack.push("Copy");
    }
    
    /**
     * Commits the field being edited before copying, so the copied values include the latest edit.
     * Validation failure aborts only while the field editor is visible, and then focus returns to
     * it. The list is created on first use and cleared afterwards, so each copy replaces the
     * previous one.
     */
    private void copyDocMetadataActionPerformed()
    {
        if (!triggerFieldLostFocus()) return;
        
        if (!validateFieldAndSaveDocument() && fieldEdit.isVisible())
        {
            fieldEdit.requestFocusInWindow();                
            
            return;
        }
        
        if (copiedMetadata == null)
        {
            copiedMetadata = new ArrayList<CaptureField>();
        }
        else
        {
            copiedMetadata.clear();
        }
        
        copyMetadataValues();
    }
    
    /**
     * Pastes the copied metadata into every selected row's document except the one it was copied
     * from. The user is asked to confirm only when at least one target is already indexed. A
     * return on an empty selection still passes through the finally block, so endBusy always runs.
     */
    private void pasteDocMetadataActionPerformed()
    {
        try
        {
            beginBusy();
            
            int[] selectedRows = ttblBatch.getSelectedRows();
            
            int numSelectedRows = selectedRows.length;
            
            if (numSelectedRows == 0) return;
            
            
            //  CHECK WHETHER METADATA OF ALREADY INDEXED DOCUMENTS SHOULD BE OVERWRITTEN
            Boolean overrideMetadata = Boolean.TRUE;
            Boolean isIndexed = Boolean.FALSE;
            List<CaptureDocument> selectedDocs = new ArrayList<CaptureDocument>(numSelectedRows);
            
            for(int i = 0; i < numSelectedRows; i++)
            {
                CaptureDocument doc = (CaptureDocument)ttblBatch.getValueAt(selectedRows[i], 0);
                
                //  Don't target the copied doc
                if (!doc.equals(copyMetadataDoc))
                {
                    selectedDocs.add(doc);
                    
                    // If nothing was marked as indexed before, check this doc
                    if (!isIndexed && isDocumentIndexed(doc))
                    {
                        isIndexed = true;
                    }
                }
            }
            
            if(isIndexed)
            {
                String message = ResourceManager.getString("MSG_PASTEMETADATA");
                if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(getParentFrame(), // Parent Frame to display the dialog in
                                     message,              // Message
                                     copiedMetadata.size() > 1 ? ResourceManager.getString("TT_PASTEDOCMETADATAS") : ResourceManager.getString("TT_PASTEDOCMETADATA"), // Dialog Title
                                     JOptionPane.YES_NO_OPTION,                    // Dialog options
                                     JOptionPane.QUESTION_MESSAGE))                // Dialog icon style
                {
                    overrideMetadata = false;    
                }
            }
            
            if(overrideMetadata)
            {
                for (CaptureDocument doc : selectedDocs)
                {
                    pasteMetadataValues(doc);
                }
            }
        }
        finally
        {
            endBusy();
        }
    }

    /**
     * Copies each copied field's value and display value into the field of the same name on doc,
     * skipping fields the field editor marks as locked. When doc is the active document, the field
     * editor's values are updated too, and one change event is fired after the loop. The document
     * is then persisted under a wait cursor.
     */
    private void pasteMetadataValues(CaptureDocument doc)
    {
        boolean refreshFieldControl = false;
        CaptureFields fields = doc.getFields();
        DataField dataField = null;

        for(CaptureField sourcefield:copiedMetadata)
        {
            CaptureField destField = fields.get(sourcefield.getFieldName());
            // The lock is read from the field editor's model, so it applies to every pasted
            // document, not only the active one.
            dataField = getFieldEditModel().getField(destField.getFieldName());
            
            if (!dataField.getFieldLock())
            {
                destField.setValue(sourcefield.getValue());
                destField.setDisplayValue(sourcefield.getDisplayValue());
                
                if (doc.equals(CaptureStateManager.getActiveDocument()))
                {
                    refreshFieldControl = true;
                    // Converts the stored value and display value into the form the editor field
                    // holds before setting it.
                    Object dataFieldValue = getValueForDataField(sourcefield.getValue(), sourcefield.getDisplayValue(), dataField);
                    dataField.setValue(dataFieldValue);
                }   
            }
        }
        if(refreshFieldControl)
        {
            // Fired once for all fields, not once per field, to refresh the field controls.
            getFieldEditModel().fireAllFieldValuesChanged();
        }
        // The previous cursor is saved so the finally block can restore it whether persist
        // succeeds or fails.
        Cursor previousCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try
        {
            doc.persist();
        }
        catch(Exception ex)
        {
            String message = ResourceManager.getString("MSG_ERR_SAVEDOCUMENT");
            // A save failure is shown as severe, and the values already changed in memory stay as
            // they are.
            CaptureStateManager.getErrorManager().showMessage(this, Level.SEVERE, message, ex, true);
            return;
        }
        finally
        {
            setCursor(previousCursor);    
        }
    }
    
    /**
     * Clears the metadata of every selected row's document after one confirmation. beginBusy comes
     * before the focus and validation checks, so every early return still passes through the
     * finally block that calls endBusy.
     */
    private void clearDocMetadataActionPerformed()
    {
        try
        {
            beginBusy();
            
            if (!triggerFieldLostFocus()) return;
            
            // As in the copy action, a validation failure aborts only while the field editor is
            // visible.
            if (!validateFieldAndSaveDocument() && fieldEdit.isVisible())
            {
                fieldEdit.requestFocusInWindow();
                
                return;
            }
            
            int[] selectedRows = ttblBatch.getSelectedRows();
            
            int numSelectedRows = selectedRows.length;
            
            if (numSelectedRows == 0) return;
            
            Boolean clearMetadata = Boolean.TRUE;
            
            String message = ResourceManager.getString("MSG_CLEARMETADATA");
            
            if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(getParentFrame(), // Parent Frame to display the dialog in
                                     message,              // Message
                                     numSelectedRows > 1 ? ResourceManager.getString("TT_CLEARDOCMETADATAS") : CaptureStateManager.getActiveDocumentType().getFieldDefinitions().size() > 1 ? ResourceManager.getString("TT_CLEARDOCMETADATAS") : ResourceManager.getString("TT_CLEARDOCMETADATA"), // Dialog Title
                                     JOptionPane.YES_NO_OPTION,                    // Dialog options
                                     JOptionPane.QUESTION_MESSAGE))                // Dialog icon style
            {
                clearMetadata = false;    
            }
            
            if(clearMetadata)
            {
                for (int i = 0; i < numSelectedRows; i++)
                {
                    // Column 0 of each selected row holds the document, cast the same way as in
                    // the paste action.
                    CaptureDocument doc = (CaptureDocument)ttblBatch.getValueAt(selectedRows[i], 0);
                    clearMetadataValues(doc);
                }
            }
        }
        finally
        {
            endBusy();
        }
    }
    
}
