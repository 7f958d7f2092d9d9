/*
 * Modal dialog that asks how to duplicate a document: the whole current document or only the
 * selected pages, how many copies (1 to 10), and whether to keep metadata values. The caller sets
 * the option flags through the setters before calling setVisible(true). setVisible runs init to
 * push those flags into the controls and then blocks, because the dialog is modal. Every close
 * path (OK, Cancel, Escape) goes through close, which copies the controls back into the fields
 * before dispose. The caller then reads isCanceled and the getters after setVisible returns.
 */
package oracle.oddc.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.util.LocalizationUtils;

public class DuplicateDocumentDialog extends JDialog implements HelpConstants
{
  private static final long serialVersionUID = 1L;
  private JPanel pnlMain = new JPanel();
  private GridBagLayout mainLayout = new GridBagLayout();
  private EmptyBorder mainBorder = new EmptyBorder(10,10,10,10);  
  private JPanel pnlOption = new JPanel();
  private GridLayout pnlOptionLayout = new GridLayout(2,1);
  private LineBorder lb = new LineBorder(Color.BLACK,1);
  private TitledBorder optionBorder = new TitledBorder(lb);
  private JRadioButton optCurrentDocument = new JRadioButton();
  private JRadioButton optSelectedPages = new JRadioButton();
  private ButtonGroup optionGroup = new ButtonGroup();
  private JLabel lblNumCopies = new JLabel();
  private JSpinner spnrNumCopies = new JSpinner();
  /**
   * Initial value 1, minimum 1, maximum 10, step 1; the spinner takes this model in jbInit.
   */
  private SpinnerNumberModel numCopiesModel = new SpinnerNumberModel(1, 1, 10, 1);
  private JCheckBox chkKeepMetadata = new JCheckBox();
  private JButton btnOK = new JButton();
  private JButton btnCancel = new JButton();
  private JButton btnHelp = new JButton();
  private JPanel pnlButtons = new JPanel();
  private GridLayout pnlButtonsLayout = new GridLayout();
  
