/*
 * A modal Swing dialog that asks whether imported files should become one document for all files
 * or one document per file. Callers set the starting choice with setOneDoc and then show the
 * dialog. The radio buttons are synced from that value only when the dialog is shown. OK saves the
 * choice to the client settings and clears the canceled flag before disposing. Every other way out
 * (Cancel, Escape, closing the window) leaves isCanceled true, and isOneDoc reads the radio button
 * directly.
 */
package oracle.oddc.client.batchbuilder;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import oracle.oddc.client.CaptureStateManager;
import oracle.oddc.client.ResourceManager;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.util.LocalizationUtils;

public class ImportOptionDialog extends JDialog implements HelpConstants {
  private static final long serialVersionUID = 1L;
  
  /**
   * True unless the dialog was closed with OK; callers check it after a modal setVisible(true)
   * returns.
   */
  private boolean bCanceled;
  /**
   * Starting choice, applied to the radio buttons in setVisible; it is never updated from the
   * user's selection.
   */
  private boolean oneDoc;
  private ButtonGroup bgImportOption;
  private JButton btnHelp = new JButton();
  private JButton btnCancel = new JButton();
  private JButton btnOK = new JButton();
  private JRadioButton rdoOneDocForAll = new JRadioButton();
  private JRadioButton rdoOneDocPerFile = new JRadioButton();
  private JPanel pnlButtons = new JPanel();
  private FlowLayout flowLayout1 = new FlowLayout(FlowLayout.RIGHT);

