/*
 * Builds a batch editing screen: on the leading side, a vertical split holds the batch command
 * toolbar and batch tree table above the document properties area with its field editor. On the
 * trailing side, a second toolbar sits above a card-switched data view showing either nothing, a
 * page image with thumbnails, or batch properties. jbInit creates and wires every component,
 * mostly by binding buttons to Actions and their four state icons. The batch table and the main
 * thumbnail view are subclassed so that a selection change made by the user first commits the
 * focused field, then validates and saves the current document. If that check fails, the selection
 * does not move.
 */
package oracle.oddc.client;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.VetoableChangeListener;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import oracle.fieldedit.FieldEdit;
import oracle.fieldedit.FieldListener;
import oracle.imaging.thumbnail.JThumbnailView;
import oracle.imaging.thumbnail.Thumbnail;
import oracle.odc.component.MultiSetButton;
import oracle.odc.component.VetoableComboBox;
import oracle.odc.imageviewer.ImageViewer;
import oracle.odc.menubutton.MenuButton;
import oracle.oddc.client.documentfind.DocumentFindToolBar;
import oracle.oddc.client.find.FindToolBar;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.listener.BatchInfoPanelListener;
import oracle.oddc.client.outline.TreeTableOutline;
import oracle.oddc.client.util.LocalizationUtils;

/**
 * A CardPanel that lays out the whole batch editing form and receives field, batch-info, action
 * and vetoable-change events. Every component is created by a field initializer, and jbInit then
 * arranges and configures them. jbInit can use fields declared below it because all field
 * initializers run when the object is constructed, before any method is called on it.
 */
