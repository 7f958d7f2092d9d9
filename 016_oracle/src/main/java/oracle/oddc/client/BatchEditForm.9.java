/*
 * Drives the batch editing form, which shows two thumbnail views: one for the pages of the batch's
 * documents and one for the pages of the active attachment. The showingDocumentAttachment flag
 * decides which view, manager and move routine an action uses, and one shared thumbSize sizes both
 * views. Thumbnail selection activates a page through CaptureStateManager, and navigation methods
 * do the same. Navigation runs inside beginBusy/endBusy. When it crosses into another document, it
 * runs field lost-focus and validate-and-save before changing pages, and field got-focus
 * afterwards. Thumbnail IDs carry "<pageID>_<itemNumber>" for items of multi-page pages, and
 * selection, the go-to box and the popup menu all parse that ID.
 */
package oracle.oddc.client;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import oracle.fieldedit.FieldEdit;
import oracle.fieldedit.FieldListener;
import oracle.imaging.thumbnail.GroupPanel;
import oracle.imaging.thumbnail.JThumbnailView;
import oracle.imaging.thumbnail.PopupTriggerListener;
import oracle.imaging.thumbnail.SimpleDNDEvent;
import oracle.imaging.thumbnail.SimpleDNDListener;
import oracle.imaging.thumbnail.Thumbnail;
import oracle.imaging.thumbnail.ThumbnailSize;
import oracle.odc.component.VetoableComboBox;
import oracle.odc.imageviewer.ImageViewer;
import oracle.oddc.client.action.KeyAction;
import oracle.oddc.client.data.CaptureAttachment;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureDocumentPage;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.listener.BatchInfoPanelListener;
import oracle.oddc.client.util.LocalizationUtils;

/**
 * The form is its own listener for field edits, batch-info panel events, actions and vetoable
 * changes; initPanel registers it with fieldEdit.
 */
