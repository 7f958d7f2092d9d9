/*
 * Modal dialog that lists the commit failures of a batch and shows the details of the selected
 * failure. setBatch stores the batch, and each call to setVisible(true) rebuilds the table model
 * from the commit results of the batch's documents and their attachments. Selecting a row fires
 * valueChanged, which copies that entry's attempt count and message into the result panel below
 * the table. With no failed results, the panel is cleared and disabled and the batch's own error
 * message is shown instead. setBatch must be called before the dialog is shown, because building
 * the model reads the batch.
 */
package oracle.oddc.client;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.util.LocalizationUtils;
import oracle.oddc.session.DocumentCommitResultEntity;

/**
 * Provides a dialog to show the commit errors in a batch.
 * 
 */
public class BatchErrorsDialog 
  extends JDialog 
  implements ListSelectionListener, HelpConstants
{
  private static final long serialVersionUID = 1L;

  /**
   * The main layout for the Batch Errors dialog.
   */
  private GridBagLayout dialogLayout = new GridBagLayout();

  /**
   * A panel to display the result for the selected asset.
   */
  private JPanel pnlResult = new JPanel();

  /**
   * The layout manager for the result panel.
   */
  private GridBagLayout resultLayout = new GridBagLayout();

  /**
   * Contains the dialog buttons.
   */
  private JPanel pnlButtons = new JPanel();

  /**
   * Button to close the dialog.
   */
  private JButton btnClose = new JButton();

  private JButton btnHelp = new JButton();

  /**
   * Lays out the actions of the dialog.
   */
  private FlowLayout buttonsLayout =
    new FlowLayout(FlowLayout.TRAILING);

  /**
   * Provides the default viewport for the commit results.
   */
  private JScrollPane spTable = new JScrollPane();

  /**
   * Contains the commit results of the batch.
   */
  private JTable tblErrors = new JTable();

  /**
   * The batch for which to show the errors.
   */
  private transient CaptureBatch batch;

  private JLabel lblAttempts = new JLabel();

  private JLabel lblMessage = new JLabel();

  private JLabel txtAttempts = new JLabel();

  private JLabel lblInstructions = new JLabel();
  
  /**
   * Holds the root pane's default button captured in addNotify, so removeNotify can put it back
   * after Close has taken its place.
   */
  private JButton defaultButton = null;
  
  private JScrollPane spMessage = new JScrollPane();

  private JTextArea txtMessage = new JTextArea();

  /**
   * Constructs an instance of BatchErrorsDialog.
   */
  public BatchErrorsDialog() 
  {
    this(null);
  }

  /**
   * Constructs an instance of BatchErrorsDialog.
   * @param owner The owner of the dialog.
   */
  public BatchErrorsDialog(Frame owner)
  {
    // The literal title is replaced by the localized one in initLiterals; the true argument makes
    // the dialog modal, so super.setVisible(true) blocks until the dialog is closed.
    super(owner, "Batch Processing Errors", true);

    // Exceptions while building the components are only printed, so construction still completes.
    try {
      jbInit();
      // Must run after jbInit because it overwrites the placeholder English texts set there with
      // ResourceManager strings.
      initLiterals();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Runs last, once every child component has been added to the dialog.
    LocalizationUtils.applyComponentOrientation(this);
  }

  /**
   * Creates and lays out the components of the dialog.
   * @throws Exception
   */
  private void jbInit()
    throws Exception
  {
    this.setSize(new Dimension(640, 407));
    this.getContentPane().setLayout(dialogLayout);
    this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    URL iconURL =
      getClass().getResource("/oracle/oddc/client/qual_warning_16_mono.png");
    ImageIcon icon = new ImageIcon(iconURL);
    setIconImage(icon.getImage());

    lblInstructions.setName("lblInstructions");
    lblInstructions.setText("Select a row to display the error.");
    // Single selection guarantees that getSelectedRow names the one entry whose details the result
    // panel shows.
    ListSelectionModel lsm = tblErrors.getSelectionModel();
    lsm.addListSelectionListener(this);
    lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    txtMessage.setName("taBatchErrorMessage");
    txtMessage.setEditable(false);
    txtMessage.setRows(6);
    txtMessage.setLineWrap(true);

    // Enforce a minimum size for the error list so that we don't jam up the
    // error message if the dialog is too small.
    spTable.getViewport().setPreferredSize(new Dimension(100, 120));
    spTable.getViewport().add(tblErrors, null);
    
    // Content rows are stacked in grid column 2 at rows 2, 4, 6 and 8: instructions, table, result
    // panel, buttons.
    this.getContentPane().add(
         lblInstructions,
         new GridBagConstraints(
             2,
             2,
             1,
             1,
             0.0,
             0.0,
             GridBagConstraints.CENTER,
             GridBagConstraints.HORIZONTAL,
             new Insets(8, 4, 8, 4),
             0,
             0));
    // Only the table has non-zero weights (0.45), so it absorbs all extra space when the dialog is
    // resized while the other rows keep their preferred height.
    this.getContentPane()
        .add(
             spTable,
             new GridBagConstraints(
                 2,
                 4,
                 1,
                 1,
                 0.45,
                 0.45,
                 GridBagConstraints.CENTER,
                 GridBagConstraints.BOTH,
                 new Insets(0, 4, 0, 4),
                 0,
                 0));

    pnlResult.setLayout(resultLayout);

    lblAttempts.setName("lblAttempts");
    lblAttempts.setText("Attempts:");
    lblMessage.setName("lblMessage");
    lblMessage.setText("Message:");
    txtAttempts.setName("lblAttemptsValue");
    txtAttempts.setText("0");

    // The anchors flip with text direction so the label sits against its value: label EAST and
    // value WEST for left-to-right, reversed otherwise.
    pnlResult.add(
      lblAttempts,
      new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,	
	     LocalizationUtils.isLeftToRight()
	       ? GridBagConstraints.EAST
               : GridBagConstraints.WEST,
	     GridBagConstraints.NONE, new Insets(4, 0, 4, 0), 0, 0));
    pnlResult.add(
      txtAttempts,
      new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
	     LocalizationUtils.isLeftToRight()
	       ? GridBagConstraints.WEST
               : GridBagConstraints.EAST,
	     GridBagConstraints.NONE, new Insets(4, 6, 4, 0), 0, 0));

    // FIRST_LINE_END is already relative to component orientation, so no explicit left-to-right
    // test is needed here.
    pnlResult.add(
      lblMessage,
      new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, 
             GridBagConstraints.FIRST_LINE_END,
	     GridBagConstraints.NONE, new Insets(4, 0, 4, 0), 0, 0));
    spMessage.getViewport().add(txtMessage, null);
    // Weight 0.1 with horizontal fill lets the message area stretch across the remaining width of
    // the panel.
    pnlResult.add(
      spMessage,
      new GridBagConstraints(3, 2, 1, 1, 0.1, 0.1,
	     LocalizationUtils.isLeftToRight()
	       ? GridBagConstraints.WEST
	       : GridBagConstraints.EAST,
	     GridBagConstraints.HORIZONTAL, new Insets(4, 6, 4, 0), 0, 0));

    // The 25-pixel side insets indent the result panel relative to the table above it.
    this.getContentPane().add(
      pnlResult,
      new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0,
             GridBagConstraints.CENTER,
             GridBagConstraints.HORIZONTAL, new Insets(4, 25, 4, 25), 0, 0));

    pnlButtons.setLayout(buttonsLayout);

	btnHelp.setName("btnHelpBatchErrorsDialog");
	btnHelp.setText("Help");
	btnHelp.setPreferredSize(new Dimension(72, 23));
	btnHelp.addActionListener(
	  new ActionListener()
	    {
	      public void actionPerformed(ActionEvent evt)
	      {
	            // Opens a fixed help topic for this dialog through CaptureStateManager.
	            CaptureStateManager.showHelp("e_handle_batch_errors.htm-BABCHGEE");
	      }
	    });

    btnClose.setName("btnCloseBatchErrorsDialog");

    btnClose.setText("Close");
    btnClose.setPreferredSize(new Dimension(72, 23));
    btnClose.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          btnClose_actionPerformed();
        }
      });

	pnlButtons.add(btnHelp);

    pnlButtons.add(btnClose);

    this.getContentPane().add(
      pnlButtons,
      new GridBagConstraints(2, 8, 1, 1, 0.0, 0.0,
               GridBagConstraints.CENTER,
               GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

  }

  private void initLiterals()
  {
    this.setTitle(ResourceManager.getString("TXT_BATCHERRORS_DIALOG"));
    btnClose.setText(ResourceManager.getString("BTN_CLOSE"));
    btnHelp.setText(ResourceManager.getString("BTN_HELP"));
    lblAttempts.setText(ResourceManager.getString("LBL_BED_ATTEMPTS"));
    lblMessage.setText(ResourceManager.getString("LBL_BED_MESSAGE"));
    lblInstructions.setText(ResourceManager.getString("LBL_BED_INSTRUCTIONS"));
  }

  /**
   * Sets the batch for which to display error results.
   * @param batch The batch for the error results.
   */
  public void setBatch(CaptureBatch batch)
  {
    this.batch = batch;
  }

  /**
   * Builds a fresh model on every call, so reopening the dialog reflects the batch's current
   * commit results. With rows, selecting row 0 triggers valueChanged, which fills the result
   * panel. Without rows, the panel is cleared and the batch's error message is shown.
   */
  private void initTable()
  {
	  BatchErrorsTableModel model = new BatchErrorsTableModel();

	  tblErrors.setName("tblErrors");
	  tblErrors.setModel(model);

	  // Select the first row, if possible
	  if (model.getRowCount() > 0) {
	      // Changing the selection fires valueChanged on this dialog right away with no adjusting
	      // flag, so the first entry's attempts and message appear before the dialog is displayed.
	      tblErrors.getSelectionModel().setSelectionInterval(0, 0);
	  }
  else
	  { 
		  updateResultPanel(null);
		  // Must follow updateResultPanel(null), which blanks txtMessage; in the reverse order the
		  // batch message would be erased.
		  txtMessage.setText(batch.getErrorMessage());
	  }

	  JTableHeader header = tblErrors.getTableHeader();
	  DefaultTableCellRenderer headerRender =
	      (DefaultTableCellRenderer) header.getDefaultRenderer();
	  // Header text is aligned left or right to match the reading direction.
	  headerRender.setHorizontalAlignment(
	      LocalizationUtils.isLeftToRight()
	        ? SwingConstants.LEFT
	        : SwingConstants.RIGHT);
	  tblErrors.getTableHeader().setDefaultRenderer(headerRender);

	  DefaultTableCellRenderer renderer =
	      new DefaultTableCellRenderer() {
	          @Override
	          public Component getTableCellRendererComponent(JTable table,
	                                                         Object value,
	                                                         boolean isSelected,
	                                                         boolean hasFocus,
	                                                         int row,
	                                                         int column)
	          {
	              Component c =
	                super.getTableCellRendererComponent(table,
	                                                    value,
	                                                    isSelected,
	                                                    hasFocus,
	                                                    row,
	                                                    column);
	              
	              // The renderer component is reused for every cell, so its orientation is set
	              // again on each call.
	              c.setComponentOrientation(LocalizationUtils
	                .getComponentOrientation());
	              return c;
	          }
	      };
	  // Registered for Object.class, which covers both columns because the model inherits
	  // getColumnClass from AbstractTableModel and reports Object for each.
	  tblErrors.setDefaultRenderer(Object.class, renderer);
  }
  


  public void setVisible(boolean visible)
  {
    // The table is rebuilt and the dialog positioned only when showing. Both must happen before
    // super.setVisible, because for this modal dialog that call does not return until the dialog
    // closes.
    if (visible) {
      initTable();
      setLocationRelativeTo(getOwner());
    }

    super.setVisible(visible);
  }
  
  private void btnClose_actionPerformed()
  {
    this.dispose();
  }

  public void valueChanged(ListSelectionEvent e)
  {
    // Ignores the intermediate events fired while a selection is still being changed and handles
    // only the final one.
    if (e.getValueIsAdjusting()) { return; }

    int row = tblErrors.getSelectedRow();

    // A row of -1 means the selection was cleared, and the panel keeps its last contents.
    if (row == -1) { return; }

    ResultEntry entry =
      ((BatchErrorsTableModel) tblErrors.getModel()).getEntry(row);

    updateResultPanel(entry);
  }

  private void updateResultPanel(ResultEntry resultEntry)
  {
    if (resultEntry != null) {
      txtAttempts.setText(resultEntry.getAttempts());
      txtMessage.setText(resultEntry.getMessage());
      txtMessage.setCaretPosition(0);
      pnlResult.setEnabled(true);
    }
    else {
      txtAttempts.setText("");
      txtMessage.setText("");
      pnlResult.setEnabled(false);
    }
  }

  /**
   * Runs when the dialog gets its native peer. Making Close the default button lets Enter close
   * the dialog.
   */
  public void addNotify()
  {
    super.addNotify();
    defaultButton = getRootPane().getDefaultButton();
    getRootPane().setDefaultButton(btnClose);
  }

  public void removeNotify()
  {
    // Restores the saved default button before the superclass releases the peer; dispose reaches
    // this path.
    getRootPane().setDefaultButton(defaultButton);
    super.removeNotify();
  }

  /**
   * Snapshot of failed commit results taken when the model is constructed; as an inner class it
   * reads the enclosing dialog's batch field.
   */
  private class BatchErrorsTableModel extends AbstractTableModel
  {
    private List<ResultEntry> resultEntries =  new ArrayList<ResultEntry>();

    BatchErrorsTableModel()
    {
      // Every failed entry of the first document in iteration order carries the batch error
      // message as a prefix; entries from later documents carry none. Example: documents A and B
      // where A has two failures and B one: both A rows get the batch message, the B row does not.
      boolean firstDoc = true;
      
      for (CaptureDocument document : batch.getDocuments()) {
        List<DocumentCommitResultEntity> resultEntities =
          document.getCommitResults();
        
        for (DocumentCommitResultEntity resultEntity : resultEntities) {
          
          // Results with isResult false are listed directly. For a result with isResult true, the
          // failed results of the document's attachments are listed instead, each under the parent
          // document's title.
          if (!resultEntity.isResult()) {
            // Only add first Master Document error message if batch had an error
            String msg = firstDoc ? batch.getErrorMessage() : null;
            resultEntries.add(new ResultEntry(document.getTitle(), resultEntity, msg));
          }
          else { // Master document success, we need to check attachment results
            // which may separately contain errors
            for (CaptureDocument attachment : document.getAttachments()) {
              List<DocumentCommitResultEntity> attachmentResults = attachment.getCommitResults();
              for (DocumentCommitResultEntity attachmentResult : attachmentResults) {
                if (!attachmentResult.isResult()) {
                  String msg = firstDoc ? batch.getErrorMessage() : null;
                  resultEntries.add(new ResultEntry(document.getTitle(), attachmentResult, msg));                      
                } 
              }
            }
          }
        }

        // Cleared only after both inner loops, so the whole first document, including its
        // attachments, shares the flag.
        firstDoc = false;
      }
    }

    ResultEntry getEntry(int index)
    {
      ResultEntry entry = null;

      // An index at or past the end yields null rather than an exception.
      if (index < resultEntries.size()) {
        entry = resultEntries.get(index);
      }

      return entry;
    }

    public int getRowCount() { return resultEntries.size(); }

    public int getColumnCount() { return 2; }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
      Object value = "";

      // Column 0 shows the document name and column 1 the commit profile; any other index gets an
      // empty string.
      if (columnIndex == 0) {
        value = resultEntries.get(rowIndex).getDocumentName();
      }
      else if (columnIndex == 1) {
        value = resultEntries.get(rowIndex).getCommitProfileName();
      }

      return value;
    }

    public String getColumnName(int column)
    {
      String columnName = "";

      if (column == 0) {
        columnName = ResourceManager.getString("TBL_BATCHERRORS_DOCUMENTNAME");
      }
      else if (column == 1) {
        columnName = ResourceManager.getString("TBL_BATCHERRORS_COMMITPROFILE");
      }
      
      return columnName;
    }
  }

  private class ResultEntry
  {
    /**
     * One table row, holding the document title, its commit result and an optional prefix for the
     * message.
     */
    private String documentName;
    private DocumentCommitResultEntity resultEntity;
    private String preMessageText;
    
    ResultEntry(String documentName, 
                DocumentCommitResultEntity resultEntity,
                String preMessageText)
    {
      this(documentName, resultEntity);
      this.preMessageText = preMessageText;
    }

    ResultEntry(String documentName, DocumentCommitResultEntity resultEntity)
    {
      this.documentName = documentName;
      this.resultEntity = resultEntity;
    }

    public String getDocumentName() { return this.documentName; }

    public String getAttempts()
    {
      // The attempt count is converted with toString for display in the attempts label.
      return resultEntity.getAttempts().toString(); 
    }

    public String getMessage()
    {
      // A non-empty prefix goes on its own line before the result message: prefix "Batch failed"
      // and message "Timeout" give "Batch failed\nTimeout".
      if (preMessageText != null && !preMessageText.isEmpty()) {
        return preMessageText + "\n" + resultEntity.getMessage();
      }
      else {
        return resultEntity.getMessage();
      }
    }

    public String getCommitProfileName()
    {
      return resultEntity.getCommitProfileName();
    }
  }
}
