/*
 * Presents one capture batch for editing in a card panel that combines a batch/document/attachment
 * tree table, page and attachment thumbnail views, an image viewer, a field editor and a batch
 * properties panel. updateViews is the central sync step: it reads the tree selection and the
 * active document, page and attachment held by CaptureStateManager, then picks the visible card,
 * thumbnail selection, field values and image. The append, insert and delete helpers patch the
 * tree model and thumbnail models after the batch changes, then select a sensible row. The search
 * action opens a dialog and merges its choices with the client profile into a
 * BatchSearchConfiguration before the batch list is refreshed.
 */
package oracle.oddc.client;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.beans.VetoableChangeListener;
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.TreePath;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.XMLGregorianCalendar;
import oracle.fieldedit.FieldEdit;
import oracle.fieldedit.FieldListener;
import oracle.imaging.thumbnail.JThumbnailView;
import oracle.imaging.thumbnail.Thumbnail;
import oracle.imaging.thumbnail.ThumbnailSize;
import oracle.odc.imageviewer.ImageViewer;
import oracle.oddc.client.batchbuilder.AbstractICEBatchBuilder;
import oracle.oddc.client.batchbuilder.ImportBatchBuilder;
import oracle.oddc.client.batchbuilder.ScanBatchBuilder;
import oracle.oddc.client.data.CaptureAttachment;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureDocumentPage;
import oracle.oddc.client.data.CaptureWorkspace;
import oracle.oddc.client.data.ClientProfile;
import oracle.oddc.client.data.DocumentType;
import oracle.oddc.client.data.DocumentTypes;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.imagehandler.ImageHandler;
import oracle.oddc.client.listener.BatchInfoPanelListener;
import oracle.oddc.client.outline.TreeTableOutline;
import oracle.oddc.client.util.DateUtils;
import oracle.oddc.client.util.LocalizationUtils;
import oracle.oddc.session.BatchSearchConfiguration;
import org.netbeans.swing.outline.OutlineModel;

/**
 * Acts as the field listener, batch info panel listener, action listener and vetoable change
 * listener for its own child components, so they report back into this panel.
 */
public class BatchEditForm extends CardPanel  implements FieldListener, BatchInfoPanelListener, ActionListener, HelpConstants, VetoableChangeListener
{
    /**
     * Batch currently shown; updateViews dereferences it for image paths and the properties panel
     * whenever the tree has a batch, document or attachment row selected.
     */
    private transient CaptureBatch batch;

    /**
     * Page numbers handed to setViewerImage: one for pages of ordinary documents, the other for
     * pages of document attachments.
     */
    private int currentItemPageNumber;
    private int currentAttachmentItemPageNumber;

    /**
     * Document type name that createICEBatchBuilder looks up in the profile; when null or not
     * found, the builder falls back to the profile's first document type.
     */
    private String initialDocType;

    /**
     * Image filename and page last shown; unloadViewerImage acts only while the filename is
     * non-null, then resets it to null and the page to -1.
     */
    private String lastImageFilename;
    private int lastPageNumber;

    private transient ClientProfile clientProfile;

    /**
     * Builds thumbnail files for attachment pages, using the large attachment thumbnail size;
     * updateViews stops and restarts it each time a different attachment is selected.
     */
    private transient ThumbnailManager attachmentsThumbnailManager = new ThumbnailManager(AttachmentThumbnailModel.largeThumbSize);

    private transient ThumbnailSize thumbSize = BatchThumbnailModel.smallThumbSize;

    /**
     * Re-entrancy guard for updateViews, because that method itself changes tree and thumbnail
     * selections.
     */
    private boolean updatingViews;
    
    private FieldEdit fieldEdit = new FieldEdit();

    private JPanel pnlDataView = new JPanel();

    /**
     * Tree table model addressed by row and column; attributesChanged writes into it using the
     * selected row.
     */
    private transient OutlineModel batchTreeTableModel = null;
    private transient BatchesTreeModel batchesTreeModel = null;
    private TreeTableOutline ttblBatch = new TreeTableOutline();

