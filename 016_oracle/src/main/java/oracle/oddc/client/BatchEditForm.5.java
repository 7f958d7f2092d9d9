/*
 * Builds and drives the batch-editing screen: a toolbar of buttons, a batch tree table, a field
 * editor and two thumbnail views. The colour scheme comes either from fixed colours or, in
 * accessibility mode, from look-and-feel and system colours, and it is skipped until the form is
 * marked initialized. The release and scan-setup menu buttons each get a popup menu whose shared
 * listener tells a press of the main button apart from picking a menu item. Release picks are
 * saved per profile and restored the next time the menu is built; scan-source picks are written
 * into the client settings. Button handlers wrap their work in beginBusy/endBusy, and the two menu
 * buttons must be assigned before initLafScheme or either menu builder runs, since neither is
 * created where it is declared.
 */
package oracle.oddc.client;

import ice.core.ImageCaptureEngine;
import ice.core.ImageCaptureSource;
import ice.driver.ImageCaptureDriver;
import java.awt.Color;
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.VetoableChangeListener;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import oracle.fieldedit.FieldEdit;
import oracle.fieldedit.FieldListener;
import oracle.fieldedit.field.DataField;
import oracle.imaging.thumbnail.JThumbnailView;
import oracle.odc.component.MultiSetButton;
import oracle.odc.menubutton.MenuButton;
import oracle.oddc.client.data.ClientReleaseProcess;
import oracle.oddc.client.data.ClientReleaseProcesses;
import oracle.oddc.client.documentfind.DocumentFindToolBar;
import oracle.oddc.client.find.FindToolBar;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.listener.BatchInfoPanelListener;
import oracle.oddc.client.outline.TreeTableOutline;
import oracle.oddc.client.profile.ProfileSettingsManager;
import oracle.oddc.client.util.LocalizationUtils;

/**
 * Card panel that listens for field edits, batch-info events, actions and vetoable property
 * changes, and holds every widget of the screen as a field so the colour scheme and the handlers
 * can reach them.
 */
