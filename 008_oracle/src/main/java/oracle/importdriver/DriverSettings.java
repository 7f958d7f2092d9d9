/*
 * Shows a settings dialog for the import driver that covers an import folder, a file type picked
 * from filters the caller supplies, a rotation of 0, 90, 180 or 270 degrees, and a
 * delete-after-import flag. The plain fields act as the model: callers set them and the filter
 * list, then call setVisible, which copies the fields into the controls before showing the dialog.
 * Only the OK handler copies control values back into the fields, so Cancel, Escape or closing the
 * window leaves them as they were. When the dialog is modal, setVisible(true) returns after the
 * dialog is disposed, and the caller then reads isCancel and the getters.
 */
package oracle.importdriver;

import ice.core.ImageCaptureEngine;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import oracle.util.LocalizationUtils;

/**
 * A import driver settings dialog
 */
public class DriverSettings extends JDialog {

    private static final long serialVersionUID = 1L;
    
    private JButton btnBrowse;

    private JButton btnCancel;

    private JButton btnOK;
    private JButton btnHelp;

    /**
     * Lists the ExtensionFileFilter objects from fileFilters; each entry shows the filter's
     * description because the filter's toString returns it.
     */
    private JComboBox cboFileType;

    private JCheckBox chkDelete;

    private ButtonGroup grpRotate;

    private JLabel lblFileType;

    private JLabel lblImportDir;

    private JRadioButton opt0;

    private JRadioButton opt180;

    private JRadioButton opt270;

    private JRadioButton opt90;

    private JPanel pnlRotation;

    private JPanel pnlSettings;

    private JTextField txtImportDir;

    /**
     * Set to true by Cancel, Escape and closing the window and to false by OK; callers read it
     * through isCancel after the dialog closes.
     */
    private boolean cancel;

    private boolean delete;

    /**
     * Supplied through setAvailableFileFilters and read on every setVisible call, so it must be
     * set before the dialog is first shown.
     */
    private ExtensionFileFilter[] fileFilters;

    /**
     * Holds the uppercase, semicolon-joined form produced by ExtensionFileFilter.getExtensions,
     * such as "JPG;JPEG", so setVisible can match it to a combo entry by plain string equality; a
     * value like "jpg" passed to setFileType never matches.
     */
    private String fileType;

    private String imageFolder;

    /**
     * In degrees; setVisible maps 90, 180 and 270 to their buttons and any other value to the 0
     * button, and OK only ever stores one of the four values.
     */
    private int rotation;

    /**
     * Used only by the Help button listener, so setEngine must be called before Help is pressed;
     * it is transient and so not part of the dialog's serialized state.
     */
    private transient ImageCaptureEngine engine;

    private transient ResourceBundle resources;

    /**
     * Serves both as the fallback title and as the topic key passed to the engine's help request.
     */
    public static final String IMPORT_SETTINGS = "Import Settings"; //$NON-NLS-1$

    /**
     * Creates and initialize the dialog.
     * 
     * @param parent the parent window
     * @param modal true if the dialog must be modal, false otherwise.
     */
    public DriverSettings(Window parent, boolean modal) {
    	// A modal request uses the default modality type, which blocks input to the application's
    	// other windows, while false gives a modeless dialog whose setVisible returns at once.
    	super(parent, (modal)?Dialog.DEFAULT_MODALITY_TYPE:Dialog.ModalityType.MODELESS);
        resources = ResourceBundle.getBundle("oracle.importdriver.ImportDriverStrings", Locale.getDefault()); //$NON-NLS-1$
        // The components must exist before initResourceStrings replaces their literal texts with
        // localized ones; calling the two in the opposite order would dereference null fields.
        initComponents();
        initResourceStrings();
        // A null reference centers the dialog on the screen rather than over the parent.
        setLocationRelativeTo(null);
        LocalizationUtils.applyComponentOrientation(this);
    }