    private JPanel pnlDocProperties = new JPanel();
    
    private JLabel lblDocumentName = new JLabel();
    
    private CardLayout dataViewLayout = new CardLayout();

    private BatchInfoPanel pnlBatchProperties = new BatchInfoPanel();

    private JThumbnailView thumbView = new JThumbnailView();

    private ImageViewer imageViewer = new ImageViewer();
    
    private JPanel pnlAttachmentType = new JPanel();
    
    private JThumbnailView attachmentsThumbView = new JThumbnailView();

    private transient ImageHandler imageHandler = new ImageHandler();

    /**
     * Search settings built by getBatchSearchConfiguration; stays null when neither the profile
     * nor the user filters batches.
     */
    private transient BatchSearchConfiguration batchSearchConfig = null;

    /**
     * Last selections from the batch search dialog, fed back into the dialog the next time it
     * opens so choices persist between searches.
     */
    private transient BatchSearchDialog.BatchSearchSelectionInfo batchSearchUserSelections = null;

    /**
     * Passed to each batch builder as its force-profile-defaults setting.
     */
    private boolean applyProfileDefaults = true;

    /**
     * Tracks whether the attachment panel is currently shown, so updateViews toggles its
     * visibility and reconfigures the thumbnail views only on a change.
     */
    private boolean showingDocumentAttachment = false;
    
    /**
     * Renders Date cells with Utility's general date string, leaves other values to the default
     * text, and applies the locale's component orientation; installed on tree table column 1.
     */
    private static class BatchesDateCellRenderer extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        public Component getTableCellRendererComponent (JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
        {
            Component c = super.getTableCellRendererComponent (table, value,
                isSelected, hasFocus, row, column);
            if(value instanceof Date)
            {
                ((JLabel)c).setText(Utility.getGeneralDateString((Date)value));
            }
            c.setComponentOrientation(LocalizationUtils.getComponentOrientation());
            return c;
        }
    }
    
    /**
     * Shows a cell as an icon only: setValue is overridden so no text is set, and a value that is
     * not an Icon leaves the cell blank. Installed on tree table column 5.
     */
    private static class BatchesIconCellRenderer extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        protected void setValue(Object value)
        {
            setIcon(value instanceof Icon ? (Icon)value : null);
        }
        
        public Component getTableCellRendererComponent (JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
        {
            Component c = super.getTableCellRendererComponent (table, value,
                isSelected, hasFocus, row, column);
            c.setComponentOrientation(LocalizationUtils.getComponentOrientation());
            return c;
        }
    }
    