@SuppressWarnings("serial")
public class BatchEditForm extends CardPanel implements FieldListener,
        BatchInfoPanelListener, ActionListener, HelpConstants,
        VetoableChangeListener {

	// How the client was invoked by URL; any value other than None triggers
	// an automatic scan when the panel is initialized
	private enum UrlInvocation {
		None, WorkspaceOnly, WorkspaceAndProfile
	}

	/**
	 * Batch whose pages thumbView shows; the document selection listener looks pages up in it by
	 * ID.
	 */
	private transient CaptureBatch batch;
	/**
	 * Document and attachment thumbnails get separate managers, each built with its own model's
	 * large size, while the size actually displayed comes from thumbSize.
	 */
	private transient ThumbnailManager thumbnailManager = new ThumbnailManager(
			BatchThumbnailModel.largeThumbSize);
	private transient ThumbnailManager attachmentsThumbnailManager = new ThumbnailManager(
			AttachmentThumbnailModel.largeThumbSize);
	/**
	 * Display size for both views; it starts small until initThumbSize applies the saved setting,
	 * and the attachment view also uses the BatchThumbnailModel sizes.
	 */
	private transient ThumbnailSize thumbSize = BatchThumbnailModel.smallThumbSize;
	private UrlInvocation urlInvocation = UrlInvocation.None;
	private JButton btnScanBatch = new JButton();
	private JButton btnFitToHeight = new JButton();
	private JButton btnFitToWidth = new JButton();
	private JButton btnFlip = new JButton();
	private JButton btnInsert = new JButton();
	private JButton btnReplace = new JButton();
	private JButton btnRotateLeft = new JButton();
	private JToggleButton btnScan = new JToggleButton();
	private FieldEdit fieldEdit = new FieldEdit();
	private JLabel lblProfiles = new JLabel();
	private VetoableComboBox cboProfile = new VetoableComboBox();
	private JLabel lblDocumentProperties = new JLabel();
	private JLabel lblDocumentType = new JLabel();
	private JThumbnailView thumbView = new JThumbnailView();
	private JComboBox cboThumbSize = new JComboBox<>();
	private JTextField txtGotoPage = new JTextField();
	private ImageViewer imageViewer = new ImageViewer();
	private VetoableComboBox cboDocumentTypes = new VetoableComboBox();
	private JLabel lblAttachmentType = new JLabel();
	private JComboBox cboAttachmentTypes = new JComboBox<>();
	private JThumbnailView attachmentsThumbView = new JThumbnailView();
	/**
	 * popupTriggered adds these actions to each new menu and sets whether each is enabled, so they
	 * must be assigned before a popup is shown.
	 */
	private transient KeyAction cutPageAction;
	private transient KeyAction copyPageAction;
	private transient KeyAction pastePageBeforeAction;
	private transient KeyAction pastePageAfterAction;
	private transient KeyAction deletePagesPopupAction;
	/**
	 * True when the attachment view is the active one; reloadThumbviewModel and thumbnailDropped
	 * branch on it.
	 */
	private boolean showingDocumentAttachment = false;
	/**
	 * popupTriggered enables both paste actions only while this list is non-empty.
	 */
	private List<String> selectedThumbIds = new ArrayList<>();
	/**
	 * Thumbnail last right-clicked; its parent is what other selected thumbnails must share for
	 * the menu actions to be valid.
	 */
	private Thumbnail curThumbnail = null;

	/**
	 * pageNo is one-based. If the attachment has that page, its thumbnail is selected, and the
	 * selection event activates the page. Otherwise, when a single multi-page item thumbnail is
	 * selected, pageNo picks an item in its group: with "abc_2" selected in a 5-item group,
	 * entering 3 selects the group's third thumbnail, while entering 7 puts "2" back in the box.
	 */
	private void gotoAttachmentPage(int pageNo) {
		try {
			beginBusy();
			CaptureDocumentPage docPage = null;
			// Converts to a zero-based index; 0 or a negative number gives -1 or less, which
			// getAttachmentPage turns into null.
			docPage = getAttachmentPage(pageNo - 1);

			if (docPage == null) {
				// page number is incorrect, best we can do is to put the proper
				// page number into the control
				int[] selected = attachmentsThumbView.getSelectedIndices();

				// you cannot go to a page if multiple items are selected.
				if (selected.length == 1) {
					Thumbnail thumbnail = attachmentsThumbView
							.getThumbnail(selected[0]);

					if (isThumbnailFromMultipageItem(thumbnail)) {
						// A multi-page item's thumbnail sits in a GroupPanel that holds one
						// thumbnail per item, indexed from 0.
						GroupPanel gp = (GroupPanel) thumbnail.getParent();

						// potentially select the page within a group
						if (pageNo > 0 && pageNo <= gp.getThumbnailCount()) {
							Thumbnail gotoThumbnail = (Thumbnail) gp
									.getThumbnail(pageNo - 1);

							// selecting the thumbnail raises the selection
							// event that activates the page.
							attachmentsThumbView.setSelectedValue(
									gotoThumbnail, true);

							// we stop process here.
							return;
						} else {
							// set textbox to the selected page of the group
							txtGotoPage.setText(thumbnail.getThumbnailID()
									.substring(
											thumbnail.getThumbnailID().indexOf(
													'_') + 1));
						}
					} else {
						// set textbox to the current active page
						txtGotoPage.setText(Integer
								.toString(CaptureStateManager
										.getActiveAttachmentPage()
										.getPageNumber()));
					}

				} else {
					// With no selection or several selected thumbnails, there is no single page to
					// show, so the box is cleared.
					txtGotoPage.setText("");
				}
			}

			// With a null page this does nothing, so an invalid number only corrects the text box.
			selectPageThumbnail(docPage);

		} finally {
			endBusy();
		}
	}

	/**
	 * Builds the thumbnail ID for item 1 of the page and selects it in the active view; the
	 * selection listener then activates the page. If no thumbnail has that ID, nothing changes.
	 */
	private void selectPageThumbnail(CaptureDocumentPage docPage) {
		JThumbnailView tv = getActiveThumbnailViewer();

		if (docPage != null) {
			Thumbnail thumb = tv.findThumbnail(getThumbnailIdForPage(docPage,
					1));
			if (thumb != null)
				tv.setSelectedValue(thumb, true);
		}
	}

	/**
	 * Returns the page at a zero-based index of the active document, or null when there is no
	 * active document or the index is outside [0, size).
	 */
	private CaptureDocumentPage getPage(int index) {
		CaptureDocumentPage page = null;
		CaptureDocument currDoc = CaptureStateManager.getActiveDocument();
		if (currDoc != null && index >= 0 && index < currDoc.getPages().size())
			page = currDoc.getPages().get(index);

		return page;
	}

	/**
	 * Same bounds rule as getPage, applied to the active attachment's pages.
	 */
	private CaptureDocumentPage getAttachmentPage(int index) {
		CaptureDocumentPage page = null;
		CaptureAttachment currAttach = CaptureStateManager
				.getActiveAttachment();
		if (currAttach != null && index >= 0 && index < currAttach.getPages().size())
			page = currAttach.getPages().get(index);
		return page;
	}

	/**
	 * Moves to the following page. If it belongs to another document, the field must accept lost
	 * focus and the document must validate and save before anything changes. A failed check
	 * returns early with the active page untouched, and finally still ends the busy state.
	 */
	private void gotoNextPage() {
		try {
			beginBusy();
			CaptureDocumentPage nextPage = getNextPage();
			if (nextPage != null) {
				// If the active page and the new "next page" belong to two
				// different Documents, lets do the validate process too
				CaptureDocument currDoc = CaptureStateManager
						.getActiveDocument();
				boolean pageChangeOnly = true;
				if (!nextPage.getParentDocument().equals(currDoc)) {
					// give field a chance to validate if that is the case.
					if (!triggerFieldLostFocus())
						return;

					// we need to validate the data. If validation fails, then
					// we should not go anywhere.
					if (!validateFieldAndSaveDocument())
						return;

					pageChangeOnly = false;
				}

				// Item 0 is the first item of the page, matching the zero-based item number the
				// selection listeners pass.
				setActivePage(nextPage, 0);
				// null names no source view, unlike the selection listeners, which pass the view
				// that raised the event.
				updateViews(null, pageChangeOnly);

				// then trigger gotfocus on the field.
				if (!pageChangeOnly)
					triggerFieldGotFocus();
			}

		} finally {
			endBusy();
		}
	}

	/**
	 * The document always changes here, so lost-focus and validation always run; if either
	 * refuses, the active document stays as it is.
	 */
	private void gotoPreviousDocument() {
		try {
			beginBusy();

			CaptureDocument prevDoc = getPrevDocument();
			if (prevDoc == null)
				return;

			// give field a chance to validate first.
			if (triggerFieldLostFocus()) {
				// we need to validate the data. If validation fails, then we
				// should not go anywhere.
				if (!validateFieldAndSaveDocument())
					return;

				setActiveDocument(prevDoc, true);
				updateViews(null, false);
				triggerFieldGotFocus();
			}

		} finally {
			endBusy();
		}
	}

	/**
	 * Mirror of gotoNextPage, moving backwards, with the same validation rule when the previous
	 * page lies in another document.
	 */
	private void gotoPreviousPage() {
		try {
			beginBusy();
			CaptureDocumentPage prevPage = getPrevPage();
			if (prevPage != null) {
				// If the active page and the new "previous page" belong to two
				// different Documents, lets do the validate process too
				CaptureDocument currDoc = CaptureStateManager
						.getActiveDocument();
				boolean pageChangeOnly = true;
				if (!prevPage.getParentDocument().equals(currDoc)) {
					// give field a chance to validate if that is the case.
					if (!triggerFieldLostFocus())
						return;

					// we need to validate the data. If validation fails, then
					// we should not go anywhere.
					if (!validateFieldAndSaveDocument())
						return;

					pageChangeOnly = false;
				}

				setActivePage(prevPage, 0);
				updateViews(null, pageChangeOnly);

				// then trigger gotfocus on the field.
				if (!pageChangeOnly)
					triggerFieldGotFocus();
			}

		} finally {
			endBusy();
		}
	}

	/**
	 * Attachment page moves skip field validation and always update views as a page change only.
	 */
	private void gotoNextAttachmentPage() {
		try {
			beginBusy();
			CaptureDocumentPage nextPage = getNextAttachmentPage();
			if (nextPage != null) {
				setActiveAttachmentPage(nextPage, 0);
				updateViews(null, true);
			}
		} finally {
			endBusy();
		}
	}

	private void gotoPreviousAttachmentPage() {
		try {
			beginBusy();
			CaptureDocumentPage prevPage = getPrevAttachmentPage();
			if (prevPage != null) {
				setActiveAttachmentPage(prevPage, 0);
				updateViews(null, true);
			}
		} finally {
			endBusy();
		}
	}

	/**
	 * Applies localized texts to the form's controls. The date-picker system property and the
	 * UIManager option-pane button texts are process-wide, so they affect every FieldEdit date
	 * picker and JOptionPane in the application.
	 */
	private void initLiterals() {
		// Pass the localized link format on to FieldEdit's DatePicker.
		String todayString = ResourceManager
				.getString("JXDatePicker.linkFormat");
		System.setProperty("FieldEdit.JXDatePicker.linkFormat", todayString);

		lblProfiles.setText(ResourceManager.getString("LBL_TASKS"));
		cboProfile.setToolTipText(ResourceManager.getString("LBL_TASKS"));
		btnScanBatch.setText(ResourceManager.getString("BTN_SCAN"));
		btnInsert.setToolTipText(ResourceManager.getString("TT_INSERT"));
		btnFitToHeight.setToolTipText(ResourceManager
				.getString("TT_FIT_HEIGHT"));
		btnFitToWidth
				.setToolTipText(ResourceManager.getString("TT_FIT_WIDTH"));
		btnFlip.setToolTipText(ResourceManager.getString("TT_FLIP"));
		btnReplace.setToolTipText(ResourceManager.getString("TT_REPLACE"));
		btnRotateLeft.setToolTipText(ResourceManager
				.getString("TT_ROTATELEFT"));
		btnScan.setToolTipText(ResourceManager.getString("TT_SCAN"));
		cboThumbSize.setToolTipText(ResourceManager
				.getString("TT_THUMBNAILSIZE"));
		lblDocumentProperties.setText(ResourceManager
				.getString("LBL_DOCUMENTPROPERTIES"));
		lblDocumentType.setText(ResourceManager
				.getString("TT_DOCUMENTTYPE"));
		cboDocumentTypes.setToolTipText(ResourceManager
				.getString("LBL_DOCUMENTTYPE"));
		lblAttachmentType.setText(ResourceManager
				.getString("TT_ATTACHMENTTYPE"));
		cboAttachmentTypes.setToolTipText(ResourceManager
				.getString("LBL_ATTACHMENTTYPE"));

		UIManager.put("OptionPane.yesButtonText",
				ResourceManager.getString("OPTION_YES"));
		UIManager.put("OptionPane.noButtonText",
				ResourceManager.getString("OPTION_NO"));
		UIManager.put("OptionPane.cancelButtonText",
				ResourceManager.getString("BTN_CANCEL"));
		UIManager.put("OptionPane.okButtonText",
				ResourceManager.getString("BTN_OK"));
	}

	/**
	 * Registers the form as field listener and sets up batch transfer listeners and the image fit
	 * mode. It defers splitter restoration, and the scan for URL invocations, to the event queue.
	 */
	@Override
	public void initPanel() {
		showDocumentProperties(false);

		// Listen to field events.
		fieldEdit.addFieldListener(this);
		initBatchTransferListeners();
		imageViewer.setFitMode(ImageViewer.FitMode.TO_WINDOW);

		// Restore the splitter locations later on the event thread
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				restoreBatchEditSplitter();
				restoreDocumentsSplitter();

				if (urlInvocation != UrlInvocation.None)
					scanBatch();
			}
		});
	}

	/**
	 * Rebuilds only the visible view's model with the current thumbSize; the other view keeps its
	 * old size until its own reload.
	 */
	private void reloadThumbviewModel() {
		if (!showingDocumentAttachment)
			thumbView.setModel(new BatchThumbnailModel(thumbnailManager,
					thumbSize, batch));
		else
			attachmentsThumbView.setModel(new AttachmentThumbnailModel(
					attachmentsThumbnailManager, thumbSize,
					CaptureStateManager.getActiveAttachment()));
	}

	/**
	 * Applies the saved size index before the listener is attached, so the setSelectedIndex call
	 * here neither rebuilds a model nor saves the setting again.
	 */
	private void initThumbSize() {
		int thumbnailSizeIndex = CaptureStateManager.getClientSettings()
				.getThumbnailSize();
		setThumbSizeByIndex(thumbnailSizeIndex);
		cboThumbSize.setSelectedIndex(thumbnailSizeIndex);
		// Captured because "this" inside the anonymous listener would be the listener, not the
		// form.
		final Component c = this;

		cboThumbSize.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A user choice applies the size, rebuilds the visible model, revalidates the
				// form's layout and saves the index in the client settings.
				int selectedIndex = cboThumbSize.getSelectedIndex();
				setThumbSizeByIndex(selectedIndex);
				reloadThumbviewModel();
				c.validate();
				CaptureStateManager.getClientSettings().setThumbnailSize(
						selectedIndex);
			}
		});
	}

	private void initThumbView() {
		thumbView.setOpaque(false);
		thumbView.setFocusable(false);
		thumbView.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				int[] selected = thumbView.getSelectedIndices();
				if (selected.length == 1) {
					Thumbnail thumbnail = (Thumbnail) thumbView.getItems()
							.get(selected[0]);
					String thumbnailID = thumbnail.getThumbnailID();
					String pageID = thumbnailID;
					int pageNum = 0;
					// IDs of multi-page items are "<pageID>_<itemNumber>"
					int underscorePos = thumbnailID.indexOf("_");
					// Example: ID "p42_3" gives pageID "p42" and pageNum 2, and "p42" gives
					// pageNum 0. An underscore at position 0 does not count as a multi-page
					// marker.
					if (underscorePos > 0) {
						String[] aString = thumbnailID.split("_");
						pageID = aString[0];
						pageNum = Integer.valueOf(aString[1]) - 1;
					}

					// Activate the selected page; a page of another document
					// means more than a page change
					CaptureDocumentPage docPage = batch
							.findDocumentPage(pageID);
					if (docPage != null) {
						// Compares by reference with the active document; a page of a different
						// document makes updateViews treat the selection as a document change.
						boolean pageChangeOnly = (docPage.getParentDocument() == CaptureStateManager
								.getActiveDocument());
						setActivePage(docPage, pageNum);
						updateViews(thumbView, pageChangeOnly);
					}
				} else {
					// No selection or several selected thumbnails activate nothing; only the
					// toolbars are refreshed.
					updateToolbars();
				}

			}
		});

		// start with a model that has no batch
		thumbView.setModel(new BatchThumbnailModel(thumbnailManager, thumbSize,
				null));

		// handle thumbnails dropped by drag and drop
		thumbView.addThumbnailListener(new SimpleDNDListener() {
			public void dropThumbnail(SimpleDNDEvent simpleDNDEvent) {
				thumbnailDropped(simpleDNDEvent);
			}
		});

		// setting to use drag and drop
		thumbView.setDragEnabled(true);

		// adding a handler to the right-click thing
		thumbView.addThumbnailListener(new PopupTriggerListener() {
			public void triggerPopup(MouseEvent event) {
				popupTriggered(event);
			}
		});
	}

	/**
	 * Same wiring as initThumbView, except that pages are looked up in the documents of the
	 * attachment view's model rather than in the batch.
	 */
	private void initAttachmentsThumbView() {
		attachmentsThumbView.setOpaque(false);
		attachmentsThumbView.setFocusable(false);
		attachmentsThumbView.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				int[] selected = attachmentsThumbView.getSelectedIndices();
				if (selected.length == 1) {
					Thumbnail thumbnail = (Thumbnail) attachmentsThumbView
							.getItems().get(selected[0]);
					String thumbnailID = thumbnail.getThumbnailID();
					String pageID = thumbnailID;
					int pageNum = 0;
					// IDs of multi-page items are "<pageID>_<itemNumber>"
					int underscorePos = thumbnailID.indexOf("_");
					if (underscorePos > 0) {
						String[] aString = thumbnailID.split("_");
						pageID = aString[0];
						pageNum = Integer.valueOf(aString[1]) - 1;
					}

					// Activate the selected page; a page of another attachment
					// means more than a page change
					CaptureDocumentPage docPage = getAttachmentsThumbViewModel()
							.getDocuments().findDocumentPage(pageID);
					if (docPage != null) {
						// Here the active attachment is the reference for deciding that only the
						// page changed.
						boolean pageChangeOnly = (docPage.getParentDocument() == CaptureStateManager
								.getActiveAttachment());

						setActiveAttachmentPage(docPage, pageNum);
						updateViews(attachmentsThumbView, pageChangeOnly);
					}
				} else {
					updateToolbars();
				}

			}
		});

		// start with a model that has no attachment
		attachmentsThumbView
				.setModel(new AttachmentThumbnailModel(
						attachmentsThumbnailManager, thumbSize, null));

		// handle thumbnails dropped by drag and drop
		attachmentsThumbView.addThumbnailListener(new SimpleDNDListener() {
			public void dropThumbnail(SimpleDNDEvent simpleDNDEvent) {
				thumbnailDropped(simpleDNDEvent);
			}
		});

		// setting to use drag and drop
		attachmentsThumbView.setDragEnabled(true);

		// adding a handler to the right-click thing
		attachmentsThumbView.addThumbnailListener(new PopupTriggerListener() {
			public void triggerPopup(MouseEvent event) {
				popupTriggered(event);
			}
		});
	}

	/**
	 * Index 0 maps to small, 1 to medium and 2 to large, matching the combo order; any other index
	 * leaves thumbSize unchanged.
	 */
	private void setThumbSizeByIndex(int index) {
		if (index == 0)
			thumbSize = BatchThumbnailModel.smallThumbSize;
		else if (index == 1)
			thumbSize = BatchThumbnailModel.mediumThumbSize;
		else if (index == 2)
			thumbSize = BatchThumbnailModel.largeThumbSize;
	}

	/**
	 * Moves the active view's selected thumbnails next to the drop target, using the attachment or
	 * document move routine according to showingDocumentAttachment.
	 */
	private void thumbnailDropped(SimpleDNDEvent simpleDNDEvent) {
		try {
			beginBusy();
			// The destination thumbnail
			Thumbnail dropLocation = simpleDNDEvent.getDropLocation();
			// Ignore a drop onto a selected thumbnail, which also happens
			// when nothing was actually dragged
			if (dropLocation.isSelected())
				return;

			// The source thumbnails
			JThumbnailView tv = getActiveThumbnailViewer();
			int[] selectedThumbs = tv.getSelectedIndices();
			// Example: dragging from position 1 onto position 4 drops after the target, and
			// dragging from 4 onto 1 drops before it.
			boolean dropAfter = tv.getItems().indexOf(
					simpleDNDEvent.getDragOrigin()) < tv.getItems().indexOf(
					dropLocation);

			if (showingDocumentAttachment)
				moveAttachmentThumbnails(selectedThumbs, dropLocation,
						dropAfter);
			else
				moveThumbnails(selectedThumbs, dropLocation, dropAfter);
		} finally {
			endBusy();
		}
	}

	// is the right click pop up menu
	private void popupTriggered(MouseEvent e) {
		boolean showCutMenuItem = false;
		boolean showCopyMenuItem = false;
		boolean showPasteBeforeMenuItem = false;
		boolean showPasteAfterMenuItem = false;
		boolean showDeleteMenuItem = true;

		JPopupMenu thumbnailPopupMenu = new JPopupMenu();

		// The popup event's source is the clicked thumbnail, which is kept in curThumbnail.
		curThumbnail = (Thumbnail) e.getSource();
		// Select the thumbnail triggerring the popup
		if (!curThumbnail.isSelected())
			getActiveThumbnailViewer().setSelectedValue(curThumbnail, true);

		JMenuItem item;
		item = thumbnailPopupMenu.add(cutPageAction);
		LocalizationUtils.setComponentOrientation(item);
		item = thumbnailPopupMenu.add(copyPageAction);
		LocalizationUtils.setComponentOrientation(item);
		item = thumbnailPopupMenu.add(pastePageBeforeAction);
		LocalizationUtils.setComponentOrientation(item);
		item = thumbnailPopupMenu.add(pastePageAfterAction);
		LocalizationUtils.setComponentOrientation(item);
		thumbnailPopupMenu.add(new JSeparator());
		item = thumbnailPopupMenu.add(deletePagesPopupAction);
		LocalizationUtils.setComponentOrientation(item);

		// Only one thumbnail is clicked, but others may be selected. The
		// actions are valid only when no selected thumbnail belongs to a
		// multi-page item and all of them share the clicked one's parent.
		updateThumbnailReferences();
		boolean multiPageInvolved = isThumbnailFromMultipageItem(curThumbnail);
		boolean validAction = true;
		JThumbnailView tv = getActiveThumbnailViewer();
		int[] thumbnails = tv.getSelectedIndices();
		// The loop stops at the first multi-page thumbnail. validAction turns false once any
		// selected thumbnail has a parent other than the clicked one's, for example a selection
		// spanning two documents.
		for (int idxThumb = 0; !multiPageInvolved && idxThumb < thumbnails.length; idxThumb++) {
			Thumbnail thumb = tv.getThumbnail(thumbnails[idxThumb]);
			multiPageInvolved = isThumbnailFromMultipageItem(thumb);
			if (validAction) {
				validAction = (multiPageInvolved == false)
						&& (thumb.getParent() == curThumbnail.getParent());
			}
		}
		// Returning here means no menu is shown, and the actions keep whatever enabled state they
		// had before.
		if (multiPageInvolved) {
			// Bail out as none of the available actions will be valid
			return;
		} else if (validAction) {
			// Cut is not offered when the batch holds a single document
			// with a single page.
			if ((CaptureStateManager.getActiveBatch().getDocumentCount() != 1)
					|| (CaptureStateManager.getActiveDocument().getPageCount() != 1))
				showCutMenuItem = true;
			showCopyMenuItem = true;
			if (selectedThumbIds.isEmpty() == false) {
				showPasteBeforeMenuItem = true;
				showPasteAfterMenuItem = true;
			}
		}
		// Delete stays enabled even when the selection spans parents; the other actions follow the
		// flags worked out above.
		cutPageAction.setEnabled(showCutMenuItem);
		copyPageAction.setEnabled(showCopyMenuItem);
		pastePageBeforeAction.setEnabled(showPasteBeforeMenuItem);
		pastePageAfterAction.setEnabled(showPasteAfterMenuItem);
		deletePagesPopupAction.setEnabled(showDeleteMenuItem);

		// For right-to-left layouts the menu is shifted left by its preferred width so it opens to
		// the left of the pointer.
		if (LocalizationUtils.isLeftToRight()) {
			thumbnailPopupMenu.show(e.getComponent(), e.getX(), e.getY());
		} else {
			thumbnailPopupMenu.show(e.getComponent(), e.getX()
					- (int) thumbnailPopupMenu.getPreferredSize().getWidth(),
					e.getY());
		}
	}

	/**
	 * An underscore after the first character marks a thumbnail of a multi-page item, as in
	 * "p42_3".
	 */
	private boolean isThumbnailFromMultipageItem(Thumbnail thumbnail) {
		return (thumbnail.getThumbnailID().indexOf('_') > 0);
	}

}