    /**
     * Overrides the English literals and title set in initComponents, so the translated strings
     * win as long as this method runs after it.
     */
    private void initResourceStrings() {
        setTitle(resources.getString("TXT_IMPORT_SETTINGS"));
        btnBrowse.setText(resources.getString("BTN_BROWSE"));
        btnCancel.setText(resources.getString("BTN_CANCEL"));
        btnOK.setText(resources.getString("BTN_OK"));
        btnHelp.setText(resources.getString("BTN_HELP"));
        lblImportDir.setText(resources.getString("LBL_IMPORTDIR"));
        lblFileType.setText(resources.getString("LBL_FILETYPE"));
        chkDelete.setText(resources.getString("CHK_DELETE"));
    }

    private void initComponents() {
        grpRotate = new ButtonGroup();
        pnlSettings = new JPanel();
        lblImportDir = new JLabel();
        txtImportDir = new JTextField();
        txtImportDir.setName("tfImportDir"); //$NON-NLS-1$
        btnBrowse = new JButton();
        lblFileType = new JLabel();
        cboFileType = new JComboBox();
        cboFileType.setName("cboFileType"); //$NON-NLS-1$
        pnlRotation = new JPanel();
        opt0 = new JRadioButton();
        opt90 = new JRadioButton();
        opt180 = new JRadioButton();
        opt270 = new JRadioButton();
        chkDelete = new JCheckBox();
        btnOK = new JButton();
        btnCancel = new JButton();
        btnHelp = new JButton();

        // Closing through the title bar counts as Cancel: it marks the dialog cancelled and disposes
        // it without touching any setting field.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel = true;
            }
        });
        setTitle(IMPORT_SETTINGS);

        pnlSettings.setBorder(BorderFactory.createTitledBorder(resources.getString("LBL_DIRECTORY_SETTINGS"))); //$NON-NLS-1$

        lblImportDir.setName("lblImportDir"); //$NON-NLS-1$
        lblImportDir.setText("Import Directory:"); //$NON-NLS-1$

        btnBrowse.setName("btnBrowse"); //$NON-NLS-1$
        btnBrowse.setText("Browse..."); //$NON-NLS-1$
        btnBrowse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btBrowseActionPerformed();
            }
        });

        lblFileType.setName("lblFileType"); //$NON-NLS-1$
        lblFileType.setText("File Type:"); //$NON-NLS-1$

        GroupLayout pnlSettingsLayout = new GroupLayout(pnlSettings);
        pnlSettings.setLayout(pnlSettingsLayout);
        // Labels sit at the leading edge; the combo and text field share one column with a
        // preferred width of 281 that can stretch, and Browse sits to the right of that column,
        // level with the text field.
        pnlSettingsLayout.setHorizontalGroup(pnlSettingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                    pnlSettingsLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(
                            pnlSettingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(lblImportDir)
                                .addComponent(lblFileType)
                                .addGroup(
                                    GroupLayout.Alignment.TRAILING,
                                    pnlSettingsLayout
                                        .createSequentialGroup()
                                        .addGroup(
                                            pnlSettingsLayout
                                                .createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                .addComponent(cboFileType, GroupLayout.Alignment.LEADING,
                                                    0, 281, Short.MAX_VALUE)
                                                .addComponent(txtImportDir, GroupLayout.DEFAULT_SIZE, 281, Short.MAX_VALUE))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btnBrowse)))));
        // Rows run label, then text field with Browse on a shared baseline, then label, then
        // combo; both fields keep their preferred heights.
        pnlSettingsLayout.setVerticalGroup(pnlSettingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
            pnlSettingsLayout
                .createSequentialGroup()
                .addComponent(lblImportDir)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(
                    pnlSettingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(btnBrowse)
                        .addComponent(txtImportDir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lblFileType)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cboFileType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

        pnlRotation.setBorder(BorderFactory.createTitledBorder(resources.getString("LBL_ROTATION_SETTINGS"))); //$NON-NLS-1$

        opt0.setName("rdoOpt0"); //$NON-NLS-1$
        // All four radio buttons join one group, so selecting one clears the others, and exactly
        // one stays selected because opt0 starts out selected.
        grpRotate.add(opt0);
        opt0.setSelected(true);
        opt0.setText("0"); //$NON-NLS-1$
        opt0.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        opt0.setMargin(new Insets(0, 0, 0, 0));

        grpRotate.add(opt90);
        opt90.setName("rdoOpt90"); //$NON-NLS-1$
        opt90.setText("90"); //$NON-NLS-1$
        opt90.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        opt90.setMargin(new Insets(0, 0, 0, 0));

        grpRotate.add(opt180);
        opt180.setName("rdoOpt180"); //$NON-NLS-1$
        opt180.setText("180"); //$NON-NLS-1$
        opt180.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        opt180.setMargin(new Insets(0, 0, 0, 0));

        grpRotate.add(opt270);
        opt270.setName("rdoOpt270"); //$NON-NLS-1$
        opt270.setText("270"); //$NON-NLS-1$
        opt270.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        opt270.setMargin(new Insets(0, 0, 0, 0));

        GroupLayout pnlRotationLayout = new GroupLayout(pnlRotation);
        pnlRotation.setLayout(pnlRotationLayout);
        // The buttons stack in one leading column; the trailing container gap of at least 330
        // keeps the panel wide while holding the buttons against its leading edge.
        pnlRotationLayout.setHorizontalGroup(pnlRotationLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
            pnlRotationLayout
                .createSequentialGroup()
                .addContainerGap()
                .addGroup(
                    pnlRotationLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(opt0, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE).addComponent(opt90)
                        .addComponent(opt180).addComponent(opt270)).addContainerGap(330, Short.MAX_VALUE)));
        pnlRotationLayout.setVerticalGroup(pnlRotationLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
            pnlRotationLayout.createSequentialGroup().addComponent(opt0).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(opt90).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(opt180)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(opt270)));

        chkDelete.setName("chkDelete"); //$NON-NLS-1$
        chkDelete.setText("Delete source files after import"); //$NON-NLS-1$
        chkDelete.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkDelete.setMargin(new Insets(0, 0, 0, 0));

        btnOK.setName("btnDriverSettingsOK"); //$NON-NLS-1$
        btnOK.setText("OK"); //$NON-NLS-1$
        btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnOKActionPerformed();
            }
        });

        btnCancel.setName("btnDriverSettingsCancel"); //$NON-NLS-1$
        btnCancel.setText("Cancel"); //$NON-NLS-1$
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed();
            }
        });

        btnHelp.setName("btnDriverSettingsHelp");
        btnHelp.setText("Help");
        // Sends IMPORT_SETTINGS as the help topic to the engine given through setEngine.
        btnHelp.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                engine.fireHelpRequest(IMPORT_SETTINGS);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Both panels and the checkbox stretch to the dialog width, while Help, OK and Cancel form
        // a row aligned to the trailing edge.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
            layout.createSequentialGroup().addContainerGap()
                .addGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(pnlSettings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(pnlRotation, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(chkDelete, GroupLayout.DEFAULT_SIZE, 392, Short.MAX_VALUE)
                        .addGroup(
                            GroupLayout.Alignment.TRAILING,
                            layout.createSequentialGroup().addComponent(btnHelp)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btnOK)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btnCancel)))
                .addContainerGap()));
        // Gives the three buttons one common width, that of the widest of them.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { btnCancel, btnOK, btnHelp });
        layout.setVerticalGroup(layout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                layout.createSequentialGroup().addComponent(pnlSettings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(pnlRotation, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(chkDelete)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(btnCancel).addComponent(btnOK).addComponent(btnHelp)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // Sizes the dialog to the preferred sizes computed from the layouts above.
        pack();

        // Escape is bound in the root pane's WHEN_IN_FOCUSED_WINDOW map, so it cancels whichever
        // component has focus.
        getRootPane().getActionMap().put("ESCAPE", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                doCancelAction();
            }
        });
        getRootPane().getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESCAPE"); //$NON-NLS-1$
    }

    /**
     * Has the same effect as the Cancel button: it marks the dialog cancelled and disposes it,
     * leaving the setting fields unchanged.
     */
    private void doCancelAction() {
        cancel = true;
        dispose();
    }

    public boolean isCancel() {
        return cancel;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public String getImageFolder() {
        return imageFolder;
    }

    public void setImageFolder(String imageFolder) {
        this.imageFolder = imageFolder;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /**
     * Refreshes every control from the fields each time the dialog is shown, so edits from an
     * earlier showing that were not confirmed with OK are dropped.
     */
    public void setVisible(boolean visible) {
        // fileFilters must already be set, since its length is read below.
        DefaultComboBoxModel m = new DefaultComboBoxModel(fileFilters);
        cboFileType.setModel(m);
        int defaultIndex = 0;
        // Picks the entry whose extension string equals fileType and stops there; until such a
        // match turns up, an entry whose string is "TIF" becomes the default, and with neither the
        // first entry is used. For filters "JPG", "TIF", "PNG" and fileType "PNG", index 1 is
        // taken at TIF and then replaced by 2 at the match; with a null fileType the result stays
        // 1.
        for (int i = 0; i < fileFilters.length; i++) {
            if (fileFilters[i].getExtensions().equals(fileType)) {
                defaultIndex = i;
                break;
            }
            // Set TIF as default
            if (fileFilters[i].getExtensions().equals("TIF")) {
            	defaultIndex = i;
            }
        }
        cboFileType.setSelectedIndex(defaultIndex);
        txtImportDir.setText(imageFolder);
        chkDelete.getModel().setSelected(delete);
        // Any other rotation, such as a negative value or 360, selects the 0 button.
        if (rotation == 90)
            opt90.setSelected(true);
        else if (rotation == 180)
            opt180.setSelected(true);
        else if (rotation == 270)
            opt270.setSelected(true);
        else
            opt0.setSelected(true);
        // Makes Enter trigger OK while the dialog has focus.
        getRootPane().setDefaultButton(btnOK);
        // For a modal dialog this call blocks until OK, Cancel, Escape or closing the window
        // disposes it.
        super.setVisible(visible);
    }

    // The available filters are set from outside of the dialog
    void setAvailableFileFilters(ExtensionFileFilter[] filters) {
        // Keeps the caller's array itself, so later changes to its elements show up the next time
        // setVisible builds the combo model.
        this.fileFilters = filters;
    }

    /**
     * Opens a chooser limited to directories, seeded with the current text when that text is not
     * blank, and writes back the absolute path whenever the chooser reports a selected file.
     */
    private void btBrowseActionPerformed() {
        final JFileChooser jfc = new JFileChooser();
        jfc.setDialogTitle(resources.getString("TXT_SELECT_IMPORTFOLDER")); //$NON-NLS-1$
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // A blank field leaves the chooser at its default directory instead of seeding it with an
        // empty path.
        if ((txtImportDir.getText() != null) && !txtImportDir.getText().trim().equals("")) {
            jfc.setSelectedFile(new File(txtImportDir.getText()));
        }
        LocalizationUtils.applyComponentOrientation(jfc);
        jfc.showOpenDialog(this);
        if (jfc.getSelectedFile() != null) {
            txtImportDir.setText(jfc.getSelectedFile().getAbsolutePath());
        }
    }

    private void btnCancelActionPerformed() {
        cancel = true;
        dispose();
    }

    /**
     * The only place where control values are copied back into the fields.
     */
    private void btnOKActionPerformed() {
        cancel = false;
        // With no combo entry selected, fileType keeps its previous value.
        if (cboFileType.getSelectedIndex() != -1) {
            // Stores the uppercase joined extensions, for example "JPG;JPEG", which setVisible
            // later matches to reselect the same entry.
            fileType = ((ExtensionFileFilter) cboFileType.getSelectedItem()).getExtensions();
        }
        imageFolder = txtImportDir.getText();
        delete = chkDelete.getModel().isSelected();
        // The group always has one button selected, so one of these branches always sets rotation.
        if (opt0.isSelected())
            rotation = 0;
        else if (opt90.isSelected())
            rotation = 90;
        else if (opt180.isSelected())
            rotation = 180;
        else if (opt270.isSelected())
            rotation = 270;
        dispose();
    }

	/**
	 * @param engine the engine to set
	 */
	public void setEngine(ImageCaptureEngine engine) {
		this.engine = engine;
	}
	
	/**
	 * @return the engine
	 */
	public ImageCaptureEngine getEngine() {
		return engine;
	}
    
}
