/*
 * Wraps a JFileChooser and a FileImportPanel supplied by the caller in a dialog with its own Help,
 * Ok and Cancel row. The chooser's own control buttons are hidden, so Ok and Cancel forward to
 * approveSelection and cancelSelection, which make the chooser fire its approve or cancel action
 * to listeners the caller registers; these handlers do not close the dialog themselves. The Help
 * button does nothing until a listener is added through addHelpButtonActionListener. Escape and
 * the window close button set the cancel flag.
 */
package oracle.importdriver;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import oracle.util.LocalizationUtils;

/**
 * A file import dialog panel
 */
public class FileImportDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    
    /**
     * Set by Escape and by closing the window; the Ok and Cancel buttons leave it unchanged.
     */
    private boolean cancel;

    private JFileChooser chooser = new JFileChooser();

    private FileImportPanel importPanel = new FileImportPanel();

    private GridBagLayout gridBagLayout1 = new GridBagLayout();

    private JPanel pnlButtons = new JPanel();

    private GridLayout gridLayout1 = new GridLayout(1, 2);

    private JButton btnOk = new JButton();

    private JButton btnCancel = new JButton();
    
    private JButton btnHelp = new JButton();
    
    private transient ResourceBundle resources;
        
    /**
     * Creates and initialize the dialog.
     * 
     * @param parent the parent window
     * @param title the title of the dialog
     * @param modal true if it is modal, false otherwise.
     * @param chooser the file chooser
     * @param importPanel the import panel
     */
    public FileImportDialog(Frame parent, String title, boolean modal, JFileChooser chooser, FileImportPanel importPanel) {
        super(parent, title, modal);
        resources = ResourceBundle.getBundle("oracle.importdriver.ImportDriverStrings", Locale.getDefault()); //$NON-NLS-1$
        // The constructor arguments replace the instances created in the field initializers, so
        // jbInit configures and lays out the caller's objects.
        this.chooser = chooser;
        this.importPanel = importPanel;
        // A failure while building the components is printed, and construction still goes on to
        // pack and orient the dialog.
        try {
            jbInit();
            initResourceStrings();
            getRootPane().getActionMap().put("ESCAPE", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    doCancelAction();
                }
            });
            // Bound in the WHEN_IN_FOCUSED_WINDOW map so that Escape works even while focus is
            // inside the chooser.
            getRootPane().getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),"ESCAPE"); //$NON-NLS-1$
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sizes the dialog to its preferred size, replacing the size set in jbInit.
        pack();
	    LocalizationUtils.applyComponentOrientation(this);
    }

    private void doCancelAction() {
        cancel = true;
        dispose();
    }

    private void jbInit() throws Exception {
        this.setSize(new Dimension(458, 451));
        this.getContentPane().setLayout(gridBagLayout1);
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                cancel = true;
            }
        });
        chooser.setName("filechooser"); //$NON-NLS-1$
        // Files only, so directories can be browsed into but not chosen.
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(true);
        // Without the accept-all filter, the chooser offers only the filters the caller installs.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setControlButtonsAreShown(false);

        // A GridLayout with one row ignores its column count and makes one column per added
        // button, here three buttons of equal width with 5 pixels between them.
        pnlButtons.setLayout(gridLayout1);
        gridLayout1.setHgap(5);

        btnHelp.setName("btnFileImportHelp");
        btnHelp.setText("Help");
        pnlButtons.add(btnHelp);
        
        btnOk.setName("btnFileImportOk"); //$NON-NLS-1$
        btnOk.setText("Ok"); //$NON-NLS-1$
        btnOk.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                btnOk_actionPerformed();
            }
        });
        pnlButtons.add(btnOk, null);

        btnCancel.setName("btnFileImportCancel"); //$NON-NLS-1$
        btnCancel.setText("Cancel"); //$NON-NLS-1$
        btnCancel.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                btnCancel_actionPerformed();
            }
        });
        pnlButtons.add(btnCancel, null);

        importPanel.setName("importPanel"); //$NON-NLS-1$

        // The chooser takes all extra space in both directions, the import panel below it
        // stretches only horizontally, and the button row keeps its natural size.
        this.add(chooser, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(importPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
        // Anchors the button row to the trailing side: east for left-to-right locales, west
        // otherwise.
        this.add(pnlButtons, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, LocalizationUtils.isLeftToRight()?GridBagConstraints.EAST:GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 4, 10), 0, 0));
    }

    private void initResourceStrings() {
        btnCancel.setText(resources.getString("BTN_CANCEL"));
        btnHelp.setText(resources.getString("BTN_HELP"));
        btnOk.setText(resources.getString("BTN_OK"));
    }
    
    private void btnOk_actionPerformed() {
        // Makes the chooser fire its approve action; closing the dialog is left to whoever listens
        // to the chooser.
        chooser.approveSelection();
    }

    private void btnCancel_actionPerformed() {
        // Goes through the chooser's cancel action, unlike Escape, which sets cancel and disposes
        // the dialog without involving the chooser.
        chooser.cancelSelection();
    }
    
    /**
     * Add a help button ActionListener
     * 
     * @param actionListener the action listener
     */
    public void addHelpButtonActionListener(ActionListener actionListener) {
    	btnHelp.addActionListener(actionListener);
    }
    
    /**
     * Remove a help button ActionListener
     * 
     * @param actionListener the action listener
     */
    public void removeHelpButtonActionListener(ActionListener actionListener) {
    	btnHelp.removeActionListener(actionListener);
    }

}