    /**
     * Syncs every view to the current selection. originator is the component that triggered the
     * change, so its own selection is not rewritten; pageChangeOnly skips rebuilding the
     * attachment thumbnails, panels and field editor and only moves thumbnail selection and the
     * image.
     */
    private void updateViews(JComponent originator, boolean pageChangeOnly)
    {
    	//Don't have an infinite loop
    	if(updatingViews)
    		return;
    	
        try
        {
        	// Set inside the try so the finally block always clears it; an exception cannot leave
        	// later updates permanently ignored.
        	updatingViews = true;
        	
            //Determine if we need to select a new tree path.
        	if(originator != ttblBatch)
        	{
	        	if (batch != null)
	            {
	                TreePath path = new TreePath(CaptureStateManager.getBatches());
	                path = path.pathByAddingChild(batch);
	                CaptureDocument doc = CaptureStateManager.getActiveDocument();
	                if (doc != null)
	                {
	                    path = path.pathByAddingChild(doc);
	                    CaptureAttachment docAttach = CaptureStateManager.getActiveAttachment();
	                    if(docAttach != null)
	                    	path = path.pathByAddingChild(docAttach);
	                }
	                selectTreePath(path);
	            }
	        	else
	        		ttblBatch.clearSelection();
        	}
        	
        	boolean showDocumentAttachment = false;
        	boolean batchSelectedInTree = false;
        	Object selectedItemInTree = null;
        	// -1 means no row is selected; column 0 holds the node object itself, whose type
        	// decides between batch, document and attachment handling.
        	int selectedRow = ttblBatch.getSelectedRow();
            if(selectedRow != -1)
            {
            	selectedItemInTree = ttblBatch.getValueAt(selectedRow, 0);
            	if(selectedItemInTree instanceof CaptureBatch)
            		batchSelectedInTree = true;
            	else if(selectedItemInTree instanceof CaptureAttachment)
            		showDocumentAttachment = true;
            }
            
            //If a document or document attachment is selected in the tree, update the attachment panel
            if(selectedItemInTree != null && !batchSelectedInTree)
            {
            	if(showDocumentAttachment)
            	{
            		if(!showingDocumentAttachment)
            		{
            			pnlAttachmentType.setVisible(true);
            			showingDocumentAttachment = true;
            		}
            		
            		//Update the matching thumbnail mgr
            		if(!pageChangeOnly)
            		{
                        // The manager is stopped and restarted before the new model is installed,
                        // and only pages whose thumbnail file for item 1 does not yet exist are
                        // queued, so thumbnails already on disk are not rebuilt.
                        attachmentsThumbnailManager.stopThumbnailCreation(true, false);
                        attachmentsThumbnailManager.startThumbnailCreation();
                        attachmentsThumbView.setModel(new AttachmentThumbnailModel(attachmentsThumbnailManager, thumbSize, CaptureStateManager.getActiveAttachment()));
                        configureThumbnailView();
                        
                        for (CaptureDocumentPage page : ((CaptureAttachment)selectedItemInTree).getPages())
                        {
                            if(!attachmentsThumbnailManager.thumbnailFileExists(page, 1))
                            {
                                attachmentsThumbnailManager.addPage(page);
                            }
                        }
            		}
            	}
            	else if(showingDocumentAttachment)
            	{
            		//Hide the document attachment panel
            		pnlAttachmentType.setVisible(false);
            		showingDocumentAttachment = false;
            		configureThumbnailView();
            	}
            }
            
            //Now if a thumb was clicked, the thumb view has already been updated, however, if
            //the user clicked something else we have to update the thumb view selection
            if (originator != thumbView && originator != attachmentsThumbView)
            {
                // Item number 1 must match the id produced by getThumbnailIdForPage, otherwise
                // findThumbnail returns null and the selection is left unchanged.
                CaptureDocumentPage docPage = getSelectedDocumentInstancePage();
                JThumbnailView tv = getActiveThumbnailViewer();
                if (docPage != null)
                {
                    Thumbnail thumb = tv.findThumbnail(getThumbnailIdForPage(docPage, 1));
                    if(thumb != null)
                    {
                        tv.setSelectedValue(thumb, true);
                    }
                }
                else
                {
                	tv.getSelectionModel().clearSelection();
                }
            }
            
            // Panels and field values are rebuilt only for real selection changes; a page flip
            // inside the same document skips this whole block.
            if (!pageChangeOnly)
            {
                if (selectedItemInTree != null)
                {
                	if(batchSelectedInTree)
	                {
	                	//Batch is selected in the tree, BatchProperties panel should be visible
	                	showDocumentProperties(false);
	                	
	                	// The workspace is looked up by the profile's workspace id and cast
	                	// directly, so the profile must name a workspace present in
	                	// CaptureStateManager's map.
	                	String workspaceId = clientProfile.getWorkspaceId();
	                	CaptureWorkspace ws = (CaptureWorkspace)CaptureStateManager.getWorkspaces().get(workspaceId);

	                 	pnlBatchProperties.setStatuses(ws.getStatuses());
	                    pnlBatchProperties.setBatch(batch);
	                    // Batch properties can be edited only while the batch is locked.
	                    pnlBatchProperties.setEnableEditing(batch.isLocked());
	                    // With the batch itself selected, every active document, page and
	                    // attachment is cleared so later steps show no document data.
	                    CaptureStateManager.setActiveDocument(null);
	                    CaptureStateManager.setActiveDocumentPage(null);
	                    CaptureStateManager.setActiveAttachment(null);
	                    CaptureStateManager.setActiveAttachmentPage(null);
	                    
	                    dataViewLayout.show(pnlDataView, "properties");
	                }
	                else
	                {		                
	                	//A document or document attachment is selected in the tree, DocumentProperties panel should be visible
	                    lblDocumentName.setText(CaptureStateManager.getActiveDocument().getTitle());
	                    
	                    // Capture-only profiles never show the field editor; every other capture
	                    // type gets it set up and displayed.
	                    if (clientProfile.getCaptureType() != ClientProfile.CaptureType.CAPTURE_ONLY)
	                    {
			    		    //Not capture only: set up and show the field editor
	                        setupFieldEdit();
                        	showDocumentProperties(true);
	                    }
	                    else
	                    {
                        	showDocumentProperties(false);
	                    }

	                    dataViewLayout.show(pnlDataView, "image");
	                }
                }
                else
                {
                	showDocumentProperties(false);
                	dataViewLayout.show(pnlDataView, "nodata");
                }
                
                // Fields are filled only when the properties panel ended up visible and the
                // profile is not capture-only; in every other case the active field is cleared so
                // no stale edit stays focused.
                if (pnlDocProperties.isVisible() && clientProfile.getCaptureType() != ClientProfile.CaptureType.CAPTURE_ONLY)
                {
                	populateFieldEdit(CaptureStateManager.getActiveDocument().getFields());
                }
                else
                {
                	fieldEdit.clearActiveField();
                }
            }

            //Figure out which image to show
            //If the treeTable selection is not a batch then show the image of the active page
            if (!(batchSelectedInTree) && selectedItemInTree != null)
            {
          		if(showDocumentAttachment)
          		{
                    CaptureDocumentPage docPage = CaptureStateManager.getActiveAttachmentPage();
                    if(docPage != null)
                    {
                        String imageFilename = docPage.getImageFilenameKey();
                        imageFilename = batch.getBatchPath() + File.separator + imageFilename;
                        setViewerImage(imageFilename, currentAttachmentItemPageNumber);
                    }
                    else
                    	unloadViewerImage();
          		}
          		else
          		{
                    CaptureDocumentPage docPage = CaptureStateManager.getActiveDocumentPage();
                    if(docPage != null)
                    {
                        String imageFilename = docPage.getImageFilenameKey();
                        imageFilename = batch.getBatchPath() + File.separator + imageFilename;
                        setViewerImage(imageFilename, currentItemPageNumber);
                    }
                    else
                    	unloadViewerImage();
          		}
            }

            // Toolbars are refreshed on every pass, including page-only changes.
            updateToolbars();
        }
        finally
        {
        	updatingViews = false;
        }
    }
    
