/*
 * Presents a modal dialog where the user builds batch search criteria: a name, a date range and
 * check-box lists of statuses, priorities and batch states. Callers must supply a ClientProfile
 * and the workspace statuses, and may supply a BatchSearchSelectionInfo, before calling
 * setVisible(true). init() then rebuilds the lists from the profile and pre-checks the entries
 * already held in the selection info. Clicking a row or pressing Enter or Space flips the check
 * mark stored in a SelectableListItem, which CheckboxRenderer draws. OK copies the widgets back
 * into that same selection info and clears the canceled flag, while Cancel, Escape and closing the
 * window leave it untouched.
 */
package oracle.oddc.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureBatchStatus;
import oracle.oddc.client.data.ClientProfile;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.util.LocalizationUtils;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.plaf.basic.SpinningCalendarHeaderHandler;

/**
 * Modal, so setVisible(true) blocks the caller until OK or Cancel disposes the dialog; the caller
 * then reads isCanceled() and getSelectionInfo().
 */
public class BatchSearchDialog extends JDialog implements HelpConstants {
	private static final long serialVersionUID = 1L;

    private GridBagLayout batchSearchLayout = new GridBagLayout();
    private JLabel lblBatchName = new JLabel();
    private JTextField txtBatchName = new JTextField();
    private JPanel pnlDateRange = new JPanel();
    private GridBagLayout dateRangeLayout = new GridBagLayout();
    private JLabel lblFromDate = new JLabel();
    private JLabel lblToDate = new JLabel();
    private JXDatePicker dpFromDate;
    private JXDatePicker dpToDate;
    private JLabel lblStatus = new JLabel();
    private JScrollPane scpStatus = new JScrollPane();
    private JList lstStatus = new JList();
    private JLabel lblPriority = new JLabel();
    private JScrollPane scpPriority = new JScrollPane();
    private JList lstPriority = new JList();
    private JLabel lblBatchState = new JLabel();
    private JScrollPane scpBatchState = new JScrollPane();
    private JList lstBatchState = new JList();
    private JPanel pnlOkCancel = new JPanel();
    private GridLayout buttonsLayout = new GridLayout();
    private JButton btnOK = new JButton();
    private JButton btnCancel = new JButton();
    private JButton btnHelp = new JButton();
    private JPanel pnlButtons = new JPanel();
    private JButton btnClear = new JButton();
    private GridBagLayout pnlButtonsLayout = new GridBagLayout();
	/**
	 * Starts true and is reset to true by init() on every show; only the OK handler sets it false,
	 * so any other way of closing reports a cancel.
	 */
	private boolean canceled = true;
	/**
	 * Must be set through setClientProfile before the dialog is shown, since it supplies the
	 * allowed statuses, priorities, batch state mask and day range; transient keeps it out of the
	 * serialized form of this Swing component.
	 */
	private transient ClientProfile clientProfile = null;
	/**
	 * Every status known to the workspace; statuses named by the profile are looked up in it by
	 * ID, and it is shown in full when the profile names none.
	 */
	private transient List<CaptureBatchStatus> batchStatuses;
	private JPanel pnlPriorityAndState = new JPanel();
	private GridBagLayout priorityAndStateLayout = new GridBagLayout();
	/**
	 * Shared with the caller: init() reads it to pre-check entries, and saveConfig() writes the OK
	 * result into this same object.
	 */
	private transient BatchSearchSelectionInfo selectionInfo;
	private boolean dialogInitialized = false;
	/**
	 * Colors used by CheckboxRenderer for rows that are not highlighted; set in initLafScheme,
	 * which the constructor calls before the dialog can paint.
	 */
	private Color listCellBackground;
	private Color listCellForeground;
	