  /** Creates new form ImportOptionDialog */
  public ImportOptionDialog(Frame parent, boolean modal) {
    super(parent, modal);

    try {
      // jbInit must run first: it replaces the radio button instances and sets placeholder English
      // text, which the localized text below then overwrites.
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }

    this.setLocationRelativeTo(parent);
    // Set before showing so that closing the window with its close box, which only disposes, still
    // reads as canceled.
    this.bCanceled = true;
    this.setTitle(ResourceManager.getString("TXT_IMPORTTITLE"));
    this.rdoOneDocForAll.setText(ResourceManager
        .getString("LBL_IMPORTCREATESINGLE"));
    this.rdoOneDocPerFile.setText(ResourceManager
        .getString("LBL_IMPORTCREATEMULTIPLE"));
    this.btnOK.setText(ResourceManager.getString("BTN_OK"));
    this.btnCancel.setText(ResourceManager.getString("BTN_CANCEL"));
    this.btnHelp.setText(ResourceManager.getString("BTN_HELP"));

    // up and down arrow keys move the selection within the radio button group
    KeyListener keyListener = new KeyListener() {
      public void keyPressed(KeyEvent e) {
        // Down selects and focuses the next button in the group's enumeration order, which is the
        // order they were added in jbInit: one-for-all, then one-per-file. On the last button
        // nothing changes.
        if (e.getKeyCode() == KeyEvent.VK_DOWN) {
          // Consumed so the key is not processed further once the selection has been moved here.
          e.consume();
          JRadioButton sourceButton = (JRadioButton) e.getSource();
          // Use the button model to find its group
          DefaultButtonModel bm = (DefaultButtonModel) sourceButton.getModel();
          ButtonGroup bg = bm.getGroup();
          for (Enumeration<AbstractButton> enumButtons = bg.getElements(); enumButtons.hasMoreElements();) {
            AbstractButton button = enumButtons.nextElement();
            if (button == sourceButton) {
              // check to see if there's another element in the group
              // after this one and set focus to it
              if (enumButtons.hasMoreElements()) {
                AbstractButton ab = enumButtons.nextElement();
                ab.setSelected(true);
                ab.requestFocusInWindow();
              }
              break;
            }
          }
        } else if (e.getKeyCode() == KeyEvent.VK_UP) {
          e.consume();
          JRadioButton sourceButton = (JRadioButton) e.getSource();
          // Use the button model to find its group
          DefaultButtonModel bm = (DefaultButtonModel) sourceButton.getModel();
          ButtonGroup bg = bm.getGroup();
          AbstractButton prevButton = null;
          for (Enumeration<AbstractButton> enumButtons = bg.getElements(); enumButtons.hasMoreElements();) {
            AbstractButton button = enumButtons.nextElement();
            if (button == sourceButton) {
              // check to see if prevButton is set
              // and set focus to it
              if (prevButton != null) {
                prevButton.setSelected(true);
                prevButton.requestFocusInWindow();
              }
              break;
            }
            prevButton = button;
          }
        }
      }

      public void keyTyped(KeyEvent e) {
      }

      public void keyReleased(KeyEvent e) {
      }
    };

    this.rdoOneDocForAll.addKeyListener(keyListener);
    this.rdoOneDocPerFile.addKeyListener(keyListener);

    this.getRootPane().getActionMap().put("ESCAPE", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        doCancelAction();
      }
    });
    // WHEN_IN_FOCUSED_WINDOW makes Escape cancel whichever child has focus.
    this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
        .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESCAPE");
    // Enter anywhere in the dialog presses OK.
    this.getRootPane().setDefaultButton(this.btnOK);

    // set components orientation
    LocalizationUtils.applyComponentOrientation(this);
    this.pack();
  }

  public void setVisible(boolean b) {
    // Runs on every show, so a value from setOneDoc overrides the default selection made in
    // jbInit.
    this.rdoOneDocForAll.setSelected(this.oneDoc);
    this.rdoOneDocPerFile.setSelected(!this.oneDoc);

    // set focus to the selected radio button
    if (this.oneDoc) {
      this.rdoOneDocForAll.requestFocusInWindow();
    } else {
      this.rdoOneDocPerFile.requestFocusInWindow();
    }

    // For a modal dialog this call blocks until dispose, so isCanceled and isOneDoc are read
    // afterwards.
    super.setVisible(b);
  }

  private void doCancelAction() {
    this.bCanceled = true;
    this.dispose();
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void jbInit() throws Exception {

    // Replaces the buttons made by the field initializers, so the constructor's later setText and
    // addKeyListener calls reach these new instances.
    this.bgImportOption = new ButtonGroup();
    this.rdoOneDocForAll = new JRadioButton();
    this.rdoOneDocPerFile = new JRadioButton();

    // Closing the window only disposes it and does not touch bCanceled.
    this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    this.setTitle("Import");
    this.getContentPane().setLayout(new GridBagLayout());

    // The final pack at the end of this method recomputes the size from the laid-out contents.
    this.setSize(new Dimension(235, 132));
    
    GridBagConstraints c = new GridBagConstraints();

    this.bgImportOption.add(this.rdoOneDocForAll);
    this.rdoOneDocForAll.setName("rdoImportOneDocForAll");
    this.rdoOneDocForAll.setSelected(true);
    this.rdoOneDocForAll.setText("Create one document for all import files");
    this.rdoOneDocForAll.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.rdoOneDocForAll.setMargin(new Insets(0, 0, 0, 0));
    this.rdoOneDocPerFile.setName("rdoImportOneDocPerFile");
    this.rdoOneDocPerFile.setText("Create one document per import file");
    this.rdoOneDocPerFile.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.rdoOneDocPerFile.setMargin(new Insets(0, 0, 0, 0));

    this.bgImportOption.add(this.rdoOneDocPerFile);
    c.gridx = 0;
    c.gridy = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The large right inset widens the first row, and because fill is HORIZONTAL both radio
    // buttons share that column width.
    c.insets = new Insets(10, 5, 0, 50);
    this.getContentPane().add(this.rdoOneDocForAll, c);
    c.gridy = 1;
    c.insets = new Insets(5, 5, 0, 5);
    this.getContentPane().add(this.rdoOneDocPerFile, c);

    this.btnHelp.setName("btnImportOptionHelp");
    this.btnHelp.setText("Help");
    this.btnHelp.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        CaptureStateManager.showHelp("b_how_import_docs.htm-BABGDCHJ");
      }
    });

    this.btnOK.setName("btnImportOptionOK");
    this.btnOK.setText("OK");
    this.btnOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        btnOKActionPerformed();
      }
    });

    this.btnCancel.setName("btnImportOptionCancel");
    this.btnCancel.setText("Cancel");
    this.btnCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        btnCancelActionPerformed();
      }
    });

    this.pnlButtons.setLayout(this.flowLayout1);
    this.pnlButtons.add(this.btnHelp, null);
    this.pnlButtons.add(this.btnOK, null);
    this.pnlButtons.add(this.btnCancel, null);
    
    c.gridy = 2;
    // Right-aligns the button panel in the grid cell; fill NONE keeps it at its preferred width.
    c.anchor = GridBagConstraints.LINE_END;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(5, 5, 5, 5);
    this.getContentPane().add(this.pnlButtons, c);

    this.pack();
  }

  private void btnCancelActionPerformed()
  {
    this.bCanceled = true;
    this.dispose();
  }

  private void btnOKActionPerformed()
  {
    // Cleared before saving so a caller sees a confirmed choice only after OK.
    this.bCanceled = false;
    // Stores the current radio selection, not the oneDoc field, as the client-wide default.
    CaptureStateManager.getClientSettings().setImportCreateOneDoc(this.isOneDoc());
    this.dispose();
  }

  public boolean isCanceled() {
    return this.bCanceled;
  }

  public void setOneDoc(boolean oneDoc) {
    this.oneDoc = oneDoc;
  }

  public boolean isOneDoc() {
    // Reflects the live selection, so it is meaningful after OK even if setOneDoc was never
    // called.
    return this.rdoOneDocForAll.isSelected();
  }

}