public class BatchEditForm extends CardPanel implements FieldListener, BatchInfoPanelListener, ActionListener,
		HelpConstants, VetoableChangeListener {
	/**
	 * Icon-set ids for the two MultiSetButtons (btnNewDoc, btnRemoveDoc). Each button registers
	 * one icon set under each id, and jbInit makes the document set active at start.
	 */
	private static final Integer DOCUMENT_BUTTON_SET = 0;
	/**
	 * Id of the second icon set, registered on the same two buttons with the attachment icon
	 * files.
	 */
	private static final Integer ATTACHMENT_BUTTON_SET = 1;

	/**
	 * Toolbar buttons. Most take their behaviour from an Action in jbInit, while a few (insert,
	 * replace, fit to height or width, rotate left, flip) use plain ActionListeners and set their
	 * icons themselves.
	 */
	private JButton btnAppend = new JButton();
	private JButton btnDBLookup = new JButton();
	private JButton btnDeletePage = new JButton();
	private JButton btnFindDoc = new JButton();
	private JButton btnFitToWindow = new JButton();
	private JButton btnFitToHeight = new JButton();
	private JButton btnFitToWidth = new JButton();
	private JButton btnFlip = new JButton();
	private JButton btnHelp = new JButton();
	private JButton btnInsert = new JButton();
	/**
	 * MultiSetButton holds two icon sets, so one button can show either the document or the
	 * attachment look by switching its active set number.
	 */
	private MultiSetButton btnNewDoc = new MultiSetButton();
	private JButton btnLaunchInApp = new JButton();
	private JButton btnPrint = new JButton();
	private JButton btnInfo = new JButton();
	/**
	 * Like btnNewDoc, this button carries a document icon set and an attachment icon set, and
	 * starts with the document set.
	 */
	private MultiSetButton btnRemoveDoc = new MultiSetButton();
	private JButton btnReplace = new JButton();
	private JButton btnRotateLeft = new JButton();
	private JButton btnRotateRight = new JButton();
	private JButton btnZoomIn = new JButton();
	private JButton btnZoomOut = new JButton();

	/**
	 * Trailing half of spBatchEdit, laid out with rightPaneLayout: tbBatchEdit on grid row 2 and
	 * pnlDataView on row 4.
	 */
	private JPanel pnlRightPane = new JPanel();
	/**
	 * Holds the "nodata", "image" and "properties" cards under dataViewLayout.
	 */
	private JPanel pnlDataView = new JPanel();
	private JPanel pnlImageViewer = new JPanel();
	private JScrollPane imageViewerScrollPane = new JScrollPane();
	/**
	 * Outer split. pnlDocuments goes on the leading side and pnlRightPane on the trailing side,
	 * with the divider placed 350 pixels in.
	 */
	private JSplitPane spBatchEdit = new JSplitPane();
	private JPanel pnlDocuments = new JPanel();
	/**
	 * Vertical split inside pnlDocuments: pnlOperations on top, pnlDocProperties below.
	 */
	private JSplitPane spDocuments = new JSplitPane();
	private JToolBar tbBatchEdit = new JToolBar();
	/**
	 * This initial instance is replaced in jbInit by an anonymous subclass that gates row changes.
	 * Only that subclass is put into scpBatches.
	 */
	private TreeTableOutline ttblBatch = new TreeTableOutline();
	private JScrollPane scpFieldEdit = new JScrollPane();
	private JPanel pnlOperations = new JPanel();
	/**
	 * Layout of pnlOperations, whose cells sit in column 2 on rows 2, 4 and 6.
	 */
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JPanel pnlProfiles = new JPanel();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JLabel lblProfiles = new JLabel();
	private JLabel lblNumOfBatches = new JLabel();
	/**
	 * Profile selector; it is the first item on tbCommandButtons and starts with the single entry
	 * "<None>".
	 */
	private VetoableComboBox cboProfile = new VetoableComboBox();
	/**
	 * Batch command toolbar, in this order: profile combo, scan, scan setup, separator, unlock,
	 * release (hidden at start), separator, delete, search, refresh, find.
	 */
	private JToolBar tbCommandButtons = new JToolBar();
	private JButton btnSearch = new JButton();
	private JButton btnDeleteBatch = new JButton();
	private JButton btnRefreshBatches = new JButton();

	/**
	 * GridBag panel stacking, in column 1, the find toolbar (row 0), document profile (row 1),
	 * attachment type (row 2) and the scrollable field editor (row 3).
	 */
	private JPanel pnlDocProperties = new JPanel();
	private GridBagLayout docPropertiesGridBagLayout = new GridBagLayout();
	private VetoableComboBox cboDocumentTypes = new VetoableComboBox();
	/**
	 * Added to row 0 of pnlDocProperties with horizontal weight 1.0, but hidden right after it is
	 * added.
	 */
	private FindToolBar tbFindDocument = new DocumentFindToolBar(0);
	private JPanel pnlDocumentTypes = new JPanel();
	/**
	 * FlowLayout arguments are alignment, horizontal gap and vertical gap, giving leading-aligned
	 * label and combo with a 5-pixel gap and a 1-pixel vertical gap.
	 */
	private FlowLayout documentTypesLayout = new FlowLayout(FlowLayout.LEADING,5,1);
	private JLabel lblDocumentType = new JLabel();
	private JPanel pnlAttachmentType = new JPanel();
	/**
	 * Same leading, 5 by 1 flow layout as the document-profile row, so the two label and combo
	 * rows line up.
	 */
	private FlowLayout attachmentTypeLayout = new FlowLayout(FlowLayout.LEADING,5,1);
	private JLabel lblAttachmentType = new JLabel();
	private JComboBox cboAttachmentTypes = new JComboBox();
	
	/**
	 * Builds the form in a fixed order: style tbBatchEdit, replace ttblBatch with its validating
	 * subclass, add the toolbar buttons, configure each button and field, build the leading split
	 * (operations over document properties), then the trailing card view with the thumbnail and
	 * image viewers. The final add of spBatchEdit puts everything into this panel. Components are
	 * added to toolbars before they are configured, which works because later calls change the
	 * same objects. The method declares Exception, so callers must handle failure.
	 */
	private void jbInit() throws Exception {
		setLayout(new BorderLayout());
		
		// An initial size only. When this panel sits in a parent with a layout manager, that
		// layout sets its bounds instead.
		this.setSize(new Dimension(929, 539));
		pnlRightPane.setLayout(rightPaneLayout);
		
		tbBatchEdit.setName("tbBatchEdit");
		tbBatchEdit.setFloatable(false);
		// Matte border with 1 pixel on the top and bottom and none on the sides, in the same
		// colour used for tbCommandButtons and jSeparator3.
		tbBatchEdit.setBorder(BorderFactory.createMatteBorder(1,0,1,0, new Color(0xd6dfe6)));
		
		// a row change only goes through when the current field and document validate
		ttblBatch = new TreeTableOutline(){
			// Result of the most recent selection attempt. It is overwritten on every
			// changeSelection call, so it never carries over between attempts.
			private boolean valid = false;
			@Override
			public void changeSelection(int rowIndex, int colIndex, boolean toggle, boolean extend) {
		        // Fires focus-lost on the current field first so its pending edit is committed.
		        // Document validation and save only run if that succeeds, because of the if below.
		        valid = triggerFieldLostFocus();
				if (valid) {
		            valid = validateFieldAndSaveDocument();
				}
		        // Reports the outcome on both paths, so the table knows whether the last requested
		        // selection was accepted.
		        setValidSelection(valid);
		        if (valid) {
					// Only an accepted change reaches the superclass. A rejected one leaves the
					// selected row exactly where it was.
					super.changeSelection(rowIndex, colIndex, toggle, extend);
				} else {
					// Sends focus back to the field editor so the user can correct the value that
					// blocked the move.
					fieldEdit.requestFocusInWindow();
				}
			}	
		};
		
		// Order of add calls is the on-screen order of tbBatchEdit, grouped as document, page,
		// page navigation, metadata, zoom, rotation, output and thumbnail controls, with
		// separators between groups.
		tbBatchEdit.add(btnNewDoc);
		tbBatchEdit.add(btnLaunchInApp);
		tbBatchEdit.add(btnRemoveDoc);
		tbBatchEdit.add(btnDuplicateDoc);		
		tbBatchEdit.add(jSeparator2);
		tbBatchEdit.add(btnInsert);
		tbBatchEdit.add(btnAppend);
		tbBatchEdit.add(btnReplace);
		tbBatchEdit.add(btnDeletePage);
		
		// Page navigation group: previous button, go-to-page field, next button.
		tbBatchEdit.add(btnPreviousPage);
		tbBatchEdit.add(txtGotoPage);
		tbBatchEdit.add(btnNextPage);
		tbBatchEdit.add(jSeparator3);
		
		tbBatchEdit.add(btnDBLookup);
		tbBatchEdit.add(btnCopyMetadata);
		tbBatchEdit.add(btnPasteMetadata);
		tbBatchEdit.add(btnClearMetadata);
		tbBatchEdit.add(jSeparator4);
		
		tbBatchEdit.add(btnZoomIn);
		tbBatchEdit.add(btnZoomOut);
		tbBatchEdit.add(btnFitToWindow);
		tbBatchEdit.add(btnFitToHeight);
		tbBatchEdit.add(btnFitToWidth);
		tbBatchEdit.add(jSeparator5);
		
		// When the layout is not left-to-right the two rotate buttons are added in swapped order,
		// so their placement is mirrored along with the reading direction.
		tbBatchEdit.add(LocalizationUtils.isLeftToRight() ? btnRotateLeft : btnRotateRight);
		tbBatchEdit.add(LocalizationUtils.isLeftToRight() ? btnRotateRight : btnRotateLeft);
		
		tbBatchEdit.add(btnFlip);
		tbBatchEdit.add(jSeparator6);
		
		tbBatchEdit.add(btnPrint);
		tbBatchEdit.add(btnInfo);
		tbBatchEdit.add(jSeparator7);
		
		tbBatchEdit.add(btnThumbOrientation);
		tbBatchEdit.add(cboThumbSize);
		// Horizontal glue takes up spare toolbar width, keeping all controls packed at the leading
		// edge.
		tbBatchEdit.add(Box.createHorizontalGlue());
		cboThumbSize.setName("cboThumbSize");
		cboThumbSize.setRequestFocusEnabled(false);
		// Model index order is small, medium, large, with the display text taken from resource
		// keys.
		cboThumbSize.setModel(new DefaultComboBoxModel(new String[] {
				ResourceManager.getString("TXT_THUMBSMALL"), ResourceManager.getString("TXT_THUMBMEDIUM"),
					ResourceManager.getString("TXT_THUMBLARGE")}));
		txtGotoPage.setName("txtGotoPage");
		txtGotoPage.setColumns(3);
		// setAction makes pressing Enter in the field fire focusGoToPageAction. The listener added
		// below also runs on the same Enter.
		txtGotoPage.setAction(focusGoToPageAction);
		// accept only digits, at most five of them and no leading zero
		txtGotoPage.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				char ch = e.getKeyChar();
				String txt = txtGotoPage.getText();
				// If the whole text is selected, the typed character will replace it, so the
				// checks treat the text as empty. Example: "120" fully selected and typing "0"
				// gives an empty text with ch '0', so the key is consumed as a leading zero.
				txt = txt.equals(txtGotoPage.getSelectedText()) ? "":txt;
            	// Consuming the key event stops the character from being inserted. Example: with
            	// "12345" present and unselected, typing "6" is rejected because the length is
            	// already 5; with "" present, typing "a" is rejected as a non-digit.
            	if(!Character.isDigit(ch) || txt.length() >= 5 || (txt.length() == 0 && ch == '0')){
            		e.consume();
            	}
			}
        });
		txtGotoPage.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Selecting all on click means the next digit typed replaces the whole number,
				// which the selected-text rule in the key filter relies on.
				txtGotoPage.selectAll();
			}
		});
		
		txtGotoPage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// showingDocumentAttachment picks attachment paging or document paging. Typed
				// input is limited to one to five digits without a leading zero, so a typed number
				// ranges from 1 to 99999 and fits in an int.
				if (showingDocumentAttachment) {
					gotoAttachmentPage(Integer.parseInt(txtGotoPage.getText()));
				} else {
					gotoPage(Integer.parseInt(txtGotoPage.getText()));
				}
			}
		});
		
		btnNextPage.setName("btnNextPage");
		// Clicking this button does not request focus, so focus stays in the field editor and no
		// focus-lost validation is triggered by the click. The same setting is used on most
		// toolbar buttons.
		btnNextPage.setRequestFocusEnabled(false);
		btnNextPage.setAction(nextPageAction);
		// The four icon files differ only in suffix: _ena, _dis, _act and _hov for the enabled,
		// disabled, pressed and rollover states. setIcon comes after setAction so this explicit
		// icon takes the place of any icon the Action supplies.
		btnNextPage.setIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_caret_right_16_ena.png")));
		btnNextPage.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_caret_right_16_dis.png")));
		btnNextPage.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_caret_right_16_act.png")));
		btnNextPage.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_caret_right_16_hov.png")));
		// Hides the Action's name so the toolbar shows only the icon.
		btnNextPage.setHideActionText(true);
		
		btnPreviousPage.setName("btnPreviousPage");
		btnPreviousPage.setRequestFocusEnabled(false);
		btnPreviousPage.setAction(previousPageAction);
		btnPreviousPage.setIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_caret_left_16_ena.png")));
		btnPreviousPage.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_caret_left_16_dis.png")));
		btnPreviousPage.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_caret_left_16_act.png")));
		btnPreviousPage.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_caret_left_16_hov.png")));
		btnPreviousPage.setHideActionText(true);	
		
		btnThumbOrientation.setName("btnThumbOrientation");
		btnThumbOrientation.setRequestFocusEnabled(false);
		// Delegates to btnThumbOrientationActionPerformed. No Action is bound, so the button has
		// no icon or text from an Action.
		btnThumbOrientation.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnThumbOrientationActionPerformed();
			}
		});
		
		btnHelp.setRequestFocusEnabled(false);
		btnHelp.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_helptopics_16_dis.png")));
		btnHelp.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_helptopics_16_act.png")));
		btnHelp.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_helptopics_16_hov.png")));
		btnHelp.setHideActionText(true);
		// setAction runs after the state icons are set. It can supply the enabled icon and text,
		// while the disabled, pressed and rollover icons set above are kept.
		btnHelp.setAction(helpAction);
		
		btnNewDoc.setName("btnNewDoc");
		btnNewDoc.setRequestFocusEnabled(false);
		btnNewDoc.setAction(newDocumentAction);
		// newStateIcons takes the enabled icon, and the three other state icons are added before
		// the set is registered under DOCUMENT_BUTTON_SET.
		MultiSetButton.StateIcons stateIcons = btnNewDoc.newStateIcons(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/func_pageasterisk_16_ena.png")));
		stateIcons.setDisabledIcon(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/func_pageasterisk_16_dis.png")));
		stateIcons.setPressedIcon(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/func_pageasterisk_16_act.png")));
		stateIcons.setRolloverIcon(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/func_pageasterisk_16_hov.png")));
		// Registers the document set; the block below builds and registers the attachment set the
		// same way.
		btnNewDoc.setStateIcons(DOCUMENT_BUTTON_SET, stateIcons);
		
		stateIcons = btnNewDoc.newStateIcons(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/func_pageasterisk_attach_16_ena.png")));
		stateIcons.setDisabledIcon(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/func_pageasterisk_attach_16_dis.png")));
		stateIcons.setPressedIcon(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/func_pageasterisk_attach_16_act.png")));
		stateIcons.setRolloverIcon(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/func_pageasterisk_attach_16_hov.png")));
		btnNewDoc.setStateIcons(ATTACHMENT_BUTTON_SET, stateIcons);
		// Starts with the document icons. Switching to ATTACHMENT_BUTTON_SET shows the attachment
		// icons with the same Action.
		btnNewDoc.setActiveSetNumber(DOCUMENT_BUTTON_SET);
		btnNewDoc.setHideActionText(true);
		
		btnLaunchInApp.setName("btnLaunchInApp");
		btnLaunchInApp.setRequestFocusEnabled(false);
		// Only the disabled, pressed and rollover icons are set here, so the enabled icon must
		// come from launchInAppAction.
		btnLaunchInApp.setAction(launchInAppAction);
		btnLaunchInApp.setHideActionText(true);
		btnLaunchInApp.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowbox_16_dis.png")));
		btnLaunchInApp.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowbox_16_act.png")));
		btnLaunchInApp.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowbox_16_hov.png")));

		btnRemoveDoc.setName("btnRemoveDoc");
		btnRemoveDoc.setRequestFocusEnabled(false);
		btnRemoveDoc.setAction(removeDocumentAction);
		stateIcons = btnRemoveDoc.newStateIcons(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/func_papersx_16_ena.png")));
		stateIcons.setDisabledIcon(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/func_papersx_16_dis.png")));
		stateIcons.setRolloverIcon(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/func_papersx_16_hov.png")));
		stateIcons.setPressedIcon(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/func_papersx_16_act.png")));
		// Same structure as btnNewDoc, but the rollover icon is set before the pressed icon. The
		// order makes no difference because each is a separate property.
		btnRemoveDoc.setStateIcons(DOCUMENT_BUTTON_SET,stateIcons);
		
		stateIcons = btnRemoveDoc.newStateIcons(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/delete_attachments_16_ena.png")));
		stateIcons.setDisabledIcon(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/delete_attachments_16_dis.png")));
		stateIcons.setRolloverIcon(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/delete_attachments_16_hov.png")));
		stateIcons.setPressedIcon(new ImageIcon(
				getClass().getResource("/oracle/oddc/client/delete_attachments_16_act.png")));
		btnRemoveDoc.setStateIcons(ATTACHMENT_BUTTON_SET,stateIcons);
		
		// Starts with the document icon set, matching btnNewDoc.
		btnRemoveDoc.setActiveSetNumber(DOCUMENT_BUTTON_SET);
		btnRemoveDoc.setHideActionText(true);
		
		btnDuplicateDoc.setName("btnDuplicateDoc");
		btnDuplicateDoc.setRequestFocusEnabled(false);
		btnDuplicateDoc.setAction(duplicateDocumentAction);
		btnDuplicateDoc.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papers_16_dis.png")));
		btnDuplicateDoc.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papers_16_act.png")));
		btnDuplicateDoc.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papers_16_hov.png")));
		btnDuplicateDoc.setHideActionText(true);
	
		// Equal minimum, maximum and preferred sizes fix each separator at 5 by 24 pixels, so the
		// toolbar layout neither stretches nor shrinks it.
		jSeparator2.setOrientation(SwingConstants.VERTICAL);
		jSeparator2.setMaximumSize(new Dimension(5, 24));
		jSeparator2.setMinimumSize(new Dimension(5, 24));
		jSeparator2.setPreferredSize(new Dimension(5, 24));
		
		btnInsert.setName("btnInsert");
		btnInsert.setIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pagearrowleft_16_ena.png")));
		btnInsert.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pagearrowleft_16_dis.png")));
		btnInsert.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pagearrowleft_16_act.png")));
		btnInsert.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pagearrowleft_16_hov.png")));
		
		// Uses a listener instead of an Action, so the enabled icon is set directly above, and
		// focus-on-click is left at its default for this button.
		btnInsert.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnInsertActionPerformed();
			}
		});
		
		btnAppend.setName("btnAppend");
		btnAppend.setRequestFocusEnabled(false);
		btnAppend.setAction(appendPagesAction);
		btnAppend.setHideActionText(true);
		btnAppend.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pagearrowright_16_dis.png")));
		btnAppend.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pagearrowright_16_act.png")));
		btnAppend.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pagearrowright_16_hov.png")));
		
		btnReplace.setName("btnReplace");
		btnReplace.setIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_paperarrowcurved_16_ena.png")));
		btnReplace.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_paperarrowcurved_16_dis.png")));
		btnReplace.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_paperarrowcurved_16_act.png")));
		btnReplace.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_paperarrowcurved_16_hov.png")));
		btnReplace.setRequestFocusEnabled(false);
		btnReplace.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnReplaceActionPerformed();
			}
		});
		
		// Shorter than the other separators (5 by 10) and drawn in the toolbar border colour, so
		// it acts as a lighter divider after the page navigation group.
		jSeparator3.setOrientation(SwingConstants.VERTICAL);
		jSeparator3.setForeground(new Color(0xd6dfe6));
		jSeparator3.setMaximumSize(new Dimension(5, 10));
		jSeparator3.setMinimumSize(new Dimension(5, 10));
		jSeparator3.setPreferredSize(new Dimension(5, 10));
		
		btnDeletePage.setName("btnDeletePage");
		btnDeletePage.setRequestFocusEnabled(false);
		// The enabled icon comes from deletePagesAction; only the other three states are set here.
		btnDeletePage.setAction(deletePagesAction);
		btnDeletePage.setHideActionText(true);
		btnDeletePage.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_paperx_16_dis.png")));
		btnDeletePage.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_paperx_16_act.png")));
		btnDeletePage.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_paperx_16_hov.png")));
		
	
        jSeparator4.setOrientation(SwingConstants.VERTICAL);
		jSeparator4.setMaximumSize(new Dimension(5, 24));
		jSeparator4.setMinimumSize(new Dimension(5, 24));
		jSeparator4.setPreferredSize(new Dimension(5, 24));
		
		btnDBLookup.setName("btnDBLookup");
		btnDBLookup.setRequestFocusEnabled(false);
		// Binds the database lookup action, which gives the button its enabled icon and enabled
		// state.
		btnDBLookup.setAction(databaseLookupAction);
		btnDBLookup.setHideActionText(true);
		btnDBLookup.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_dbmagnifyingglass_16_dis.png")));
		btnDBLookup.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_dbmagnifyingglass_16_act.png")));
		btnDBLookup.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_dbmagnifyingglass_16_hov.png")));

		
		btnCopyMetadata.setName("btnCopyMetadata");
		btnCopyMetadata.setRequestFocusEnabled(false);
		// The copy, paste and clear metadata buttons each use their own Action and hide its text,
		// leaving icon-only buttons.
		btnCopyMetadata.setAction(copyDocMetadataAction);
		btnCopyMetadata.setHideActionText(true);
		btnCopyMetadata.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_clipboard_16_dis.png")));
		btnCopyMetadata.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_clipboard_16_act.png")));
		btnCopyMetadata.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_clipboard_16_hov.png")));
			
		btnPasteMetadata.setName("btnPasteMetadata");
		btnPasteMetadata.setRequestFocusEnabled(false);
		btnPasteMetadata.setAction(pasteDocMetadataAction);
		btnPasteMetadata.setHideActionText(true);
		btnPasteMetadata.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_twopagesarrow_16_dis.png")));
		btnPasteMetadata.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_twopagesarrow_16_act.png")));
		btnPasteMetadata.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_twopagesarrow_16_hov.png")));
		
		btnClearMetadata.setName("btnClearMetadata");
		btnClearMetadata.setRequestFocusEnabled(false);
		// Clear metadata closes the metadata group, which jSeparator4 then follows in the toolbar.
		btnClearMetadata.setAction(clearDocMetadataAction);
		btnClearMetadata.setHideActionText(true);
		btnClearMetadata.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pencilline_16_dis.png")));
		btnClearMetadata.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pencilline_16_act.png")));
		btnClearMetadata.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pencilline_16_hov.png")));

		
        jSeparator5.setOrientation(SwingConstants.VERTICAL);
		jSeparator5.setMaximumSize(new Dimension(5, 24));
		jSeparator5.setMinimumSize(new Dimension(5, 24));
		jSeparator5.setPreferredSize(new Dimension(5, 24));
		
		btnZoomIn.setName("btnZoomIn");
		btnZoomIn.setRequestFocusEnabled(false);
		// Zoom in, zoom out and fit to window are Action-driven; fit to height and fit to width
		// call fitToActionPerformed with a fixed mode.
		btnZoomIn.setAction(zoomInAction);
		btnZoomIn.setHideActionText(true);
		btnZoomIn.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_zoomin_16_dis.png")));
		btnZoomIn.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_zoomin_16_act.png")));
		btnZoomIn.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_zoomin_16_hov.png")));
	
		btnZoomOut.setName("btnZoomOut");
		btnZoomOut.setRequestFocusEnabled(false);
		btnZoomOut.setAction(zoomOutAction);
		btnZoomOut.setHideActionText(true);
		btnZoomOut.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_zoomout_16_dis.png")));
		btnZoomOut.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_zoomout_16_act.png")));
		btnZoomOut.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_zoomout_16_hov.png")));
		
		btnFitToWindow.setName("btnFitToWindow");
		btnFitToWindow.setRequestFocusEnabled(false);
		btnFitToWindow.setAction(fitToWindowAction);
		btnFitToWindow.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowquad_16_dis.png")));
		btnFitToWindow.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowquad_16_act.png")));
		btnFitToWindow.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowquad_16_hov.png")));
		btnFitToWindow.setHideActionText(true);
		
		btnFitToHeight.setName("btnFitToHeight");
		btnFitToHeight.setIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrow_ns_16_ena.png")));
		btnFitToHeight.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrow_ns_16_dis.png")));
		btnFitToHeight.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrow_ns_16_act.png")));
		btnFitToHeight.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrow_ns_16_hov.png")));
		btnFitToHeight.setRequestFocusEnabled(false);

		btnFitToHeight.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Passes TO_HEIGHT; the width button below passes TO_WIDTH. Both go through the
				// same handler.
				fitToActionPerformed(ImageViewer.FitMode.TO_HEIGHT);
			}
		});
		
		btnFitToWidth.setName("btnFitToWidth");
		btnFitToWidth.setIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrow_ew_16_ena.png")));
		btnFitToWidth.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrow_ew_16_dis.png")));
		btnFitToWidth.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrow_ew_16_act.png")));
		btnFitToWidth.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrow_ew_16_hov.png")));
		btnFitToWidth.setRequestFocusEnabled(false);

		btnFitToWidth.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				fitToActionPerformed(ImageViewer.FitMode.TO_WIDTH);
			}
		});		
		
       jSeparator6.setOrientation(SwingConstants.VERTICAL);
       jSeparator6.setMaximumSize(new Dimension(5, 24));
       jSeparator6.setMinimumSize(new Dimension(5, 24));
       jSeparator6.setPreferredSize(new Dimension(5, 24));
		
        btnRotateLeft.setName("btnRotateLeft");
        btnRotateLeft.setIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papersarrowdownleft_16_ena.png")));
        btnRotateLeft.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papersarrowdownleft_16_dis.png")));
        btnRotateLeft.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papersarrowdownleft_16_act.png")));
		btnRotateLeft.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papersarrowdownleft_16_hov.png")));
        btnRotateLeft.setRequestFocusEnabled(false);
        // Rotate left uses a listener, while rotate right uses rotateRightAction. The two are
        // therefore enabled and disabled by different mechanisms.
        btnRotateLeft.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnRotateLeftActionPerformed();
			}
		});
        
        btnRotateRight.setName("btnRotateRight");
        btnRotateRight.setRequestFocusEnabled(false);
        btnRotateRight.setAction(rotateRightAction);
        btnRotateRight.setHideActionText(true);
        btnRotateRight.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papersarrowdownright_16_dis.png")));
        btnRotateRight.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papersarrowdownright_16_act.png")));
		btnRotateRight.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papersarrowdownright_16_hov.png")));
        
        btnFlip.setName("btnFlip");
        btnFlip.setIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_rectangularboxesarrowsroundupdown_16_ena.png")));
        btnFlip.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_rectangularboxesarrowsroundupdown_16_dis.png")));
        btnFlip.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_rectangularboxesarrowsroundupdown_16_act.png")));
		btnFlip.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_rectangularboxesarrowsroundupdown_16_hov.png")));
        btnFlip.setRequestFocusEnabled(false);
        // Flip is listener-driven and has no Action, so it stays enabled unless something else
        // disables it.
        btnFlip.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnFlipActionPerformed();
			}
		});
        
        jSeparator7.setOrientation(SwingConstants.VERTICAL);
        jSeparator7.setMaximumSize(new Dimension(5, 24));
        jSeparator7.setMinimumSize(new Dimension(5, 24));
        jSeparator7.setPreferredSize(new Dimension(5, 24));

        btnPrint.setName("btnPrint");
        btnPrint.setRequestFocusEnabled(false);
        // The enabled icon, the action and its enablement come from printAction; hiding the action
        // text keeps it icon-only.
        btnPrint.setAction(printAction);
        btnPrint.setHideActionText(true);
        btnPrint.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_print_16_dis.png")));
        btnPrint.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_print_16_act.png")));
        btnPrint.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_print_16_hov.png")));
        
        btnInfo.setName("btnInfo");
        btnInfo.setRequestFocusEnabled(false);
        // Binds showInfoAction; this button and print form the output group before jSeparator7.
        btnInfo.setAction(showInfoAction);
        btnInfo.setHideActionText(true);
        btnInfo.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_info_16_dis.png")));
        btnInfo.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_info_16_act.png")));
        btnInfo.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_info_16_hov.png")));

		// pnlDocuments contains only spDocuments. The divider starts 400 pixels from the top and
		// has one-touch arrows to collapse either side.
		pnlDocuments.setLayout(new BorderLayout());
		pnlDocuments.add(spDocuments, "Center");
		spDocuments.setDividerLocation(400);
		spDocuments.setOrientation(JSplitPane.VERTICAL_SPLIT);
		spDocuments.setOneTouchExpandable(true);
		// A small minimum and preferred viewport size lets the split panes shrink the batch table
		// area without the scroll pane resisting.
		scpBatches.getViewport().setMinimumSize(new Dimension(80, 25));
		scpBatches.getViewport().setPreferredSize(new Dimension(80, 25));
		fieldEdit.setOpaque(true);		
		// Divider starts 350 pixels in. The ternaries below keep pnlDocuments on the leading side
		// for both left-to-right and right-to-left layouts.
		spBatchEdit.setDividerLocation(350);
		spBatchEdit.add(pnlDocuments, LocalizationUtils.isLeftToRight() ? JSplitPane.LEFT : JSplitPane.RIGHT);
		spBatchEdit.add(pnlRightPane, LocalizationUtils.isLeftToRight() ? JSplitPane.RIGHT : JSplitPane.LEFT);
		
		// The field editor scrolls inside scpFieldEdit and uses the same small 80 by 25 viewport
		// sizing as the batch table.
		scpFieldEdit.getViewport().add(fieldEdit,null);
		scpFieldEdit.getViewport().setMinimumSize(new Dimension(80, 25));
		scpFieldEdit.getViewport().setPreferredSize(new Dimension(80, 25));
		scpFieldEdit.setOpaque(true);
		
		pnlDocProperties.setLayout(docPropertiesGridBagLayout);
		pnlDocProperties.setOpaque(true);

		pnlDocPropertiesTitle.setLayout(docPropertiesTitleLayout);
		lblDocumentProperties.setText("Document Properties:");
		lblDocumentName.setText("{document name}");
		// Font style 1 is Font.BOLD, so the document name is bold at 11 points.
		lblDocumentName.setFont(new Font("Arial Unicode MS", 1, 11));
		pnlDocPropertiesTitle.add(lblDocumentProperties, null);
		pnlDocPropertiesTitle.add(lblDocumentName, null);
		
		pnlDocumentTypes.setLayout(documentTypesLayout);
		cboDocumentTypes.setName("cboDocumentTypes");
		cboDocumentTypes.setEditable(false);
		cboDocumentTypes.setToolTipText("Document Profile");
		// Starts with the single entry "<None>", the same placeholder used by cboAttachmentTypes
		// and cboProfile.
		cboDocumentTypes.setModel(new DefaultComboBoxModel(new String[] {"<None>"}));
		lblDocumentType.setName("lblDocumentType");
		lblDocumentType.setText("Document Profile:");
		pnlDocumentTypes.add(lblDocumentType);
		pnlDocumentTypes.add(cboDocumentTypes);
		// Row 0 of pnlDocProperties; its horizontal weight of 1.0 gives this column any spare
		// width.
		pnlDocProperties.add(tbFindDocument, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// The find toolbar keeps its grid cell but takes no space until it is made visible.
		tbFindDocument.setVisible(false);
		// Row 1, with vertical weight 0 so it keeps its preferred height.
		pnlDocProperties.add(pnlDocumentTypes, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		
		lblAttachmentType.setName("lblAttachmentType");
		lblAttachmentType.setText("Attachment Type:");
		cboAttachmentTypes.setName("cboAttachmentTypes");
		cboAttachmentTypes.setModel(new DefaultComboBoxModel(new String[] {"<None>"}));
		
		pnlAttachmentType.setLayout(attachmentTypeLayout);
		pnlAttachmentType.add(lblAttachmentType);
		pnlAttachmentType.add(cboAttachmentTypes);
		
		// Row 2, with vertical weight 0 like row 1.
		pnlDocProperties.add(pnlAttachmentType, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		

		// Row 3. As the only row with vertical weight, the field editor receives all extra height,
		// and BOTH fill lets it stretch in both directions.
		pnlDocProperties.add(scpFieldEdit, new GridBagConstraints(1, 3, 1, 1, 0.45, 0.45
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		pnlOperations.setLayout(gridBagLayout1);
				
		pnlProfiles.setLayout(gridBagLayout2);
		pnlProfiles.setOpaque(false);
		lblProfiles.setText("Profiles");
		
		tbCommandButtons.setFloatable(false);
		tbCommandButtons.setBorder(BorderFactory.createMatteBorder(1,0,1,0, new Color(0xd6dfe6)));
		tbCommandButtons.add(cboProfile);
		btnScanBatch.setName("btnScanBatch");
		btnScanBatch.setHorizontalTextPosition(SwingConstants.TRAILING);
		// Shows the Action's text beside the icon (text trailing), unlike the icon-only buttons on
		// tbBatchEdit.
		btnScanBatch.setAction(this.captureAction);
		btnScanBatch.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_scan_16_dis.png")));
		btnScanBatch.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_scan_16_act.png")));
		btnScanBatch.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_scan_16_hov.png")));
		tbCommandButtons.add(btnScanBatch, null);
		// MenuButton takes two Actions here: captureSettingsAction as its main action and
		// selectCaptureSourceAction as its menu action.
		mbtnScanBatchSetup = new MenuButton("",null,null);
		mbtnScanBatchSetup.setName("mbtnScanBatchSetup");
		mbtnScanBatchSetup.setAction(this.captureSettingsAction);
		mbtnScanBatchSetup.setMenuAction(this.selectCaptureSourceAction);
		mbtnScanBatchSetup.setHideActionText(true);
		mbtnScanBatchSetup.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_wrenchdriver_16_dis.png")));
		mbtnScanBatchSetup.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_wrenchdriver_16_act.png")));
		mbtnScanBatchSetup.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_wrenchdriver_16_hov.png")));
		tbCommandButtons.add(mbtnScanBatchSetup, null);
		tbCommandButtons.add(jSeparator8);
		jSeparator8.setOrientation(SwingConstants.VERTICAL);
		jSeparator8.setMaximumSize(new Dimension(5, 24));
		jSeparator8.setMinimumSize(new Dimension(5, 24));
		jSeparator8.setPreferredSize(new Dimension(5, 24));
		
		btnReleaseBatch.setName("btnUnlockBatch");
		// JToolBar.add(Action) creates a new button for the Action, adds it and returns it. From
		// here on the field refers to that returned button, which the following lines configure.
		btnReleaseBatch = tbCommandButtons.add(unlockBatchAction);
		// Explicit text and icons set after the Action is bound take the place of what the Action
		// supplied.
		btnReleaseBatch.setText(ResourceManager.getString("BTN_UNLOCK"));
		btnReleaseBatch.setHorizontalTextPosition(SwingConstants.TRAILING);
		btnReleaseBatch.setIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_unlock_16_ena.png")));
		btnReleaseBatch.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_unlock_16_dis.png")));
		btnReleaseBatch.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_unlock_16_act.png")));
		btnReleaseBatch.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_unlock_16_hov.png")));

		//Button to handle selection options for release
		mbtnRelease = new MenuButton("",null,null);
		mbtnRelease.setName("mbtnRelease");
		mbtnRelease.setIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_gear_16_ena.png")));
		mbtnRelease.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_gear_16_dis.png")));
		mbtnRelease.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_gear_16_act.png")));
		mbtnRelease.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_gear_16_hov.png")));		
		// Release uses the same two-Action MenuButton pattern: releaseBatchAction as the main
		// action and selectReleaseAction as the menu action.
		mbtnRelease.setAction(releaseBatchAction);
		mbtnRelease.setMenuAction(selectReleaseAction);
		// The release button starts hidden, so only the unlock button shows in this group until
		// something makes it visible.
		mbtnRelease.setVisible(false);
		mbtnRelease.setText(ResourceManager.getString("BTN_RELEASE"));
		mbtnRelease.setHorizontalTextPosition(SwingConstants.TRAILING);
		tbCommandButtons.add(mbtnRelease, null);
		
		tbCommandButtons.add(jSeparator9);
		jSeparator9.setOrientation(SwingConstants.VERTICAL);
		jSeparator9.setMaximumSize(new Dimension(5, 24));
		jSeparator9.setMinimumSize(new Dimension(5, 24));
		jSeparator9.setPreferredSize(new Dimension(5, 24));		
		
        btnDeleteBatch.setName("btnDeleteBatch");
        // Delete, search, refresh and find are icon-only buttons driven by Actions, added in this
        // order after jSeparator9.
        btnDeleteBatch.setAction(this.deleteBatchAction);
        btnDeleteBatch.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_x_16_dis.png")));
        btnDeleteBatch.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_x_16_act.png")));
        btnDeleteBatch.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_x_16_hov.png")));
        btnDeleteBatch.setHideActionText(true);
        tbCommandButtons.add(btnDeleteBatch, null);
        
		btnSearch.setName("btnSearch");
		btnSearch.setAction(batchSearchAction);
        btnSearch.setHideActionText(true);
        btnSearch.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_magnifyingglass_16_dis.png")));
        btnSearch.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_magnifyingglass_16_act.png")));
        btnSearch.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_magnifyingglass_16_hov.png")));
		tbCommandButtons.add(btnSearch, null);
		
		btnRefreshBatches.setName("btnRefreshBatches");
		btnRefreshBatches.setRequestFocusEnabled(false);
        btnRefreshBatches.setAction(refreshBatchesAction);
        btnRefreshBatches.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowcircleline_16_dis.png")));
        btnRefreshBatches.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowcircleline_16_act.png")));
        btnRefreshBatches.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowcircleline_16_hov.png")));
        btnRefreshBatches.setHideActionText(true);
		tbCommandButtons.add(btnRefreshBatches, null);
		
		btnFindDoc.setName("btnFindDoc");
		btnFindDoc.setRequestFocusEnabled(false);
        btnFindDoc.setAction(findDocumentAction);
        btnFindDoc.setDisabledIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pagemagnifyingglass_16_dis.png")));
        btnFindDoc.setPressedIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pagemagnifyingglass_16_act.png")));
        btnFindDoc.setRolloverIcon(new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pagemagnifyingglass_16_hov.png")));
        btnFindDoc.setHideActionText(true);
		tbCommandButtons.add(btnFindDoc, null);
        
        // pnlDocProperties fills the lower half of spDocuments; pnlOperations is added to the top
        // half further down.
        spDocuments.add(pnlDocProperties,  JSplitPane.BOTTOM);
		
		cboProfile.setModel(new DefaultComboBoxModel(new String[] {"<None>"}));
        // GridBagLayout gives empty rows and columns no size, so rows 2, 4 and 6 in column 2
        // behave as three stacked rows.
        pnlOperations.add(tbCommandButtons,
                new GridBagConstraints(2, 2, 1, 1, 0.1, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 0, 0), 0, 0));
		// At this point ttblBatch is the validating subclass, so the table shown in the scroll
		// pane is the one that gates row changes.
		scpBatches.getViewport().add(ttblBatch, null);
		// Row 4 is the only weighted row in pnlOperations, so the batch table takes the extra
		// height.
		pnlOperations.add(scpBatches,
				new GridBagConstraints(2, 4, 1, 1, 0.45, 0.45,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(6, 6, 0, 6), 0, 0));
		// Row 6 holds the batch count label, inset 9 pixels from the leading edge and 3 from the
		// bottom.
		pnlOperations.add(lblNumOfBatches,
				new GridBagConstraints(2, 6, 1, 1, 0.1, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 9, 3, 0), 0, 0));
		
		spDocuments.add(pnlOperations,  JSplitPane.TOP);
		// CardLayout displays the first card added, so "nodata" shows until the layout is told to
		// show another card name.
		pnlDataView.setLayout(dataViewLayout);
		
		pnlImage.setLayout(new BorderLayout());
		
		// selection changes coming from the UI only apply when the current document validates and saves
		thumbView = new JThumbnailView(CaptureStateManager.getClientSettings().getThumbnailOrientation(),
                Color.BLACK) {
            // True only while an InputEvent from the thumbnail view itself or from a Thumbnail is
            // being dispatched. Example: a mouse click on a Thumbnail returns true, so validation
            // runs. A call made while handling a button's ActionEvent returns false because
            // ActionEvent is not an InputEvent, so the change is applied directly.
            private boolean uiInvoked() {
                boolean invokedFromUI = false;
                AWTEvent awtEvent = EventQueue.getCurrentEvent();
                if (awtEvent != null && awtEvent instanceof InputEvent) {
                    Component c = ((InputEvent) awtEvent).getComponent();
                    if (c == thumbView || (Object) c instanceof Thumbnail) {
                        invokedFromUI = true;
                    }
                }
                return invokedFromUI;
            }

            @Override
            public void addSelectionInterval(int anchor, int lead) {
                // Short-circuit: programmatic changes skip validation entirely, and for user
                // changes the superclass runs only when validateFieldAndSaveDocument succeeds.
                // Otherwise the change is dropped.
                if (!uiInvoked() || validateFieldAndSaveDocument())
                	super.addSelectionInterval(anchor, lead);
            }

            @Override
            public void removeSelectionInterval(int index0, int index1) {
                // Removing from the selection follows the same rule, so a user cannot even
                // deselect a thumbnail while the current document fails validation.
                if (!uiInvoked() || validateFieldAndSaveDocument())
                	super.removeSelectionInterval(index0, index1);
            }

            @Override
            public void setSelectionInterval(int anchor, int lead) {
            	// Replacing the selection follows the same rule, so a user click on another
            	// thumbnail leaves the current selection in place when validation fails.
            	if (!uiInvoked() || validateFieldAndSaveDocument())
            		super.setSelectionInterval(anchor, lead);
            }
        };
        
        //Secondary thumbView for document attachments
		attachmentsThumbView = new JThumbnailView(CaptureStateManager.getClientSettings().getThumbnailOrientation(),
                Color.BLACK);
		
		// Applies the saved thumbnail orientation before configureThumbnailView, the same
		// orientation both thumbnail views were constructed with.
		changeThumbOrientationProperties(CaptureStateManager.getClientSettings().getThumbnailOrientation());
		configureThumbnailView();
		// pnlImageViewer fills the center of pnlImage, and pnlImage becomes the "image" card.
		pnlImage.add(pnlImageViewer, "Center");
		pnlImageViewer.setLayout(new BorderLayout());
		pnlDataView.add(pnlNoData, "nodata");
		pnlDataView.add(pnlImage, "image");
		pnlDataView.add(pnlBatchProperties, "properties");
		// Row 4 of pnlRightPane has the only weights, so the data view takes all extra space.
		// tbBatchEdit sits on row 2 above it.
		pnlRightPane.add(pnlDataView, new GridBagConstraints(2, 4, 1, 1, 0.45, 0.45
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
		pnlRightPane.add(tbBatchEdit, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 0, 6), 0, 0));
		// imageViewer scrolls inside imageViewerScrollPane, which fills pnlImageViewer.
		imageViewerScrollPane.setViewportView(imageViewer);
		pnlImageViewer.add(imageViewerScrollPane, "Center");
		// Adding the outer split last means the whole tree is assembled before it joins this
		// panel.
		add(spBatchEdit, "Center");
    }

	/**
	 * Separators on tbBatchEdit, each sized in jbInit; jSeparator3 is the short, coloured one.
	 */
	private JSeparator jSeparator2 = new JSeparator();
	private JSeparator jSeparator3 = new JSeparator();
	private GridBagLayout rightPaneLayout = new GridBagLayout();
	/**
	 * Card layout of pnlDataView. Cards are switched by the names "nodata", "image" and
	 * "properties".
	 */
	private CardLayout dataViewLayout = new CardLayout();
	private JPanel pnlDocPropertiesTitle = new JPanel();
	private FlowLayout docPropertiesTitleLayout = new FlowLayout(FlowLayout.LEADING);
	private JLabel lblDocumentProperties = new JLabel();
	private JLabel lblDocumentName = new JLabel();
	private JPanel pnlNoData = new JPanel();
	/**
	 * Shown as the "properties" card of pnlDataView.
	 */
	private BatchInfoPanel pnlBatchProperties = new BatchInfoPanel();
	private JButton btnPreviousPage = new JButton();
	private JButton btnNextPage = new JButton();
	/**
	 * Go-to-page field, three columns wide, with digit-only key filtering set up in jbInit.
	 */
	private JTextField txtGotoPage = new JTextField();
	private JButton btnScanBatch = new JButton();
	private MenuButton mbtnScanBatchSetup;
	private MenuButton mbtnRelease;
	/**
	 * Placeholder replaced in jbInit by a subclass whose user-driven selection changes require the
	 * current document to validate and save.
	 */
	private JThumbnailView thumbView = new JThumbnailView();
	/**
	 * Placeholder replaced in jbInit by a plain view built with the saved thumbnail orientation;
	 * it has no selection gating.
	 */
	private JThumbnailView attachmentsThumbView = new JThumbnailView();
	private JPanel pnlImage = new JPanel();

	private JButton btnDuplicateDoc = new JButton();
	/**
	 * Reassigned in jbInit to the button JToolBar.add creates for unlockBatchAction.
	 */
	private JButton btnReleaseBatch = new JButton();
	/**
	 * Field editor inside scpFieldEdit. The validating batch table returns focus here when a row
	 * change is rejected.
	 */
	private FieldEdit fieldEdit = new FieldEdit();
	private JScrollPane scpBatches = new JScrollPane();
	private JSeparator jSeparator4 = new JSeparator();
	private JSeparator jSeparator5 = new JSeparator();
	private JSeparator jSeparator6 = new JSeparator();
	private JSeparator jSeparator7 = new JSeparator();
	
	private JSeparator jSeparator8 = new JSeparator();
	private JSeparator jSeparator9 = new JSeparator();
	/**
	 * Thumbnail size selector whose model holds small, medium and large in that index order.
	 */
	private JComboBox cboThumbSize = new JComboBox();
	private JButton btnThumbOrientation = new JButton();
	/**
	 * Page image viewer. It sits in imageViewerScrollPane and is sized by the fit-to-height and
	 * fit-to-width handlers through ImageViewer.FitMode.
	 */
	private ImageViewer imageViewer = new ImageViewer();

}
