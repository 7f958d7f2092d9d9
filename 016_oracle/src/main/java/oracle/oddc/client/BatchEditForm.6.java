/*
 * Backs the batch editing card: it fills document fields from a database lookup, deletes pages or
 * whole batches, splits documents and drives the image viewer and thumbnail strip. Most user
 * actions run between beginBusy and endBusy, with endBusy in a finally block, and show a wait
 * cursor that a finally block restores. The current batch and the showingDocumentAttachment flag
 * are shared by these actions. The flag decides whether pages come from the attachment thumbnail
 * model or from the batch itself. It also picks the thumbnail manager and the tree or thumbnail
 * model that is updated after a change.
 */
package oracle.oddc.client;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import oracle.fieldedit.FieldEdit;
import oracle.fieldedit.FieldListener;
import oracle.fieldedit.field.DataField;
import oracle.fieldedit.field.PicklistField;
import oracle.imaging.thumbnail.JThumbnailView;
import oracle.imaging.thumbnail.Orientation;
import oracle.imaging.thumbnail.Thumbnail;
import oracle.odc.imageviewer.ImageViewer;
import oracle.oddc.client.action.KeyAction;
import oracle.oddc.client.data.CaptureAttachment;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureDocumentPage;
import oracle.oddc.client.data.CaptureField;
import oracle.oddc.client.data.DBLookupProfile;
import oracle.oddc.client.data.DBLookupResult;
import oracle.oddc.client.data.DBReturnField;
import oracle.oddc.client.data.DBSearchField;
import oracle.oddc.client.data.FieldDefinition;
import oracle.oddc.client.data.FieldDefinitions;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.listener.BatchInfoPanelListener;
import oracle.oddc.client.outline.TreeTableOutline;
import oracle.oddc.client.services.BatchLockException;
import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.util.LocalizationUtils;
import oracle.oddc.clientextension.DBSearchEvent;
import oracle.oddc.clientextension.PageDeleteEvent;
import oracle.oddc.session.DbSearchFieldInfo;
import oracle.oddc.session.DbSearchResultRow;
import org.netbeans.swing.outline.OutlineModel;

public class BatchEditForm extends CardPanel implements FieldListener, BatchInfoPanelListener, ActionListener, HelpConstants, VetoableChangeListener {
	/**
	 * Batch whose pages are looked up, deleted and split by the actions below.
	 */
	private transient CaptureBatch batch;
	private transient DBLookupProfile dbLookupProfile;

	/**
	 * Set to true in the finally block of execDBSearch, and its value then enables
	 * databaseLookupAction.
	 */
	private boolean inDBLookupField;

	/**
	 * Two managers, one per thumbnail size; splitDocument renames thumbnail files through the one
	 * that matches showingDocumentAttachment.
	 */
	private transient ThumbnailManager thumbnailManager = new ThumbnailManager(BatchThumbnailModel.largeThumbSize);
	private transient ThumbnailManager attachmentsThumbnailManager = new ThumbnailManager(AttachmentThumbnailModel.largeThumbSize);


	private FieldEdit fieldEdit = new FieldEdit();
	private transient OutlineModel batchTreeTableModel = null;

	private transient BatchesTreeModel batchesTreeModel = null;
	private TreeTableOutline ttblBatch = new TreeTableOutline();

	private JButton btnThumbOrientation = new JButton();
	private ImageViewer imageViewer = new ImageViewer();
	private transient KeyAction databaseLookupAction;
	/**
	 * When true, page actions work on the attachment thumbnail model and take the
	 * attachment-specific delete and split paths.
	 */
	private boolean showingDocumentAttachment = false;

