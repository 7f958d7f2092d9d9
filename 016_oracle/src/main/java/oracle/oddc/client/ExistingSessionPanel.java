/*
 * Card panel for the form manager that shows a warning caption and a resource message in a
 * read-only text pane, with one Continue button that pops back to the previous panel. The bordered
 * main panel sits in the middle cell of the card's grid, with weighted spacer panels in opposite
 * corners taking up the extra space. initPanel and startPanel prepare keyboard use: focus goes to
 * Continue, and Continue becomes the window's default button so Enter triggers it.
 */
package oracle.oddc.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import oracle.oddc.client.util.LocalizationUtils;

public class ExistingSessionPanel extends CardPanel
{
  private static final long serialVersionUID = 1L;
  private JPanel pnlMain = new JPanel();
  private GridBagLayout pnlMainLayout = new GridBagLayout();
  private JLabel lblCaption = new JLabel();
  private JTextPane txtMessage = new JTextPane();
  private JScrollPane messageScrollPane = new JScrollPane();
  private JPanel pnlButtons = new JPanel();
  private JButton btnContinue = new JButton();
  private FlowLayout pnlButtonsLayout = new FlowLayout(FlowLayout.TRAILING);
  private JPanel spacer1 = new JPanel();
  private JPanel spacer2 = new JPanel();

  public ExistingSessionPanel(FormManagerPanel formManager)
  {
    super(formManager);
    try
    {
      this.jbInit();
      this.applyResourceStrings();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
	// Skinning and orientation run after the try, so they still apply when building the UI fails.
	this.initLafScheme();
	LocalizationUtils.applyComponentOrientation(this);
  }

  private void jbInit() throws Exception
  {
    this.setLayout(new GridBagLayout());
    this.setSize(new Dimension(568, 478));
    this.pnlMain.setLayout(pnlMainLayout);
    this.pnlMain.setBorder(BorderFactory.createLineBorder(new Color(12898007), 1));
    this.lblCaption.setName("lblCaption");
    this.lblCaption.setText("Warning");
    // Replaces the scroll pane created at the field with one that wraps txtMessage. Since there is
    // never a horizontal scrollbar, long messages wrap and scroll vertically only.
    messageScrollPane = new JScrollPane(txtMessage, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	messageScrollPane.setPreferredSize(new Dimension(500,80));
    this.txtMessage.setName("tpMessage");
    this.txtMessage.setEditable(false);
    this.txtMessage.setText("MESSAGE");
    this.pnlButtons.setLayout(pnlButtonsLayout);
    this.btnContinue.setName("btnContinue");
    this.btnContinue.setText("Continue");
    this.btnContinue.addActionListener(new ActionListener()
      {
	  public void actionPerformed(ActionEvent e)
	  {
		btnOk_actionPerformed();
	  }
	});
    // Caption, message and buttons use rows 1, 3 and 5 of column 2; the empty rows take no space
    // in GridBagLayout, so they simply stack in that order.
    this.pnlMain.add(lblCaption,  new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(8, 8, 4, 8), 0, 0));
    // Fill NONE keeps the scroll pane at its 500x80 preferred size even though it has all the
    // weight.
    this.pnlMain.add(messageScrollPane,  new GridBagConstraints(2, 3, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 8, 4, 8), 0, 0));
    this.pnlButtons.add(btnContinue, null);
	this.pnlMain.add(pnlButtons,  new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 6, 6, 6), 0, 0));
    // The two spacers, at (0,0) and (2,2) with weight 0.5 each, split the leftover space evenly
    // around pnlMain at (1,1), which keeps it centered.
    this.add(spacer1,   new GridBagConstraints(0, 0, 1, 1, 0.5, 0.5
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    this.add(pnlMain,   new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    this.add(spacer2,   new GridBagConstraints(2, 2, 1, 1, 0.5, 0.5
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  }
  
  /**
   * Set Lnf via code if accessibility is off
   */
  private void initLafScheme()
  {
	//default initialization
	Color bgColor = null;
	Color titleTextColor = null;
	
    // Without accessibility, fixed packed-RGB colors set the background and caption text; with
    // accessibility, only the background follows the look-and-feel and the caption keeps its
    // default foreground.
    if (!CaptureStateManager.getClientSettings().isUseAccessibility())
    {
      bgColor = new Color(16382457);
      titleTextColor = new Color(2434341);
    }
	else
	{
	  //get LAF defaults constant for panel BG
      bgColor = UIManager.getColor("Panel.background"); 
	}
	
	pnlMain.setBackground(bgColor);
	pnlButtons.setBackground(bgColor);
	if (titleTextColor != null)
		lblCaption.setForeground(titleTextColor);
	
	// A bold 14-point caption in the label's current font family is applied in both modes.
	Font headerFont = new Font(this.lblCaption.getFont().getName(), Font.BOLD, 14);
	lblCaption.setFont(headerFont);
  }
  
  private void applyResourceStrings()
  {
	  lblCaption.setText(ResourceManager.getString("TXT_WARNING"));
	  txtMessage.setText(ResourceManager.getString("MSG_ERR_MULTISESSION"));
	  btnContinue.setText(ResourceManager.getString("BTN_CONTINUE"));
  }

  public void initPanel()
  {
    // The focus request is deferred to the event queue so it runs after the card has been shown; a
    // direct request while the card is hidden is refused.
    SwingUtilities.invokeLater(new Runnable(){
      public void run()
      {
        btnContinue.requestFocusInWindow();
      }
    });
  }
  
  public void startPanel(boolean bResuming)
  {
    // The root pane is null until the panel is in a window, in which case no default button is
    // set.
    JRootPane pane = SwingUtilities.getRootPane(this);
    if (pane != null)
      pane.setDefaultButton(this.btnContinue);
  }
  
  private void btnOk_actionPerformed()
  {
	//simply return to last panel
	this.getFormManager().popPanel();
  }
  
}
