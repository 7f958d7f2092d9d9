/*
 * Asks whether a document should be deleted or only its separation removed, and keeps the answer
 * for the caller to read after the dialog closes. Two grouped radio buttons set deleteSelected,
 * which starts true to match the preselected Delete button. Each call to setVisible marks the
 * dialog cancelled, and only OK clears that flag, so Cancel, Escape and closing the window all
 * count as a cancel. The caller shows the dialog, then checks isCancelled before using isDelete.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.util.LocalizationUtils;

/**
 * Description: Dialog for deleting a document or removing a separator.
 */
public class DeleteRemoveDialog 
   extends JDialog implements HelpConstants
{
	private static final long serialVersionUID = 1L;

	private GridBagLayout gbLayout = new GridBagLayout();
	private JLabel lblPrompt = new JLabel();
	private JRadioButton rdoDelete = new JRadioButton();
	private JRadioButton rdoRemove = new JRadioButton();
	private JPanel pnlButtons = new JPanel();
	private JButton btnOk = new JButton();
	private GridLayout gridLayout1 = new GridLayout();
	private JButton btnCancel = new JButton();
	private JButton btnHelp = new JButton(); 
	
	private ButtonGroup buttonGroup = new ButtonGroup();
	

	/**
	 * Reset to true by every setVisible call. Only btnOk_actionPerformed sets it to false.
	 */
	private boolean cancelled;
	/**
	 * Not reset between showings, so a reused instance keeps the choice made the last time it was
	 * shown.
	 */
	private boolean deleteSelected;


	/**
	 * Creates and initializes a new instance of <CODE>DeleteRemoveDialog</CODE>.
	 */
	public DeleteRemoveDialog() 
	{
		// No parent, an empty title and not modal. applyResourceStrings replaces the title.
		this(null, "", false);
	}

	/**
	 * Creates and initializes a new instance of <CODE>DeleteRemoveDialog</CODE>.
	 *
	 * @param  parent The parent frame.
	 * @param  title  The dialog's title.
	 * @param  modal  Indicates if this is a modal dialog.
	 */
	public DeleteRemoveDialog(Frame parent, String title, boolean modal) 
	{
	   super(parent, title, modal);

	   try 
	   {
		   jbInit();
		   // This shares a try with jbInit, so if building the components throws, the resource
		   // strings are not applied either.
		   applyResourceStrings();
		   pack();
	   }
	   catch(Exception ex)
	   {
		   ex.printStackTrace();
	   }

	   // Agrees with rdoDelete being preselected in jbInit.
	   deleteSelected = true;

	   // Centres the dialog over the parent, or on the screen when the parent is null.
	   setLocationRelativeTo(parent);
	   
	   // key mapping to have an esc on the dialog
	   getRootPane().getActionMap().put("ESCAPE",
	       new AbstractAction() {
	           public void actionPerformed(ActionEvent e) {
	               doCancelAction();
	           }
	   });
	   getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
	        put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESCAPE");
	   
	   // Must run after jbInit has added the components, because it colours only what is already
	   // in the dialog.
	   initLafScheme();
	   //set component orientation for RTL languages
	   LocalizationUtils.applyComponentOrientation(this);

	}

	
	private void applyResourceStrings()
	{
		setTitle(ResourceManager.getString("TXT_REMOVEDOC_TITLE"));
		lblPrompt.setText(ResourceManager.getString("TXT_REMOVEDOC_PROMPT"));
		rdoDelete.setText(ResourceManager.getString("TXT_REMOVEDOC_DELETE"));
		rdoRemove.setText(ResourceManager.getString("TXT_REMOVEDOC_REMOVE"));
		btnHelp.setText(ResourceManager.getString("BTN_HELP")); // global
		btnOk.setText(ResourceManager.getString("BTN_OK")); // global
		btnCancel.setText(ResourceManager.getString("BTN_CANCEL")); // global		
	}
	

	private void doCancelAction() 
	{
		cancelled = true;
		dispose();
	}
	
	
	
	private void jbInit() throws Exception
	{    //We use the IDE GUI builder. So this code mirrors it.
	   //IDE GUI builder support: BEGIN
	   this.setSize(new Dimension(400, 148));
	   this.getContentPane().setLayout(gbLayout);
	   this.setTitle("Delete/Remove Document(s)");
	   this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	   lblPrompt.setName("lblPrompt");
	   lblPrompt.setText("Do you want to delete the document or remove the separation?");
	   rdoDelete.setName("rdoDelete");
	   rdoDelete.setText("Delete the document");
	   rdoRemove.setName("rdoRemove");
	   rdoRemove.setText("Remove the separation");
	   rdoRemove.addActionListener(new ActionListener() {
	      public void actionPerformed(ActionEvent e) {
		     rdoRemove_actionPerformed();
		  }
	   });
	   pnlButtons.setLayout(gridLayout1);
	   btnOk.setName("btnDeleteRemoveOk");
	   btnOk.setText("Ok");
	   btnOk.addActionListener(new ActionListener() {
	      public void actionPerformed(ActionEvent e) {
		     btnOk_actionPerformed();
		  }
	   });
	   // The default GridLayout has one row, so the three buttons get equal widths with 10-pixel
	   // gaps between them.
	   gridLayout1.setHgap(10);
	   btnCancel.setName("btnDeleteRemoveCancel");
	   btnCancel.setText("Cancel");
	   btnCancel.addActionListener(new ActionListener() {
	      public void actionPerformed(ActionEvent e) {
		     btnCancel_actionPerformed();
		  }
	   });
	   // One constraints object is reused for every row. GridBagLayout copies the constraints on
	   // each add, so changing gridy afterwards only affects components added later.
	   GridBagConstraints c = new GridBagConstraints();
	   c.fill = GridBagConstraints.HORIZONTAL;
	   c.gridx = 0;
	   c.gridy = 0;
	   c.insets = new Insets(5, 5, 0, 5);
	   getContentPane().add(lblPrompt, c);
	   c.gridy = 1;
	   getContentPane().add(rdoDelete, c);
	   c.gridy = 2;
	   getContentPane().add(rdoRemove, c);
	   
	   buttonGroup.add(rdoDelete);
	   buttonGroup.add(rdoRemove);
	   // Preselected to agree with deleteSelected starting as true. setSelected fires no action
	   // event, so the listener added below does not set the flag here.
	   rdoDelete.setSelected(true);
	   
	   rdoDelete.addActionListener(new ActionListener() {
		      public void actionPerformed(ActionEvent e) {
			     rdoDelete_actionPerformed();
			  }
		   });
	   btnHelp.setName("btnDeleteRemoveHelp");
	   btnHelp.setText("Help");
	   btnHelp.setPreferredSize(new Dimension(72, 23));
	   btnHelp.addActionListener(new java.awt.event.ActionListener() {
	      public void actionPerformed(ActionEvent evt) {
	    	  CaptureStateManager.showHelp("d_how_delete_doc.htm-CHDIDEFD");
	     }
	   });
	   pnlButtons.add(btnHelp, null);
	   pnlButtons.add(btnOk, null);
	   pnlButtons.add(btnCancel, null);
	   c.gridy = 3;
	   // The button panel keeps its preferred size and sits at the trailing edge: right in
	   // left-to-right locales, left in right-to-left ones.
	   c.anchor = GridBagConstraints.LINE_END;
	   c.fill = GridBagConstraints.NONE;
	   getContentPane().add(pnlButtons, c);
	   
	   this.pack();
	   //IDE GUI builder support: END    
	   
	}

	/**
	 * Method called to initialize the LAF scheme properly (preference does not match normal color scheme).
	 */
	private void initLafScheme()
	{
	   // Accessibility mode takes the look and feel's panel colour; otherwise a fixed colour
	   // matches the main application.
	   Color bgColor = null;

	   // Handle the speecial accessibility mode.
	   if (!CaptureStateManager.getClientSettings().isUseAccessibility())
	   {
	      // Set the background to match the main application.
	      bgColor = new Color(235, 239, 245);
	   }
	   else
	   {
	      // Set the background to match the look and feel.
	      bgColor = UIManager.getColor("Panel.background");
	   }

	   // Change the background colors.
	   setBackground(bgColor);
	   setComponentsBackground(this, bgColor);
	}

	/**
	 * Handle setting the background on the panels, buttons and labels of this dialog by
	 * iterating recursively through all the content.
	 *
	 * @param container The container whose components get the background.
	 *
	 * @param backgroundColor The color which we want to set as the background.
	 */
	private void setComponentsBackground(Container container, Color backgroundColor)
	{
	   // Recursion is needed because the buttons sit inside pnlButtons and everything sits inside
	   // the root pane. Swing components are Containers themselves, so every child is descended
	   // into, and the reverse order does not change the result.
	   for (int i = container.getComponentCount() - 1; i >= 0; i--)
	   {
	      Component comp = container.getComponent(i);

	      // Only panels, buttons (the radio buttons included) and labels get the colour. Other
	      // components keep their own background.
	      if (comp instanceof JPanel || comp instanceof AbstractButton || comp instanceof JLabel)
	      {
	         comp.setBackground(backgroundColor);
	      }
	      
	      if (comp instanceof Container)
	         setComponentsBackground((Container)comp, backgroundColor);
	   }
	}

	private void btnOk_actionPerformed()
	{
	   cancelled = false;
	   dispose();
	}

	private void btnCancel_actionPerformed()
	{
	   cancelled = true;
	   dispose();
	}

	/**
	 * Returns a value indicating whether the action was cancelled or not.
	 *
	 * @return Returns <CODE>true</CODE> if the action was cancelled or <CODE>false</CODE> if the action was
	 *         carried out (e.g., an item was deleted).
	 */
	public boolean isCancelled()
	{
	   return cancelled;
	}

	/**
	 * Detects whether the action to be performed is a <em>delete</em> or a <em>remove separator</em>.
	 * 
	 * @return <code>true</code> if the a delete of the document is to be performed, <code>false</code>
	 *         if a remove separation is to be done.
	 */
	public boolean isDelete()
	{
	   return deleteSelected;
	}
	
	/*
	 * {@inheritDoc}
	 */
	@Override
	public void setVisible(boolean b)
	{
	   // Every showing starts as cancelled, so an OK from an earlier showing does not carry over
	   // into a later one.
	   cancelled = true;
	   super.setVisible(b);
	}
	
    private void rdoDelete_actionPerformed()
    {
        deleteSelected = true;
    }
    
    private void rdoRemove_actionPerformed()
    {
        deleteSelected = false;
    }
}