    /**
     * Builds the id under which a page's thumbnail is stored. The page id alone is used when the
     * batch item's source format is empty; otherwise an underscore and the item number are
     * appended, so page id P7 with item 1 becomes P7_1.
     */
    private String getThumbnailIdForPage(CaptureDocumentPage page, Integer itemNum)
    {
        String thumbnailID = page.getPageID();
        // Requires the batch items map to hold an entry for the page's image filename key, and
        // that entry to have a non-null source format.
        String sourceFormat = page.getParentDocument().getParentBatch().getItems().get(page.getImageFilenameKey()).getSourceFormat();
        if(!sourceFormat.isEmpty())
        	thumbnailID = thumbnailID + "_" + itemNum.toString();
        
        return thumbnailID;
    }
    
    /**
     * Applies appended content. Nothing happens when newPages is empty, even if documents were
     * passed. After inserting into the tree, the first new document, or attachment under its
     * parent document, is selected.
     */
    private void updateViewsFromAppend(List<CaptureDocument> newDocuments, List<CaptureDocumentPage> newPages)
    {
        if(!newPages.isEmpty())
        {
            batchesTreeModel.insertDocuments(newDocuments);
            // Renderers for the date and icon columns are installed again after the tree model
            // changes.
            ttblBatch.getColumnModel().getColumn(1).setCellRenderer(new BatchesDateCellRenderer());
            ttblBatch.getColumnModel().getColumn(5).setCellRenderer(new BatchesIconCellRenderer());
            
            //The new document was added or a new attachment was added to an existing document
            if(newPages.get(0).getParentDocument() instanceof CaptureAttachment)
            {
            	if(newDocuments.isEmpty())
            		getAttachmentsThumbViewModel().addPages(newDocuments, newPages);
            }
            else
            {
            	getThumbViewModel().addPages(newDocuments, newPages);
            }
            
            if(!newDocuments.isEmpty())
            {
            	//Select the first new document or attachment
                CaptureDocument firstDoc = newDocuments.get(0);
               	TreePath path = new TreePath(new Object[] { batchesTreeModel.getRoot(), firstDoc.getParentBatch()});

            	if(firstDoc instanceof CaptureAttachment)
            	{
            		path = path.pathByAddingChild(((CaptureAttachment)firstDoc).getParentDocument());
            		path = path.pathByAddingChild(firstDoc);
            	}
            	else
            	{
            		path = path.pathByAddingChild(firstDoc);
            	}        		
            	selectTreePath(path);
            }
        }
    }
    
