/*
 * Provides the Swing form for editing a capture batch: it moves and copies page thumbnails by drag
 * and drop, selects batches in the batch tree, inserts pages through a batch builder on a
 * background thread, loads the profile's database lookup profile, rebuilds the thumbnail view, and
 * fills the field editor from captured field values. The move and copy paths share one order of
 * steps: resolve the drop target, collect the dragged pages and their current page IDs, change the
 * batch data, then update thumbnail files, the cut/copied ID list and finally the view model. The
 * batch, the two thumbnail managers and selectedThumbIds are shared by all of these paths.
 */
package oracle.oddc.client;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import oracle.fieldedit.FieldEdit;
import oracle.fieldedit.FieldListener;
import oracle.fieldedit.field.DataField;
import oracle.fieldedit.field.PicklistField;
import oracle.imaging.thumbnail.JThumbnailView;
import oracle.imaging.thumbnail.Thumbnail;
import oracle.imaging.thumbnail.ThumbnailSize;
import oracle.oddc.client.batchbuilder.AbstractICEBatchBuilder;
import oracle.oddc.client.batchbuilder.BatchBuilderAdapter;
import oracle.oddc.client.batchbuilder.BatchBuilderException;
import oracle.oddc.client.batchbuilder.BatchBuilderListener;
import oracle.oddc.client.data.CaptureAttachment;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureBatches;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureDocumentPage;
import oracle.oddc.client.data.CaptureField;
import oracle.oddc.client.data.CaptureFields;
import oracle.oddc.client.data.CapturePickList;
import oracle.oddc.client.data.CaptureWorkspace;
import oracle.oddc.client.data.ClientProfile;
import oracle.oddc.client.data.DBLookupProfile;
import oracle.oddc.client.data.FieldDefinition;
import oracle.oddc.client.data.FieldDefinitions;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.listener.BatchInfoPanelListener;
import oracle.oddc.client.outline.TreeTableOutline;
import oracle.oddc.client.services.BatchLockException;
import oracle.oddc.client.services.CaptureException;
import org.netbeans.swing.outline.OutlineModel;

