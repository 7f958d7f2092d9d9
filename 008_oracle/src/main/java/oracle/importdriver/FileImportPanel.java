/*
 * Swing panel where a user picks an image rotation of 0, 90, 180 or 270 degrees and chooses
 * whether to delete source files after import. The constructor builds the layout, then swaps in
 * localized texts, then mirrors the layout for the default locale. The rotation is kept in a
 * field: radio clicks update it, and setRotation both stores it and selects the matching button.
 * The delete flag is read straight from the check box, so the user's toggles are what the getter
 * returns.
 */
package oracle.importdriver;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;

import oracle.util.LocalizationUtils;

/**
 * Control panel for File Import Driver
 */
public class FileImportPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Putting the four rotation buttons in one group means selecting one deselects the others, so
     * exactly one stays selected.
     */
    private ButtonGroup bgRotation = new ButtonGroup();
    private JCheckBox  chkDelete   = new JCheckBox();
    private JLabel     lblRotation = new JLabel();
    private JRadioButton opt0      = new JRadioButton();
    private JRadioButton opt180    = new JRadioButton();
    private JRadioButton opt270    = new JRadioButton();
    private JRadioButton opt90     = new JRadioButton();
    private JPanel     pnlRotation = new JPanel();
    private FlowLayout rotationLayout = new FlowLayout(FlowLayout.LEADING);
    private GridBagLayout gridBagLayout1 = new GridBagLayout();

    private boolean deleteSources;
    /**
     * Starts at 0 to match opt0, which is selected by default. After that, only the action
     * handlers below and setRotation change it.
     */
    private int rotation;

    /**
     * The bundle is loaded for the default locale as the panel is built, before the constructor
     * body runs. A missing bundle throws MissingResourceException and the panel is not created.
     */
    private transient ResourceBundle resources = ResourceBundle.getBundle("oracle.importdriver.ImportDriverStrings", Locale.getDefault());

    /**
     * Creates the panel, applies localized texts and the locale's component orientation.
     */
    public FileImportPanel() {
        // A failure while building the components is only printed, and construction goes on with
        // whatever was added.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after jbInit so the resource strings replace the English placeholder texts set
        // there.
        initResources();
        // Comes last so the orientation reaches every child already added, including the nested
        // rotation panel.
        LocalizationUtils.applyComponentOrientation(this);
    }

    /**
     * Initializes the UI components.
     */
    private void jbInit() {
        // The panel's GridBagLayout puts the rotation row in row 0 and the check box in row 1.
        // Both have weightx 1.0 and HORIZONTAL fill, so they stretch across the width and stay
        // anchored to the west.
        this.setSize(new Dimension(400, 65));
        this.setLayout(gridBagLayout1);
        this.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        pnlRotation.setLayout(rotationLayout);
        lblRotation.setName("lblRotation");
        lblRotation.setText("Rotation:");
        pnlRotation.add(lblRotation, null);
        bgRotation.add(opt0);
        opt0.setName("rdoFileImportOpt0");
        opt0.setSelected(true);
        opt0.setText("0");
        opt0.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        opt0.setMargin(new Insets(0, 0, 0, 0));
        // Each button's action handler stores that button's angle. Action events come from clicks,
        // not from setSelected, so setRotation must store the value itself.
        opt0.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                opt0ActionPerformed();
            }
        });
        pnlRotation.add(opt0, null);
        bgRotation.add(opt90);
        opt90.setName("rdoFileImportOpt90");
        opt90.setText("90");
        opt90.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        opt90.setMargin(new Insets(0, 0, 0, 0));
        opt90.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                opt90ActionPerformed();
            }
        });
        pnlRotation.add(opt90, null);
        bgRotation.add(opt180);
        opt180.setName("rdoFileImportOpt180");
        opt180.setText("180");
        opt180.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        opt180.setMargin(new Insets(0, 0, 0, 0));
        opt180.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                opt180ActionPerformed();
            }
        });
        pnlRotation.add(opt180, null);
        bgRotation.add(opt270);
        opt270.setName("rdoFileImportOpt270");
        opt270.setText("270");
        opt270.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        opt270.setMargin(new Insets(0, 0, 0, 0));
        opt270.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                opt270ActionPerformed();
            }
        });
        pnlRotation.add(opt270, null);
        // Grid cell (0,0), spanning one column and one row, with no insets.
        this.add(pnlRotation,         new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                                               ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        chkDelete.setName("chkFileImportDelete");
        chkDelete.setText("Delete source files after import");
        chkDelete.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkDelete.setMargin(new Insets(0, 0, 0, 0));
        // Grid cell (0,1). Insets of 3 on the left and 4 at the bottom line the check box up under
        // the rotation label.
        this.add(chkDelete,         new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                                               ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 4, 0), 0, 0));
    }


    //--------------------------------------------------------------- Properties
    /**
     * Returns the deleteSources property.
     *
     * @return deleteSources
     */
    public boolean isDeleteSources() {
        // Reads the live check box, so a user toggle is returned even though it never passes
        // through setDeleteSources.
        return chkDelete.isSelected();
    }

    /**
     * Sets the deleteSources property.
     *
     * @param deleteSources
     */
    public void setDeleteSources(boolean deleteSources) {
        // Selecting the check box keeps the display in step with the requested value.
        this.deleteSources = deleteSources;
        chkDelete.setSelected(deleteSources);
    }

    /**
     * Gets the rotation.
     *
     * @return Rotation
     */
    public int getRotation() {
        return rotation;
    }

    /**
     * Sets the rotation.
     *
     * @param rotation
     */
    public void setRotation(int rotation) {
        // The raw value is stored before any button is chosen. Any value other than 90, 180 or 270
        // selects the 0 button. For example, setRotation(45) shows 0 but getRotation returns 45
        // until a button is clicked.
        this.rotation = rotation;
        if (rotation == 90) {
            opt90.setSelected(true);
        } else if (rotation == 180) {
            opt180.setSelected(true);
        } else if (rotation == 270) {
            opt270.setSelected(true);
        } else {
            opt0.setSelected(true);
        }
    }


    /**
     * Replaces the label and check box texts with the LBL_DELETE_AFTER_IMPORT and LBL_ROTATION
     * strings from the bundle. The radio captions stay as the numbers set in jbInit.
     */
    private void initResources() {
        chkDelete.setText(resources.getString("LBL_DELETE_AFTER_IMPORT"));
        lblRotation.setText(resources.getString("LBL_ROTATION"));
    }

    private void opt270ActionPerformed() {
        this.rotation = 270;
    }

    private void opt180ActionPerformed() {
        this.rotation = 180;
    }

    private void opt90ActionPerformed() {
        this.rotation = 90;
    }

    private void opt0ActionPerformed() {
        this.rotation = 0;
    }

}