	public BatchSearchDialog(Frame owner) {
		super(owner, "Batch Search Criteria", true/*modal*/);
        // jbInit must run first because it creates the date pickers that setResourceStrings
        // dereferences.
        try {
            jbInit();
            // specify custom UI items for batch status, priority, and state lists.
            lstStatus.setCellRenderer(new CheckboxRenderer());
            // Each list gets its own renderer and handlers; the handlers cast the event source
            // back to JList and flip check marks through toggleItemAt.
            lstStatus.addMouseListener(new MouseHandler());
            lstStatus.addKeyListener(new KeyHandler());
            lstPriority.setCellRenderer(new CheckboxRenderer());
            lstPriority.addMouseListener(new MouseHandler());
            lstPriority.addKeyListener(new KeyHandler());
            lstBatchState.setCellRenderer(new CheckboxRenderer());
            lstBatchState.addMouseListener(new MouseHandler());
            lstBatchState.addKeyListener(new KeyHandler());
            setResourceStrings();
			LocalizationUtils.applyComponentOrientation(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialogInitialized = true;
        // Runs after the try block, so the selection colors and the renderer's cell colors are set
        // even if the layout setup threw.
        initLafScheme();
    }

	
    /**
     * Replaces the English fallback texts set in jbInit with localized strings, and ties each date
     * label and tooltip to its picker.
     */
    private void setResourceStrings() {
        setTitle(ResourceManager.getString("TXT_BATCHSEARCHCRITERIA"));
		lblBatchName.setText(ResourceManager.getString("LBL_SEARCH_BATCHNAME"));
		lblFromDate.setText(ResourceManager.getString("LBL_SEARCH_FROMDATE"));
		dpFromDate.setName("dpFromDate");
		lblFromDate.setLabelFor(dpFromDate);
		dpFromDate.getEditor().setToolTipText(ResourceManager.getString("LBL_SEARCH_FROMDATE"));
		lblToDate.setText(ResourceManager.getString("LBL_SEARCH_TODATE"));
        dpToDate.setName("dpToDate");
        lblToDate.setLabelFor(dpToDate);
		dpToDate.getEditor().setToolTipText(ResourceManager.getString("LBL_SEARCH_TODATE"));
		lblStatus.setText(ResourceManager.getString("LBL_SEARCH_STATUS"));
		lblPriority.setText(ResourceManager.getString("LBL_SEARCH_PRIORITY"));
		lblBatchState.setText(ResourceManager.getString("LBL_SEARCH_BATCHSTATE"));
		btnHelp.setText(ResourceManager.getString("BTN_HELP"));
		btnOK.setText(ResourceManager.getString("BTN_OK"));
		btnCancel.setText(ResourceManager.getString("BTN_CANCEL"));
		btnClear.setText(ResourceManager.getString("BTN_CLEARCRITERIA"));
	}
	
    private void jbInit() throws Exception {
    	// Use the spinning calendar header handler for the date pickers.
    	UIManager.put("CalendarHeaderHandler", SpinningCalendarHeaderHandler.class.getName());
    	// UIManager defaults are global, so the header handler key above must be set before these
    	// pickers are built, and it also applies to any picker created later in the application.
    	dpFromDate = new JXDatePicker(Locale.getDefault());
    	dpToDate = new JXDatePicker(Locale.getDefault());
    	dpFromDate.getMonthView().setZoomable(true);
    	dpToDate.getMonthView().setZoomable(true);
    	
		ImageIcon icon = new ImageIcon(getClass().getResource("/oracle/oddc/client/qual_magnifyingglass_16_full.png"));
		setIconImage(icon.getImage());		
        setLayout(batchSearchLayout);
        // This size is provisional; setVisible calls pack() before every show.
        setSize(new Dimension(589, 443));
        setMinimumSize(new Dimension(525, 430));
        lblBatchName.setName("lblSearchBatchName");
        lblBatchName.setText("Name:");
        txtBatchName.setName("tfSearchBatchName");
        lblBatchName.setLabelFor(txtBatchName);
        pnlDateRange.setLayout(dateRangeLayout);
        lblFromDate.setName("lblFromDate");
        lblFromDate.setText("From Date:");
        lblToDate.setText("To Date:");
        lblToDate.setName("lblToDate");
        lblStatus.setName("lblSearchBatchStatus");
        lblStatus.setText("Status:");
        lstStatus.setName("lstStatus");
        lblStatus.setLabelFor(lstStatus);
        // Single selection only moves the highlighted row; which entries count as chosen is the
        // check state kept in each SelectableListItem, not the JList selection.
        lstStatus.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lstStatus.setVisibleRowCount(6);
        lblPriority.setName("lblSearchPriority");
        lblPriority.setText("Priority:");
        lstPriority.setName("lstPriority");
        lblPriority.setLabelFor(lstPriority);
        lstPriority.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lstPriority.setVisibleRowCount(4);
        scpPriority.getViewport().add(lstPriority, null);
        lblBatchState.setName("lblBatchState");
        lblBatchState.setText("Batch State:");
        lstBatchState.setName("lstBatchState");
        lblBatchState.setLabelFor(lstBatchState);
        lstBatchState.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lstBatchState.setVisibleRowCount(4);
        scpBatchState.getViewport().add(lstBatchState, null);
        pnlOkCancel.setLayout(buttonsLayout);
        buttonsLayout.setColumns(2);
        buttonsLayout.setHgap(10);
        btnHelp.setName("btnBatchSearchHelp");
        btnHelp.setText("Help");
        btnOK.setName("btnBatchSearchOK");
        btnOK.setText("Ok");
        btnCancel.setName("btnBatchSearchCancel");
        btnCancel.setText("Cancel");
        // Content rows use GridBagLayout column 2 with rows 1, 2, 4, 6, 7, 9 and 11; the skipped
        // row numbers hold nothing and collapse, so only their relative order matters.
        this.add(lblBatchName, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(8, 6, 0, 0), 0, 0));
        this.add(txtBatchName, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 6, 0, 6), 0, 0));
		// Anchors flip between WEST and EAST with LocalizationUtils.isLeftToRight() so labels hug
		// the leading edge in right-to-left locales too.
		pnlDateRange.add(lblFromDate, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, (LocalizationUtils.isLeftToRight()?
						                                                                                GridBagConstraints.WEST:
						                                                                                GridBagConstraints.EAST), GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		 pnlDateRange.add(lblToDate, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, (LocalizationUtils.isLeftToRight()?
		                                                                                GridBagConstraints.WEST:
		                                                                                GridBagConstraints.EAST), GridBagConstraints.NONE, new Insets(0, 6, 0, 0), 0, 0));
		 // Equal weightx of 0.1 on both pickers splits spare width evenly between them.
		 pnlDateRange.add(dpFromDate, new GridBagConstraints(1, 2, 1, 1, 0.1, 0.0, (LocalizationUtils.isLeftToRight()?
                                                                                                   GridBagConstraints.WEST:
                                                                                                   GridBagConstraints.EAST), GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		 pnlDateRange.add(dpToDate, new GridBagConstraints(3, 2, 1, 1, 0.1, 0.0, (LocalizationUtils.isLeftToRight()?
                                                                                                  GridBagConstraints.WEST:
                                                                                                  GridBagConstraints.EAST), GridBagConstraints.HORIZONTAL, new Insets(0, 6, 0, 0), 0, 0));
        this.add(pnlDateRange, new GridBagConstraints(2, 4, 1, 1, 0.1, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(8, 6, 0, 6), 0, 0));
        this.add(lblStatus, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(8, 6, 0, 0), 0, 0));
        scpStatus.getViewport().add(lstStatus, null);
        // This is the only component with a nonzero weighty, so the status list absorbs all extra
        // height when the dialog is resized.
        this.add(scpStatus, new GridBagConstraints(2, 7, 1, 1, 0.1, 0.1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 6, 0, 6), 0, 0));
        pnlOkCancel.add(btnHelp, null);
        pnlOkCancel.add(btnOK, null);
        pnlOkCancel.add(btnCancel, null);
        // getContentPane().add and this.add reach the same pane, since JDialog forwards add to its
        // content pane.
        this.getContentPane().add(pnlButtons, new GridBagConstraints(2, 11, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 6, 6, 6), 0, 0));
        pnlPriorityAndState.setLayout(priorityAndStateLayout);
		pnlPriorityAndState.add(lblPriority, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, (LocalizationUtils.isLeftToRight()?
                																				GridBagConstraints.WEST:
                																				GridBagConstraints.EAST), GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		pnlPriorityAndState.add(lblBatchState, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, (LocalizationUtils.isLeftToRight()?
                																			 	GridBagConstraints.WEST:
                																			 	GridBagConstraints.EAST), GridBagConstraints.NONE, new Insets(0, 6, 0, 0), 0, 0));
		 pnlPriorityAndState.add(scpPriority, new GridBagConstraints(1, 2, 1, 1, 0.1, 0.0, (LocalizationUtils.isLeftToRight()?
                 																		GridBagConstraints.WEST:
                 																		GridBagConstraints.EAST), GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		 pnlPriorityAndState.add(scpBatchState, new GridBagConstraints(3, 2, 1, 1, 0.1, 0.0, (LocalizationUtils.isLeftToRight()?
                 																		  GridBagConstraints.WEST:
                 																		  GridBagConstraints.EAST), GridBagConstraints.HORIZONTAL, new Insets(0, 6, 0, 0), 0, 0));
        this.getContentPane().add(pnlPriorityAndState, new GridBagConstraints(2, 9, 1, 1, 0.1, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(8, 6, 0, 6), 0, 0));
        pnlButtons.setLayout(pnlButtonsLayout);
		// Clear Criteria sits at the leading edge and takes all spare width (weightx 0.1), which
		// pushes the Help/OK/Cancel grid to the trailing edge.
		pnlButtons.add(btnClear, new GridBagConstraints(1, 1, 1, 1, 0.1, 0.0, (LocalizationUtils.isLeftToRight()?
				                																   GridBagConstraints.WEST:
				                																   GridBagConstraints.EAST), GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		pnlButtons.add(pnlOkCancel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, (LocalizationUtils.isLeftToRight()?
						                                                                  GridBagConstraints.EAST:
						                                                                  GridBagConstraints.WEST), GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        btnHelp.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    CaptureStateManager.showHelp("f_see_access_batches.htm-CJAGAJCA");
                }
            });
        // saveConfig must run before dispose so the selection info already holds the widget values
        // when the blocked setVisible call returns to the caller.
        btnOK.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    saveConfig();
                    canceled = false;
                    dispose();
                }
            });
        btnCancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doCancelAction();
                }
            });
        btnClear.setName("btnClear");
        btnClear.setText("Clear Criteria");
        btnClear.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnClear_actionPerformed();
                }
            });
        // Escape is bound on the root pane with WHEN_IN_FOCUSED_WINDOW so it cancels whichever
        // child has focus, and it goes through the same doCancelAction as the Cancel button.
        getRootPane().getActionMap().put("ESCAPE", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    doCancelAction();
                }
            });
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESCAPE");
		// Pressing Enter where the focused component does not consume it activates OK through the
		// root pane's default button.
		getRootPane().setDefaultButton(btnOK);
    }

	/**
	 * Initializes the look and feel for this dialog, according to if accessibility,
	 * is in use or not.
	 */
	private void initLafScheme() {
		// Without accessibility, fixed light colors are used; with it, system text colors are used
		// and the selection colors invert the normal cell colors, so a highlighted row draws
		// SystemColor.text on SystemColor.textText.
		Color bgColor = null;
		Color selectionBgColor = null;
		Color selectionFgColor = null;
		if (!CaptureStateManager.getClientSettings().isUseAccessibility()) {
			bgColor = new Color(235, 239, 245);
			selectionBgColor = new Color(220, 227, 235);
			selectionFgColor = Color.black;
			listCellBackground = Color.white;
			listCellForeground = Color.black;
		}
		else {
			bgColor = UIManager.getColor("Panel.background");
			listCellBackground = java.awt.SystemColor.text;
			listCellForeground = java.awt.SystemColor.textText;
			selectionBgColor = listCellForeground;
			selectionFgColor = listCellBackground;
		}
		setBackground(bgColor);
		lstStatus.setSelectionBackground(selectionBgColor);
		lstStatus.setSelectionForeground(selectionFgColor);
		lstPriority.setSelectionBackground(selectionBgColor);
		lstPriority.setSelectionForeground(selectionFgColor);
		lstBatchState.setSelectionBackground(selectionBgColor);
		lstBatchState.setSelectionForeground(selectionFgColor);
		// Recolors panels, buttons and labels only; lists, text fields and pickers keep their own
		// backgrounds.
		setComponentsBackground(this, bgColor);
	}

	
	/**
	 * Recursively applies a background color to the panels, buttons and labels in a container.
	 *
	 * @param container        The container whose components are updated.
	 * @param backgroundColor  The background color to apply.
	 */
	private void setComponentsBackground(Container container, Color backgroundColor) {
		// Set each the background color of the following component types: JPanel, 
		// AbstractButton, and JLabel. recursively for each container type that we're iterating over.
		for (int i = container.getComponentCount()-1; i >= 0; i--) {
			Component comp = container.getComponent(i);
			if (comp instanceof JPanel || comp instanceof AbstractButton || comp instanceof JLabel) {
				comp.setBackground(backgroundColor);
			}
			// Every Swing component is a Container, so this descends into buttons, scroll panes
			// and pickers too, reaching any panels and labels nested inside them.
			if (comp instanceof Container) {
				setComponentsBackground((Container)comp, backgroundColor);
			}
		}
	}
	
	
	/**
	 * Shared by the Cancel button and the Escape binding; selectionInfo is left unchanged.
	 */
	private void doCancelAction() {
		canceled = true;
		dispose();					
	}

	
	public void addNotify() {
		super.addNotify();
		getRootPane().setDefaultButton(btnOK);
		// addNotify runs when the dialog becomes displayable, the point at which
		// requestFocusInWindow can succeed, so the name field gets initial focus each time the
		// dialog is shown.
		txtBatchName.requestFocusInWindow();
	}
	
	
	public void removeNotify() {
		super.removeNotify();
		getRootPane().setDefaultButton(null);
	}
	
	
	private void saveConfig() {
		// Save all UI settings to the selection info.
		selectionInfo.setBatchName(txtBatchName.getText());
		Date fromDate = null;
		Date toDate = null;
		// A date is taken only when the editor shows text, so after Clear Criteria blanks the
		// editors both dates save as null even if the pickers still hold a date.
		if (dpFromDate.getEditor().getText().trim().length() > 0) {
			fromDate = dpFromDate.getDate();
		}
		if (dpToDate.getEditor().getText().trim().length() > 0) {
			toDate = dpToDate.getDate();
		}
		// swap from date with to date if to date is earlier than the from date
		if (fromDate != null && toDate != null && fromDate.after(toDate)) {
			// Example: a From of day 10 and a To of day 5 are stored as from day 5, to day 10.
			Date swap = fromDate;
			fromDate = toDate;
			toDate = swap;
		}
		selectionInfo.setFromDate(fromDate);
		selectionInfo.setToDate(toDate);
		// The lists hold check states rather than JList selections, so these getters read every
		// item's selected flag.
		List<String> statuses = getSelectedStatusIDs();
		selectionInfo.setStatuses(statuses);
		List<Integer> priorities = getSelectedPriorities();
		selectionInfo.setPriorities(priorities);
		selectionInfo.setState(getSelectedBatchStates());
	}

	
	/**
	 * Initializes dialog component state before it is shown.
	 */
	private void init() {
		// Reset on every show so an OK from an earlier session does not leak into this session's
		// result.
		canceled = true;
		if (selectionInfo == null)
			selectionInfo = new BatchSearchSelectionInfo();
		// The three list builders read selectionInfo, so it must exist before they run.
		initStatuses();
		initPriorities();
		initBatchStates();
		
		// When the profile sets either bound, both pickers are limited to a window of past days,
		// and 0 with 0 means no limit. Example: from 30 and to 7 gives min 7 and max 30, so the
		// pickers accept dates from 30 days ago up to 7 days ago. Using min/max makes the order of
		// the two settings irrelevant.
		if (clientProfile.getBatchFilterDaysOldFrom() != 0 || clientProfile.getBatchFilterDaysOldTo() != 0) {
			int minDaysOld = Math.min(clientProfile.getBatchFilterDaysOldFrom(), clientProfile.getBatchFilterDaysOldTo());
			int maxDaysOld = Math.max(clientProfile.getBatchFilterDaysOldFrom(), clientProfile.getBatchFilterDaysOldTo());
			Calendar cal = Calendar.getInstance();
			// Subtracting days from the current instant keeps the current time of day in the
			// bound.
			cal.add(Calendar.DATE, -maxDaysOld);
			Date dt = cal.getTime();
			dpFromDate.getMonthView().setLowerBound(dt);
			dpToDate.getMonthView().setLowerBound(dt);
			cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -minDaysOld);
			dt = cal.getTime();
			dpFromDate.getMonthView().setUpperBound(dt);
			dpToDate.getMonthView().setUpperBound(dt);

		}
		
		// A null name leaves the field's current text in place, and likewise a null saved date
		// below leaves its picker as it was.
		if (selectionInfo.getBatchName() != null)
			txtBatchName.setText(selectionInfo.getBatchName());
		
		if (selectionInfo.getFromDate() != null) {
			Date fromDate = selectionInfo.getFromDate();
			dpFromDate.setDate(fromDate);
		}
		if (selectionInfo.getToDate() != null) {
			Date toDate = selectionInfo.getToDate();
			dpToDate.setDate(toDate);
		}
		// The link day under each calendar always points at today, labeled with a localized format
		// string.
		Date today = new Date();
		String todayString = ResourceManager.getString("JXDatePicker.linkFormat");
		dpFromDate.setLinkDay(today, todayString);
		dpToDate.setLinkDay(today, todayString);
	}

	
	/**
	 * Initializes the statuses list component.
	 */
	@SuppressWarnings("unchecked")
	private void initStatuses() {
		// Items follow the profile's order when it names statuses, and the workspace order
		// otherwise.
		DefaultListModel statusesModel = new DefaultListModel();
		List<String> profileStatuses = clientProfile.getStatuses();
		List<CaptureBatchStatus> statuses = null;
		// A profile that names statuses restricts the list to those; an empty profile list shows
		// every workspace status.
		if (!profileStatuses.isEmpty()) {
			statuses = lookupStatusEntities(profileStatuses);
		}
		else {
			statuses = batchStatuses;
		}
		for (int statusIdx = 0; statusIdx < statuses.size(); statusIdx++) {
			boolean selected = false;
			// A status is pre-checked when its ID equals one of the IDs stored in selectionInfo.
			List<String> selectedStatusIDs = selectionInfo.getStatuses();
			for (int i = 0; i < selectedStatusIDs.size(); i++) {
				if (statuses.get(statusIdx).getId().equals(selectedStatusIDs.get(i))) {
					selected = true;
					break;
				}				
			}
			SelectableListItem<CaptureBatchStatus> item = 
				new SelectableListItem<CaptureBatchStatus>(statuses.get(statusIdx), selected) {
					@Override
					public String toString() {
						return getValue().getValue();
					}
				};
			statusesModel.addElement(item);
		}
		lstStatus.setModel(statusesModel);
		// Highlights the first row for keyboard use; it does not check it.
		if (statuses.size() > 0)
			lstStatus.setSelectedIndex(0);
	}

	
	/**
	 * Initializes the priority list component.
	 */
	@SuppressWarnings("unchecked")
	private void initPriorities()
	{
		DefaultListModel prioritiesModel = new DefaultListModel();
		List<Integer> priorities = clientProfile.getPriorities();
		// With no profile priorities the list offers 0 through 10.
		if (priorities.isEmpty()) {
			priorities = Arrays.asList(new Integer[] {0,1,2,3,4,5,6,7,8,9,10});
		}
		for (Integer integer : priorities) {
			int priority = integer;
			boolean selected = false;
			List<Integer> selectedPriorities = selectionInfo.getPriorities();
			for (int i = 0; i < selectedPriorities.size(); i++) {
				// priority is an int, so the Integer is unboxed and the values compare numerically
				// rather than by reference.
				if (priority == selectedPriorities.get(i)) {
					selected = true;
					break;
				}				
			}
			SelectableListItem<Integer> item = 
				new SelectableListItem<Integer>(priority, selected);
			prioritiesModel.addElement(item);
		}
		lstPriority.setModel(prioritiesModel);
		if (priorities.size() > 0)
			lstPriority.setSelectedIndex(0);
	}
	
	
	/**
	 * Initializes the batch states list component.
	 */
	@SuppressWarnings("unchecked")
	private void initBatchStates() {
		DefaultListModel batchStateModel = new DefaultListModel();
		// Bit mask of allowed states; it is unboxed in the test below.
		Integer filterState = clientProfile.getBatchFilterState();
		List<BatchStateItem> states = new ArrayList<BatchStateItem>();
		// Each state ID is a separate bit, so several states combine into one mask by OR.
		states.add(new BatchStateItem(CaptureBatch.BATCH_ENTITY_STATE_READY, ResourceManager.getString("TXT_BATCHSTATE_READY")));
		states.add(new BatchStateItem(CaptureBatch.BATCH_ENTITY_STATE_LOCKED, ResourceManager.getString("TXT_BATCHSTATE_LOCKED")));
		states.add(new BatchStateItem(CaptureBatch.BATCH_ENTITY_STATE_ERROR, ResourceManager.getString("TXT_BATCHSTATE_ERROR")));
		states.add(new BatchStateItem(CaptureBatch.BATCH_ENTITY_STATE_PROCESSING, ResourceManager.getString("TXT_BATCHSTATE_PROCESSING")));
		Integer selectionInfoBatchState = selectionInfo.getState();
		for (BatchStateItem stateItem : states) {
			// a filter state of 0 allows every batch state
			if ((filterState & stateItem.getId()) > 0 || filterState == 0) {
				// Example: a filter of 17 shows only the items with IDs 1 and 16, and a saved
				// state of 16 then pre-checks only the second of those two.
				boolean selected = (selectionInfoBatchState & stateItem.getId()) > 0;
				SelectableListItem<BatchStateItem> item = 
					new SelectableListItem<BatchStateItem>(stateItem, selected);
				batchStateModel.addElement(item);
			}
		}
		lstBatchState.setModel(batchStateModel);
		if (batchStateModel.getSize() > 0)
			lstBatchState.setSelectedIndex(0);
	}
	
	
	/**
	 * Displays the Batch Search Criteria modal dialog.
	 *
	 * @param  visible  Indicates whether the dialog is visible.
	 *
	 */
	public void setVisible(boolean visible) {
		// Setup runs only when showing, so hiding skips init. Because the dialog is modal,
		// super.setVisible(true) blocks until OK or Cancel disposes it.
		if (visible) {
			// Both must be supplied through their setters beforehand, because init() dereferences
			// them.
			if (clientProfile == null)
				throw new NullPointerException("clientProfile can not be null.");
			if (batchStatuses == null)
				throw new NullPointerException("batchStatuses cannot be null.");
			
			init();
			// pack() resizes to the preferred size of the rebuilt lists, overriding the size set
			// in jbInit.
			pack();
			setLocationRelativeTo(getOwner());
		}
		super.setVisible(visible);
	}
	
	
	/**
	 * Toggles selection state of the item at the specified index in the 
	 * list component.
	 * 
	 * @param   list     The list component containing the list item to toggle.
	 * @param   index    The index of the list selection.	 
	 */
	private void toggleItemAt(JList list, int index) {
		// The model is always a DefaultListModel of SelectableListItem, as built by the init
		// methods. repaint is needed because the item changed without the model firing an event.
		SelectableListItem item = (SelectableListItem)((DefaultListModel)list.getModel()).get(index);
		item.setSelected(!item.isSelected());
		list.repaint();
	}
	
	
	/**
	 * Indicates whether <tt>BatchSearchDialog</tt> was canceled or not.
	 * 
	 * @return true if the dialog was canceled; otherwise, false.
	 */
	public boolean isCanceled() {
		return canceled;
	}

	
	/**
	 * Returns the currently selected status IDs.
	 * 
	 * @return  A list consisting of the status IDs for each selected status.
	 */
	@SuppressWarnings("unchecked")
	private List<String> getSelectedStatusIDs() {
		ArrayList<String> selected = new ArrayList<String>();
		DefaultListModel listModel = (DefaultListModel)lstStatus.getModel();
		for (int i = 0; i < listModel.getSize(); i++) {
			SelectableListItem<CaptureBatchStatus> item = 
				(SelectableListItem<CaptureBatchStatus>)(SelectableListItem)listModel.get(i);
			if (item.isSelected()) {
				// The result is in list order, and an empty result means nothing is checked.
				selected.add(item.getValue().getId());
			}
		}
		return selected;
	}
	
	
	/**
	 * Returns the currently selected priorities.
	 * 
	 * @return  A list consisting of the selected priorities.
	 */
	@SuppressWarnings("unchecked")
	private List<Integer> getSelectedPriorities() {
		ArrayList<Integer> selected = new ArrayList<Integer>();
		DefaultListModel listModel = (DefaultListModel)lstPriority.getModel();
		for (int i = 0; i < listModel.getSize(); i++) {
			SelectableListItem<Integer> item = 
				(SelectableListItem<Integer>)(SelectableListItem)listModel.get(i);
			if (item.isSelected()) {
				selected.add(item.getValue());
			}
		}
		return selected;
	}
	
	
	/**
	 * Returns the currently selected batch states.
	 * 
	 * @return  An integer whose bitflags indicate the selected batch states.
	 */
	@SuppressWarnings("unchecked")
	private Integer getSelectedBatchStates() {
		Integer selected = 0;
		DefaultListModel listModel = (DefaultListModel)lstBatchState.getModel();
		for (int i = 0; i < listModel.getSize(); i++) {
			SelectableListItem<BatchStateItem> item = 
				(SelectableListItem<BatchStateItem>)(SelectableListItem)listModel.get(i);
			if (item.isSelected()) {
				// IDs are distinct bits, so OR accumulates them; for example the items with IDs 1
				// and 16 checked give 17, and none checked gives 0.
				selected |= item.getValue().getId();
			}
		}
		return selected;
	}
	
	
	/**
	 * An item in a selectable list.
	 * 
	 * @param <V> The underlying datatype of the list item.
	 */
	private class SelectableListItem<V> 
	{
		/**
		 * The wrapped value and its check state; the check state is independent of the JList
		 * highlight.
		 */
		private V value;
		private boolean selected;
		SelectableListItem(V value,  boolean selected) {
			this.value = value;
			this.selected = selected;
		}
		public V getValue() {
			return value;
		}
		public boolean isSelected() {
			return selected;
		}
		public void setSelected(boolean selected) {
			this.selected = selected;
		}
		@Override
		public String toString() {
			// Shows the wrapped value's own text, which for priorities is the number itself.
			return getValue().toString();
		}
	}
	
	
	/**
	 * Batch state wrapper.
	 */
	private class BatchStateItem {
		private int id;
		private String name;
		public BatchStateItem(int id, String name) {
			setId(id);
			setName(name);
		}
		public void setId(int id) {
			this.id = id;
		}
		public int getId() {
			return id;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
		@Override
		public String toString() {
			// Becomes the list text through SelectableListItem.toString().
			return getName();
		}
	}
	
	
	/**
	 * JList custom renderer.
	 */
	private class CheckboxRenderer extends JCheckBox implements ListCellRenderer {
		/**
		 * Both borders are 1 pixel wide, so switching between them does not shift the text.
		 */
		private final Border highlightBorder = new LineBorder(new Color(0x003399), 1);
		private final Border emptyBorder = new EmptyBorder(1, 1, 1, 1);
		
		public CheckboxRenderer() {
			super("", false);
			setBorder(emptyBorder);
			setBorderPainted(true);
			LocalizationUtils.setComponentOrientation(this);
		}

		/**
		 * One renderer instance paints every row of its list and returns itself, so every property
		 * is reassigned on each call.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Text and check mark come from the item; isSelected below is the JList highlight,
            // which is a separate state.
            if (value instanceof SelectableListItem) {
            	SelectableListItem item = (SelectableListItem)value;
            	setText(item.toString());
            	setSelected(item.isSelected());
            }
            // Opaque so the background colors below are actually painted.
            setOpaque(true);
            if (isSelected) {
            	setBackground(list.getSelectionBackground());
            	setForeground(list.getSelectionForeground());
            } 
            else {
            	setBackground(listCellBackground);
            	setForeground(listCellForeground);
            }
			// Focused or highlighted rows get the line border, and all others get the empty one.
			Border border = null;
			if (cellHasFocus) {
				border = highlightBorder;
			} else if (!isSelected) {
				border = emptyBorder;
			}
			else {
				border = highlightBorder;
			}
			setBorder(border);
			return this;
		}
	}
	
	
	/**
	 * List cell mouse press handler.
	 */
	private class MouseHandler extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			super.mousePressed(e);
			// This listener is attached only to JLists, so the cast holds.
			JList lst = (JList)e.getComponent();
			// locationToIndex returns the nearest row, or -1 only when the list is empty, so a
			// click below the last row toggles the last item.
			int clickedIndex = lst.locationToIndex(e.getPoint());
			if (clickedIndex > -1) {
				toggleItemAt(lst, clickedIndex);
			}
		}
	}
	
	
	/**
	 * List cell keyboard handler.
	 */
	private class KeyHandler extends KeyAdapter {
		@Override
		public void keyReleased(KeyEvent e) {
			super.keyReleased(e);
			// if user presses ENTER or SPACEBAR, select/deselect the list item
			if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
				JList lst = (JList)e.getComponent();
				// Toggles the highlighted row, which the arrow keys move.
				int index = lst.getSelectedIndex();
				if (index > -1) {
					toggleItemAt(lst, index);
				}
			}
		}
	}
	
	
	/**
	 * Returns statuses in the order of statusIDs, taking the first workspace status with each ID.
	 * IDs with no match are dropped, and a repeated ID yields a repeated entry.
	 */
	private List<CaptureBatchStatus> lookupStatusEntities(List<String> statusIDs) {
		List<CaptureBatchStatus> statusesList = new ArrayList<CaptureBatchStatus>();
		for (String statusID : statusIDs) {
			for (CaptureBatchStatus batchStatus : batchStatuses) {
				if (statusID.equals(batchStatus.getId())) {
					statusesList.add(batchStatus);
					break;
				}
			}
		}
		return statusesList;
	}
	
	
	/**
	 * Holds batch search selection criteria.
	 */
	public class BatchSearchSelectionInfo {
		/**
		 * An inner, non-static class, so new instances need an enclosing dialog, which
		 * getSelectionInfo() and init() provide.
		 */
		private String batchName;
		private List<Integer> priorities;
		/**
		 * Bit mask of batch state IDs, where 0 means no state is chosen.
		 */
		private Integer state = 0;
		private List<String> statuses;
		private Date fromDate;
		private Date toDate;
		public boolean isEmpty() {
			// True only when no criterion is set. state == 0 unboxes state, and a name made of
			// spaces is not empty, so it counts as set.
			return (batchName == null || batchName.isEmpty()) &&
							fromDate == null &&
							toDate == null &&
							(priorities == null || priorities.size() == 0) &&
							(statuses == null || statuses.size() == 0) &&
							state == 0;
		}
		public void setPriorities(List<Integer> priorities) {
			this.priorities = priorities;
		}
		public List<Integer> getPriorities() {
			// Created lazily so the init loops can iterate without null checks; the stored list
			// itself is returned, so changes to it change this object.
			if (priorities == null)
				priorities = new ArrayList<Integer>();
			return priorities;
		}
		public void setState(Integer state) {
			this.state = state;
		}
		public Integer getState() {
			return state;
		}
		public void setStatuses(List<String> statuses) {
			this.statuses = statuses;
		}
		public List<String> getStatuses() {
			if (statuses == null)
				statuses = new ArrayList<String>();
			return statuses;
		}
		public void setBatchName(String batchName) {
			this.batchName = batchName;
		}
		public String getBatchName() {
			return batchName;
		}
		public void setFromDate(Date fromDate) {
			this.fromDate = fromDate;
		}
		public Date getFromDate() {
			return fromDate;
		}
		public void setToDate(Date toDate) {
			this.toDate = toDate;
		}
		public Date getToDate() {
			return toDate;
		}

	}
	
	
	/**
	 * Clears the currently selected values in the Batch Search Criteria dialog so all 
	 * search values are back to their defaults.
	 */
	private void btnClear_actionPerformed() {
		// Only the widgets are cleared; selectionInfo changes only if OK is pressed afterwards.
		txtBatchName.setText("");
		// Dates are cleared through the editor text, which saveConfig treats as no date.
		dpFromDate.getEditor().setText("");
		dpToDate.getEditor().setText("");
				
		DefaultListModel statusesModel = (DefaultListModel)lstStatus.getModel();
		// Unchecks every item but leaves the JList highlights in place.
		for (int i = 0; i < statusesModel.getSize(); i++) {
			SelectableListItem item = (SelectableListItem)statusesModel.get(i);
			item.setSelected(false);
		}
		lstStatus.repaint();

		DefaultListModel prioritiesModel = (DefaultListModel)lstPriority.getModel();
		for (int i = 0; i < prioritiesModel.getSize(); i++) {
			SelectableListItem item = (SelectableListItem)prioritiesModel.get(i);
			item.setSelected(false);
		}
		lstPriority.repaint();
		
		DefaultListModel batchStatesModel = (DefaultListModel)lstBatchState.getModel();
		for (int i = 0; i < batchStatesModel.getSize(); i++) {
			SelectableListItem item = (SelectableListItem)batchStatesModel.get(i);
			item.setSelected(false);
		}
		lstBatchState.repaint();

	}
	
	
    /**
     * @param clientProfile the clientProfile to set
     */
    public void setClientProfile(ClientProfile clientProfile) 
    {
        // Read on every show, so changing it between shows rebuilds the lists to match.
        this.clientProfile = clientProfile;
    }


	/**
	 * @param batchStatuses the batchStatuses to set
	 */
	public void setWorkspaceStatuses(List<CaptureBatchStatus> batchStatuses) 
	{
		// Should hold every status ID the profile may name, because unmatched IDs are dropped from
		// the status list.
		this.batchStatuses = batchStatuses;
	}


	/**
	 * @param selectionInfo the selectionInfo to set
	 */
	public void setSelectionInfo(BatchSearchSelectionInfo selectionInfo) 
	{
		// The dialog reads and writes this object in place; passing null starts from empty
		// criteria on the next show.
		this.selectionInfo = selectionInfo;
	}


	/**
	 * @return the selectionInfo
	 */
	public BatchSearchSelectionInfo getSelectionInfo() 
	{
		// Created lazily, so a caller always gets an object, with empty criteria if none was set.
		if (selectionInfo == null)
			selectionInfo = new BatchSearchSelectionInfo();
		return selectionInfo;
	}
}