    /**
     * Precondition: docsDeleted is non-empty and docIndicies[0] is the child index of its first
     * entry; that entry's parent, a document for attachments or the batch otherwise, is taken as
     * the parent of all of them.
     */
    private void updateViewsFromDeleteDocuments(CaptureBatch captureBatch, List<CaptureDocument> docsDeleted, int[] docIndicies)
    {
        //The first deleted doc should be at docIndicies[0]
        CaptureDocument firstDeleted = docsDeleted.get(0);
        boolean isAttachment = firstDeleted instanceof CaptureAttachment;
        Object parentOfDoc = isAttachment ? ((CaptureAttachment)firstDeleted).getParentDocument() : firstDeleted.getParentBatch();
        int childIdx = docIndicies[0];
        
        // The tree is updated before the child count is read, so the count reflects the remaining
        // children; the page thumbnail model is touched only for documents, not attachments.
        batchesTreeModel.removeDocuments(captureBatch, docsDeleted, docIndicies);
        if(!isAttachment)
        	getThumbViewModel().removeDocuments(docIndicies);
        int childCount = batchesTreeModel.getChildCount(parentOfDoc);
       	
        // Keeps the selection at the same index, clamped to the new last child. Deleting index 4
        // of 5 children leaves 4, so index 3 is chosen; deleting the only child gives -1.
        if(childIdx > childCount-1)
        	childIdx = childCount > 0 ? childCount-1 : -1;
        
       	TreePath pathToSelect = new TreePath(new Object[] { batchesTreeModel.getRoot(), captureBatch});
       	// With no child left, the parent document is selected for attachments and the batch row
       	// for documents.
       	if(childIdx > -1)
       	{
            if(isAttachment)
                pathToSelect = pathToSelect.pathByAddingChild(parentOfDoc);
            
            Object objToSelect = batchesTreeModel.getChild(parentOfDoc, childIdx);
            pathToSelect = pathToSelect.pathByAddingChild(objToSelect);
       	}
       	else if(parentOfDoc instanceof CaptureDocument)
       	{
       		pathToSelect = pathToSelect.pathByAddingChild(parentOfDoc);
       	}
       	
       	// The row comes from the model layout and is converted to a view index because the table's
       	// view order can differ from model order.
       	int row = getBatchTreeModel().getLayout().getRowForPath(pathToSelect);
       	if(row > -1)
       	{
       		row = ttblBatch.convertRowIndexToView(row);
            ttblBatch.getSelectionModel().setSelectionInterval(row, row);
       	}
    }
    