public class BatchEditForm extends CardPanel implements FieldListener, BatchInfoPanelListener,
		ActionListener, HelpConstants, VetoableChangeListener
{
	/**
	 * Batch being edited; every document-page move, copy, insert and thumbnail model built here
	 * acts on it.
	 */
	private transient CaptureBatch batch;

    /**
     * Set only by loadDBLookupProfile, and left unchanged when the active profile has no lookup
     * profile ID.
     */
    private transient DBLookupProfile dbLookupProfile;

    /**
     * Document-page thumbnails go through this manager and attachment-page thumbnails through the
     * next one, so renames and copies must use the manager that matches the view being edited.
     */
    private transient ThumbnailManager thumbnailManager = new ThumbnailManager(BatchThumbnailModel.largeThumbSize);
    private transient ThumbnailManager attachmentsThumbnailManager = new ThumbnailManager(AttachmentThumbnailModel.largeThumbSize);
	/**
	 * Size handed to each new BatchThumbnailModel, while the manager itself is built with the
	 * large size.
	 */
	private transient ThumbnailSize thumbSize = BatchThumbnailModel.smallThumbSize;

	private FieldEdit fieldEdit = new FieldEdit();

	private transient OutlineModel batchTreeTableModel = null;
	private transient BatchesTreeModel batchesTreeModel = null;
	private TreeTableOutline ttblBatch = new TreeTableOutline();
 
	private JThumbnailView thumbView = new JThumbnailView();

	private transient PicklistManager plManager = new PicklistManager();

	/**
	 * True only while selectBatchInTree expands a batch node itself; it is reset in a finally
	 * block so a failed expansion cannot leave it set.
	 */
	private transient boolean programmaticBatchNodeExpansion = false;

    /**
     * Cleared after an insert's builder thread has been joined without interruption.
     */
    private boolean applyProfileDefaults = true;

    /**
     * Page IDs of cut or copied thumbnails; a move gives pages new IDs, so
     * updateCutOrCopiedThumbnails rewrites matching entries after every move.
     */
    private List<String> selectedThumbIds = new ArrayList<String>();

    /**
     * Returns the target document after a successful move, or null when the drop is rejected, the
     * selection mixes documents, or the batch update fails.
     */
    private CaptureDocument moveThumbnails(int[] thumbnails, Thumbnail dropLocation, boolean dropAfter)
    {
        CaptureDocumentPage dropPage = batch.findDocumentPage(dropLocation.getThumbnailID());
        CaptureDocument toDocument = dropPage.getParentDocument();
        int toDocumentIndex = batch.getDocuments().indexOf(toDocument);
        // The drop page's index is the insertion point, plus one when dropping after it: dropping
        // after the page at index 2 inserts at 3, dropping before it inserts at 2.
        int insertionPoint = toDocument.getPages().indexOf(dropPage) + (dropAfter ? 1 : 0);
        // Snapshot taken before the move because the deleted indices returned later refer to
        // positions in the original list, which the live list no longer keeps once documents are
        // removed.
        List<CaptureDocument> origDocuments = new ArrayList<CaptureDocument>(batch.getDocuments());
        List<CaptureDocumentPage> selectedPages = new ArrayList<CaptureDocumentPage>();
        List<String> oldPageIDs = new ArrayList<String>();
        boolean inDocumentMove = false;
        boolean multipleDocsInvolved = false;
        // A drop onto a thumbnail of a multipage item is rejected at once, so the loop below does
        // not run.
        boolean invalidDrop = isThumbnailFromMultipageItem(dropLocation);
        JThumbnailView tv = getActiveThumbnailViewer();
        for (int idxThumb = 0; !invalidDrop && idxThumb < thumbnails.length; ++idxThumb)
        {
            Thumbnail thumb = tv.getThumbnail(thumbnails[idxThumb]);
            String thumbnailID = thumb.getThumbnailID();
            invalidDrop = isThumbnailFromMultipageItem(thumb);
            CaptureDocumentPage docPage = batch.findDocumentPage(thumbnailID);
            selectedPages.add(docPage);
            oldPageIDs.add(docPage.getPageID());
            // A selection may come wholly from the target document or wholly from other documents,
            // but not both; as soon as both flags are set the move is dropped without any message.
            if (docPage.getParentDocument() == toDocument)
                inDocumentMove = true;
            else
                multipleDocsInvolved = true;
            if (inDocumentMove && multipleDocsInvolved)
            {
                return null;
            }
        }
        // Reached when either the drop target or a dragged thumbnail belongs to a multipage item;
        // the loop stops at the first such thumbnail.
        if (invalidDrop)
        {
            JOptionPane.showMessageDialog(this, ResourceManager.getString("MSG_ERR_MULTIPAGEMOVE2"),
                    ResourceManager.getString("MSG_ERR_MULTIPAGEMOVE1"), JOptionPane.INFORMATION_MESSAGE);
            return null;
        }
        int[] deletedDocIndicies;
        try
        {
            // The returned array lists original indices of documents removed by the move; it is
            // empty when no source document was left without pages.
            deletedDocIndicies = batch.moveDocumentPages(toDocument, insertionPoint, selectedPages, true);
        }
        catch (BatchLockException e)
        {
            CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, e.getMessage(), e, false);
            return null;
        }
        catch (Exception e)
        {
            String message = ResourceManager.getString("MSG_ERR_MOVEPAGES");
            CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, e, true);
            return null;
        }

        if (deletedDocIndicies.length > 0)
        {
            // documents were deleted because of page move
            List<CaptureDocument> docsToDelete = new ArrayList<CaptureDocument>();
            for (int idx = 0; idx < deletedDocIndicies.length; ++idx)
            {
                CaptureDocument doc = origDocuments.get(deletedDocIndicies[idx]);
                docsToDelete.add(doc);
                // A deleted document that was active is cleared, together with the active page, so
                // the shared state no longer points at a removed document.
                if (CaptureStateManager.getActiveDocument() == doc)
                {
                    CaptureStateManager.setActiveDocument(null);
                    CaptureStateManager.setActiveDocumentPage(null);
                }
            }
            batchesTreeModel.removeDocuments(batch, docsToDelete, deletedDocIndicies);

        }

        // Runs after the batch update because the pages now carry their new IDs, while oldPageIDs,
        // collected before the move, names the existing files.
        thumbnailManager.renameThumbnailFiles(selectedPages, oldPageIDs);

        updateCutOrCopiedThumbnails(selectedPages, oldPageIDs);

        // The view model gets the same document index, insertion point and deleted indices as the
        // data move, and the first returned index is selected and centred.
        int[] newIndicies = getThumbViewModel().moveThumbnails(thumbnails, toDocumentIndex, insertionPoint, deletedDocIndicies);
        tv.setSelectedIndex(newIndicies[0]);
        tv.centerIndexInWindow(newIndicies[0]);

        return toDocument;
    }

    /**
     * Copies the dragged pages into the drop target's document using the same validation as
     * moveThumbnails; no document can be emptied by a copy, so no snapshot or tree update is
     * needed.
     */
    private void copyThumbnails(int[] thumbnails, Thumbnail dropLocation, boolean dropAfter)
    {
        CaptureDocumentPage dropPage = batch.findDocumentPage(dropLocation.getThumbnailID());
        CaptureDocument toDocument = dropPage.getParentDocument();
        int toDocumentIndex = batch.getDocuments().indexOf(toDocument);
        int insertionPoint = toDocument.getPages().indexOf(dropPage) + (dropAfter ? 1 : 0);
        List<CaptureDocumentPage> selectedPages = new ArrayList<CaptureDocumentPage>();
        List<String> oldPageIDs = new ArrayList<String>();
        boolean inDocumentMove = false;
        boolean multipleDocsInvolved = false;
        boolean invalidDrop = isThumbnailFromMultipageItem(dropLocation);
        JThumbnailView tv = getActiveThumbnailViewer();
        for (int idxThumb = 0; !invalidDrop && idxThumb < thumbnails.length; ++idxThumb)
        {
            Thumbnail thumb = tv.getThumbnail(thumbnails[idxThumb]);
            String thumbnailID = thumb.getThumbnailID();
            invalidDrop = isThumbnailFromMultipageItem(thumb);
            CaptureDocumentPage docPage = batch.findDocumentPage(thumbnailID);
            selectedPages.add(docPage);
            oldPageIDs.add(docPage.getPageID());
            if (docPage.getParentDocument() == toDocument)
                inDocumentMove = true;
            else
                multipleDocsInvolved = true;
            if (inDocumentMove && multipleDocsInvolved)
            {
                return;
            }
        }
        if (invalidDrop)
        {
            JOptionPane.showMessageDialog(this, ResourceManager.getString("MSG_ERR_MULTIPAGEMOVE2"),
                    ResourceManager.getString("MSG_ERR_MULTIPAGEMOVE1"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        List<CaptureDocumentPage> newDocumentPages = null;
        try
        {
            // Returns the newly created pages in the same order as selectedPages, which
            // copyThumbnailFiles relies on to pair each source file with its copy.
            newDocumentPages = batch.copyDocumentPages(toDocument, insertionPoint, selectedPages);
        }
        catch (BatchLockException e)
        {
            CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, e.getMessage(), e, false);
            return;
        }
        catch (Exception e)
        {
            String message = ResourceManager.getString("MSG_ERR_MOVEPAGES");
            CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, e, true);
            return;
        }

        thumbnailManager.copyThumbnailFiles(selectedPages, newDocumentPages);

        int[] newIndicies = getThumbViewModel().copyThumbnails(thumbnails, toDocumentIndex, insertionPoint);
        tv.setSelectedIndex(newIndicies[0]);
        tv.centerIndexInWindow(newIndicies[0]);
    }

    /**
     * Moves pages within the active attachment; every dragged page is looked up in that
     * attachment, so only the drop target is checked for a multipage item.
     */
    private void moveAttachmentThumbnails(int[] thumbnails, Thumbnail dropLocation, boolean dropAfter)
    {
        if (isThumbnailFromMultipageItem(dropLocation))
        {
            JOptionPane.showMessageDialog(this, ResourceManager.getString("MSG_ERR_MULTIPAGEMOVE2"),
                    ResourceManager.getString("MSG_ERR_MULTIPAGEMOVE1"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        CaptureAttachment attachment = CaptureStateManager.getActiveAttachment();
        CaptureDocumentPage dropPage = attachment.findDocumentPage(dropLocation.getThumbnailID());
        int insertionPoint = attachment.getPages().indexOf(dropPage) + (dropAfter ? 1 : 0);
        List<CaptureDocumentPage> selectedPages = new ArrayList<CaptureDocumentPage>();
        List<String> oldPageIDs = new ArrayList<String>();
        JThumbnailView tv = getActiveThumbnailViewer();
        for (int idxThumb = 0; idxThumb < thumbnails.length; ++idxThumb)
        {
            Thumbnail thumb = tv.getThumbnail(thumbnails[idxThumb]);
            String thumbnailID = thumb.getThumbnailID();
            CaptureDocumentPage docPage = attachment.findDocumentPage(thumbnailID);
            selectedPages.add(docPage);
            oldPageIDs.add(docPage.getPageID());
        }

        int[] deletedAttachmentIndicies;
        try
        {
            // The attachment's parent document performs the move and returns the indices of
            // attachments it deleted, which the view model needs to drop their thumbnails.
            deletedAttachmentIndicies = attachment.getParentDocument().moveAttachmentPages(attachment, insertionPoint, selectedPages, true);
        }
        catch (BatchLockException e)
        {
            CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, e.getMessage(), e, false);
            return;
        }
        catch (Exception e)
        {
            String message = ResourceManager.getString("MSG_ERR_MOVEPAGES");
            CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, e, true);
            return;
        }

        attachmentsThumbnailManager.renameThumbnailFiles(selectedPages, oldPageIDs);

        updateCutOrCopiedThumbnails(selectedPages, oldPageIDs);

        // Passes 0 where the document path passes the target document's index, and selects the
        // first moved thumbnail without centring it.
        int[] newIndicies = getAttachmentsThumbViewModel().moveThumbnails(thumbnails, 0, insertionPoint, deletedAttachmentIndicies);
        tv.setSelectedIndex(newIndicies[0]);
    }

    /**
     * Copies pages within the active attachment using the same drop-target check and page
     * collection as moveAttachmentThumbnails.
     */
    private void copyAttachmentThumbnails(int[] thumbnails, Thumbnail dropLocation, boolean dropAfter)
    {
        if (isThumbnailFromMultipageItem(dropLocation))
        {
            JOptionPane.showMessageDialog(this, ResourceManager.getString("MSG_ERR_MULTIPAGEMOVE2"),
                    ResourceManager.getString("MSG_ERR_MULTIPAGEMOVE1"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        CaptureAttachment attachment = CaptureStateManager.getActiveAttachment();
        CaptureDocumentPage dropPage = attachment.findDocumentPage(dropLocation.getThumbnailID());
        int insertionPoint = attachment.getPages().indexOf(dropPage) + (dropAfter ? 1 : 0);
        List<CaptureDocumentPage> selectedPages = new ArrayList<CaptureDocumentPage>();
        List<String> oldPageIDs = new ArrayList<String>();
        JThumbnailView tv = getActiveThumbnailViewer();
        for (int idxThumb = 0; idxThumb < thumbnails.length; ++idxThumb)
        {
            Thumbnail thumb = tv.getThumbnail(thumbnails[idxThumb]);
            String thumbnailID = thumb.getThumbnailID();
            CaptureDocumentPage docPage = attachment.findDocumentPage(thumbnailID);
            selectedPages.add(docPage);
            oldPageIDs.add(docPage.getPageID());
        }

        List<CaptureDocumentPage> newDocumentPages = null;
        try
        {
            newDocumentPages = attachment.getParentDocument().copyAttachmentPages(attachment, insertionPoint, selectedPages);
        }
        catch (BatchLockException e)
        {
            CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, e.getMessage(), e, false);
            return;
        }
        catch (Exception e)
        {
            String message = ResourceManager.getString("MSG_ERR_MOVEPAGES");
            CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, e, true);
            return;
        }

        // Pairs each source page with its new copy so the attachment manager can duplicate the
        // thumbnail files.
        attachmentsThumbnailManager.copyThumbnailFiles(selectedPages, newDocumentPages);

        int[] newIndicies = getAttachmentsThumbViewModel().copyThumbnails(thumbnails, 0, insertionPoint);
        tv.setSelectedIndex(newIndicies[0]);
    }

	/**
	 * pages and oldPageIDs are parallel lists, so idx pairs each old ID with the page that now
	 * carries the new ID.
	 */
	private void updateCutOrCopiedThumbnails(List<CaptureDocumentPage> pages, List<String> oldPageIDs)
	{
		int idx = 0;
		// only needed when thumbnails are in the cut/copied list
		if( selectedThumbIds.size() > 0 ) 
		{
			for( String oldPageID : oldPageIDs ) {
			    CaptureDocumentPage page = pages.get(idx++);
				if( selectedThumbIds.contains(oldPageID) )
				{
					// The entry is replaced in place, keeping the list order: if the old ID sits
					// at position 1, the page's new ID is written to position 1.
					selectedThumbIds.set(selectedThumbIds.indexOf(oldPageID), page.getPageID());
				}
			}
		}
	}

	/**
	 * Selects the given batch in the tree, or clears the selection if it
	 * cannot be found.
	 * 
	 * @param captureBatch batch to select
     * @param selectFirstDocument if true then expand the batch node and select its first document
	 */
	private void selectBatchInTree(CaptureBatch captureBatch, boolean selectFirstDocument)
	{
		int row = -1;
		if (captureBatch != null)
		{
			// Requires the outline model's root to be a CaptureBatches; the cast fails otherwise.
			CaptureBatches batchesInTree = (CaptureBatches) batchTreeTableModel.getRoot();
			
			String batchId = captureBatch.getBatchId();
			CaptureBatch batchToSelect = null;
			
			for (CaptureBatch thisBatch : batchesInTree)
			{
				if (thisBatch.getBatchId().equals(batchId))
				{
					batchToSelect = thisBatch;
					break;
				}
			}
			
			if (batchToSelect != null)
			{
				TreePath path = new TreePath(batchesInTree);
				path = path.pathByAddingChild(batchToSelect);
				
				// Row in the expanded layout; it stays -1 if the batch is not in the tree, which
				// leads to clearing the selection.
				row = ttblBatch.getLayoutCache().getRowForPath(path);
				
				// Only a batch with pages gets a child row, so an empty batch is selected itself
				// even when selectFirstDocument is true.
				if( selectFirstDocument && batchToSelect.getPageCount() > 0 ) 
				{
					// make sure its expanded
					if (!ttblBatch.getOutlineModel().getTreePathSupport().isExpanded(path)) 
					{
						try
						{
							programmaticBatchNodeExpansion = true;
							ttblBatch.getOutlineModel().getTreePathSupport().expandPath(path);
						}
						finally
						{
							programmaticBatchNodeExpansion = false;
						}
					}
					// The first child sits on the row just below its batch: a batch on expanded
					// row 4 puts its first document on row 5.
					row++;
				}
			}
		}
		if (row > -1)
		{
			// 'row' is the expanded row index. If the tree is sorted then expanded row index
			// does not correspond to the view index of the row.
			row = ttblBatch.convertRowIndexToView(row);
			ttblBatch.getSelectionModel().setSelectionInterval(row, row);
			// Scrolls using the path looked up from the view row, so the selected row is brought
			// into view.
			ttblBatch.scrollRectToVisible(ttblBatch.getPathBounds(ttblBatch.getLayoutCache().getPathForRow(row)));
		}
		else
			ttblBatch.clearSelection();
	}

	/**
	 * Before inserting, the active field must pass validation unless the profile is capture-only;
	 * a failed check reactivates that field and no insert starts.
	 */
	private void insertPage()
	{
		// Validate entered data
		int activeRow = -1;
        if (CaptureStateManager.getActiveProfile().getCaptureType() != ClientProfile.CaptureType.CAPTURE_ONLY)
        {
            activeRow = fieldEdit.getActiveIndex();
            boolean canExitField = true;
            canExitField = validateField(fieldEdit.getActiveField());
            if (! canExitField)
            {
                fieldEdit.setActiveField(activeRow);
                return;
            }
        }

		// A final copy is needed because activeRow is reassigned above and the anonymous thread
		// below can only capture final locals.
		final int activeRowIndex = activeRow;

		new Thread( "Insert Pages" )
		{
			public void run()
			{
                final Frame parentFrame = getParentFrame();
                AbstractICEBatchBuilder builder = createICEBatchBuilder();
                builder.setGuiParent(BatchEditForm.this);
                final ArrayList<CaptureDocument> newDocuments = new ArrayList<CaptureDocument>();
                final ArrayList<CaptureDocumentPage> newDocPages = new ArrayList<CaptureDocumentPage>();
                // Collects documents and pages the builder creates locally, so the views can be
                // updated with them after the builder thread ends.
                BatchBuilderListener bbListener = new BatchBuilderAdapter()
                {
                    public void documentPageCreatedLocally(CaptureDocumentPage documentPage)
                    {
                        newDocPages.add(documentPage);
                    }

                    public void documentCreatedLocally(CaptureDocument document)
                    {
                        newDocuments.add(document);
                    }
                };
                builder.addBatchBuilderListener(bbListener);

                // The wait cursor, busy state and glass pane are set here and all undone in the
                // outer finally block, whatever path the insert takes.
                Cursor previousCursor = getCursor();
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				try
                {
                    beginBusy();

                    builder.showGlassPane(true);

                    CaptureDocumentPage pageToInsertBefore = getSelectedDocumentInstancePage();

                    try
                    {
                        // A null thread means nothing was started, so there is no join, no
                        // scan-complete script and applyProfileDefaults keeps its value.
                        Thread insertionThread = builder.insertIntoBatch(batch, pageToInsertBefore);
                        if (insertionThread != null)
                        {
                            try
                            {
                                insertionThread.join();
                                applyProfileDefaults = false;
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            // Runs after the join even when the wait was interrupted, since the
                            // catch block only prints the trace.
                            invokeBatchScanCompleteScript(builder);
                        }
                    }
                    catch (final BatchBuilderException ex)
                    {
                        try
                        {
                            // Jump to event dispatch thread to display error
                            SwingUtilities.invokeAndWait(new Runnable()
                            {
                                public void run()
                                {
                                    CaptureStateManager.getErrorManager().showMessage(parentFrame, Level.WARNING, ex, true);
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    finally
                    {
                        // Removed in finally so the listener is never left on the builder, even
                        // after a builder error.
                        builder.removeBatchBuilderListener(bbListener);
                    }

                    // If any documents or document pages were locally created by the builder,
                    // update the views with the new content
                    try
                    {
                        // Runs after both success and builder error, so pages created before a
                        // failure still appear; the active field is then restored to the row it
                        // had before the insert.
                        SwingUtilities.invokeAndWait(new Runnable()
                        {
                            public void run()
                            {
                                updateViewsFromInsert(newDocuments, newDocPages);
                                if (activeRowIndex > -1)
                                    fieldEdit.setActiveField(activeRowIndex);
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
				}
                finally
                {
                    builder.showGlassPane(false);
                    setCursor(previousCursor);
                    endBusy();
                }
			}
		}.start();

	}

    /**
     * beginBusy is paired with endBusy in the outer finally, so every early return below still
     * ends the busy state.
     */
    private void loadDBLookupProfile()
    {
        try
        {
            beginBusy();

            ClientProfile profile = CaptureStateManager.getActiveProfile();
            if (profile == null)
                return;

            String lookupProfileID = profile.getDBLookupProfileId();
            if (lookupProfileID == null || lookupProfileID.length() == 0)
            return;
            String workspaceId = profile.getWorkspaceId();
            CaptureWorkspace ws = CaptureStateManager.getWorkspaces().get(workspaceId);
            try
            {
                dbLookupProfile = ws.getDBLookupProfile(lookupProfileID);
                // A null result from the workspace is reported as a warning without exception
                // detail, and dbLookupProfile stays null.
                if (dbLookupProfile == null)
                {
                    String message = ResourceManager.getString("MSG_ERR_LOADDBLOOKUPPROFILE");
                    // typed null selects the String overload of showMessage
                    String nullString = null;
                    CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, nullString, false);
                }
                return;
            }
            catch (CaptureException ex)
            {
                String message = ResourceManager.getString("MSG_ERR_LOADDBLOOKUPPROFILE");
                CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, ex, true);
                return;
            }
        }
        finally
        {
            endBusy();
        }
    }

    /**
     * Stops any running thumbnail creation before restarting it, then swaps in a new model built
     * from the current batch.
     */
    private void loadThumbnailsForDocuments()
    {
        thumbnailManager.stopThumbnailCreation(true,false);
		thumbnailManager.startThumbnailCreation();
        boolean wasVisible = thumbView.isVisible();
        // The view is hidden while the model is swapped and then returned to its previous
        // visibility, so a view that was hidden stays hidden.
        thumbView.setVisible(false);
        thumbView.setModel(new BatchThumbnailModel(thumbnailManager, thumbSize, batch));
        thumbView.setVisible(wasVisible);
		thumbView.setFocusable(true);
    }

	/**
	 * Copies captured values into the field editor's fields by field name; fields with no captured
	 * field of the same name keep their values.
	 */
	void populateFieldEdit( CaptureFields captureFields )
    {
		 FieldDefinitions docTypeFieldDefs =
            CaptureStateManager.getActiveDocumentType().getFieldDefinitions();

		 // First pass sets every matching field's value before any picklist is rebuilt.
		 for (DataField dataField : getFieldEditModel().getFields() )
		 {
			 CaptureField field = captureFields.get(dataField.getFieldName());
			 if (field != null)
			 {
				dataField.setValue(getValueForDataField(field, dataField));
			 }
		 }

		 // Second pass fills picklists and then sets each value again, so a field's value is
		 // applied after its picklist has been repopulated.
		 for (DataField dataField : getFieldEditModel().getFields() )
		 {
		     CaptureField field = captureFields.get(dataField.getFieldName());
             if (field != null)
             {
				 if (dataField instanceof PicklistField)
				 {
					Cursor previousCursor = getCursor();
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					try
					{
                        CapturePickList picklist = plManager.getPicklist(CaptureStateManager.getActiveDocumentType(),field.getFieldName());
                        FieldDefinition profileIndex = docTypeFieldDefs.get(dataField.getFieldName());
                        // Only picklists with an empty parent field ID are filled here; their
                        // child picklists are then updated from them.
                        if (profileIndex.getPickListParentFieldID().length() == 0)
                        {
						    populatePicklist((PicklistField)dataField,picklist);
							updateChildPicklists((PicklistField)dataField, false);
                        }
					}
					catch (Throwable t)
					{
						t.printStackTrace();
						populatePicklist((PicklistField)dataField, null);
					}
					finally
					{
						setCursor(previousCursor);
					}
				 }
				 dataField.setValue(getValueForDataField(field, dataField));
             }
         }

		 // One notification is fired after all values are set, rather than one for each field.
		 getFieldEditModel().fireAllFieldValuesChanged();
    }


}
