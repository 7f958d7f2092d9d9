/*
 * Builds a scrollable preferences card, fills its controls from the shared ClientSettings, and
 * writes them back when Save is pressed; Help, Save and Cancel all close the card through the form
 * manager. The constructor runs in a fixed order: jbInit lays out the controls with English
 * default text, applyResourceStrings swaps in localized text, and the formInitialized flag is then
 * set so initLafScheme may colour the form. The log-level combo and the spinner model are
 * installed before loadSettings so that the stored values match real items. startPanel and
 * stopPanel add and release the Escape and Enter key handling each time the card is shown or
 * hidden. updateUI reapplies the colour scheme whenever the look and feel changes.
 */
package oracle.oddc.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.logging.Level;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.util.LocalizationUtils;

/**
 * This class lets users change the client settings.
 */
public class SettingsForm extends CardPanel implements HelpConstants {
    private static final long serialVersionUID = 1L;

    /**
     * Items for both font-size combos; each combo gets its own model over this array, so their
     * selections stay independent. loadSettings selects by String.valueOf, so a stored size
     * outside 8 to 18 matches no item and the non-editable combo keeps its current selection.
     */
    private static final String[] fontSizes = { "8", "9", "10", "11", "12", "13",
        "14", "15", "16", "17", "18" };

    JButton btnCancel = new JButton();
    JButton btnHelp = new JButton();
    JButton btnSave = new JButton();
    JButton btnWindowClose = new JButton();
    JComboBox cboClientFontSize = new JComboBox();
    JComboBox cboMetadataFontSize = new JComboBox();
    JCheckBox chkUseDefaultServerURL = new JCheckBox();
    JTextField txtDefaultServerURL = new JTextField();
    JComboBox cboLoggingLevel = new JComboBox();
    JCheckBox chkAutoReview = new JCheckBox();
    JCheckBox chkPromptToContinue = new JCheckBox();
    /**
     * Makes the three import radios mutually exclusive; if the stored import default is not "0",
     * "1" or "2", none is selected and saveSettings falls through to "0".
     */
    ButtonGroup bgImportOption = new ButtonGroup();
    JRadioButton rdoOneDocForAll = new JRadioButton();
    JRadioButton rdoOneDocPerFile = new JRadioButton();
    JRadioButton rdoPromptEveryTime = new JRadioButton();
    JLabel lblBlankByteThreshold = new JLabel();
    JLabel lblBlankByteThreshold2 = new JLabel();
    JLabel lblClientFontSize = new JLabel();
    JLabel lblMetadataFontSize = new JLabel();
    JLabel lblDefaultServerURL = new JLabel();
    JLabel lblDefaultServerDemoURL = new JLabel();
    JLabel lblLoggingLevel = new JLabel();
    JLabel lblMaximumBatches = new JLabel();
    JLabel lblTitleBar = new JLabel();
    JLabel lblImportDefault = new JLabel();
    JPanel pnlMain = new JPanel();
    JPanel pnlSpacer1 = new JPanel();
    JPanel pnlSpacer2 = new JPanel();
    JPanel pnlTitleBar = new JPanel();
    JSpinner spnrMaxBatches = new JSpinner();
    JPanel pnlLogging = new JPanel();
    JPanel pnlLoggingSpacer = new JPanel();
    JPanel pnlDefaultImport = new JPanel();
    JPanel pnlMisc = new JPanel();
    JPanel pnlScanner = new JPanel();
    /**
     * A SettingsPanel rather than a plain JPanel, so the scroll pane sizes the content to the
     * viewport width and scrolls only vertically.
     */
    JPanel pnlSettings = new SettingsPanel();
    JTextField txtBlankByteThreshold = new JTextField();

    private GridBagLayout pnlMainLayout = new GridBagLayout();
    private GridBagLayout pnlTitleBarLayout = new GridBagLayout();
    private GridBagLayout pnlScannerLayout = new GridBagLayout();
    private GridBagLayout pnlLoggingLayout = new GridBagLayout();
    private GridBagLayout pnlDefaultImportLayout = new GridBagLayout();
    private GridBagLayout pnlMiscLayout = new GridBagLayout();
    private JPanel pnlMisc1 = new JPanel();
    private JPanel pnlMisc1Spacer = new JPanel();
    private GridBagLayout pnlMisc1Layout = new GridBagLayout();
    private JPanel pnlMinBytes = new JPanel();
    FlowLayout pnlMinBytesLayout = new FlowLayout(FlowLayout.LEADING);
    private JPanel pnlButtons = new JPanel();
    FlowLayout pnlButtonsLayout =
        new FlowLayout(FlowLayout.TRAILING);
    private JLabel lblTwain = new JLabel();
    private JCheckBox chkPreventFileModeTransfer = new JCheckBox();
    private JPanel pnlTwainSpacer = new JPanel();
    private GridBagLayout gridLayout1 = new GridBagLayout();
    private JLabel lblScanner = new JLabel();
    private JLabel lblLogging = new JLabel();
    private JLabel lblMisc = new JLabel();
    private JScrollPane scpSettings = new JScrollPane();
    private JCheckBox chkUseAccessibility = new JCheckBox();
    /**
     * Stays false while JPanel's own constructor calls the overridden updateUI, when the widget
     * fields above are still null; initLafScheme returns early until this flag is set.
     */
    private boolean formInitialized = false;
    /**
     * Shown as a hint under the server URL field; applyResourceStrings never replaces it, so it is
     * the same in every locale.
     */
    private static final String DEFAULT_SERVER_DEMO_URL = "(http://<server-host>:<port>)";