    /**
     * Applies inserted content. Only the last new document is checked against the batch, since the
     * first may be a pre-existing document that received the pages; if it is found, the whole list
     * is inserted into the tree.
     */
    private void updateViewsFromInsert(List<CaptureDocument> newDocuments, List<CaptureDocumentPage> newPages)
    {
        if(newDocuments.size() > 0)
        {
            //Make sure the new docs were added to the batch
            //if the pages were put into an existing document then the first doc we have was pre-existing
            //so check the last document in our list, if found update the UI
            CaptureDocument lastDoc = newDocuments.get(newDocuments.size()-1);
            int lastDocIndex = batch.getDocuments().indexOf(lastDoc);
            if(lastDocIndex > -1)
            {
                batchesTreeModel.insertDocuments(newDocuments);
            }
        }
        
        if(!newPages.isEmpty())
        {
        	// The first page's parent decides which thumbnail model receives all pages, so one
        	// call is expected to carry pages of a single kind.
        	if(newPages.get(0).getParentDocument() instanceof CaptureAttachment)
        		getAttachmentsThumbViewModel().addPages(newDocuments, newPages);
        	else
        		getThumbViewModel().addPages(newDocuments, newPages);
        }
    }
    
    //This simply exists since thumbView.getModel() returns ThumbnailModel and we need BatchThumbnailModel.
    private BatchThumbnailModel getThumbViewModel()
    {
    	return (BatchThumbnailModel)thumbView.getModel();
    }
    
    /**
     * Same cast as getThumbViewModel, for the attachment thumbnail view.
     */
    private AttachmentThumbnailModel getAttachmentsThumbViewModel()
    {
    	return (AttachmentThumbnailModel)attachmentsThumbView.getModel();
    }
    
    /**
     * Client settings are saved before the superclass detaches the component, while it is still in
     * the hierarchy.
     */
    public void removeNotify()
    {
        saveClientSettings();
        super.removeNotify();
    }

