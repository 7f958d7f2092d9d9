/*
 * Shows the rows of a database lookup in a sortable, single-selection table and reports which
 * result row the user picked. The caller builds the dialog, passes the lookup result and field
 * definitions to setResults, shows it, and then reads isCanceled and getSelectedResultRow. The
 * inner ResultsModel makes one column per search field info and one row per result row, and uses
 * the matching field definitions for column names and date formats. Select, a double click and
 * Enter all end in handleClose, which maps the view row to the model row. Cancel, Escape and
 * closing the window leave the dialog marked canceled.
 */
package oracle.oddc.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Types;
import java.text.Format;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableRowSorter;

import oracle.oddc.client.data.DBLookupResult;
import oracle.oddc.client.data.FieldDefinition;
import oracle.oddc.client.data.FieldDefinitions;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.util.DateUtils;
import oracle.oddc.client.util.LocalizationUtils;
import oracle.oddc.session.DbSearchFieldInfo;
import oracle.oddc.session.DbSearchResultRow;

/**
 * Dialog that shows the hit list of a database lookup and lets the user select one row.
 */
public class DBLookupDialog extends JDialog implements HelpConstants 
{
    
    private static final long serialVersionUID = 1L;
    /**
     * True unless the last close went through handleClose. The constructor sets it, and Cancel and
     * Escape set it again, so a close without a selection always reads as canceled.
     */
    private boolean m_canceled;
    /**
     * Set only by handleClose, from the model row under the selection. It stays null when the
     * dialog closes any other way.
     */
    private transient DbSearchResultRow selectedResultRow = null;
    private JButton btnCancel = new JButton();
    private JButton btnHelp = new JButton();
    private JButton btnSelect = new JButton();
    private JScrollPane spLookup = new JScrollPane();
    private JTable tblLookup = new JTable();
    
    private GridBagLayout dialogLayout = new GridBagLayout();
    private JPanel pnlButtons = new JPanel();
    /**
     * Trailing alignment for the button row: RIGHT when the locale reads left to right, LEFT when
     * it reads right to left.
     */
    private FlowLayout buttonsLayout = new FlowLayout(LocalizationUtils.isLeftToRight()?FlowLayout.RIGHT:FlowLayout.LEFT);

