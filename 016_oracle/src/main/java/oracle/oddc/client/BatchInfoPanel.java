/*
 * Shows one capture batch's details in a grid of labelled fields, lets the user change its
 * priority, status and notes, and saves them with an Apply button. Callers give the status choices
 * through setStatuses, then the batch through setBatch, and switch editing on or off with
 * setEnableEditing. The batch is kept in a field that the Apply, lock lookup and unlock handlers
 * read and write. Edits in the text fields, spinner and combo box reach enableApplyButton, which
 * ignores the changes setBatch makes while filling the fields. Apply copies the fields onto the
 * batch and persists it, and the lock section asks the server who holds the batch lock and lets
 * capture admins clear it. Each save, lock lookup and unlock is reported to the registered
 * BatchInfoPanelListeners.
 */
package oracle.oddc.client;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureBatchStatus;
import oracle.oddc.client.listener.BatchInfoPanelListener;
import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.services.ServerManager;
import oracle.oddc.client.util.LocalizationUtils;
import oracle.oddc.session.BatchLockEntity;

/** **************************************************************
 * This class is the panel that the batch details are displayed in
 **************************************************************/
public class BatchInfoPanel extends JPanel implements DocumentListener {

	private static final long serialVersionUID = 1L;

	/**
	 * The batch being shown. It is null until setBatch runs, and the Apply, lock lookup and unlock
	 * handlers all dereference it, so they rely on setBatch having been called first.
	 */
	private transient CaptureBatch batch = null;
	private JComboBox cboStatus = new JComboBox();
	private GridBagLayout gridLayout = new GridBagLayout();
	private JLabel lblBatchName = new JLabel();
	private JLabel lblCreatedBy = new JLabel();
	private JLabel lblLastModifiedBy = new JLabel();
	private JLabel lblLastModifiedDate = new JLabel();
	private JLabel lblBatchNotes = new JLabel();
	private JLabel lblCreationDate = new JLabel();
	private JLabel lblPriority = new JLabel();
	private JLabel lblStatus = new JLabel();
	private JScrollPane scpBatchNotes = new JScrollPane();
	private JTextField txtBatchName = new JTextField();
	private JTextArea txtBatchNotes = new JTextArea();
	private JTextField txtCreatedBy = new JTextField();
	private JTextField txtCreationDate = new JTextField();
	private JTextField txtLastModifiedBy = new JTextField();
	private JTextField txtLastModifiedDate = new JTextField();
	private JSpinner spnrPriority = new JSpinner();
	private JPanel pnlPriority = new JPanel();
	private JPanel pnlButtonContainer = new JPanel();
	private GridBagLayout pnlBatchLockInfoLayout = new GridBagLayout();
	private GridLayout gridLayout1 = new GridLayout();
	private JButton btnApply = new JButton();
	private JLabel lblBatchInfo = new JLabel();
	private JPanel pnlSpacer1 = new JPanel();
	/**
	 * Gate for the Apply button. setEnableEditing sets it, and disableBatchEditing clears it when
	 * the active profile allows none of the notes, priority or status edits.
	 */
	private boolean allowEditing = false;
	/**
	 * True only while setBatch fills the controls. The listeners fired by those programmatic
	 * changes then leave the Apply button as it was.
	 */
	private boolean initializingFields;
	/**
	 * Created in the constructor with the range 0 to 10. setBatch writes the batch priority into
	 * it.
	 */
	private SpinnerNumberModel priorityModel = null;
	/**
	 * Set only after jbInit completes. JPanel's constructor calls the overridden updateUI before
	 * this class's field initialisers have run, so initLafScheme must return early until this flag
	 * is true.
	 */
	private boolean panelInitialized = false;

	private JButton btnGetLockInfo = new JButton();
	private JButton btnUnlock = new JButton();
	private JPanel pnlBatchLockInfoContainer = new JPanel();
	private JPanel pnlUnlockContainer = new JPanel();
	private JLabel lblLockedBy = new JLabel();
	private JTextField txtLockedBy = new JTextField();
	private JLabel lblWorkstation = new JLabel();
	private JTextField txtWorkstation = new JTextField();
	private JLabel lblLockInfo = new JLabel();
	/**
	 * Switches unlockPanel between the empty "panel" card and the "UnlockButton" card. Because a
	 * CardLayout sizes itself to its largest card, the space for the unlock button stays reserved
	 * even while it is hidden.
	 */
	private CardLayout unlockBtnLayout = new CardLayout();
	private JPanel unlockPanel = new JPanel();
	private JPanel emptyPanel = new JPanel();