    /**
     * Returns the nearest Frame ancestor, or null when the panel is not inside one.
     */
    private Frame getParentFrame()
    {
        return (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
    }

    /**
     * Hides the viewer, drops its source image and closes the image handler's image; no-op when no
     * image was loaded.
     */
    private void unloadViewerImage()
    {
        if (lastImageFilename != null)
        {
        	imageViewer.setVisible(false);
        	imageViewer.setSourceImage(null);
            imageHandler.closeImage();
            
            lastImageFilename = null;
            lastPageNumber    = -1;
        }
    }

    /**
     * Runs the batch search. Order matters: pending field text is committed, then the document is
     * validated and saved, and either failure aborts the search. The finally block ends the busy
     * state on every exit path, including those early returns.
     */
    private void btnSearchActionPerformed()
    {
        try
        {
            beginBusy();

            //First we need to trigger a field lost focus so non committed text gets committed
            if(!triggerFieldLostFocus())
                return;

            //Now validate the data view and save
            if(!validateFieldAndSaveDocument())
                return;

            JRootPane rootPane = SwingUtilities.getRootPane(this);
            ShadedGlassPane sgp = new ShadedGlassPane();
            // A shaded glass pane covers the window while the dialog is shown and is hidden in the
            // finally block even if the dialog throws.
            rootPane.setGlassPane(sgp);
            rootPane.getGlassPane().setVisible(true);

            BatchSearchDialog dlgBatchSearch = null;
            try
            {
                ClientProfile profile = CaptureStateManager.getActiveProfile();
                String workspaceId = profile.getWorkspaceId();
                CaptureWorkspace ws = (CaptureWorkspace)CaptureStateManager.getWorkspaces().get(workspaceId);

                dlgBatchSearch = new BatchSearchDialog(getParentFrame());
                dlgBatchSearch.setClientProfile(profile);
                dlgBatchSearch.setWorkspaceStatuses(ws.getStatuses());
                dlgBatchSearch.setSelectionInfo(batchSearchUserSelections);
                dlgBatchSearch.setVisible(true);
            }
            finally
            {
                rootPane.getGlassPane().setVisible(false);
            }

            // dlgBatchSearch is non-null here, because any failure creating it throws out of the
            // method before this line.
            if (!dlgBatchSearch.isCanceled())
            {
                // Selections are stored first because getBatchSearchConfiguration reads them when
                // building the new configuration.
                batchSearchUserSelections = dlgBatchSearch.getSelectionInfo();
                batchSearchConfig = getBatchSearchConfiguration();
                refreshBatches(true);
            }

            ttblBatch.requestFocusInWindow();
        }
        finally
        {
            endBusy();
        }
    }

    /**
     * Refreshes the batch node, then writes null into columns 5, 3 and 4 of the selected row
     * through the tree table model.
     */
    public void attributesChanged()
    {
        updateBatchNode(batch);
        int batchRow = ttblBatch.getSelectedRow();
        batchTreeTableModel.setValueAt(null, batchRow, 5);
        batchTreeTableModel.setValueAt(null, batchRow, 3);
        batchTreeTableModel.setValueAt(null, batchRow, 4);
    }
        
    /**
     * Chooses the builder by driver: the literal CAPTURE_IMPORT_DRIVER setting selects an import
     * builder configured with the active profile's non-image action, format, JPEG quality and DPI;
     * any other driver selects a scan builder.
     */
    private AbstractICEBatchBuilder createICEBatchBuilder()
    {
        //If we are scanning check the drivers, if importing files don't check any drivers...
        AbstractICEBatchBuilder builder = null;
        if(CaptureStateManager.getClientSettings().getScannerDriver().equals("CAPTURE_IMPORT_DRIVER"))
        {
            //Importing files, if images, check import settings
            builder = new ImportBatchBuilder(CaptureStateManager.getActiveProfile().getNonImageAction(),
                CaptureStateManager.getActiveProfile().getNonImageFormat(),
                CaptureStateManager.getActiveProfile().getNonImageJpegQuality(),
                CaptureStateManager.getActiveProfile().getNonImageDpi());
        }
        else
        {
            //Scanning
            builder = new ScanBatchBuilder();
        }

        builder.setForceProfileDefaults(applyProfileDefaults);

        DocumentTypes docTypes = clientProfile.getDocumentTypes();
        DocumentType documentType = null;
        if (docTypes != null && docTypes.size() > 0)
        {
            if (initialDocType != null)
            {
                documentType = docTypes.findByName(initialDocType);
            }

            if (documentType == null)
            {
                // Fallback is the first entry in the document types' iteration order; the type
                // stays null when the profile has no document types.
                documentType = (DocumentType)clientProfile.getDocumentTypes().values().iterator().next();
            }
        }

        builder.setDocumentType(documentType);

        return builder;
    }
    
    /**
     * Merges profile filters with the last dialog selections. Returns null when there is no
     * profile, or when neither the profile is filtered nor the user made selections. Dialog values
     * win for dates, priorities, statuses and state.
     */
    private BatchSearchConfiguration getBatchSearchConfiguration()
    {
        if (clientProfile == null)
        {
            return null;
        }

        boolean profileFiltered = clientProfile.isFiltered();
        boolean userFiltered = batchSearchUserSelections != null && !batchSearchUserSelections.isEmpty();

        if(!profileFiltered && !userFiltered)
            return null;

        BatchSearchConfiguration config = new BatchSearchConfiguration();

        // Prefixes always come from the profile, whatever the user selected.
        config.getPrefixes().addAll(clientProfile.getPrefixes());

        // sort fields
        if(!clientProfile.getBatchFilterPrimarySortField().isEmpty())
        {
            config.setPrimarySortField(clientProfile.getBatchFilterPrimarySortField());
            // A sort field is set only when non-empty; DESCENDING maps to Desc and every other
            // order to Asc.
            config.setPrimarySortType(clientProfile.getBatchFilterPrimarySortOrder() == ClientProfile.SortOrder.DESCENDING ? "Desc" : "Asc");
        }
        if(!clientProfile.getBatchFilterSecondarySortField().isEmpty())
        {
            config.setSecondarySortField(clientProfile.getBatchFilterSecondarySortField());
            config.setSecondarySortType(clientProfile.getBatchFilterSecondarySortOrder() == ClientProfile.SortOrder.DESCENDING ? "Desc" : "Asc");
        }

        // dates: batch search dates take precedence over days old
        Date fromDate = null;
        Date toDate = null;

        // when the profile filters, tell the search to always include locked batches;
        // user selections from the dialog turn this off below.
        if (profileFiltered)
        {
            config.setAlwaysShowLockedBatches(true);
        }

        // these current settings from the dialog take precedence over profile settings
        if (userFiltered)
        {
            fromDate = batchSearchUserSelections.getFromDate();
            toDate   = batchSearchUserSelections.getToDate();

            config.setBatchName(batchSearchUserSelections.getBatchName());

            // Dialog selections override the locked-batch setting that a filtered profile turned
            // on above.
            config.setAlwaysShowLockedBatches(false);
        }

        // days old range from the profile
        int minDaysOld = Math.min(clientProfile.getBatchFilterDaysOldFrom()
                                 ,clientProfile.getBatchFilterDaysOldTo());
        int maxDaysOld = Math.max(clientProfile.getBatchFilterDaysOldFrom()
                                 ,clientProfile.getBatchFilterDaysOldTo());

        // Day offsets fill a date only when the dialog gave none and the offset is positive; 0
        // adds no bound. The older bound uses maxDaysOld, the newer bound minDaysOld.
        if (fromDate == null && maxDaysOld > 0)
        {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -maxDaysOld);
            fromDate = cal.getTime();
        }

        if (fromDate != null)
        {
            try
            {
                // On a conversion failure the from date is left unset and building continues.
                XMLGregorianCalendar calendar = DateUtils.dateToXML(fromDate);
                config.setFromDate(calendar);
            }
            catch (DatatypeConfigurationException e)
            {
// TODO - handle me!
e.printStackTrace();
            }
        }

        if (toDate == null && minDaysOld > 0)
        {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -minDaysOld);
            toDate = cal.getTime();
        }