	/**
	 * Run a database lookup for the given field and copy the chosen result row into the
	 * document's fields.
	 */
	void execDBSearch(String fieldId, String fieldValue, Boolean displayHitlist, Boolean exactMatch, Integer maximumRecords) {
		// Starts as the given id so the missing-field warning can name whatever the caller passed
		// if it never resolves to a definition.
		String fieldName = fieldId;
		// A null value is searched as an empty string, so the lookup and the client extension
		// always receive a non-null value.
		if (fieldValue == null) {
			fieldValue = "";
		}

		// the field may be given by its id or by its name
		DBSearchField searchField = dbLookupProfile.getSearchFields().get(fieldId);
		// On a miss by id, the argument is treated as a field name and resolved to an id through
		// the workspace field definitions; if either the definition or its search field is
		// missing, the user is warned and nothing is searched.
		if (searchField == null) {
			FieldDefinitions fieldDefs = CaptureStateManager.getActiveBatch().getWorkspace().getFieldDefinitions();
			FieldDefinition fieldDef = fieldDefs.findByName(fieldId);
			if (fieldDef != null) {
				fieldId = fieldDef.getId();
				fieldName = fieldDef.getName();
				searchField = dbLookupProfile.getSearchFields().get(fieldId);
			}
			if (fieldDef == null || searchField == null) {
				JOptionPane.showMessageDialog(this,
						ResourceManager.getFormattedString("MSG_ERR_MISSINGSEARCHFIELD", fieldName),
						ResourceManager.getString("TXT_APPTITLE"), JOptionPane.WARNING_MESSAGE);
				return;
			}
		}

		// Omitted options fall back to the search field's entity setting and to the active
		// profile's record limit.
		if (exactMatch == null) {
			exactMatch = searchField.getEntity().isExactMatch();
		}
		if (maximumRecords == null) {
			maximumRecords = CaptureStateManager.getActiveProfile().getDBLookupMaxRecords();
		}

		// let the client extension adjust or cancel the search
		boolean cancel = false;
		DBSearchEvent searchEvent = null;
		// searchEvent is created only when a client extension exists, and every later use of it is
		// guarded by the same check. DBSearchStart may change the value and exact-match flag or
		// cancel the search.
		if (CaptureStateManager.getClientExtension() != null) {
			searchEvent = new DBSearchEvent(fieldId, fieldValue);
			searchEvent.setDisplayHitlist(displayHitlist);
			searchEvent.setExactMatch(exactMatch);
			CaptureStateManager.getClientExtension().DBSearchStart(searchEvent);
			exactMatch = searchEvent.isExactMatch();
			fieldValue = searchEvent.getMetadataValue();
			cancel = searchEvent.isCanceled();
		}
		if (cancel) {
			return;
		}

		fieldEdit.getActiveIndex();
		// The early returns above happen before the try block, so only outcomes from here on get
		// the cursor restore, refocus and action enabling in the finally block.
		Cursor previousCursor = getCursor();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			String searchID = dbLookupProfile.getId();
			DBLookupResult lookupResult = dbLookupProfile.execDBLookup(searchID, fieldId, fieldValue, exactMatch.booleanValue(), maximumRecords);
			List<DbSearchResultRow> rowResults = lookupResult.getSearchResultRows();
			// The extension sees the raw rows through DBSearchResults and may replace them,
			// cancel, or switch whether the hit list is shown.
			if (CaptureStateManager.getClientExtension() != null) {
				searchEvent.getRowResults().clear();
				searchEvent.getRowResults().addAll(rowResults);
				CaptureStateManager.getClientExtension().DBSearchResults(searchEvent);
				cancel = searchEvent.isCanceled();
				if (cancel) {
					setCursor(previousCursor);
					return;
				}
				rowResults = searchEvent.getRowResults();
				displayHitlist = searchEvent.isDisplayHitlist();
			}

			Frame parentFrame = getParentFrame();
			// With no rows the user only gets an information message, and DBSearchComplete is not
			// called on this path.
			if (0 == rowResults.size()) {
				JOptionPane pane = new JOptionPane();
				pane.setComponentOrientation(LocalizationUtils.getComponentOrientation());
				JOptionPane.showMessageDialog(parentFrame, ResourceManager.getString("MSG_NODBLOOKUPRESULTS"),
						ResourceManager.getString("TXT_APPTITLE"), JOptionPane.INFORMATION_MESSAGE);
			} else {
				List<String> values = null;
				// One row with the hit list off is applied directly; for example, three rows, or
				// one row with displayHitlist true, open the selection dialog instead.
				if (rowResults.size() <= 1 && !displayHitlist) {
					// a single result is taken directly
					values = rowResults.get(0).getResults();
				} else {
					// let the user pick a row from the hit list
					FieldDefinitions fieldDefs = CaptureStateManager.getActiveBatch().getWorkspace().getFieldDefinitions();
					DBLookupDialog dlg = new DBLookupDialog(parentFrame, true);
					dlg.setResults(lookupResult, fieldDefs);
					Rectangle hitListRect = CaptureStateManager.getClientSettings().getHitListBounds();
					// Width and height of -1 mean no bounds have been saved yet, so the dialog is
					// centred on this panel. The bounds are stored after it closes, whether it was
					// cancelled or not.
					if (hitListRect.getWidth() == -1.0 && hitListRect.getHeight() == -1.0) {
						dlg.setLocationRelativeTo(this);
					} else {
						dlg.setBounds(hitListRect);
					}
					dlg.setVisible(true);
					cancel = dlg.isCanceled();
					if (!cancel) {
						values = dlg.getSelectedResultRow().getResults();
						// The event is cut down to the chosen row so DBSearchComplete reports the
						// selection, not the whole hit list.
						if (searchEvent != null) {
							searchEvent.getRowResults().clear();
							searchEvent.getRowResults().add(dlg.getSelectedResultRow());
						}
					}
					CaptureStateManager.getClientSettings().setHitListBounds(dlg.getBounds());
				}

				if (values != null) {
					// map each result column to its capture field
					TreeMap<String, Integer> mapColNameToIndex = new TreeMap<String, Integer>();
					Integer columnIndex = 0;
					List<DbSearchFieldInfo> fieldInfoList = lookupResult.getSearchFieldInfoList();
					for (DbSearchFieldInfo fieldInfo : fieldInfoList) {
						mapColNameToIndex.put(fieldInfo.getCaptureIndexDefID(), columnIndex++);
					}

					boolean refreshFieldEdit = false;
					// Return fields whose capture field has no column are skipped. A matching
					// value is written both to the field-edit model, converted by
					// getValueForDataField, and to the active document's CaptureField. The display
					// value stays null unless the field is a picklist.
					for (DBReturnField returnField : searchField.getReturnFields().values()) {
						columnIndex = mapColNameToIndex.get(returnField.getCaptureFieldName());
						if (columnIndex != null) {
							String commitValue = values.get(columnIndex);
							DataField field = getFieldEditModel().getField(returnField.getCaptureFieldName());
							String displayValue = null;
							if (field != null) {
								Object dataFieldValue = getValueForDataField(commitValue, commitValue, field);
								field.setValue(dataFieldValue);
								refreshFieldEdit = true;
								if (field instanceof PicklistField) {
									displayValue = getDisplayValuePicklistDataField(commitValue, field);
								}
							}
							CaptureField captureField = CaptureStateManager.getActiveDocument().getFields().get(returnField.getCaptureFieldName());
							if (captureField != null) {
								captureField.setValue(commitValue);
								captureField.setDisplayValue(displayValue);
							}
						}
					}
					// Listeners are notified once, after all fields are set, instead of once per
					// field.
					if (refreshFieldEdit) {
						getFieldEditModel().fireAllFieldValuesChanged();
					}
				}

				// DBSearchComplete also runs when the dialog was cancelled, and the event then
				// carries that cancel state.
				if (CaptureStateManager.getClientExtension() != null) {
					searchEvent.setCanceled(cancel);
					CaptureStateManager.getClientExtension().DBSearchComplete(searchEvent);
				}
			}
		} catch (CaptureException ex) {
			// A CaptureException from the lookup is shown as a warning; the finally block still
			// restores the cursor and focus.
			CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, ex.getMessage(), ex, true);
			return;
		} finally {
			setCursor(previousCursor);
			fieldEdit.requestFocusInWindow();
			inDBLookupField = true;
			databaseLookupAction.setEnabled(inDBLookupField);
		}
	}

	/**
	 * endBusy is in the finally block so it is always paired with beginBusy, even if the delete
	 * throws.
	 */
	private void deleteBatchActionPerformed() {
		try {
			beginBusy();
			deleteSelectedBatches(true);
		}
		finally {
			endBusy();
		}
	}


	private void btnDeletePageActionPerformed() {
		try {
			beginBusy();

			JThumbnailView activeThumbview = getActiveThumbnailViewer();
			int [] selected = activeThumbview.getSelectedIndices();
			int selectedCount = selected.length;
			// With nothing selected the method returns at once; the outer finally still calls
			// endBusy.
			if (0 == selectedCount) {
				return;
			}

			// confirm the delete
			String message = ResourceManager.getString("MSG_PROMPTDELETEPAGE");
			// Any answer other than 0, the Yes option, leaves everything untouched.
			if (0 != JOptionPane.showConfirmDialog(this, message, ResourceManager.getString("TXT_DELETEPAGETITLE"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
				// user pressed No ... bail
				return;
			}

			// Build the list of document pages that we're going to delete
			List<CaptureDocumentPage> selectedPages = new ArrayList<CaptureDocumentPage>(selectedCount);
			for (int idxThumb = 0; idxThumb < selectedCount; idxThumb++) {
				Thumbnail thumbnail = activeThumbview.getThumbnail(selected[idxThumb]);
				// A single thumbnail from a multipage item stops the whole delete before any page
				// has been collected or changed.
				if (isThumbnailFromMultipageItem(thumbnail)) {
					CaptureStateManager.getErrorManager().showMessage(this,
							Level.WARNING,
							ResourceManager.getString("MSG_ERR_MULTIPAGEDELETE1"),
							ResourceManager.getString("MSG_ERR_MULTIPAGEDELETE2"), false);
					return;
				}
				String pageID = thumbnail.getThumbnailID();

				CaptureDocumentPage docPage;
				// Page ids resolve in the attachment model's documents while an attachment is
				// shown, otherwise in the batch.
				if (showingDocumentAttachment) {
					docPage = getAttachmentsThumbViewModel().getDocuments().findDocumentPage(pageID);
				} else {
					docPage = batch.findDocumentPage(pageID);
				}

				selectedPages.add(docPage);
			}

			// PrePageDelete may cancel the delete or change the page list. The selection is then
			// rebuilt from the remaining pages' thumbnail indices, sorted ascending and without
			// pages that are not found. For example, selection 5 and 2 with the page at 5 removed
			// becomes just 2.
			if (CaptureStateManager.getClientExtension() != null) {
				PageDeleteEvent event = new PageDeleteEvent(selectedPages);
				CaptureStateManager.getClientExtension().PrePageDelete(event);
				if (event.isCanceled() || 0 == selectedPages.size()) {
					return;
				}

				// Identify the new selected indices
				TreeSet<Integer> set = new TreeSet<Integer>();
				int thumbIdx = -1;
				for (CaptureDocumentPage thisPage : selectedPages) {
					thumbIdx = activeThumbview.findThumbnailIndex(thisPage.getPageID());
					if (thumbIdx > -1)
						set.add(thumbIdx);
				}
				selected = new int[set.size()];
				thumbIdx = 0;
				for (Integer i : set) {
					selected[thumbIdx++] = i;
				}
			}

			// check if the user is trying to delete ALL pages
			if (selected.length == activeThumbview.getItems().size()) {
				// if we're deleting an attachment, then just delete the attachment
				// otherwise delete the batch
				if (showingDocumentAttachment) {
					deleteOrRemoveDoc(false);
				} else {
					deleteSelectedBatches(false);
				}
				return;
			}

			// save the image viewer's zoom and fit mode so it can be restored
			float zoom = imageViewer.getZoom();
			ImageViewer.FitMode fitMode = imageViewer.getFitMode();

			// unload the image from the image viewer
			unloadViewerImage();

			// re-apply the old fit mode or zoom.
			if (fitMode != ImageViewer.FitMode.NONE) {
				imageViewer.setFitMode(fitMode);
			} else {
				imageViewer.setZoom(zoom);
			}

			// keep the original document list so deleted documents can be looked up by index
			List<CaptureDocument> origDocuments = new ArrayList<CaptureDocument>(batch.getDocuments());

			// Delete the document pages
			Cursor previousCursor = getCursor();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			int[] deletedDocs;
			try {
				if (showingDocumentAttachment) {
					CaptureDocument parentDoc = selectedPages.get(0).getParentDocument();
					deletedDocs = parentDoc.deleteAttachmentPages(selectedPages, true);
				} else {
					deletedDocs = batch.deleteDocumentPages(selectedPages, true);
				}
			} catch (BatchLockException e) {
				CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, e.getMessage(), e, false);
				return;
			} catch (Exception e) {
				message = ResourceManager.getString("MSG_ERR_DELETINGPAGES");
				CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, e, true);
				return;
			} finally {
				setCursor(previousCursor);
			}

			// Documents emptied by the delete are removed from the batch tree model.
			if (deletedDocs.length > 0) {
				List<CaptureDocument> docsToDelete = new ArrayList<CaptureDocument>();
				for (int idx = 0; idx < deletedDocs.length; idx++) {
					docsToDelete.add(origDocuments.get(deletedDocs[idx]));
				}
				batchesTreeModel.removeDocuments(batch, docsToDelete, deletedDocs);
			}

			// update the thumbnail model
			if (showingDocumentAttachment) {
				getAttachmentsThumbViewModel().removeThumbnails(selected, deletedDocs);
			} else {
				getThumbViewModel().removeThumbnails(selected, deletedDocs);
			}

			// Rewrites the batch's items column in the tree table so the displayed page count
			// follows the delete.
			refreshItemsCol(batch);

			// set the active thumbnail for the image viewer.
			int indexToSelect = selected[0];
			if (indexToSelect >= activeThumbview.getItems().size()) {
				// we were trying to delete the last page
				indexToSelect--;
			}
			if (indexToSelect >= 0) {
				activeThumbview.setSelectedIndex(indexToSelect);
			}


		} finally {
			endBusy();
		}
	}	
	
	/**
	 * Finds the batch row under the root. The row is -1 when the path has no row in the layout,
	 * and then nothing is written.
	 */
	private void refreshItemsCol(CaptureBatch batch) {
		TreePath treePath = new TreePath(new Object[]{batchesTreeModel.getRoot(),batch});
		int ttblIndex = getBatchTreeModel().getLayout().getRowForPath(treePath);

		if (ttblIndex > -1) {
			// The layout row is a model index, so it is converted to a view index in case the
			// outline is sorted.
			ttblIndex = ttblBatch.convertRowIndexToView(ttblIndex);
			batchTreeTableModel.setValueAt(null, ttblIndex, 2);
		}
	}		


	/**
	 * Apply the given fit mode to the image viewer.
	 */
	private void fitToActionPerformed(ImageViewer.FitMode fitMode) {
		// The inner finally restores the cursor before the outer one calls endBusy.
		try {
			beginBusy();

			Cursor previousCursor = getCursor();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try {
				imageViewer.setFitMode(fitMode);
				imageViewer.refresh();
			} finally {
				setCursor(previousCursor);
			}
		} finally {
			endBusy();
		}
	}	

	/**
	 * A flip is a 180-degree turn through rotateImage.
	 */
	private void btnFlipActionPerformed() {
		rotateImage(180);
	}

	private void btnInsertActionPerformed() {
		try {
			beginBusy();
			insertPage();
		}
		finally {
			endBusy();
		}
	}


	/**
	 * split the document at the selected thumbnail
	 */
	void splitDocument() {
		try {
			beginBusy();

			int[] selected = getActiveThumbnailViewer().getSelectedIndices();
			// Exactly one selected thumbnail is required; any other count silently does nothing.
			if (selected.length != 1)
				return;

			Thumbnail thumbnail = getActiveThumbnailViewer().getThumbnail(selected[0]);
			// Pages of a multipage item cannot be split, so the user is warned and nothing
			// changes.
			if (isThumbnailFromMultipageItem(thumbnail)) {
				CaptureStateManager.getErrorManager().showMessage(this,
						Level.WARNING,
						ResourceManager.getString("MSG_ERR_SPLITMULTI1"),
						ResourceManager.getString("MSG_ERR_SPLITMULTI2"), false);
				return;
			}

			String pageID = thumbnail.getThumbnailID();

			CaptureDocumentPage docPage = batch.findDocumentPage(pageID);
			CaptureDocument document = docPage.getParentDocument();
			int pagesInOldDocument = document.getPageCount();

			// save a copy of the document pages that are getting split.  Will
			// be used to update the thumbnail file names
			List<CaptureDocumentPage> movedPages = new ArrayList<CaptureDocumentPage>();
			List<String> oldPageIDs = new ArrayList<String>();

			// Collects the selected page and every later page. For example, in a 5-page document
			// with page index 2 selected, pages 2, 3 and 4 move to the new document.
			for (int idx = document.getPages().indexOf(docPage); idx < pagesInOldDocument; idx++) {
				CaptureDocumentPage oldPage = document.getPage(idx);
				movedPages.add(oldPage);
				oldPageIDs.add(oldPage.getPageID());
			}

			CaptureDocument newDocument = null;
			try {
				// Attachments are split through their parent document's splitAttachment; batch
				// documents are split through the batch.
				int docPageIndex = document.getPages().indexOf(docPage);
				if (showingDocumentAttachment) {
					CaptureAttachment attachment = (CaptureAttachment)document;
					newDocument = attachment.getParentDocument().splitAttachment(attachment, docPageIndex);
				} else {
					newDocument = batch.splitDocument(document, docPageIndex);
				}
			} catch (BatchLockException e) {
				CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, e.getMessage(), e, false);
				return;
			} catch (Exception e) {
				String message = showingDocumentAttachment ? ResourceManager.getString("MSG_ERR_SPLIT_ATTACH") : ResourceManager.getString("MSG_ERR_SPLIT");
				CaptureStateManager.getErrorManager().showMessage(this, Level.WARNING, message, e, true);
				return;
			}

			List<CaptureDocument> newDocuments = new ArrayList<CaptureDocument>(1);
			newDocuments.add(newDocument);
			// The new document is added to the tree model before the thumbnail files are renamed
			// and the thumbnails moved.
			batchesTreeModel.insertDocuments(newDocuments);

			if (showingDocumentAttachment) {
				attachmentsThumbnailManager.renameThumbnailFiles(movedPages, oldPageIDs);
			} else {
				thumbnailManager.renameThumbnailFiles(movedPages, oldPageIDs);
			}

			// Convert the list of moved pages to an array of thumbnail indexes
			int[] thumbnails = new int[movedPages.size()];
			int thumbnailLinearIndex = selected[0];
			for (int idx = 0; idx < thumbnails.length; idx++) {
				thumbnails[idx] = thumbnailLinearIndex++;
			}

			// In batch view the thumbnail model moves those thumbnails under the new document, and
			// the first one is selected and scrolled into view. In attachment view the tree path
			// to the new attachment is selected instead.
			if (!showingDocumentAttachment) {
				// Pass the array to the Thumbnail model to handle the "move" to the new doc
				int newDocumentIndex = newDocument.getParentBatch().getDocuments().indexOf(newDocument);
				int[] newIndicies = getThumbViewModel().moveThumbnailsToNewDocument(thumbnails, newDocumentIndex);
				getActiveThumbnailViewer().setSelectedIndex(newIndicies[0]);
				getActiveThumbnailViewer().centerIndexInWindow(newIndicies[0]);
			} else {
				CaptureAttachment attachment = (CaptureAttachment)newDocument;
				TreePath pathToSelect = new TreePath(new Object[]{batchesTreeModel.getRoot(), attachment.getParentBatch(), attachment.getParentDocument(), attachment});
				selectTreePath(pathToSelect);
			}
		} finally {
			endBusy();
		}
	}

	/**
	 * Sets the enabled, disabled, pressed and rollover icons plus the tooltip for the orientation
	 * a click would switch to.
	 */
	private void changeThumbOrientationProperties(Orientation orientation) {
		// thumb viewer is vertical -> display horizontal button
		if (orientation == Orientation.Vertical) {
			btnThumbOrientation.setToolTipText(ResourceManager.getString("TT_THUMB_ORIENT_HORIZ"));
			btnThumbOrientation.setIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_threeboxeshorizontal_16_ena.png")));
			btnThumbOrientation.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_threeboxeshorizontal_16_dis.png")));
			btnThumbOrientation.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_threeboxeshorizontal_16_act.png")));
			btnThumbOrientation.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_threeboxeshorizontal_16_hov.png")));
		}
		else {  // thumb viewer horizontal -> display vertical button
			btnThumbOrientation.setToolTipText(ResourceManager.getString("TT_THUMB_ORIENT_VERT"));
			btnThumbOrientation.setIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_threeboxesvertical_16_ena.png")));
			btnThumbOrientation.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_threeboxesvertical_16_dis.png")));
			btnThumbOrientation.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_threeboxesvertical_16_act.png")));
			btnThumbOrientation.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_threeboxesvertical_16_hov.png")));
		}
	}

	/**
	 * Any stored orientation other than Horizontal toggles to Horizontal. The new value is saved
	 * before the button and the thumbnail view are updated.
	 */
	private void btnThumbOrientationActionPerformed() {
		try {
			beginBusy();
			Orientation prevOrientation = CaptureStateManager.getClientSettings().getThumbnailOrientation();
			Orientation newOrientation = Orientation.Horizontal;
			if (prevOrientation == Orientation.Horizontal) {
				newOrientation = Orientation.Vertical;
			}

			// set the preference and update the thumbnail viewer accordingly.
			CaptureStateManager.getClientSettings().setThumbnailOrientation(newOrientation);
			// update the orientation button
			changeThumbOrientationProperties(newOrientation);

			configureThumbnailView();

			// The deferred fitToActionPerformed runs after this method has called endBusy, so it
			// makes its own beginBusy and endBusy pair.
			if (imageViewer.getFitMode() != ImageViewer.FitMode.NONE) {
				// re-apply the fit mode after the layout has been updated
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						fitToActionPerformed(imageViewer.getFitMode());
					}
				});
			}
		}
		finally {
			this.endBusy();
		}
	}

}