  /**
   * Stays true unless OK is pressed; init resets it on every show, so closing with the window's
   * title-bar button, which bypasses close, reports a cancel.
   */
  private boolean canceled = true;
  private boolean dialogInitialized = false;
  private boolean duplicateSelectedPages = false;
  /**
   * Controls only whether the Selected Pages radio can be clicked; init applies it.
   */
  private boolean selectedPagesOptionEnabled = false;
  private boolean keepMetadataValues = false;
  /**
   * Seeds the spinner in init and is written back from the spinner in close, so by default the
   * next show starts from the last chosen count.
   */
  private int numberOfCopies = 1;
  /**
   * Decides which radio init preselects: Selected Pages when true, Current Document otherwise.
   */
  private boolean multiplePagesSelected = false;
  
  
  public DuplicateDocumentDialog(Frame owner)
  {
    // The literal title is replaced by the resource string in setResourceStrings.
    super(owner,"Duplicate",true);

    // jbInit must run before setResourceStrings because it creates the layout and sets default
    // English texts, which the resource strings then overwrite; a failure is only printed, and the
    // dialog is still skinned.
    try
    {
      jbInit();
      setResourceStrings();
      LocalizationUtils.applyComponentOrientation(this);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    this.dialogInitialized = true;
    // Runs last because it walks the component tree, which jbInit must already have filled.
    this.initLafScheme();
  }
  
  /**
   * Initialize UI strings from resources.
   */
  private void setResourceStrings()
  {
    this.setTitle(ResourceManager.getString("TXT_CAPTION_DUPLICATE"));
    this.optionBorder.setTitle(ResourceManager.getString("TXT_DUPLICATE_OPTION"));
    this.optCurrentDocument.setText(ResourceManager.getString("RDO_DUPLICATE_CURRENT_DOC"));
    this.optSelectedPages.setText(ResourceManager.getString("RDO_DUPLICATE_PAGES"));
    this.lblNumCopies.setText(ResourceManager.getString("LBL_DUPLICATE_COPIES"));
    this.chkKeepMetadata.setText(ResourceManager.getString("CHK_KEEP_METADATA"));
    this.btnHelp.setText(ResourceManager.getString("BTN_HELP"));
    this.btnOK.setText(ResourceManager.getString("BTN_OK"));
    this.btnCancel.setText(ResourceManager.getString("BTN_CANCEL"));
  }
  
  /**
   * Initialize dialog UI components
   */
  private void jbInit() throws Exception
  {
    //add icon
    ImageIcon icon = new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papers_16_act.png"));
    this.setIconImage(icon.getImage());
    
    this.setSize(new Dimension(400, 192));
    this.setMinimumSize(new Dimension(400, 192));
    this.pnlMain.setBorder(this.mainBorder);
    this.pnlMain.setLayout(this.mainLayout);
    this.optionBorder.setTitle("Duplicate to a new document:");
    this.optionBorder.setTitlePosition(TitledBorder.TOP);
    this.pnlOption.setBorder(this.optionBorder);
    this.pnlOption.setLayout(this.pnlOptionLayout);
    this.optCurrentDocument.setName("rdoCurrentDoc");
    this.optCurrentDocument.setText("Current Document");
    this.optSelectedPages.setName("rdoSelectedPages");
    this.optSelectedPages.setText("Selected Pages");
    this.optionGroup.add(optCurrentDocument);
    this.optionGroup.add(optSelectedPages);
    this.pnlOption.add(optCurrentDocument);
    this.pnlOption.add(optSelectedPages);
    // Grid: the option panel is on row 0 and spans three columns; row 1 holds the label and the
    // spinner; row 2 holds the checkbox; row 3 holds the buttons, pushed to the line end by
    // weightx 1.0.
    this.pnlMain.add(pnlOption,  new GridBagConstraints(0, 0, 3, 1, 0.5, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    this.lblNumCopies.setName("lblNumCopies");
    this.lblNumCopies.setText("Number of Copies:");
    this.pnlMain.add(lblNumCopies, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.BASELINE_LEADING, GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0));
    this.spnrNumCopies.setName("spnrNumCopies");
    this.spnrNumCopies.setModel(this.numCopiesModel);
    // ipadx 10 widens the spinner beyond its preferred width.
    this.pnlMain.add(spnrNumCopies, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.BASELINE_LEADING, GridBagConstraints.NONE, new Insets(6, 10, 0, 0), 10, 0));
    this.chkKeepMetadata.setName("chkKeepMetadata");
    this.chkKeepMetadata.setText("Keep Metadata Values");
    this.pnlMain.add(chkKeepMetadata, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0));
 
    this.btnHelp.setName("btnDuplicateDocHelp");
    this.btnHelp.setText("Help");
    this.btnOK.setName("btnDuplicateDocOK");
    this.btnOK.setText("Ok");
    this.btnCancel.setName("btnDuplicateDocCancel");
    this.btnCancel.setText("Cancel");
    this.pnlButtonsLayout.setColumns(2);
    this.pnlButtonsLayout.setHgap(10);
    this.pnlButtons.setLayout(this.pnlButtonsLayout);
    this.pnlButtons.add(btnHelp, null);
    this.pnlButtons.add(btnOK, null);
    this.pnlButtons.add(btnCancel, null);
    this.pnlMain.add(this.pnlButtons, new GridBagConstraints(0, 3, 3, 1, 1.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(10, 6, 6, 0), 0, 0));
    this.getContentPane().add(pnlMain, BorderLayout.CENTER);
    
    this.btnHelp.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        CaptureStateManager.showHelp("d_duplicate_doc.htm-BCGIGCFC");
      }
    });

    this.btnOK.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        close(false);
      }
    });

    this.btnCancel.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        close(true);
      }
    });

    // The Escape binding is registered on the root pane for WHEN_IN_FOCUSED_WINDOW, so Escape
    // cancels no matter which control has focus.
    this.getRootPane().getActionMap().put("ESCAPE", new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        close(true);
      }
    });

    this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
      .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESCAPE");
    // Enter triggers OK through the default button.
    this.getRootPane().setDefaultButton(this.btnOK);   

  }
  
  /**
   * set skin lnf
   */
  private void initLafScheme()
  {
    //if accessibility is off use the skin background color
    Color bgColor = null;
    
    // With accessibility off, a fixed RGB skin color is used; with it on, the look-and-feel panel
    // background is used so system colors stay in effect.
    if (!CaptureStateManager.getClientSettings().isUseAccessibility())
    {
      bgColor = new Color(235, 239, 245);
    }
    else
    {
      bgColor = UIManager.getColor("Panel.background");
    }
    this.setBackground(bgColor);
    this.setComponentsBackground(this, bgColor);
    
  }
  
  /**
   * Recursively colors panels, labels and every AbstractButton, which includes the radio buttons
   * and the checkbox. Other components keep their own background, but their children are still
   * visited because the method recurses into every Container.
   */
  private void setComponentsBackground(Container container, Color backgroundColor)
  {
    for (int i = container.getComponentCount() - 1; i >= 0 ; i--)
    {
      Component comp = container.getComponent(i);
      // JPanels, buttons and labels have the background color 
      if (comp instanceof JPanel ||
          comp instanceof AbstractButton ||
          comp instanceof JLabel)
      {
        comp.setBackground(backgroundColor);
      }
      // Recursively set components background
      if (comp instanceof Container)
        this.setComponentsBackground((Container)comp, backgroundColor);
    }
  }
  
  private void close(boolean cancel)
  {
    // The controls are read back even on cancel, so the getters always mirror what the dialog last
    // showed; callers must check isCanceled first.
    this.duplicateSelectedPages = this.optSelectedPages.isSelected();
    Object value = this.spnrNumCopies.getValue();
    // numberOfCopies changes only when the spinner returns an Integer, as the integer number model
    // does.
    if (value instanceof Integer)
      this.numberOfCopies = ((Integer)value).intValue();
    this.keepMetadataValues = this.chkKeepMetadata.isSelected();
    
    this.canceled = cancel;
    // Disposing ends the modal loop, so the blocked setVisible(true) call in the caller returns
    // after this line.
    this.dispose();
  }
  
  public void addNotify()
  {
    super.addNotify();
    // Restores the default button that removeNotify cleared, so Enter triggers OK on every show.
    this.getRootPane().setDefaultButton(this.btnOK);
    
    // Focus goes to the spinner once the dialog has a native peer, because a focus request is
    // refused before then.
    this.spnrNumCopies.requestFocusInWindow();
  }
  
  public void removeNotify()
  {
    super.removeNotify();
    // Clears the root pane's default button when dispose releases the peer.
    this.getRootPane().setDefaultButton(null);
  }
  
  private void init()
  {
    // Each show starts as canceled until OK is pressed.
    this.canceled = true;
    if (this.multiplePagesSelected)
      this.optSelectedPages.setSelected(true);
    else
      this.optCurrentDocument.setSelected(true);
    // Applies the enabled flag after the selection, independently of which radio was chosen.
    this.optSelectedPages.setEnabled(this.isSelectedPagesOptionEnabled());
    this.spnrNumCopies.setValue(numberOfCopies);
    this.chkKeepMetadata.setSelected(keepMetadataValues);
  }
  
  public void setVisible(boolean visible)
  {
    // init runs before pack so the preferred size reflects the restored state; the dialog is then
    // centered on its owner. Hiding skips all of this.
    if (visible)
    {
      this.init();
      this.pack();
      this.setLocationRelativeTo(this.getOwner());
    }
    
    // For a visible modal dialog this call blocks until close disposes it.
    super.setVisible(visible);
  }

  /**
   * True after Cancel, Escape or a title-bar close; false only after OK.
   */
  public boolean isCanceled()
  {
    return canceled;
  }

  public void setSelectedPagesOptionEnabled(boolean selectedPagesOptionEnabled)
  {
    this.selectedPagesOptionEnabled = selectedPagesOptionEnabled;
  }

  public boolean isSelectedPagesOptionEnabled()
  {
    return selectedPagesOptionEnabled;
  }

  public void setKeepMetadataValues(boolean keepMetadataValues)
  {
    this.keepMetadataValues = keepMetadataValues;
  }

  public boolean isKeepMetadataValues()
  {
    return keepMetadataValues;
  }

  public void setNumberOfCopies(int numberOfCopies)
  {
    this.numberOfCopies = numberOfCopies;
  }

  public int getNumberOfCopies()
  {
    return numberOfCopies;
  }

  /**
   * True when Selected Pages was chosen at the last close; read it only after setVisible returns.
   */
  public boolean isDuplicateSelectedPages()
  {
    return duplicateSelectedPages;
  }

  public void setMultiplePagesSelected(boolean multiplePagesSelected)
  {
    this.multiplePagesSelected = multiplePagesSelected;
  }
}