        if (toDate != null)
        {
            try
            {
                // On a conversion failure the to date is left unset and building continues.
                XMLGregorianCalendar calendar = DateUtils.dateToXML(toDate);
                config.setToDate(calendar);
            }
            catch (DatatypeConfigurationException e)
            {
// TODO - handle me!
e.printStackTrace();
            }
        }

        // priorities: the values from the dialog, if specified,
        //             take precedence over the profile
        List<Integer> priorities = null;
        if (userFiltered)
        {
            priorities = batchSearchUserSelections.getPriorities();
        }

        // An empty dialog list counts as unspecified and falls back to the profile's priorities.
        if (priorities == null || priorities.isEmpty())
        {
            priorities = clientProfile.getPriorities();
        }

        config.getPriorities().addAll(priorities);

        // statuses: the values from the dialog, if specified,
        //           take precedence over the profile
        List<String> statuses = null;
        if (userFiltered)
        {
            statuses = batchSearchUserSelections.getStatuses();
        }

        // Empty dialog statuses also fall back to the profile's statuses.
        if (statuses == null || statuses.isEmpty())
        {
            statuses = clientProfile.getStatuses();
        }

        config.getStatuses().addAll(statuses);

        // state: the value from the dialog, if specified,
        //        takes precedence over the profile
        Integer state = 0;
        if (userFiltered)
        {
            state = batchSearchUserSelections.getState();
        }

        if (state == 0)
        {
            state = clientProfile.getBatchFilterState();
        }

        config.setBatchState(state);

        return config;
    }    
}