public class BatchEditForm extends CardPanel implements FieldListener,
		BatchInfoPanelListener, ActionListener, HelpConstants,
		VetoableChangeListener {
	private JButton btnScanBatch = new JButton();
	/**
	 * Left null by its declaration; initLafScheme and initScanBatchSettingsMenuButton call methods
	 * on it, so it must be assigned first.
	 */
	private MenuButton mbtnScanBatchSetup;
	/**
	 * Also left null by its declaration; initLafScheme and initReleaseMenuButton call methods on
	 * it without a check.
	 */
	private MenuButton mbtnRelease;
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
	private MultiSetButton btnNewDoc = new MultiSetButton();
	private JButton btnLaunchInApp = new JButton();
	private JButton btnPrint = new JButton();
	private JButton btnInfo = new JButton();
	private MultiSetButton btnRemoveDoc = new MultiSetButton();
	private JButton btnReplace = new JButton();
	private JButton btnRotateLeft = new JButton();
	private JButton btnRotateRight = new JButton();
	private JButton btnZoomIn = new JButton();
	private JButton btnZoomOut = new JButton();
	private JButton btnPreviousPage = new JButton();
	private JButton btnNextPage = new JButton();
	private JButton btnDuplicateDoc = new JButton();
	private JButton btnReleaseBatch = new JButton();
	private FieldEdit fieldEdit = new FieldEdit();
	private JScrollPane scpBatches = new JScrollPane();
	private JPanel pnlRightPane = new JPanel();
	private JSplitPane spBatchEdit = new JSplitPane();
	private JPanel pnlDocuments = new JPanel();
	private JSplitPane spDocuments = new JSplitPane();
	private JToolBar tbBatchEdit = new JToolBar();
	private TreeTableOutline ttblBatch = new TreeTableOutline();
	private JScrollPane scpFieldEdit = new JScrollPane();
	private JPanel pnlOperations = new JPanel();
	private JToolBar tbCommandButtons = new JToolBar();
	private JButton btnSearch = new JButton();
	private JButton btnDeleteBatch = new JButton();
	private JButton btnRefreshBatches = new JButton();
	private JPanel pnlDocProperties = new JPanel();
	private JPanel pnlDocPropertiesTitle = new JPanel();
	private JPanel pnlDocumentTypes = new JPanel();
	private JThumbnailView thumbView = new JThumbnailView();
	private JPanel pnlNoData = new JPanel();
	private JButton btnThumbOrientation = new JButton();
	private FindToolBar tbFindDocument = new DocumentFindToolBar<>(0);
	
	private JPanel pnlAttachmentType = new JPanel();
	private JThumbnailView attachmentsThumbView = new JThumbnailView();

	private JButton btnCopyMetadata = new JButton();
	private JButton btnPasteMetadata = new JButton();
	private JButton btnClearMetadata = new JButton();

	/**
	 * While false, initLafScheme returns at once without touching UIManager or any component.
	 */
	private boolean formInitialized = false;

	/**
	 * Check-box menu item that carries a driver ID and a source ID beside its visible source name,
	 * so the scan-setup listener can copy both into the client settings when the item is picked.
	 */
	private static class ScanSourceCheckBoxMenuItem extends JCheckBoxMenuItem {
		private static final long serialVersionUID = 1L;
		private String driver;
		private String source;

		public ScanSourceCheckBoxMenuItem(String text) {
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
	 * Chooses one set of colours, either fixed colours or look-and-feel and system colours when
	 * accessibility is on, then pushes them to every button, panel, scroll pane, the field editor,
	 * both thumbnail views and the batch tree table.
	 */
	private void initLafScheme() {
		if (!formInitialized) return;
		UIDefaults lnfDefaults = UIManager.getLookAndFeelDefaults();

		Color bgColor = null;
		Color bgColor11g = null;
		Color btnColor = null;
		Color scrollAreaColor = null;
		Color docPropertiesColor = null;
		Color batchEditPaneColor = null;
		Color batchSelectionColor = null;
		Color batchSelectionColor11g = null;
		Color thumbViewerBgColor = null;
		Color thumbViewerGroupColor = null;
		Color fieldEditCaptionTextColor = null;
		Color fieldEditCaptionTextFocusedColor = null;
		Color batchCellBackground = null;
		Color batchHeaderBackground = null;
		Color batchSelectionForeground = null;

		// With accessibility off, fixed colours are used, except the thumbnail background, which
		// still follows the look-and-feel Panel.background.
		if (!CaptureStateManager.getClientSettings().isUseAccessibility()) {
			bgColor = new Color(245, 245, 245);
			btnColor = new Color(0xE8EBED);
			bgColor11g = new Color(180, 202, 215);
			scrollAreaColor = bgColor;
			docPropertiesColor = bgColor;
			batchEditPaneColor = bgColor;
			thumbViewerBgColor = (Color) lnfDefaults.getColor("Panel.background");
			thumbViewerGroupColor = Color.gray;
			fieldEditCaptionTextColor = Color.black;
			fieldEditCaptionTextFocusedColor = Color.blue;
			batchSelectionColor = new Color(0xB9DFFF);
			batchSelectionColor11g = new Color(0x9CACC9);
			batchSelectionForeground = Color.black;
			batchCellBackground = Color.white;
			batchHeaderBackground = new Color(0xF2F4F7);
		} else {
			// Use UIDefaults
			batchSelectionColor = (Color) lnfDefaults.getColor("Table.selectionBackground");
			// In accessibility mode the 11g variants alias the ordinary selection and panel
			// colours, so the tree table's sync pane matches the rest of the look and feel.
			batchSelectionColor11g = batchSelectionColor;
			batchSelectionForeground = (Color) lnfDefaults.getColor("Table.selectionForeground");
			batchCellBackground = (Color) lnfDefaults.getColor("Table.background");
			batchHeaderBackground = (Color) lnfDefaults.getColor("TableHeader.background");

			bgColor = (Color) lnfDefaults.getColor("Panel.background");
			bgColor11g = bgColor;
			btnColor = bgColor;
			scrollAreaColor = (Color) lnfDefaults.getColor("ScrollBar.background");
			// docPropertiesColor and batchEditPaneColor are never set in this branch, so
			// pnlDocProperties and spBatchEdit get a null background, which in AWT means they take
			// their parent's.
			thumbViewerBgColor = SystemColor.controlText;
			thumbViewerGroupColor = SystemColor.control;
			fieldEditCaptionTextColor = SystemColor.activeCaptionText;
			fieldEditCaptionTextFocusedColor = SystemColor.activeCaptionBorder;
		}

		// These UIManager keys are process-wide defaults rather than per-component settings, and
		// they use system menu colours in both modes.
		UIManager.put("JXMonthView.foreground", SystemColor.menuText);
		UIManager.put("JXMonthView.background", SystemColor.menu);
		UIManager.put("JXMonthView.monthStringBackground",
				SystemColor.activeCaption);
		UIManager.put("JXMonthView.monthStringForeground",
				SystemColor.activeCaptionText);
		UIManager.put("JXMonthView.daysOfTheWeekForeground", SystemColor.menuText);
		// The month-view selection follows the batch selection colour, so dates and batch rows
		// highlight alike.
		UIManager.put("JXMonthView.selectedBackground", batchSelectionColor);

		// All components
		pnlRightPane.setBackground(bgColor);
		tbBatchEdit.setBackground(bgColor);
		btnThumbOrientation.setBackground(bgColor);

		// All buttons
		btnHelp.setBackground(btnColor);
		btnNewDoc.setBackground(btnColor);
		btnLaunchInApp.setBackground(btnColor);
		btnRemoveDoc.setBackground(btnColor);
		btnDuplicateDoc.setBackground(btnColor);
		btnInsert.setBackground(btnColor);
		btnAppend.setBackground(btnColor);
		btnReplace.setBackground(btnColor);
		btnDeletePage.setBackground(btnColor);
		btnDBLookup.setBackground(btnColor);
		btnCopyMetadata.setBackground(btnColor);
		btnPasteMetadata.setBackground(btnColor);
		btnClearMetadata.setBackground(btnColor);
		btnZoomIn.setBackground(btnColor);
		btnZoomOut.setBackground(btnColor);
		btnFitToWindow.setBackground(btnColor);
		btnFitToHeight.setBackground(btnColor);
		btnFitToWidth.setBackground(btnColor);
		btnRotateLeft.setBackground(btnColor);
		btnRotateRight.setBackground(btnColor);
		btnFlip.setBackground(btnColor);
		btnPrint.setBackground(btnColor);
		btnInfo.setBackground(btnColor);
		btnPreviousPage.setBackground(btnColor);
		btnNextPage.setBackground(btnColor);
		btnScanBatch.setBackground(btnColor);
		// Both menu buttons are used here, so this method must run after they are assigned.
		mbtnScanBatchSetup.setBackground(btnColor);
		btnReleaseBatch.setBackground(btnColor);
		mbtnRelease.setBackground(btnColor);
		btnDeleteBatch.setBackground(btnColor);
		btnSearch.setBackground(btnColor);
		btnRefreshBatches.setBackground(btnColor);
		btnFindDoc.setBackground(btnColor);

		// Panel/SplitPane/ScrollPane background
		pnlDocuments.setBackground(scrollAreaColor);
		spDocuments.setBackground(scrollAreaColor);
		scpBatches.setBackground(scrollAreaColor);
		spBatchEdit.setBackground(batchEditPaneColor);
		pnlDocProperties.setBackground(docPropertiesColor);
		pnlDocPropertiesTitle.setBackground(bgColor);
		pnlDocumentTypes.setBackground(bgColor);
		pnlOperations.setBackground(bgColor);
		tbCommandButtons.setBackground(bgColor);
		// The viewport is coloured separately, because the visible area of a scroll pane is its
		// viewport rather than the pane itself.
		scpBatches.getViewport().setBackground(scrollAreaColor);
		pnlNoData.setBackground(bgColor);
		tbFindDocument.setBackground(bgColor);
		pnlAttachmentType.setBackground(bgColor);
				
		fieldEdit.setBackground(scrollAreaColor);
		scpFieldEdit.setBackground(bgColor);		
		fieldEdit.setCaptionTextColor(fieldEditCaptionTextColor);
		fieldEdit.setCaptionTextFocusedColor(fieldEditCaptionTextFocusedColor);

		thumbView.setBackground(thumbViewerBgColor);
		thumbView.setGroupColor(thumbViewerGroupColor);
		attachmentsThumbView.setBackground(thumbViewerBgColor);
		attachmentsThumbView.setGroupColor(thumbViewerGroupColor);
		
		// The tree table receives selection, cell and header colours separately, because each
		// comes from a different look-and-feel key in accessibility mode.
		ttblBatch.setSelectionBackground(batchSelectionColor);
		ttblBatch.setSelectionForeground(batchSelectionForeground);
		ttblBatch.setBackground(batchCellBackground);
		ttblBatch.getTableHeader().setBackground(batchHeaderBackground);
		ttblBatch.setSyncPaneBackground(bgColor11g);
		ttblBatch.setSyncPaneCompleted(batchSelectionColor11g);
	}
	
	/**
	 * Appends a page through a freshly created batch builder; the finally block ends the busy
	 * state even when appendPage throws.
	 */
	private void btnAppendActionPerformed() {
		try {
			beginBusy();
			this.appendPage(createICEBatchBuilder());
		} finally {
			endBusy();
		}
	}

	/**
	 * Installs a new ShadedGlassPane on the root pane each call, replacing any earlier one, shows
	 * it, then shows the batch-errors dialog for the active batch. The component must already sit
	 * inside a root pane, because getRootPane's result is used without a check.
	 */
	private void displayBatchErrors(){
		JRootPane rootPane = SwingUtilities.getRootPane(this);
		ShadedGlassPane sgp = new ShadedGlassPane();
	    rootPane.setGlassPane(sgp);
			    
	    rootPane.getGlassPane().setVisible(true);
	    
	    BatchErrorsDialog dlgBatchErrors = null;
	    try {
	    	beginBusy();
	    	dlgBatchErrors = new BatchErrorsDialog(getParentFrame());
	    	dlgBatchErrors.setBatch(CaptureStateManager.getActiveBatch());
	    	dlgBatchErrors.setVisible(true);
	    } finally {	    
			// Hidden once setVisible returns or throws, so the shading never outlives the dialog
			// call.
			rootPane.getGlassPane().setVisible(false);
	    	endBusy();
	    }
	}

	/**
	 * Menu text of the current release choice; null until initReleaseMenuButton runs, then updated
	 * on every item pick.
	 */
	private String selectedRelease = null;
	/**
	 * Builds the release popup with an unlock item first, then one item per release process in
	 * iteration order. The starting item is chosen in this order: a process flagged as default,
	 * then the process whose name matches the choice saved for the active profile, then unlock.
	 * Example: processes A and B with B flagged default and "A" saved gives B. If several are
	 * flagged default, the last one in iteration order wins because the loop overwrites
	 * defaultItem.
	 */
	private void initReleaseMenuButton(ClientReleaseProcesses releases) {
		JPopupMenu releaseMenu = new JPopupMenu();
		JCheckBoxMenuItem defaultItem = null;
		JCheckBoxMenuItem lastSelectItem = null;
		// One listener serves every item: a MenuButtonActionEvent means the main button was
		// pressed and runs the release, and any other event means an item was picked, so the pick
		// is saved and the button's text, icons and tooltip are switched to match.
		ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
				
				if (e instanceof MenuButton.MenuButtonActionEvent) {
					releaseBatchActionPerformed();
				} else {
					// Store last selection per profile
					byte[] setting = item.getText().getBytes(Charset.forName("UTF-8"));
					String profileID = CaptureStateManager.getActiveProfile().getID();
					try {
						ProfileSettingsManager.getInstance().saveProfileSettings(profileID, "", "", setting);	
					} catch (IOException ex) {
						// A save failure is only printed; the pick is still applied in memory
						// below.
						ex.printStackTrace();
					}
					
					selectedRelease = item.getText();
					
					// Items are told apart only by their text, so the unlock item is recognised by
					// comparing against the localized BTN_UNLOCK string.
					if (item.getText().equals(ResourceManager.getString("BTN_UNLOCK"))) {
						mbtnRelease.setText(ResourceManager.getString("BTN_UNLOCK"));
						mbtnRelease.setIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_unlock_16_ena.png")));
						mbtnRelease.setDisabledIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_unlock_16_dis.png")));
						mbtnRelease.setPressedIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_unlock_16_act.png")));
						mbtnRelease.setRolloverIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_unlock_16_hov.png")));
						mbtnRelease.setToolTipText(ResourceManager.getString("TT_UNLOCKBATCH"));
					} else {
						// Looks up the picked process by its name; the tooltip uses the
						// description and falls back to the name when the description is null or
						// empty.
						ClientReleaseProcess selected = releases.findReleaseProcess(item.getText());
						String tooltip = null;
						if (selected.getDescription() != null && !selected.getDescription().isEmpty()) {
							tooltip = selected.getDescription();
						} else {
							tooltip = selected.getName();
						}
						
						mbtnRelease.setText(ResourceManager.getString("BTN_RELEASE"));
						mbtnRelease.setIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_gear_16_ena.png")));
						mbtnRelease.setDisabledIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_gear_16_dis.png")));
						mbtnRelease.setPressedIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_gear_16_act.png")));
						mbtnRelease.setRolloverIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_gear_16_hov.png")));
						mbtnRelease.setToolTipText(tooltip);
					}
				}
			}
		};
				
		// Check last selection per profile
		String profileID = CaptureStateManager.getActiveProfile().getID();
		byte[] setting = null;
		String lastRelease = null;
		if (profileID != null) {
			try {
				setting = ProfileSettingsManager.getInstance().loadProfileSettings(profileID, "", "");
				
				if (setting != null) {
					// Decoded with the same charset used when saving, so the text compares equal
					// to a process name.
					lastRelease = new String(setting, "UTF-8");
				}
			} catch (Exception ex) {
				// Any load failure is printed and ignored, leaving lastRelease null.
				ex.printStackTrace();
			}	
		}
		
		JCheckBoxMenuItem unlockItem = 
			new JCheckBoxMenuItem(ResourceManager.getString("BTN_UNLOCK"));
		unlockItem.addActionListener(al);
		releaseMenu.add(unlockItem);
		
		String tooltip = null;
		String lastTooltip = null;
		for (ClientReleaseProcess r : releases) {
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(r.getName());
			item.addActionListener(al);
			releaseMenu.add(item);
			// The tooltip rule matches the listener's: description when present, otherwise the
			// name.
			if (r.getDefaultRelease()) {
				defaultItem = item;
				if (r.getDescription() != null && !r.getDescription().isEmpty()) {
					tooltip = r.getDescription();
				} else {
					tooltip = r.getName();
				}
			}
			if (lastRelease != null && lastRelease.equals(r.getName())) {
				lastSelectItem = item;
				if (r.getDescription() != null && !r.getDescription().isEmpty()) {
					lastTooltip = r.getDescription();
				} else {
					lastTooltip = r.getName();
				}
			}
		}
		// A process flagged as default outranks the saved pick; the saved pick applies only when
		// no process carries the flag.
		if (defaultItem == null && lastSelectItem != null) {
			defaultItem = lastSelectItem;
			tooltip = lastTooltip;
		}
		
		// Falls back to unlock when nothing was flagged and nothing matched, for example an empty
		// process list or a saved name that no longer exists.
		if (defaultItem == null) {
			// Select "UNLOCK" by default
			defaultItem = unlockItem;
			
			mbtnRelease.setText(ResourceManager.getString("BTN_UNLOCK"));
			mbtnRelease.setIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_unlock_16_ena.png")));
			mbtnRelease.setDisabledIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_unlock_16_dis.png")));
			mbtnRelease.setPressedIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_unlock_16_act.png")));
			mbtnRelease.setRolloverIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_unlock_16_hov.png")));
			mbtnRelease.setToolTipText(ResourceManager.getString("TT_UNLOCKBATCH"));
		} else {
			// Use the default one
			mbtnRelease.setText(ResourceManager.getString("BTN_RELEASE"));
			mbtnRelease.setIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_gear_16_ena.png")));
			mbtnRelease.setDisabledIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_gear_16_dis.png")));
			mbtnRelease.setPressedIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_gear_16_act.png")));
			mbtnRelease.setRolloverIcon(new ImageIcon(this.getClass().getResource("/oracle/oddc/client/func_gear_16_hov.png")));
			mbtnRelease.setToolTipText(tooltip);
		}
		
		// defaultItem is never null here, because the branch above falls back to the unlock item.
		mbtnRelease.setMenu(releaseMenu, defaultItem);
		
		// Seeds selectedRelease from the chosen item so it matches the button before any pick.
		selectedRelease = defaultItem.getText();
	}
	
	/**
	 * Lists every source of every capture driver known to the image capture engine, groups them by
	 * driver with separators, and preselects the item whose driver ID and source ID both match the
	 * given defaults. With no engine the menu is empty and no item is preselected.
	 */
	private void initScanBatchSettingsMenuButton(String defaultScannerDriverName, String defaultScannerSourceId) {
		JPopupMenu sources = new JPopupMenu();
		ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A press of the main button opens scan setup; picking an item writes its source
				// and driver into the client settings.
				ScanSourceCheckBoxMenuItem source = (ScanSourceCheckBoxMenuItem) e.getSource();
				if (e instanceof MenuButton.MenuButtonActionEvent) {
					btnScanBatchSetupActionPerformed();
				} else {
					CaptureStateManager.getClientSettings().setScannerSource(source.getSource());
					CaptureStateManager.getClientSettings().setScannerDriver(source.getDriver());
				}
			}
		};
		ImageCaptureEngine ice = CaptureStateManager.getImageCaptureEngine();
		Collection<ImageCaptureDriver> drivers = null;
		if (ice != null) {
			Map<String, ImageCaptureDriver> mapDrivers = ice.getCaptureDrivers();
			drivers = mapDrivers.values();
		} else {
			drivers = Collections.<ImageCaptureDriver> emptyList();
		}
		ScanSourceCheckBoxMenuItem defaultMenuItem = null;
		boolean foundDefaultDriver = false;
		for (ImageCaptureDriver driver : drivers) {
			// A separator is added only once the menu already has items, so none comes before the
			// first driver's group.
			if (sources.getSubElements().length > 0) {
				sources.addSeparator();
			}
			// Recomputed for each driver, so a source ID matches only under the default driver.
			// Example: defaults driver X and source 1; a source 1 under driver Y is not
			// preselected.
			foundDefaultDriver = driver.getDriverID().equals(defaultScannerDriverName);
			for (Iterator<ImageCaptureSource> itr = driver.getCaptureSources()
					.values().iterator(); itr.hasNext();) {
				ImageCaptureSource ics = (ImageCaptureSource) itr.next();
				ScanSourceCheckBoxMenuItem item = new ScanSourceCheckBoxMenuItem(
						ics.getSourceName());
				item.setSource(ics.getSourceId());
				item.setDriver(driver.getDriverID());
				item.addActionListener(al);
				sources.add(item);
				if (foundDefaultDriver &&
					ics.getSourceId().equals(defaultScannerSourceId)) {
					defaultMenuItem = item;
				}
			}
		}

		// defaultMenuItem stays null when no driver and source pair matched.
		mbtnScanBatchSetup.setMenu(sources, defaultMenuItem);
	}
	
	/**
	 * Sets the frame's orientation, then needs an active field, a true result from
	 * triggerFieldLostFocus and a passing validation before searching with the field's commit
	 * value. Each early return still ends the busy state through finally.
	 */
	private void btnDBLookupActionPerformed() {
		try {
			beginBusy();
			Frame parentFrame = getParentFrame();
			parentFrame.setComponentOrientation(
					LocalizationUtils.getComponentOrientation());
			
			DataField dataField = fieldEdit.getActiveField();
			if (dataField == null)
				return;

			// A false result stops the lookup before the value is read.
			if (!triggerFieldLostFocus())
				return;
	
			if (!validateField(dataField))
				return;
	
			String fieldName = dataField.getFieldName();
			// Searches with the commitValue from getDataFieldStringValue rather than the field
			// object itself.
			String fieldValue = getDataFieldStringValue(dataField).commitValue;
			// Whether the hit list always shows is taken from the active profile at each lookup,
			// so profile changes apply without rebuilding the form.
			boolean displayHitlist = CaptureStateManager.getActiveProfile()
					.getAlwaysDisplayHitList();
	
			execDBSearch(fieldName, fieldValue, displayHitlist, null, null);
		} finally {
			endBusy();
		}
	}
}