    /**
     * Instantiate the settings form.
     * @param formManager the <code>FormManagerPanel</code> container in which
     * this settings form will be displayed.
     */
    public SettingsForm(FormManagerPanel formManager) {
        super(formManager);
        // Any exception from building or localizing the layout is only printed, and construction
        // goes on with whatever was built.
        try {
            jbInit();
            applyResourceStrings();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Must be set before initLafScheme below, or that call would return without colouring
        // anything.
        formInitialized = true;

        // Runs before initCaptionFont, so in the constructor the caption ends up with
        // initCaptionFont's size; a later updateUI reruns this method and, outside accessibility
        // mode, sets the caption to 14pt bold again.
        initLafScheme();
        initCaptionFont();
        // The combo model must exist before loadSettings, because selecting the stored level only
        // works against items already in the model.
        populateLogLevelsCombo();
        // Installs the bounded model before loadSettings sets the stored value; setting the value
        // on the default model first would lose it when the model is replaced.
        setupMaxBatchesSpinner();
        loadSettings();
        // Applied again after the combos and texts are filled, so components added or changed
        // since jbInit also get the locale's orientation.
        LocalizationUtils.applyComponentOrientation(this);
    }

    /**
     * Makes the caption the bold label font at no less than 13pt. For example, a 12pt label font
     * gives a 13pt bold caption, and a 15pt label font stays at 15pt bold.
     */
    private void initCaptionFont() {
        // Use the label font in bold, at least 13pt
        Font fontTitleBar = UIManager.getFont("Label.font");
        // Falls back to the caption label's own font when the look and feel defines no Label.font.
        if (fontTitleBar == null) {
            fontTitleBar = lblTitleBar.getFont();
        }
        float fontSize = Math.max(fontTitleBar.getSize(), 13.0F);
        lblTitleBar.setFont(fontTitleBar.deriveFont(Font.BOLD, fontSize));
    }

    /**
     * Overwrites the English texts set in jbInit with resource strings; any control left out here
     * keeps its English default.
     */
    private void applyResourceStrings() {
        lblTitleBar.setText(ResourceManager.getString("LBL_SETTINGSTITLE"));
        lblScanner.setText(ResourceManager.getString("LBL_SCANNERTAB"));
        lblLogging.setText(ResourceManager.getString("LBL_LOGGINGTAB"));
        lblMisc.setText(ResourceManager.getString("LBL_MISCTAB"));
        chkPromptToContinue.setText(ResourceManager.getString("CHK_PROMPTSCANNING"));
        chkPreventFileModeTransfer.setText(ResourceManager.getString("CHK_PREVENTFILEMODEXFER"));
        lblLoggingLevel.setText(ResourceManager.getString("LBL_LOGGINGLEVEL"));

        lblMetadataFontSize.setText(ResourceManager.getString("LBL_FONTSIZE"));
        chkUseDefaultServerURL.setText(ResourceManager.getString("CHK_DEFAULTSERVERURL"));
        lblDefaultServerURL.setText(ResourceManager.getString("LBL_DEFAULTSERVERURL"));
        lblClientFontSize.setText(ResourceManager.getString("LBL_CLIENT_FONTSIZE"));
        chkAutoReview.setText(ResourceManager.getString("CHK_AUTOREVIEW"));
        rdoPromptEveryTime.setText(ResourceManager.getString("RDO_PROMPTEVERYTIME"));
        rdoOneDocForAll.setText(ResourceManager.getString("RDO_ONEDOCFORALL"));
        rdoOneDocPerFile.setText(ResourceManager.getString("RDO_ONEDOCPERFILE"));
        lblBlankByteThreshold.setText(ResourceManager.getString("LBL_BLANKBYTETHRESHOLD"));
        lblBlankByteThreshold2.setText(ResourceManager.getString("LBL_BLANKBYTETHRESHOLD2"));
        lblImportDefault.setText(ResourceManager.getString("LBL_IMPORTDEFAULT"));
        btnHelp.setText(ResourceManager.getString("BTN_HELP"));
        btnSave.setText(ResourceManager.getString("BTN_SAVE"));
        btnCancel.setText(ResourceManager.getString("BTN_CANCEL"));
        lblMaximumBatches.setText(ResourceManager.getString("LBL_MAXBATCHESTODISPLAY"));
        lblTwain.setText(ResourceManager.getString("LBL_TWAINSETTINGS"));
        chkUseAccessibility.setText(ResourceManager.getString("CHK_USEACCESSIBILITY"));
    }

    /**
     * Builds the whole component tree once. The outer grid puts pnlMain at cell (1,1) between two
     * weighted spacer panels, so extra space is shared around it. pnlMain stacks the title bar,
     * the scrolling settings and the button row.
     */
    private void jbInit() throws Exception {
        this.setLayout(new GridBagLayout());
        LocalizationUtils.applyComponentOrientation(this);
        this.setSize(new Dimension(662, 531));
        FlowLayout pnlSpacer1Layout = new FlowLayout();
        pnlSpacer1.setLayout(pnlSpacer1Layout);
        pnlSpacer1.setOpaque(false);
        // Default constraints with RELATIVE position put this spacer at cell (0,0); with
        // pnlSpacer2 at (2,2), the 0.4 weights on both keep pnlMain centred.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.weightx = 0.4;
        gridBagConstraints1.weighty = 0.2;
        this.add(pnlSpacer1, gridBagConstraints1);
        FlowLayout pnlSpacer2Layout = new FlowLayout();
        pnlSpacer2.setLayout(pnlSpacer2Layout);
        pnlSpacer2.setOpaque(false);
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 2;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.weightx = 0.4;
        gridBagConstraints3.weighty = 0.2;
        this.add(pnlSpacer2, gridBagConstraints3);
        // A zero minimum lets GridBagLayout shrink pnlMain instead of dropping it when the card is
        // small.
        pnlMain.setMinimumSize(new Dimension(0, 0));
        pnlMain.setPreferredSize(new Dimension(500, 350));
        pnlMain.setLayout(pnlMainLayout);
        pnlMain.setBorder(BorderFactory.createLineBorder(new Color(12898007), 1));
        pnlScanner.setLayout(pnlScannerLayout);
        pnlSettings.setLayout(gridLayout1);
        // The section header spans three columns so its opaque background runs the full width of
        // the section; ipady adds 6px to its height.
        pnlScanner.add(lblScanner, new GridBagConstraints(1, 1, 3, 1, 0.45, 0.45
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 4, 0, 4), 0, 6));
        pnlScanner.add(chkPromptToContinue, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(6, 4, 0, 0), 0, 0));
        lblScanner.setName("lblScanner");
        lblScanner.setText("Scanner");
        lblScanner.setOpaque(true);
        chkPreventFileModeTransfer.setName("chkPreventFileModeTransfer");
        chkPreventFileModeTransfer.setText("Prevent File Mode Transfer");
        // A local sub-panel keeps the TWAIN label and its checkbox on one row inside the scanner
        // section.
        JPanel pnlTwain = new JPanel();
        pnlTwain.setLayout(new GridBagLayout());
        lblTwain.setName("lblTwain");
        pnlTwain.add(lblTwain, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(8, 4, 10, 20), 0, 0));
        pnlTwain.add(chkPreventFileModeTransfer, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(7, 0, 6, 0), 0, 0));
        pnlTwain.add(pnlTwainSpacer, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 6, 0), 0, 0));
        pnlScanner.add(pnlTwain, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(6, 4, 0, 0), 0, 0));
        chkPromptToContinue.setName("chkPromptToContinue");
        chkPromptToContinue.setText("Prompt to Continue Scanning into Batch");
        chkPromptToContinue.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkPromptToContinue.setMargin(new Insets(0, 0, 0, 0));
        pnlLogging.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pnlLogging.setLayout(pnlLoggingLayout);
        lblLogging.setName("lblLogging");
        lblLogging.setText("Logging");
        lblLogging.setOpaque(true);
        lblLoggingLevel.setName("lblLoggingLevel");
        lblLoggingLevel.setText("Logging Level:");
        cboLoggingLevel.setName("cboLoggingLevel");
        // Linking the label to the combo gives assistive technology a name for the combo and lets
        // a label mnemonic move focus to it.
        lblLoggingLevel.setLabelFor(cboLoggingLevel);
        pnlLogging.add(lblLogging, new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 0, 4), 0, 6));
        pnlLogging.add(lblLoggingLevel, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(8, 4, 10, 20), 0, 0));
        pnlLogging.add(cboLoggingLevel, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(7, 0, 6, 0), 0, 0));
        // This spacer has weightx 1.0 and fills horizontally, so it takes the spare width and
        // keeps the label and combo packed at the leading edge.
        pnlLogging.add(pnlLoggingSpacer, new GridBagConstraints(3, 3, 1, 1, 1.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 0), 0, 0));
        lblImportDefault.setName("lblImportDefault");
        lblImportDefault.setText("Import Default");
        lblImportDefault.setOpaque(true);
        bgImportOption.add(rdoOneDocForAll);
        bgImportOption.add(rdoOneDocPerFile);
        bgImportOption.add(rdoPromptEveryTime);
        rdoOneDocForAll.setName("rdoOneDocForAll");
        rdoOneDocForAll.setText("One document for all import file");
        rdoOneDocForAll.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdoOneDocPerFile.setName("rdoOneDocPerFile");
        rdoOneDocPerFile.setText("One document per import file");
        rdoOneDocPerFile.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdoPromptEveryTime.setName("rdoPromptEveryTime");
        rdoPromptEveryTime.setText("Prompt every time");
        rdoPromptEveryTime.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pnlDefaultImport.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pnlDefaultImport.setLayout(pnlDefaultImportLayout);
        pnlDefaultImport.add(lblImportDefault, new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 0), 0, 6));
        pnlDefaultImport.add(rdoOneDocForAll, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(4, 4, 10, 20), 0, 0));
        pnlDefaultImport.add(rdoOneDocPerFile, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 10, 20), 0, 0));
        pnlDefaultImport.add(rdoPromptEveryTime, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
        lblMisc.setName("lblMisc");
        lblMisc.setText("Miscellaneous");
        lblMisc.setOpaque(true);
        pnlMisc.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pnlMisc.setLayout(pnlMiscLayout);
        pnlMisc1.setLayout(pnlMisc1Layout);
        lblMaximumBatches.setName("lblMaximumBatches");
        lblMaximumBatches.setText("Maximum Batches to List");
        spnrMaxBatches.setName("spnrMaxBatches");
        lblMaximumBatches.setLabelFor(spnrMaxBatches);
        pnlMisc1.add(lblMaximumBatches, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(4, 4, 0, 50), 0, 0));
        pnlMisc1.add(spnrMaxBatches, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(4, 0, 0, 0), 0, 0));
        // Same pattern as the logging spacer: column 3 takes the spare width so the labels and
        // editors in columns 1 and 2 stay at the leading edge.
        pnlMisc1.add(pnlMisc1Spacer, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        lblClientFontSize.setName("lblClientFontSize");
        lblClientFontSize.setText("Font Size for Client");
        lblClientFontSize.setLabelFor(cboClientFontSize);
        pnlMisc1.add(lblClientFontSize, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(7, 4, 0, 50), 0, 0));
        cboClientFontSize.setName("cboClientFontSize");
        cboClientFontSize.setModel(new DefaultComboBoxModel<String>(fontSizes));
        cboClientFontSize.setEditable(false);
        cboClientFontSize.setMinimumSize(new Dimension(44, 21));
        // ipadx 28 widens the combo 28px beyond its preferred width.
        pnlMisc1.add(cboClientFontSize, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 28, 0));
        lblMetadataFontSize.setName("lblMetadataFontSize");
        lblMetadataFontSize.setText("Font Size for Metadata Fields");
        cboMetadataFontSize.setName("cboMetadataFontSize");
        lblMetadataFontSize.setLabelFor(cboMetadataFontSize);
        pnlMisc1.add(lblMetadataFontSize, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.BOTH, new Insets(10, 4, 0, 50), 0, 0));
        cboMetadataFontSize.setModel(new DefaultComboBoxModel<String>(fontSizes));
        cboMetadataFontSize.setEditable(false);
        cboMetadataFontSize.setMinimumSize(new Dimension(44, 21));
        pnlMisc1.add(cboMetadataFontSize, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(8, 0, 0, 0), 28, 0));
        chkUseDefaultServerURL.setName("chkUseDefaultServerURL");
        chkUseDefaultServerURL.setText("Use Default Server URL");
        // Ties the URL field's enabled state to the checkbox on user clicks. loadSettings sets the
        // starting state itself, because changing the selection from code does not fire this
        // listener.
        chkUseDefaultServerURL.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JCheckBox cb = (JCheckBox) e.getSource();
                if (cb.isSelected()) {
                    txtDefaultServerURL.setEnabled(true);
                } else {
                    txtDefaultServerURL.setEnabled(false);
                }
            }
        });
        pnlMisc1.add(chkUseDefaultServerURL, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(13, 4, 0, 0), 0, 0));
        lblDefaultServerURL.setName("lblDefaultServerURL");
        lblDefaultServerURL.setText("Default Server URL");
        lblDefaultServerURL.setLabelFor(txtDefaultServerURL);
        pnlMisc1.add(lblDefaultServerURL, new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(8, 9, 0, 50), 0, 0));
        txtDefaultServerURL.setName("tfDefaultServerURL");
        txtDefaultServerURL.setColumns(17);
        // Replaces the field's document, so any text it held is dropped; loadSettings fills the
        // field afterwards.
        txtDefaultServerURL.setDocument(new TextFieldDocument(100, TextFieldDocument.DATATYPE_ANY));
        pnlMisc1.add(txtDefaultServerURL, new GridBagConstraints(2, 9, 1, 1, 0.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 28, 0));
        lblDefaultServerDemoURL.setName("lblDefaultServerDemoURL");
        lblDefaultServerDemoURL.setText(DEFAULT_SERVER_DEMO_URL);
        pnlMisc1.add(lblDefaultServerDemoURL, new GridBagConstraints(2, 11, 1, 1, 0.0, 0.0
                ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(2, 5, 0, 0), 28, 0));
        pnlMisc.add(lblMisc, new GridBagConstraints(2, 1, 1, 1, 0.45, 0.45
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 4, 0, 4), 0, 6));
        pnlMisc.add(pnlMisc1, new GridBagConstraints(2, 3, 1, 1, 0.45, 0.45
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        chkAutoReview.setName("chkAutoReview");
        chkAutoReview.setText("Auto Display Document View After Scanning");
        chkAutoReview.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkAutoReview.setMargin(new Insets(0, 0, 1, 0));
        pnlMisc.add(chkAutoReview, new GridBagConstraints(2, 5, 1, 1, 0.45, 0.45
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(8, 4, 2, 0), 0, 0));
        lblBlankByteThreshold.setName("lblBlankByteThreshold");
        lblBlankByteThreshold.setText("Minimum Bytes Scanned to Delete a Page");
        txtBlankByteThreshold.setName("tfBlankByteThreshold");
        lblBlankByteThreshold.setLabelFor(txtBlankByteThreshold);
        pnlMisc.add(lblBlankByteThreshold, new GridBagConstraints(2, 9, 1, 1, 0.45, 0.45
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(8, 4, 4, 0), 0, 0));
        pnlMinBytes.setLayout(pnlMinBytesLayout);
        pnlMinBytesLayout.setVgap(0);
        pnlMinBytesLayout.setHgap(10);
        txtBlankByteThreshold.setText("0");
        txtBlankByteThreshold.setColumns(7);
        // Installing this document replaces the one holding the "0" set just above; loadSettings
        // writes the stored threshold afterwards.
        txtBlankByteThreshold.setDocument(new TextFieldDocument(9, TextFieldDocument.DATATYPE_DIGITS));
        pnlMinBytes.add(txtBlankByteThreshold, null);
        lblBlankByteThreshold2.setName("lblBlankByteThreshold2");
        lblBlankByteThreshold2.setText("(0 uses profile's setting)");
        pnlMinBytes.add(lblBlankByteThreshold2);
        // Uses gridy 13, leaving rows 7 and 11 empty in pnlMisc's grid; GridBagLayout gives empty
        // rows no height, so they leave no gap.
        pnlMisc.add(pnlMinBytes, new GridBagConstraints(2, 13, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 7, 0, 0), 0, 0));
        chkUseAccessibility.setName("chkUseAccessibility");
        chkUseAccessibility.setText("I use high contrast colors");
        pnlMisc.add(chkUseAccessibility, new GridBagConstraints(2, 15, 1, 1, 0.45, 0.45
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 5, 0, 0), 0, 0));
        btnHelp.setName("btnSettingsFormHelp");
        btnHelp.setText("Help");
        btnHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Opens the help topic for this form through CaptureStateManager.
                CaptureStateManager.showHelp("a_how_set_prefs.htm-BEIFJGHC");
            }
        });
        btnSave.setName("btnSettingsFormSave");
        btnSave.setText("Save");
        btnSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Closes the card only if saveSettings reports success.
                btnSaveActionPerformed();
            }
        });
        btnCancel.setName("btnSettingsFormCancel");
        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed();
            }
        });
        pnlButtons.setLayout(pnlButtonsLayout);
        pnlButtons.add(btnHelp, null);
        pnlButtons.add(btnSave, null);
        pnlButtons.add(btnCancel, null);
        lblTitleBar.setName("lblTitleBar");
        lblTitleBar.setText("Preferences");
        lblTitleBar.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        lblTitleBar.setMinimumSize(new Dimension(94, 25));
        lblTitleBar.setPreferredSize(new Dimension(94, 25));
        btnWindowClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnWindowCloseActionPerformed();
            }
        });
        pnlTitleBar.setBorder(BorderFactory.createEmptyBorder());
        pnlTitleBar.setLayout(pnlTitleBarLayout);
        // Keeps the spinner at least 55px wide so values up to 1000 stay readable when the layout
        // is squeezed.
        spnrMaxBatches.setMinimumSize(new Dimension(55, 21));
        pnlTitleBar.add(lblTitleBar, new GridBagConstraints(1, 1, 1, 1, 0.1, 0.1
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        pnlMain.add(pnlTitleBar, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 0, 0), 0, 0));
        pnlSettings.add(pnlScanner, new GridBagConstraints(2, 2, 1, 1, 0.45, 0.45
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));
        pnlSettings.add(pnlLogging, new GridBagConstraints(2, 4, 1, 1, 0.45, 0.45
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));
        pnlSettings.add(pnlDefaultImport, new GridBagConstraints(2, 6, 1, 1, 0.45, 0.45
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));
        pnlSettings.add(pnlMisc, new GridBagConstraints(2, 8, 1, 1, 0.45, 0.45
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));
        // A small preferred viewport size keeps the scroll pane from asking for the full height of
        // its content; its 1.0 weights in pnlMain give it the space that remains.
        scpSettings.getViewport().setPreferredSize(new Dimension(100, 100));
        scpSettings.getViewport().add(pnlSettings, null);
        scpSettings.setBorder(BorderFactory.createEmptyBorder());
        pnlMain.add(scpSettings, new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 4, 0, 4), 0, 0));
        pnlMain.add(pnlButtons, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // The ipad values are added to pnlMain's size. With enough room GridBagLayout uses the
        // preferred size plus padding, 500+516 by 350+371 = 1016x721. When room is short it falls
        // back to the minimum plus padding, 0+516 by 0+371 = 516x371.
        this.add(pnlMain, new GridBagConstraints(1, 1, 1, 1, 0.2, 0.8
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 516, 371));
    }

    /**
     * Picks one of two colour schemes from the saved accessibility setting, not from the checkbox,
     * so a change made in this form shows only after it is saved and updateUI runs again. In
     * accessibility mode only the background, caption and header colours come from UIManager; the
     * others stay null, and the title bar and section borders keep whatever they already had.
     */
    private void initLafScheme() {
        // Set colors for captions and borders for the
        // settings form. Set colors as null to reset to use
        // look-and-feel scheme colors.
        if (!formInitialized) {
            return;
        }
        Color bgColor = null;
        Color captionColor = null;
        Color headerColor = null;
        Color secondaryHeaderColor = null;
        Color secondaryCaptionColor = null;
        Color promptColor = null;
        Color borderColor = null;
        if (!CaptureStateManager.getClientSettings().isUseAccessibility()) {
            bgColor = new Color(0xF9F9F9);
            captionColor = new Color(0x252525);
            headerColor = new Color(0xF9F9F9);
            secondaryHeaderColor = new Color(0x252525);
            secondaryCaptionColor = new Color(0xF0F0F0);
            borderColor = new Color(0xDFE4E7);
            promptColor = new Color(0x4F4F4F);
        } else {
            // UIManager may return null for these keys; a null background makes an AWT component
            // inherit its parent's background.
            bgColor = UIManager.getColor("Panel.background");
            captionColor = UIManager.getColor("InternalFrame.activeTitleForeground");
            headerColor = UIManager.getColor("InternalFrame.activeTitleBackground");
        }

        // Scanner/Logging/Misc section
        lblScanner.setForeground(captionColor);
        lblLogging.setForeground(captionColor);
        lblImportDefault.setForeground(captionColor);
        lblMisc.setForeground(captionColor);
        lblScanner.setBackground(headerColor);
        lblLogging.setBackground(headerColor);
        lblImportDefault.setBackground(headerColor);
        lblMisc.setBackground(headerColor);
        // Section headers always use the header label's font family, bold at 14pt, in both
        // schemes.
        Font headerFont = new Font(lblScanner.getFont().getName(), Font.BOLD, 14);
        lblScanner.setFont(headerFont);
        lblLogging.setFont(headerFont);
        lblImportDefault.setFont(headerFont);
        lblMisc.setFont(headerFont);

        scpSettings.getViewport().setBackground(bgColor);
        // Paints every panel, button and non-opaque label; the opaque section headers are skipped
        // so they keep headerColor.
        setComponentsBackground(this, bgColor);
        if (secondaryCaptionColor != null) {
            lblTitleBar.setBackground(secondaryCaptionColor);
            pnlTitleBar.setBackground(secondaryCaptionColor);
        }
        if (secondaryHeaderColor != null) {
            lblTitleBar.setForeground(secondaryHeaderColor);
            Font orig = lblTitleBar.getFont();
            Font newFont = new Font(orig.getName(), Font.BOLD, 14);
            lblTitleBar.setFont(newFont);
        }
        if (borderColor != null) {
            // Draws a one-pixel top rule only, separating each section after the first from the
            // one above it.
            pnlLogging.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, borderColor));
            pnlMisc.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, borderColor));
            pnlDefaultImport.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, borderColor));
        }

        // The high contrast option is only shown on Windows OS
        boolean isWindows = System.getProperty("os.name").toUpperCase().startsWith("WINDOWS");
        if (!isWindows) {
            chkUseAccessibility.setVisible(false);
        }
    }

    /**
     * @see javax.swing.JComponent#updateUI()
     */
    @Override
    public void updateUI() {
        // Recolours before the superclass reinstalls the UI delegate, so the new delegate paints
        // with the scheme colours; on the first call from JPanel's constructor the guard in
        // initLafScheme makes this do nothing.
        this.initLafScheme();
        super.updateUI();
    }

    private void btnWindowCloseActionPerformed() {
        // TODO: Prompt for 'Save' on changes?
        getFormManager().popPanel();
    }

    /**
     * saveSettings returns true on every path, so Save always closes the card, even after a write
     * error has been reported.
     */
    private void btnSaveActionPerformed() {
        if (saveSettings())
            getFormManager().popPanel();
    }

    /**
     * Closes the card without writing anything; edits stay only in the controls, and a new
     * SettingsForm reloads from ClientSettings.
     */
    private void btnCancelActionPerformed() {
        // TODO: Prompt for 'Save' on changes?
        getFormManager().popPanel();
    }

    /**
     * Called when the <code>SettingsForm</code> is initialized.
     *
     * @see #startPanel
     */
    public void initPanel() {
        // Focus is requested later on the event thread, after the card has been laid out and
        // shown; requesting it now could fail while the checkbox is not yet showing.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                chkPromptToContinue.requestFocusInWindow();
            }
        });
    }

    /**
     * Copies every stored value into its control; it runs only from the constructor, where the URL
     * field still starts enabled, which is why it only ever disables that field.
     */
    private void loadSettings() {
        // Show the settings
        ClientSettings clientSettings = CaptureStateManager.getClientSettings();

        // Set the batch max count
        int maxBatches = clientSettings.getMaxBatches();
        spnrMaxBatches.setValue(maxBatches);

        // Set the index font size
        int fontSize = clientSettings.getIndexFontSize();
        // Converted to a String because the combo items are the Strings in fontSizes; an Integer
        // would match no item.
        cboMetadataFontSize.setSelectedItem(String.valueOf(fontSize));

        // Set the client font size
        fontSize = clientSettings.getClientFontSize();
        cboClientFontSize.setSelectedItem(String.valueOf(fontSize));

        // Default Server URL
        txtDefaultServerURL.setText(clientSettings.getDefaultServerURL());

        chkUseDefaultServerURL.setSelected(clientSettings.isUseDefaultServerURL());
        if (!chkUseDefaultServerURL.isSelected()) {
            // Disable UI
            txtDefaultServerURL.setEnabled(false);
        }

        // Auto Review
        chkAutoReview.setSelected(clientSettings.isAutoReview());

        // Blank byte threshold
        txtBlankByteThreshold.setText(String.valueOf(clientSettings.getBlankByteThreshold()));

        // Logging level
        Level logLevel = clientSettings.getLogLevel();
        // A label-less wrapper is enough: JComboBox compares it with equals and then selects the
        // matching model item, so the combo shows that item's localized text. Equality uses the
        // Level alone.
        cboLoggingLevel.setSelectedItem(new LocalizedLogLevel(logLevel, null));

        // Prompt to continue scanning
        chkPromptToContinue.setSelected(clientSettings.isPromptToContinueScanning());

        // Prevent file mode transfer
        chkPreventFileModeTransfer.setSelected(clientSettings.isPreventFileModeTransfer());

        // Use accessibility
        chkUseAccessibility.setSelected(clientSettings.isUseAccessibility());
        
        // Show default import setting
        rdoOneDocForAll.setSelected("1".equals(clientSettings.getImportDefault()));
        rdoOneDocPerFile.setSelected("2".equals(clientSettings.getImportDefault()));
        rdoPromptEveryTime.setSelected("0".equals(clientSettings.getImportDefault()));
    }

    /**
     * Lists levels from OFF to ALL; each item pairs a Level with its resource text, which the
     * combo shows through toString.
     */
    private void populateLogLevelsCombo() {
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        model.addElement(new LocalizedLogLevel(Level.OFF, ResourceManager.getString("TXT_LOGLEVEL_OFF")));
        model.addElement(new LocalizedLogLevel(Level.SEVERE, ResourceManager.getString("TXT_LOGLEVEL_SEVERE")));
        model.addElement(new LocalizedLogLevel(Level.WARNING, ResourceManager.getString("TXT_LOGLEVEL_WARNING")));
        model.addElement(new LocalizedLogLevel(Level.INFO, ResourceManager.getString("TXT_LOGLEVEL_INFO")));
        model.addElement(new LocalizedLogLevel(Level.CONFIG, ResourceManager.getString("TXT_LOGLEVEL_CONFIG")));
        model.addElement(new LocalizedLogLevel(Level.FINE, ResourceManager.getString("TXT_LOGLEVEL_FINE")));
        model.addElement(new LocalizedLogLevel(Level.FINER, ResourceManager.getString("TXT_LOGLEVEL_FINER")));
        model.addElement(new LocalizedLogLevel(Level.FINEST, ResourceManager.getString("TXT_LOGLEVEL_FINEST")));
        model.addElement(new LocalizedLogLevel(Level.ALL, ResourceManager.getString("TXT_LOGLEVEL_ALL")));
        this.cboLoggingLevel.setModel(model);
    }

    /**
     * Writes each control into the shared ClientSettings object, then persists it. Values are
     * changed in memory before save() runs, so they stay in effect for this session even when
     * writing the file fails.
     */
    private boolean saveSettings() {
        ClientSettings clientSettings = CaptureStateManager.getClientSettings();

        // Save the batch max count
        if (spnrMaxBatches.getValue() instanceof Integer) {
            int maxBatches = (Integer) spnrMaxBatches.getValue();
            clientSettings.setMaxBatches(maxBatches);
        }
        else {
            // Should never happen....
            System.out.println("Max Batches is not an Integer.");
        }

        // Save the client font size
        String fontSizeText = (String) cboClientFontSize.getSelectedItem();
        try {
            int fontSize = Integer.parseInt(fontSizeText);
            clientSettings.setClientFontSize(fontSize);
        }
        catch (NumberFormatException ex) {
            // Should never happen....
            System.out.println("Could not parse Client Font Size: " + fontSizeText);
        }

        // Save the index font size
        fontSizeText = (String) cboMetadataFontSize.getSelectedItem();
        try {
            int fontSize = Integer.parseInt(fontSizeText);
            clientSettings.setIndexFontSize(fontSize);
        }
        catch (NumberFormatException ex) {
            // Should never happen....
            System.out.println("Could not parse Metadata Font Size: " + fontSizeText);
        }

        // Default Server URL
        clientSettings.setDefaultServerURL(txtDefaultServerURL.getText().trim());
        clientSettings.setUseDefaultServerURL(chkUseDefaultServerURL.isSelected());

        // Autoreview
        clientSettings.setAutoReview(chkAutoReview.isSelected());

        // Blank byte threshold
        long lBlankByteThreshold = 0;
        try {
            lBlankByteThreshold = Long.parseLong(txtBlankByteThreshold.getText());
        }
        catch (NumberFormatException ex) {
            // Keep 0 when the text is not a number
            ex = null;
        }
        clientSettings.setBlankByteThreshold(lBlankByteThreshold);

        // Prompt to continue scanning
        clientSettings.setPromptToContinueScanning(chkPromptToContinue.isSelected());

        // Prevent file mode transfer
        clientSettings.setPreventFileModeTransfer(chkPreventFileModeTransfer.isSelected());

        // Use accessibility
        clientSettings.setUseAccessibility(chkUseAccessibility.isSelected());
        
        // Logging level
        Level logLevel = ((LocalizedLogLevel)cboLoggingLevel.getSelectedItem()).getLogLevel();
        // Stored for later sessions and also pushed to the error manager at once, so the new
        // logging level applies without a restart.
        clientSettings.setLogLevel(logLevel);
        CaptureStateManager.getErrorManager().setLogLevel(logLevel);

        // Maps the radio selection back to the codes read in loadSettings; with no radio selected
        // it stores "0".
        if (rdoOneDocForAll.isSelected()) {
            clientSettings.setImportDefault("1");
        } else if (rdoOneDocPerFile.isSelected()) {
            clientSettings.setImportDefault("2");
        } else {
            clientSettings.setImportDefault("0");
        }

        // Save the settings to a file
        try {
            CaptureStateManager.getClientSettings().save();
        }
        catch (IOException ex) {
            // A failed write is shown to the user as a warning with the exception; the method
            // still returns true.
            CaptureStateManager.getErrorManager().showMessage(this,
                    Level.WARNING, 
                    ResourceManager.getString("MSG_ERR_SAVECLIENTSETTINGS"),
                    ex, true);
        }
        return true;
    }

    /**
     * Called each time a <code>SettingsForm</code> is started
     * (made visible to the user).
     *
     * @param bResuming true if the form (or the Frame containing this
     * form) is being resumed, false if it is being activated).
     *
     * @see #initPanel
     */
    public void startPanel(boolean bResuming) {
        // Setup "Escape" key to close panel.
        getPanelActionMap().put("ESCAPE", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                btnCancelActionPerformed();
            }
        } );
        getPanelInputMap(WHEN_IN_FOCUSED_WINDOW)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESCAPE");
        // Makes Enter press Save; the root pane can be null if the form is not yet inside a
        // window, and then Enter is left unbound.
        JRootPane pane = SwingUtilities.getRootPane(this);
        if (pane != null) {
            pane.setDefaultButton(btnSave);
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                chkPromptToContinue.requestFocusInWindow();
            }
        });
    }

    /**
     * Called each time a <code>SettingsForm</code> is stopped
     * (hidden from the user).
     *
     * @param bClosing true if the form (or the Frame containing this
     * form) is being closed.
     *
     * @see #initPanel
     */
    public void stopPanel(boolean bClosing) {
        // Map cleanup is left to CardPanel; startPanel registers the Escape binding again on every
        // start.
        restoreAllPanelMaps();
    }

    private void setupMaxBatchesSpinner() {
        // Starts at 100 and allows 5 to 1000 in steps of 5; for example one arrow click up from
        // 100 gives 105. loadSettings then replaces the 100 with the stored maximum.
        SpinnerNumberModel model = new SpinnerNumberModel(100, 5, 1000, 5);
        spnrMaxBatches.setModel(model);
    }

    /**
     * Walks the whole component tree depth-first and paints panels, buttons and non-opaque labels.
     * Opaque labels, such as the section headers, keep their own background. Every component is
     * recursed into, including JComboBox and JSpinner, since all Swing components are Containers.
     */
    private void setComponentsBackground(Container container, Color backgroundColor) {
        for (int i = container.getComponentCount()-1; i >= 0; i--) {
            Component comp = container.getComponent(i);
            if (comp instanceof JPanel
                    || comp instanceof AbstractButton
                    || (comp instanceof JLabel && !((JLabel)comp).isOpaque())) {
                comp.setBackground(backgroundColor);
            }
            if (comp instanceof Container) {
                setComponentsBackground((Container)comp, backgroundColor);
            }
        }
    }

    /**
     * Returns the <code>SettingsForm</code>'s
     * <code>AccessibleContext</code>.
     */
    public AccessibleContext getAccessibleContext() {
       // Created lazily on first request and kept in JComponent's accessibleContext field, so
       // later calls return the same object.
       if (accessibleContext == null) {
           accessibleContext = new AccessibleSettingsForm();
       }
       return accessibleContext;
    }

    /**
     * <code>SettingsForm</code> Accessibility implementation.
     */
    protected class AccessibleSettingsForm extends JPanel.AccessibleJPanel {
        private static final long serialVersionUID = 1L;

        /**
         * Construct an <code>AccessibleSettingsForm</code>.
         */
        protected AccessibleSettingsForm() {
            super();
        }

        /** 
         * Returns the <code>SettingsForm</code>'s <code>AccessibleRole</code>: <code>DIALOG</code>.
         */
        public AccessibleRole getAccessibleRole() {
            // Reports the role as DIALOG, so assistive technology treats the card as a dialog and
            // not as a plain panel.
            return AccessibleRole.DIALOG;
        }

        public String getAccessibleName() {
            // Uses the same resource string as the visible caption, so the spoken name follows the
            // locale.
            return ResourceManager.getString("LBL_SETTINGSTITLE");
        }
    }

    /**
     * Scrollable content for scpSettings: it follows the viewport's width, so there is never a
     * horizontal scroll bar and rows wrap to the visible width. Its height is not tied to the
     * viewport, so taller content scrolls vertically.
     */
    private static class SettingsPanel extends JPanel implements Scrollable {
        private static final long serialVersionUID = 1L;

        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        public int getScrollableUnitIncrement(Rectangle visibleRect,
                int orientation, int direction) {
            // Each arrow click or wheel step scrolls a fixed 20 pixels in either direction.
            return 20;
        }

        public int getScrollableBlockIncrement(Rectangle visibleRect,
                int orientation, int direction) {
            // A page step moves by one full visible height, or width for horizontal scrolling, so
            // content just off-screen comes into view whole.
            if (orientation == SwingConstants.VERTICAL) {
                return visibleRect.height;
            }
            else {
                return visibleRect.width;
            }
        }

        public boolean getScrollableTracksViewportWidth() {
            return true;
        }

        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }

    /**
     * Pairs a Level with the text shown for it in the logging combo; the text may be null for
     * items used only for lookup.
     */
    private static class LocalizedLogLevel {
        private Level logLevel;
        private String localizedString;

        LocalizedLogLevel(Level logLevel, String localizedString) {
            this.logLevel = logLevel;
            this.localizedString = localizedString;
        }

        Level getLogLevel() {
            return this.logLevel;
        }

        @Override
        public String toString() {
            // JComboBox renders items with toString, so this text is what the user sees.
            return this.localizedString;
        }

        /**
         * Compares by Level alone, ignoring the text, so a label-less lookup item matches a model
         * item and a bare Level can be compared too. Any other object falls back to identity.
         */
        @Override
        public boolean equals(Object obj) {
            boolean equal = false;
            if (obj != null && obj instanceof LocalizedLogLevel) {
                equal = getLogLevel().equals(((LocalizedLogLevel)obj).getLogLevel());
            }
            else if (obj != null && obj instanceof Level) {
                equal = getLogLevel().equals(obj);
            }
            else {
                equal = super.equals(obj);
            }

            return equal;
        }
    }
}