    /**
     * Background for even view rows, chosen once in initTable. It is a fixed tint normally, or the
     * table's own background in accessibility mode, where no striping shows.
     */
    private transient Color rowColor = null;
    
    
    /**
     * Creates new form DBLookupDialog
     */
    public DBLookupDialog(Frame _parent, boolean _modal) {
        super(_parent, _modal);
        // A failure while building the components is only printed, and construction carries on
        // with whatever was built.
        try {
            jbInit();
        }
        catch(Exception _e) {
            _e.printStackTrace();
        }
        
        ImageIcon icon = new ImageIcon(this.getClass().getResource("/oracle/oddc/client/qual_dbmagnifyingglass_16_full.png"));
        this.setIconImage(icon.getImage());
        // Must follow jbInit so the resource strings replace the builder's English text rather
        // than being overwritten by it.
        initLiterals();
        initTable();
        // Starts disabled because no row is selected yet. From then on, the selection listener
        // added in initTable enables and disables it.
        btnSelect.setEnabled(false);
        
        //key mapping to have an esc on the dialog
        getRootPane().getActionMap().put("ESCAPE",
                new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                doCancelAction();
            }
        });
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
        put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESCAPE");
        // Enter anywhere in the dialog presses Select, which does nothing while the button is
        // disabled.
        getRootPane().setDefaultButton(btnSelect);
        
        // Starts canceled, so closing the window from the title bar, which only disposes, is
        // reported as a cancel.
        m_canceled = true;
        
        //set component orientation for RTL languages
        LocalizationUtils.applyComponentOrientation(this);
    }
    
    private void doCancelAction() {
        m_canceled = true;
        this.dispose();
    }

    
    /**
     * Initialize the GUI components.
     *
     * @throws Exception On any errors.
     */
    private void jbInit() throws Exception {
        //We use the IDE's GUI builder. The code below mirrors it.
        //IDE GUI builder support: BEGIN
        getContentPane().setLayout(this.dialogLayout);
        this.setSize(new Dimension(467, 487));
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle("Database Lookup Hit List");
        this.tblLookup.setName("tblLookup");
        // Placeholder model of four empty rows for the builder. setResults replaces it with a
        // ResultsModel, and handleClose relies on that replacement.
        this.tblLookup.setModel(new DefaultTableModel(
               new Object [][] {
                           {null, null, null, null},
                           {null, null, null, null},
                           {null, null, null, null},
                           {null, null, null, null}},
               new String [] {
                   "Title 1", "Title 2", "Title 3", "Title 4"}
        ));
        // Single selection means getSelectedRow in handleClose names the one chosen row.
        this.tblLookup.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.tblLookup.addMouseListener(new MouseAdapter() {
           public void mouseClicked(MouseEvent evt) {
              tblLookupMouseClicked(evt);
           }
        });
        
        this.spLookup.setComponentOrientation(LocalizationUtils.getComponentOrientation());
        this.spLookup.getViewport().add(tblLookup, null);
        this.btnHelp.setName("btnDBLookupHelp");
        this.btnHelp.setText("Help");
        this.btnHelp.setPreferredSize(new Dimension(72, 23));
        this.btnHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                CaptureStateManager.showHelp("c_how_db_lookup.htm-BCGEDDBI");
            }
        });
        this.btnCancel.setName("btnDBLookupCancel");
        this.btnCancel.setText("Cancel");
        this.btnCancel.setPreferredSize(new Dimension(72, 23));
        this.btnCancel.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
              btnCancelActionPerformed();
           }
        });
        this.btnSelect.setName("btnSelect");
        this.btnSelect.setText("Select");
        this.btnSelect.setPreferredSize(new Dimension(72, 23));
        this.btnSelect.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
              btnSelectActionPerformed();
           }
        });
        this.spLookup.setPreferredSize(new Dimension(400, 200));
        // Only the scroll pane carries weight, so it takes all extra space on resize while the
        // button row below keeps its height.
        getContentPane().add(this.spLookup, 
                new GridBagConstraints(2, 2, 1, 1, 0.45, 0.45, GridBagConstraints.CENTER,
                                       GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        
        this.pnlButtons.setLayout(this.buttonsLayout);
        this.pnlButtons.add(this.btnHelp, null);
        this.pnlButtons.add(this.btnSelect, null);
        this.pnlButtons.add(this.btnCancel, null);
        getContentPane().add(this.pnlButtons, 
                new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                       GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),0, 0));
        
        // pack sizes the dialog from the preferred sizes, so it replaces the size set at the start
        // of this method.
        this.pack();
        //IDE GUI builder support: END
    }

    
    private void btnCancelActionPerformed() {
        m_canceled = true;
        this.dispose();
    }

    
    private void btnSelectActionPerformed() {
        handleClose();
    }
    
    private void tblLookupMouseClicked(MouseEvent evt) {
        // The first click of a double click already selects the row, which enables Select through
        // the selection listener, so the check below normally passes.
        if(evt.getClickCount() == 2) {
            if(this.btnSelect.isEnabled()){
                handleClose();
            }
        }
    }
    
    /**
     * The result row selected by the user.
     *
     * @return <CODE>DbSearchResultRow</CODE> The selected row, or <CODE>null</CODE> if none was selected.
     */
    public DbSearchResultRow getSelectedResultRow() {
        return selectedResultRow;
    }

    /**
     * Closes the dialog with a selection. It is reached only while Select is enabled, which needs
     * a selected row, and only after setResults, because the table model is cast to ResultsModel.
     */
    private void handleClose() {
        // Selected row is the one from the view, convert to match model
        int selectedRow = this.tblLookup.getSelectedRow();
        // The row sorter can reorder the view: after sorting a column, the first visible row may
        // be model row 3. getRowResult expects the model index.
        selectedRow = this.tblLookup.convertRowIndexToModel(selectedRow);
        this.selectedResultRow = ((ResultsModel)this.tblLookup.getModel()).getRowResult(selectedRow);
        // This is the only place the dialog is marked as not canceled.
        this.m_canceled = false;
        this.dispose();
    }

    private void initLiterals()
    {
        setTitle(ResourceManager.getString("TXT_DBLOOKUPTITLE"));
        btnHelp.setText(ResourceManager.getString("BTN_HELP"));
        btnSelect.setText(ResourceManager.getString("BTN_SELECT"));
        btnCancel.setText(ResourceManager.getString("BTN_CANCEL"));
    }
    
    /**
     * The <CODE>boolean</CODE> indication if the dialog was canceled.
     *
     * @return <CODE>boolean</CODE> The indication if the dialog was closed without a selection.
     */
    public boolean isCanceled() {
        return m_canceled;
    }
    
    private void initTable() {
        //alternate line color
        if(!CaptureStateManager.getClientSettings().isUseAccessibility()) {
            this.rowColor = new Color(192, 255, 255);
        } else {
            this.rowColor = this.tblLookup.getBackground();
        }
        //Table header
        JTableHeader header = this.tblLookup.getTableHeader();
        DefaultTableCellRenderer headerRender = (DefaultTableCellRenderer)header.getDefaultRenderer();
        // Header text is aligned to the leading side: LEFT in left-to-right locales, RIGHT
        // otherwise.
        headerRender.setHorizontalAlignment(LocalizationUtils.isLeftToRight()? DefaultTableCellRenderer.LEFT: DefaultTableCellRenderer.RIGHT);
        this.tblLookup.getTableHeader().setDefaultRenderer(headerRender);
        
        //Line colors alternates
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column) {
                Component c = super.getTableCellRendererComponent(table, value, isSelected,hasFocus,row,column);
                // Selected rows keep the selection colours set by the superclass. Other even view
                // rows (0, 2, 4...) get rowColor and odd ones the table background. The row index
                // is the view index, so the stripes stay regular after sorting.
                if(!isSelected) {
                    if(row % 2 == 0) {
                        c.setBackground(rowColor);
                    } else {
                        c.setBackground(table.getBackground());
                    }
                }
                c.setComponentOrientation(LocalizationUtils.getComponentOrientation());
                return c;
            }
        };
        
        // Registered for Object, the renderer covers every column, because ResultsModel keeps
        // AbstractTableModel's default column class of Object.
        this.tblLookup.setDefaultRenderer(Object.class, renderer);
        
        // pressing enter will be OK-Action
        this.tblLookup.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "OK-Action");
        tblLookup.getActionMap().put("OK-Action", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if(btnSelect.isEnabled()) {
                    handleClose();
                }
            }
        });
        // need to make sure that the Select button is enabled depending on whether a row is selected
        this.tblLookup.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                        // Any selection change, including the one setVisible queues for a single
                        // hit, enables Select exactly when some row is selected.
                        btnSelect.setEnabled(tblLookup.getSelectedRow() != -1);
                }
        });
    }

    /**
     * Installs a fresh model and a sorter over it. Call this before showing, because handleClose
     * and the single-row check in setVisible both read the table model.
     */
    public void setResults(DBLookupResult lookupResult, FieldDefinitions fieldDefinitions) {
        ResultsModel model = new ResultsModel(lookupResult, fieldDefinitions);
        this.tblLookup.setModel(model);
        this.tblLookup.setRowSorter(new TableRowSorter<ResultsModel>(model));
    }
    
    @Override
    public void setVisible(boolean b) {
        // With exactly one hit, that row is preselected so Enter or Select takes it at once. The
        // selection is queued before super.setVisible because, for a modal dialog, that call
        // blocks until the dialog closes, while the queued task still runs in the meantime.
        if(b && this.tblLookup.getRowCount() == 1) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    tblLookup.setRowSelectionInterval(0, 0);
                }
            });
        }
        super.setVisible(b);
    }

    @SuppressWarnings({"unused", "CloneableImplementsClone"})
    private static class ResultsModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        private transient DBLookupResult lookupResult; // non-Serializable object
        private FieldDefinitions fieldDefinitions;

        ResultsModel(DBLookupResult lookupResult, FieldDefinitions fieldDefinitions) {
            this.lookupResult = lookupResult;
            this.fieldDefinitions = fieldDefinitions;
        }
        
        @Override
        public int getColumnCount() {
            return lookupResult.getSearchFieldInfoList().size();
        }

        @Override
        public int getRowCount() {
            return lookupResult.getSearchResultRows().size();
        }
        
        public DbSearchResultRow getRowResult(int rowIndex) {
            return lookupResult.getSearchResultRows().get(rowIndex);
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            DbSearchFieldInfo columnInfo = lookupResult.getSearchFieldInfoList().get(columnIndex);
            String result = getRowResult(rowIndex).getResults().get(columnIndex);
            // Only date, time and timestamp columns whose value DateUtils.isUTCString accepts are
            // converted. Every other value is returned as stored.
            if((columnInfo.getDbColumnType() == Types.DATE || columnInfo.getDbColumnType() == Types.TIME || columnInfo.getDbColumnType() == Types.TIMESTAMP)
                    && DateUtils.isUTCString(result)) {
                try {
                    Date date = DateUtils.dateFromUTCString(result);
                    // Date.toString is the fallback when there is no field definition or display
                    // format. If formatting below throws, this text stays; if parsing throws, the
                    // raw UTC string stays.
                    result = date.toString();
                    
                    // Format date with field's display format, if it can be parsed
                    FieldDefinition fieldDef = getFieldDefinitionForColumn(columnIndex);
                    if(fieldDef != null) {
                        Format dateFormat = fieldDef.getDisplayFormat();
                        if(dateFormat != null) {
                            result = dateFormat.format(date);
                        }
                    }
                } catch(Exception e) {
                    // if the date cannot be parsed, just fall through and display the raw UTC
                }
            }
            return result;
        }
        
        // Maps a column to a field definition through the capture index definition ID of its
        // search field. Callers treat a null result as no definition.
        FieldDefinition getFieldDefinitionForColumn(int column) {
            DbSearchFieldInfo columnInfo = lookupResult.getSearchFieldInfoList().get(column);
            String columnName = columnInfo.getCaptureIndexDefID();
            return fieldDefinitions.get(columnName);
        }

        @Override
        public String getColumnName(int column) {
            DbSearchFieldInfo columnInfo = lookupResult.getSearchFieldInfoList().get(column);
            String columnName = columnInfo.getCaptureIndexDefID();
            FieldDefinition fieldDef = getFieldDefinitionForColumn(column);
            // A column is titled with the field's name when a definition exists; otherwise the raw
            // capture index definition ID is shown.
            if(fieldDef != null) {
                columnName = fieldDef.getName();
            }
            return columnName;
        }
    }
}