	/**
	 * Default constructor
	 */
	public BatchInfoPanel() {
		// If jbInit throws, the trace is printed and panelInitialized stays false, so the
		// initLafScheme call below does nothing.
		try {
			jbInit();
			panelInitialized = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Colours are applied here because the earlier call that came through updateUI during
		// super construction was skipped by the guard.
		initLafScheme();

		// Falls back to the label's own font when the look and feel defines no "Label.font". Both
		// section headers are then set to bold 14 point in that font family.
		Font fontBatchInfo = UIManager.getFont("Label.font");
		if (fontBatchInfo == null) {
			fontBatchInfo = lblBatchInfo.getFont();
		}
		lblBatchInfo.setFont(new Font(fontBatchInfo.getName(), Font.BOLD, 14));
		lblLockInfo.setFont(new Font(fontBatchInfo.getName(), Font.BOLD, 14));
		// Runs after jbInit, so every English text set there is overwritten with the matching
		// resource string.
		initResourceStrings();

		// Make sure pressing tab in the batch notes text area tabs to the next control and
		// does not insert a tab char into the text.
		Set<AWTKeyStroke> forwardKeys = new HashSet<AWTKeyStroke>();
		forwardKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, 0));
		txtBatchNotes.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
											forwardKeys);

		// Because these sets replace the defaults, plain Tab and Shift+Tab are the only focus
		// traversal keys for the notes area.
		Set<AWTKeyStroke> backwardKeys = new HashSet<AWTKeyStroke>();
		backwardKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK));
		txtBatchNotes.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
											backwardKeys);

		// Priority runs from 0 to 10 in steps of 1 and starts at 0. Since it is built from int
		// arguments, the spinner yields the Integer that saveBatchInfo casts to.
		priorityModel = new SpinnerNumberModel(0, 0, 10, 1);
		spnrPriority.setModel(priorityModel);

		// Typing in the name or notes field reaches the DocumentListener methods below, which
		// enable Apply.
		txtBatchName.getDocument().addDocumentListener(this);
		txtBatchNotes.getDocument().addDocumentListener(this);
		// With the default editor, the spinner's text field document is watched, so typing a
		// number counts as an edit before it is committed. Any other editor falls back to a
		// listener on value changes.
		if (spnrPriority.getEditor() instanceof JSpinner.DefaultEditor) {
			((JSpinner.DefaultEditor)spnrPriority.getEditor()).getTextField().getDocument()
				.addDocumentListener(this);
		} else {
			spnrPriority.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					enableApplyButton(true);
				}
			});
		}

		// Every selection change reaches enableApplyButton, including the one setBatch makes. That
		// one is ignored only because initializingFields is set at the time.
		cboStatus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enableApplyButton(true);
			}
		});

		// Editing starts off and Apply starts disabled until a caller calls
		// setEnableEditing(true).
		setEnableEditing(false);
		enableApplyButton(false);

		LocalizationUtils.applyComponentOrientation(this);
	}

	/**
	 * Creates and places all of the controls on the panel.
	 *
	 * @throws Exception
	 */
	private void jbInit() throws Exception {

		// Instantiate and configure each of the controls
		lblBatchName.setName("lblBatchName");
		lblBatchName.setText("Batch Name");
		lblBatchName.setLabelFor(txtBatchName);
		lblBatchName.setHorizontalAlignment(SwingConstants.TRAILING);

		lblCreatedBy.setName("lblCreatedBy");
		lblCreatedBy.setText("Created By");
		lblCreatedBy.setHorizontalAlignment(SwingConstants.TRAILING);

		lblLastModifiedBy.setName("lblLastModifiedBy");
		lblLastModifiedBy.setText("Last Modified By");
		lblLastModifiedBy.setHorizontalAlignment(SwingConstants.TRAILING);

		lblLastModifiedDate.setName("lblLastModifiedDate");
		lblLastModifiedDate.setText("Date/Time Last Modified");

		txtBatchNotes.setName("taBatchNotes");
		txtBatchNotes.setColumns(20);
		txtBatchNotes.setLineWrap(true);
		txtBatchNotes.setRows(6);
		txtBatchNotes.setWrapStyleWord(true);

		// The name is neither editable nor enabled, yet saveBatchInfo still writes this field's
		// text back to the batch.
		txtBatchName.setName("tfBatchName");
		txtBatchName.setEditable(false);
		txtBatchName.setEnabled(false);
		txtBatchName.setMinimumSize(new Dimension(350, 20));
		txtBatchName.setPreferredSize(new Dimension(350, 20));

		txtCreatedBy.setName("tfCreatedBy");
		txtCreatedBy.setEnabled(false);
		txtCreatedBy.setMinimumSize(new Dimension(350, 20));
		txtCreatedBy.setPreferredSize(new Dimension(350, 20));

		txtCreationDate.setName("tfCreationDate");
		txtCreationDate.setEditable(false);
		txtCreationDate.setEnabled(false);
		txtCreationDate.setMinimumSize(new Dimension(350, 20));
		txtCreationDate.setPreferredSize(new Dimension(350, 20));

		txtLastModifiedDate.setName("tfLastModifiedDate");
		txtLastModifiedDate.setEnabled(false);
		txtLastModifiedDate.setMinimumSize(new Dimension(350, 20));
		txtLastModifiedDate.setPreferredSize(new Dimension(350, 20));

		txtLastModifiedBy.setName("tfLastModifiedBy");
		txtLastModifiedBy.setEnabled(false);
		txtLastModifiedBy.setMinimumSize(new Dimension(350, 20));
		txtLastModifiedBy.setPreferredSize(new Dimension(350, 20));

		// The notes wrap at word boundaries. The viewport size fixes the visible notes area at 340
		// by 120 pixels.
		scpBatchNotes.setViewportView(txtBatchNotes);
		scpBatchNotes.getViewport().setMinimumSize(new Dimension(340, 120));
		scpBatchNotes.getViewport().setPreferredSize(new Dimension(340, 120));

		lblStatus.setName("lblStatus");
		lblStatus.setText("Status");
		lblStatus.setLabelFor(cboStatus);
		lblStatus.setHorizontalAlignment(SwingConstants.TRAILING);

		lblPriority.setName("lblPriority");
		lblPriority.setText("Priority");
		lblPriority.setLabelFor(spnrPriority);
		lblPriority.setHorizontalAlignment(SwingConstants.TRAILING);

		spnrPriority.setName("spnrPriority");
		spnrPriority.setMinimumSize(new Dimension(65, 20));

		pnlPriority.setLayout(new BorderLayout());
		pnlPriority.setMinimumSize(new Dimension(65, 25));
		pnlPriority.setPreferredSize(new Dimension(65, 25));
		pnlPriority.add(spnrPriority, BorderLayout.CENTER);

		// A two-column grid with a 10-pixel gap; only the Apply button is ever added to it.
		pnlButtonContainer.setLayout(gridLayout1);
		gridLayout1.setHgap(10);
		gridLayout1.setColumns(2);

		// A one-pixel top matte border draws the line that separates the lock section from the
		// batch fields above it.
		Color sectionBorderColor = new Color(0xdfe4e7);
		if (sectionBorderColor != null)
		{
			pnlBatchLockInfoContainer.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, sectionBorderColor));
		}
		pnlBatchLockInfoContainer.setLayout(pnlBatchLockInfoLayout);

		btnApply.setName("btnApply");
		btnApply.setText("Apply");
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnApply_actionPerformed();
			}
		});

		btnGetLockInfo.setName("btnGetLockInfo");
		btnGetLockInfo.setText("Get Information");

		btnUnlock.setText("Clear Lock");

		// Starts on the empty card. The unlock card is shown only after a lock lookup made by a
		// capture admin.
		unlockPanel.setLayout(unlockBtnLayout);

		unlockPanel.add(emptyPanel, "panel");
		unlockPanel.add(btnUnlock, "UnlockButton");

		// This replaces the field's initial panel. With the rows fixed at 1, GridLayout derives
		// the column count from the number of children: 2 children give 2 columns, so the lookup
		// button and the card panel sit side by side.
		pnlUnlockContainer = new JPanel(new GridLayout(1, 1, 2, 2));

		pnlUnlockContainer.add(btnGetLockInfo);
		pnlUnlockContainer.add(unlockPanel);

		unlockBtnLayout.show(unlockPanel, "panel");

		// The admin check runs on every click, after the lookup. Admins get the Clear Lock card;
		// everyone else keeps the empty card.
		btnGetLockInfo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (btnGetLockInfo_actionPerformed() && CaptureStateManager.isCaptureAdmin()) {
					unlockBtnLayout.show(unlockPanel, "UnlockButton");
				}
			}
		});

		btnUnlock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnUnlock_actionPerformed();
			}
		});

		lblBatchInfo.setName("lblBatchInfo");
		lblBatchInfo.setText("Batch Information");
		lblBatchInfo.setOpaque(true);

		lblCreationDate.setName("lblCreationDate");
		lblCreationDate.setText("Date/Time Created");
		lblCreationDate.setLabelFor(txtCreationDate);
		lblCreationDate.setHorizontalAlignment(SwingConstants.TRAILING);

		lblBatchNotes.setName("lblBatchNotes");
		lblBatchNotes.setText("Batch Notes");
		lblBatchNotes.setLabelFor(txtBatchNotes);

		lblLockInfo.setName("lblLockInfo");
		lblLockInfo.setText("Lock Information");
		lblLockInfo.setOpaque(true);

		lblLockedBy.setName("lblLockedBy");
		lblLockedBy.setText("Locked By");
		lblLockedBy.setLabelFor(txtLockedBy);
		lblLockedBy.setHorizontalAlignment(SwingConstants.TRAILING);

		lblWorkstation.setName("lblWorkstation");
		lblWorkstation.setText("Workstation:");
		lblWorkstation.setLabelFor(txtWorkstation);
		lblWorkstation.setHorizontalAlignment(SwingConstants.TRAILING);

		txtLockedBy.setName("txtLockedBy");
		txtLockedBy.setEditable(false);
		txtLockedBy.setMinimumSize(new Dimension(350, 20));
		txtLockedBy.setPreferredSize(new Dimension(350, 20));

		txtWorkstation.setName("txtWorkstation");
		txtWorkstation.setEditable(false);
		txtWorkstation.setMinimumSize(new Dimension(350, 20));
		txtWorkstation.setPreferredSize(new Dimension(350, 20));

		this.setLayout(gridLayout);
		setSize(new Dimension(435, 260));
		setMinimumSize(new Dimension(100, 260));

		cboStatus.setName("cboStatus");
		cboStatus.setMinimumSize(new Dimension(350, 20));
		cboStatus.setPreferredSize(new Dimension(350, 20));

		// Set up the layout for the controls

		add(lblBatchInfo,
			new GridBagConstraints(0, 0, 4, 1, 0.01, 0.00, GridBagConstraints.CENTER,
								   GridBagConstraints.HORIZONTAL, new Insets(4, 4, 0, 4), 0, 6));

		// Each row pairs a label in column 0 with its field in column 1. The anchors flip between
		// east and west with the text direction, so labels always sit against their fields.
		add(lblBatchName, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
			LocalizationUtils.isLeftToRight() ? GridBagConstraints.EAST : GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(6, 0, 2, 16), 0, 0));
		add(txtBatchName, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
			LocalizationUtils.isLeftToRight() ? GridBagConstraints.WEST : GridBagConstraints.EAST,
			GridBagConstraints.NONE, new Insets(4, 0, 2, 0), 0, 6));

		add(lblCreatedBy, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
			LocalizationUtils.isLeftToRight() ? GridBagConstraints.EAST : GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(6, 0, 2, 16), 0, 0));
		add(txtCreatedBy, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
			LocalizationUtils.isLeftToRight() ? GridBagConstraints.WEST : GridBagConstraints.EAST,
			GridBagConstraints.NONE, new Insets(4, 0, 2, 0), 0, 6));

		add(lblCreationDate, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
			LocalizationUtils.isLeftToRight() ? GridBagConstraints.EAST : GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(6, 0, 2, 16), 0, 0));
		add(txtCreationDate, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
			LocalizationUtils.isLeftToRight() ? GridBagConstraints.WEST : GridBagConstraints.EAST,
			GridBagConstraints.NONE, new Insets(4, 0, 2, 0), 0, 6));

		add(lblLastModifiedBy, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
			LocalizationUtils.isLeftToRight() ? GridBagConstraints.EAST : GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(6, 0, 2, 16), 0, 0));
		add(txtLastModifiedBy, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
			LocalizationUtils.isLeftToRight() ? GridBagConstraints.WEST : GridBagConstraints.EAST,
			GridBagConstraints.NONE, new Insets(4, 0, 2, 0), 0, 6));

		add(lblLastModifiedDate, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
			LocalizationUtils.isLeftToRight() ? GridBagConstraints.EAST : GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(6, 4, 2, 16), 0, 0));
		add(txtLastModifiedDate, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
			LocalizationUtils.isLeftToRight() ? GridBagConstraints.WEST : GridBagConstraints.EAST,
			GridBagConstraints.NONE, new Insets(4, 0, 2, 0), 0, 6));

		add(lblPriority, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
			LocalizationUtils.isLeftToRight() ? GridBagConstraints.EAST : GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(6, 0, 2, 16), 0, 0));
		add(pnlPriority, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0,
			LocalizationUtils.isLeftToRight() ? GridBagConstraints.WEST : GridBagConstraints.EAST,
			GridBagConstraints.NONE, new Insets(4, 0, 2, 0), 0, 0));

		add(lblStatus, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
			LocalizationUtils.isLeftToRight() ? GridBagConstraints.EAST : GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(6, 0, 2, 16), 0, 0));
		add(cboStatus, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0,
			LocalizationUtils.isLeftToRight() ? GridBagConstraints.WEST : GridBagConstraints.EAST,
			GridBagConstraints.NONE, new Insets(4, 0, 2, 0), 0, 6));

		// FIRST_LINE_END lines the label up with the top of the tall notes area instead of its
		// centre.
		add(lblBatchNotes, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0,
			GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets(6, 0, 2, 16), 0, 0));
		add(scpBatchNotes, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0,
			LocalizationUtils.isLeftToRight() ? GridBagConstraints.WEST : GridBagConstraints.EAST,
			GridBagConstraints.NONE, new Insets(4, 0, 2, 0), 0, 0));

		pnlButtonContainer.add(btnApply, null);
		// Row 9 puts Apply under the notes column. Row 10 holds nothing, and GridBagLayout gives
		// an empty row no height.
		add(pnlButtonContainer,
			new GridBagConstraints(1, 9, 1, 1, 0.0, 0.00, GridBagConstraints.FIRST_LINE_END,
								   GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));

		// Spans three columns and fills both ways, so its top border runs across the panel as the
		// lock section separator.
		add(pnlBatchLockInfoContainer,
			new GridBagConstraints(0, 11, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								   GridBagConstraints.BOTH, new Insets(2, 0, 2, 0), 0, 0));

		add(lblLockInfo,
			new GridBagConstraints(0, 12, 1, 1, 0.00, 0.00, GridBagConstraints.LINE_START,
								   GridBagConstraints.HORIZONTAL, new Insets(4, 4, 0, 4), 0, 6));

		add(lblLockedBy, new GridBagConstraints(0, 13, 1, 1, 0.0, 0.0,
			LocalizationUtils.isLeftToRight() ? GridBagConstraints.EAST : GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(6, 0, 2, 16), 0, 0));
		add(txtLockedBy, new GridBagConstraints(1, 13, 1, 1, 0.0, 0.0,
			LocalizationUtils.isLeftToRight() ? GridBagConstraints.WEST : GridBagConstraints.EAST,
			GridBagConstraints.NONE, new Insets(1, 1, 2, 0), 0, 6));

		add(lblWorkstation, new GridBagConstraints(0, 14, 1, 1, 0.0, 0.0,
			LocalizationUtils.isLeftToRight() ? GridBagConstraints.EAST : GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(6, 0, 2, 16), 0, 0));
		add(txtWorkstation, new GridBagConstraints(1, 14, 1, 1, 0.0, 0.0,
			LocalizationUtils.isLeftToRight() ? GridBagConstraints.WEST : GridBagConstraints.EAST,
			GridBagConstraints.NONE, new Insets(1, 1, 2, 0), 0, 6));

		add(pnlUnlockContainer, new GridBagConstraints(0, 15, 1, 1, 0.0, 0.0,
			LocalizationUtils.isLeftToRight() ? GridBagConstraints.EAST : GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(6, 1, 2, 16), 0, 0));

		FlowLayout pnlSpacer1Layout = new FlowLayout();
		pnlSpacer1.setLayout(pnlSpacer1Layout);
		pnlSpacer1.setOpaque(false);
		// The spacer is the only component with a vertical weight (0.2). Extra height therefore
		// goes below the lock section, and the rows above stay packed at the top.
		add(pnlSpacer1,
			new GridBagConstraints(0, 16, 4, 1, 0.4, 0.2, GridBagConstraints.CENTER,
								   GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	} // jbInit

	/**
	 * Update the colors used by the panel for the active look and feel
	 */
	private void initLafScheme() {
		// Also reached from updateUI during super construction, when none of the components exist
		// yet.
		if (!panelInitialized) {
			return; // LaF colors not ready till initialized
		}
		Color bgColor = null;
		Color headerTextColor = null;
		Color headerBgColor = null;

		//If the accessibility setting is set, then use the default Laf, otherwise, set our own colors
		if (!CaptureStateManager.getClientSettings().isUseAccessibility()) {
			bgColor = new Color(0xf9f9f9);
		} else
		//Use the default Laf
		{
			bgColor = UIManager.getColor("Panel.background");
			headerTextColor = UIManager.getColor("InternalFrame.activeTitleForeground");
			headerBgColor = UIManager.getColor("InternalFrame.activeTitleBackground");
		}
		/**
		 * Set the background colors for all the components which use
		 * part of the panel, including the section label backgrounds.
		 */
		setBackground(bgColor);
		pnlButtonContainer.setBackground(bgColor);
		pnlBatchLockInfoContainer.setBackground(bgColor);
		pnlUnlockContainer.setBackground(bgColor);
		unlockPanel.setBackground(bgColor);
		emptyPanel.setBackground(bgColor);
		pnlPriority.setBackground(bgColor);
		pnlSpacer1.setBackground(bgColor);

		// headerBgColor is non-null only on the accessibility path and only when the look and feel
		// defines that key. The headers are opaque, so their background colour is visible.
		if (headerBgColor != null) {
			// Use the foreground/background colors of the active internal frame title.
			lblBatchInfo.setForeground(headerTextColor);
			lblBatchInfo.setBackground(headerBgColor);
			lblLockInfo.setForeground(headerTextColor);
			lblLockInfo.setBackground(headerBgColor);
		} else {
			// Use same background as batch and lock info pane.
			lblBatchInfo.setBackground(bgColor);
			lblLockInfo.setBackground(bgColor);
		}
	}

	/**
	 * Gets several resource strings for the controls
	 */
	private void initResourceStrings() {
		lblBatchName.setText(ResourceManager.getString("LBL_BATCHNAME"));
		lblCreatedBy.setText(ResourceManager.getString("LBL_CREATEDBY"));
		lblCreationDate.setText(ResourceManager.getString("LBL_DATETIMECREATED"));
		lblLastModifiedBy.setText(ResourceManager.getString("LBL_LASTMODIFIEDBY"));
		lblLastModifiedDate.setText(ResourceManager.getString("LBL_LASTMODIFIEDDATE"));
		lblStatus.setText(ResourceManager.getString("LBL_STATUS"));
		lblPriority.setText(ResourceManager.getString("LBL_PRIORITY"));
		lblBatchNotes.setText(ResourceManager.getString("LBL_BATCHNOTES"));
		btnApply.setText(ResourceManager.getString("BTN_APPLY"));
		lblBatchInfo.setText(ResourceManager.getString("TXT_BATCHINFORMATION"));
		btnGetLockInfo.setText(ResourceManager.getString("BTN_GETLOCKINFO"));
		lblLockInfo.setText(ResourceManager.getString("TXT_LOCKINFORMATION"));
		lblLockedBy.setText(ResourceManager.getString("LBL_LOCKEDBY"));
		lblWorkstation.setText(ResourceManager.getString("LBL_WORKSTATION"));
		btnUnlock.setText(ResourceManager.getString("BTN_ABANDONLOCK"));
	}

	/**
	 * Sets the batch displayed in this panel.
	 *
	 * @param batch A CaptureBatch object whose properties are being displayed in the panel.
	 */
	public void setBatch(CaptureBatch batch) {
		// Set before any control changes, so the setText, setValue and setSelectedIndex calls
		// below leave Apply untouched. The finally block clears the flag even if a getter throws.
		initializingFields = true;
		try {
			this.batch = batch;
			txtBatchName.setText(batch.getBatchName());
			txtCreatedBy.setText(batch.getCreatedBy());
			// Dates are formatted in medium style in the default locale. Only the last-modified
			// date is checked for null, so the batch needs a creation date.
			String strDate =
				SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM,
													 SimpleDateFormat.MEDIUM).format(batch.getCreatedDate());
			txtCreationDate.setText(strDate);
			txtLastModifiedBy.setText(batch.getLastModifiedBy());

			if (batch.getLastModifiedDate() != null) {
				String strDateModified =
					SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM,
														 SimpleDateFormat.MEDIUM).format(batch.getLastModifiedDate());
				txtLastModifiedDate.setText(strDateModified);
			} else {
				txtLastModifiedDate.setText("");
			}
			priorityModel.setValue(batch.getCurrentPriority());

			// Finds the combo entry whose status id equals the batch status id. If none matches,
			// the previous selection stays. Every element is cast to StatusWrapper, so the model
			// must come from setStatuses.
			CaptureBatchStatus batchStatus = batch.getCurrentStatus();
			if (batchStatus != null) {
				DefaultComboBoxModel model = (DefaultComboBoxModel)cboStatus.getModel();
				int numStatuses = model.getSize();
				for (int i = 0; i < numStatuses; i++) {
					StatusWrapper wrapper = (StatusWrapper)model.getElementAt(i);
					CaptureBatchStatus thisStatus = wrapper.getStatus();
					if (thisStatus != null && thisStatus.getId().equals(batchStatus.getId())) {
						cboStatus.setSelectedIndex(i);
						break;
					}
				}
			} else {
				// Index 0 is the "none" entry that setStatuses always adds first. On an empty
				// model, JComboBox rejects index 0 with an IllegalArgumentException, so
				// setStatuses must run before setBatch.
				cboStatus.setSelectedIndex(0);
			}

			// Set Batch Notes
			txtBatchNotes.setText(batch.getNote());

			//Check the batch lock status, and set internal state based on that and if user is an admin or not.
			txtLockedBy.setText("");
			// Clearing these keeps the lock details of a previously shown batch from staying on
			// screen.
			txtWorkstation.setText("");

			// Lookup is enabled only when the entity state is locked and the batch is not locked by the
			// current user on this machine. The machine key passed joins the computer name and the
			// NIC-derived name with a tab.
			if (batch.getBatchEntityState().intValue() == CaptureBatch.BATCH_ENTITY_STATE_LOCKED
				&& !batch.isLockedBy(
						CaptureStateManager.getCurrentUser(),
						CaptureStateManager.getComputerName() + "\t" +
						Utility.getComputerNameFromNic())) {
				btnGetLockInfo.setEnabled(true);
			} else {
				btnGetLockInfo.setEnabled(false);
			}

			// Goes back to the empty card, so a Clear Lock button left from an earlier batch is
			// hidden until the next lookup.
			unlockBtnLayout.invalidateLayout(pnlUnlockContainer);
			unlockBtnLayout.show(unlockPanel, "panel");

		} finally {
			initializingFields = false;
		}
	}

	/**
	 * Sets whether the panel controls are enabled for editing of the displayed batch.
	 *
	 * @param enable true if the controls should be enabled, false if they should be disabled
	 */
	public void setEnableEditing(boolean enable) {
		// Apply is always disabled here whatever the value of enable, so changing the mode drops
		// any pending-edit state. The profile rules are then applied on top.
		allowEditing = enable;
		spnrPriority.setEnabled(enable);
		cboStatus.setEnabled(enable);
		txtBatchNotes.setEnabled(enable);
		btnApply.setEnabled(false);
		disableBatchEditing(enable);
	}

	/**
	 * Disables Batch Notes/Priority/Status Editing based on Capture Profile Settings
	 */
	private void disableBatchEditing(boolean enable) {
		// With no active profile, the controls keep the plain enable value set by
		// setEnableEditing.
		if (CaptureStateManager.getActiveProfile() == null) {
			return;
		}
		// Each flag is true only when editing was requested and the profile allows that field.
		boolean batchnotes = enable & CaptureStateManager.getActiveProfile().getBatchNotesEnabled();
		boolean batchPriority =
			enable & CaptureStateManager.getActiveProfile().getBatchPriorityEnabled();
		boolean batchStatus = enable & CaptureStateManager.getActiveProfile().getBatchStatusEnabled();
		txtBatchNotes.setEnabled(batchnotes);
		spnrPriority.setEnabled(batchPriority);
		cboStatus.setEnabled(batchStatus);
		// When none of the three may be edited, allowEditing is cleared, so enableApplyButton can
		// never turn Apply on.
		if (!batchnotes && !batchPriority && !batchStatus) {
			System.out.println("disabling editing....");
			allowEditing = false;

		}

		if (!CaptureStateManager.getActiveProfile().getBatchNotesEnabled() &&
			!CaptureStateManager.getActiveProfile().getBatchPriorityEnabled() &&
			!CaptureStateManager.getActiveProfile().getBatchStatusEnabled())
			allowEditing = false;

	}

	/**
	 * Sets the CaptureBatchStatus objects available to be used when displaying this panel in edit mode.
	 *
	 * @param statuses List of CaptureBatchStatus objects.
	 */
	public void setStatuses(List<CaptureBatchStatus> statuses) {
		// A new model each call drops the previous entries and the selection. Duplicates in the
		// list become duplicate entries, and a null list throws on iteration.
		DefaultComboBoxModel statusModel = new DefaultComboBoxModel();
		// The null-status wrapper at index 0 is what setBatch selects for a batch with no status.
		// If it is chosen, saveBatchInfo stores null as the batch status.
		statusModel.addElement(new StatusWrapper(null)); // "None" option means no status assigned
		for (CaptureBatchStatus status : statuses) {
			statusModel.addElement(new StatusWrapper(status));
		}
		cboStatus.setModel(statusModel);
	}

	/**
	 * Saves any changes to the displayed batch when the apply button is clicked.
	 */
	private void btnApply_actionPerformed() {
		// Apply is disabled and listeners are told only when the save succeeds. After a failure
		// the button stays enabled, so the user can press it again.
		if (saveBatchInfo()) {
			enableApplyButton(false);
			fireAttributesChanged();
		}
	}

	/**
	 * Gets display attributes of the lock on the currently displayed batch.
	 *
	 * @return false when the lock lookup failed, so no lock details or unlock button are shown
	 */
	private boolean btnGetLockInfo_actionPerformed() {
		//Get information about the lock on the batch
		BatchLockEntity lock = null;

		// The lock is looked up by batch id. On a CaptureException, the lock fields are cleared,
		// the unlock button is hidden and listeners are not notified.
		try {
			lock = ServerManager.getClientBeanPort().findBatchLock(batch.getBatchId());
		} catch (CaptureException e) {
			e.printStackTrace();
			txtLockedBy.setText("");
			txtWorkstation.setText("");
			unlockBtnLayout.show(unlockPanel, "panel");
			return false;
		}

		//Set the new information back onto the form
		if (lock != null) {
			txtLockedBy.setText(lock.getUserID());
			txtWorkstation.setText(lock.getComputerName());
		}
		fireAttributesChanged();
		return true;
	}

	/**
	 * Gets a handle to the parent Frame object of this BatchInfoPanel.
	 *
	 * @return Frame object of this JPanel
	 */
	private Frame getParentFrame() {
		// Returns the nearest Frame ancestor, or null when the panel is not inside a frame.
		// JOptionPane then falls back to its default frame.
		return (Frame)SwingUtilities.getAncestorOfClass(Frame.class, this);
	}

	/**
	 * Unlocks the batch and updates the display.
	 */
	private void btnUnlock_actionPerformed() {
		// Warn the administrator with a pop up before performing this operation
		String message = ResourceManager.getString("MSG_BATCH_LOCKED_OTHERUSER");

		// The warning text depends on txtLockedBy, which the lookup filled in. If the holder is
		// the current user, the lock is described as held on another workstation; otherwise as
		// held by another user.
		if (txtLockedBy.getText().equals(CaptureStateManager.getCurrentUser())) {
			message = ResourceManager.getString("MSG_BATCH_LOCKED_OTHERWORKSTATION");
		}

		String unlockWarning = ResourceManager.getFormattedString("MSG_ABANDONLOCK", message);

		// Any answer other than Yes, including closing the dialog, leaves the lock in place.
		if (JOptionPane.YES_OPTION !=
			JOptionPane.showConfirmDialog(getParentFrame(), unlockWarning,
										  ResourceManager.getString("MSG_ABANDONLOCK_TITLE"),
										  JOptionPane.YES_NO_OPTION,
										  JOptionPane.WARNING_MESSAGE)) {
			return;
		}

		// Unlock the batch
		try {
			// The display reset and the listener notification below run only when this call
			// succeeds.
			ServerManager.getClientBeanPort().unlockBatch(batch.getBatchId());
		} catch (CaptureException e) {
			e.printStackTrace();
			return;
		}


		txtLockedBy.setText("");
		txtWorkstation.setText("");
		// Lookup is disabled and the empty card is shown again, so another lock lookup needs a
		// fresh setBatch.
		btnGetLockInfo.setEnabled(false);
		unlockBtnLayout.invalidateLayout(pnlUnlockContainer);
		unlockBtnLayout.show(unlockPanel, "panel");
		fireAttributesChanged();
	}

	/**
	 * Saves changes to the batch.
	 *
	 * @return boolean indicator of whether information was successfully written to the database or not
	 */
	private boolean saveBatchInfo() {
		// All four values are copied onto the batch before persist is called. If persist fails,
		// the in-memory batch already holds the edited values, even though false is returned.
		boolean saved = false;
		batch.setBatchName(txtBatchName.getText());

		batch.setCurrentPriority((Integer)spnrPriority.getValue());

		// The cast relies on every combo item being a StatusWrapper, which setStatuses guarantees.
		CaptureBatchStatus status = ((StatusWrapper)cboStatus.getSelectedItem()).getStatus();
		batch.setCurrentStatus(status);

		batch.setNote(txtBatchNotes.getText());
		try {
			batch.persist();
			saved = true;

		} catch (Throwable t) {
			CaptureStateManager.getErrorManager().showMessage(this, Level.SEVERE,
															  ResourceManager.getString("MSG_ERR_UPDATEBATCHINFO"),
															  t, true);
		}

		return saved;
	}

	/**
	 * Adds a listener to this BatchInfoPanel.
	 *
	 * @param listener A BatchInfoPanelListener to be notified of changes to the panel.
	 */
	public void addBatchInfoPanelListener(BatchInfoPanelListener listener) {
		// Uses JComponent's shared listenerList, keyed by listener class, so these entries sit
		// beside Swing's own listeners without mixing with them.
		listenerList.add(BatchInfoPanelListener.class, listener);
	}

	/**
	 * Removes a listener from this BatchInfoPanel.
	 *
	 * @param listener A BatchInfoPanelListener to be removed as a listener.
	 */
	public void removeBatchInfoPanelListener(BatchInfoPanelListener listener) {
		listenerList.remove(BatchInfoPanelListener.class, listener);
	}

	/**
	 * Gets the BatchInfoPanelListener instances that have been added to the BatchInfoPanel.
	 *
	 * @return Array of BatchInfoPanelListener instances.
	 */
	public BatchInfoPanelListener[] getBatchInfoPanelListeners() {
		return listenerList.getListeners(BatchInfoPanelListener.class);
	}


	/**
	 * Notifies all BatchInfoPanelListeners that the attributes have changed.
	 */

	public void fireAttributesChanged() {
		Object[] listeners = listenerList.getListenerList();
		// The list holds class and listener pairs, so the loop steps by 2 from the end. With A
		// then B registered, the array is [class, A, class, B]: i=2 notifies B, then i=0 notifies
		// A.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == BatchInfoPanelListener.class) {
				((BatchInfoPanelListener)listeners[i + 1]).attributesChanged();
			}
		}
	}

	/******************************************
	 *   DocumentListener interface methods   *
	 ******************************************/

	/**
	 * Enables the apply button when text is inserted.
	 */
	public void insertUpdate(DocumentEvent e) {
		// This also fires for the spinner's text field when it has the default editor.
		enableApplyButton(true);
	}

	/**
	 * Enables the apply button when text is removed.
	 */
	public void removeUpdate(DocumentEvent e) {
		enableApplyButton(true);
	}

	/**
	 * Enables the apply button when an attribute of the text changes.
	 */
	public void changedUpdate(DocumentEvent e) {
		enableApplyButton(true);
	}

	/**
	 * Enables the apply button if editing is allowed and the enable
	 * setting is true.
	 *
	 * @param enable boolean indicator of whether to enable the button
	 */
	private void enableApplyButton(boolean enable) {
		// While setBatch is filling the fields, the call is ignored entirely and the button keeps
		// its state. Otherwise enable=false always disables it, and enable=true enables it only
		// when allowEditing is set.
		if (!initializingFields) {
			btnApply.setEnabled(allowEditing && enable);
		}
	}


	/**
	 * Override of updateUI method to refresh component presentation
	 *
	 * @see javax.swing.JComponent#updateUI()
	 */
	public void updateUI() {
		// Colours are recomputed before the look and feel change reaches the child components. The
		// call made during construction is skipped by initLafScheme's guard.
		initLafScheme();
		super.updateUI();
	}

	/**
	 * This class is a wrapper used for providing a display string for a
	 * CaptureBatchStatus object in lists and dropdowns used on the form.
	 */
	private class StatusWrapper {

		/**
		 * Null stands for the "none" choice. getStatus hands it to saveBatchInfo unchanged.
		 */
		private CaptureBatchStatus status;

		StatusWrapper(CaptureBatchStatus status) {
			this.status = status;

		}

		CaptureBatchStatus getStatus() {
			return status;
		}

		/**
		 * The combo box shows this text. A null status shows the localized TXT_NONE string;
		 * otherwise the status value is passed through Utility.nonNullString.
		 */
		public String toString() {
			if (status != null) {
				return Utility.nonNullString(status.getValue());
			} else {
				return ResourceManager.getString("TXT_NONE");
			}
		}
	}
}
