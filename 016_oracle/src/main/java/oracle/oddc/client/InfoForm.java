/*
 * Shows a list of FileInfo entries as a two-column name/value table inside a card panel, with an
 * OK button that leaves the panel and a button that copies the list as plain text. The same list
 * goes to the table model, the cell renderer and the copy handler, so row i means the same entry
 * everywhere. An entry whose value equals INFO_CATEGORY acts as a section heading: it is bold,
 * unindented and has no value in the table, and it starts a block in the copied text. Construction
 * builds the layout, applies localized strings and colors, and startPanel wires keyboard handling
 * each time the panel is shown.
 */
package oracle.oddc.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import oracle.oddc.client.data.FileInfo;
import oracle.oddc.client.util.LocalizationUtils;

public class InfoForm extends CardPanel {

  private static final long serialVersionUID = 1L;
  /**
   * Property value that marks an entry as a category heading rather than a name/value pair.
   */
  public static final String INFO_CATEGORY = "category";

  // UI controls
  private JPanel pnlMain = new JPanel();
  private JPanel pnlButtons = new JPanel();
  private JLabel lblInfoCaption = new JLabel();
  private JButton btnOk = new JButton();
  private JButton btnCopy = new JButton();
  private InfoTable tblInfo = new InfoTable();

  /**
   * Stays false until jbInit and the resource strings have run, so initLafScheme, which updateUI
   * also reaches, skips styling until the components are built.
   */
  private boolean formInitialized = false;

  private transient List<FileInfo> infoList;

  public InfoForm(FormManagerPanel formManager, List<FileInfo> infoList) {
    super(formManager);
    this.infoList = infoList;
    // If jbInit throws, the stack trace is printed and construction continues, but
    // applyResourceStrings is skipped and the English placeholder texts remain.
    try {
      jbInit(infoList);
      applyResourceStrings();

    } catch (Exception e) {
      e.printStackTrace();
    }

    formInitialized = true;

    // initLafScheme sets the caption to bold 14, and the following lines override that with the
    // look and feel's label font, bold, at 13 points or more. For example, Label.font at 12 gives
    // 13 and at 15 stays 15. Later updateUI calls go back to bold 14.
    initLafScheme();
    Font fontInfoCaption = UIManager.getFont("Label.font");
    if (fontInfoCaption == null) {
      fontInfoCaption = lblInfoCaption.getFont();
    }

    float fontSize = Math.max(fontInfoCaption.getSize(), 13f);
    lblInfoCaption.setFont(fontInfoCaption.deriveFont(Font.BOLD, fontSize));

    tblInfo.setName("tblInfo");
    // The model must be set before the column lookups below, because the table creates its columns
    // from the model and has no column 0 or 1 before this.
    tblInfo.setModel(new InfoTableModel(infoList));
    // These preferred widths act as proportions, giving the name and value columns roughly one and
    // three parts of the width when the table is fitted to the scroll pane.
    tblInfo.getColumnModel().getColumn(0).setPreferredWidth(1000);
    tblInfo.getColumnModel().getColumn(1).setPreferredWidth(3000);

    // now re-check component orientation to honor locale settings
    LocalizationUtils.applyComponentOrientation(this);

  }

  @Override
  public void initPanel() {
    // The focus request is deferred to the event queue so it runs after the current event, once
    // the button can take focus.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        btnOk.requestFocusInWindow();
      }
    });
  }

  @Override
  public void startPanel(boolean bResuming) {

    // add key stroke mappings to the private action and input maps for this panel
    getPanelActionMap().put("ESCAPE", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        doCancelAction();
      }
    });

    getPanelInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESCAPE");

    // The root pane is null while the panel is not in a window, and then Enter has no default
    // button.
    JRootPane pane = SwingUtilities.getRootPane(this);
    if (pane != null) {
      pane.setDefaultButton(btnOk);
    }

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        btnOk.requestFocusInWindow();
      }
    });

  }

  @Override
  public void stopPanel(boolean bClosing) {

    restoreAllPanelMaps();

  }

  @Override
  public void updateUI() {

    initLafScheme();
    super.updateUI();

  }

  private void jbInit(List<FileInfo> infoList) throws Exception {

    // set a default window size
    setLayout(new java.awt.GridBagLayout());
    setSize(new Dimension(788, 588));
    pnlMain.setLayout(new GridBagLayout());
    pnlMain.setBorder(BorderFactory.createLineBorder(new Color(0xc4ced7)));

    // caption
    lblInfoCaption.setName("lblInfoCaption");
    lblInfoCaption.setText("File Information");
    lblInfoCaption.setOpaque(true);
    lblInfoCaption.setFocusable(true);

    JPanel pnlButtons = new JPanel();
    // Buttons line up at the trailing edge: right in left-to-right locales and left in
    // right-to-left ones.
    FlowLayout pnlButtonsLayout =
            new java.awt.FlowLayout(
                    LocalizationUtils.isLeftToRight() ? FlowLayout.RIGHT : FlowLayout.LEFT);
    pnlButtons.setLayout(pnlButtonsLayout);

    btnOk.setName("btnInfoFormOk");
    btnOk.setText("OK");
    btnOk.setPreferredSize(new java.awt.Dimension(75, 23));
    btnOk.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnOk_actionPerformed();
      }
    });

    btnCopy.setName("btnInfoFormCopy");
    btnCopy.setText("Copy to clipboard");
    btnCopy.setPreferredSize(new java.awt.Dimension(140, 23));
    btnCopy.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnCopy_actionPerformed();
      }
    });
    
    // The caption spans all three columns at row 0, the table sits at column 2, row 3, and the
    // buttons span row 5. Rows 1, 2 and 4 hold nothing and so take no height.
    pnlMain.add(
            lblInfoCaption, new GridBagConstraints(0, 0, 3, 1, 0.0,
              0.0, GridBagConstraints.CENTER,
              GridBagConstraints.BOTH, new Insets(0, 2, 8, 0), 1,
              2));

    JScrollPane spInfo = new JScrollPane();
    spInfo.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    spInfo.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    spInfo.setMinimumSize(new Dimension(300, 100));
    spInfo.setPreferredSize(new Dimension(500, 300));
    JTableHeader header = tblInfo.getTableHeader();

    // The cast requires the look and feel's header renderer to be a DefaultTableCellRenderer.
    // Header text then follows the reading direction.
    DefaultTableCellRenderer headerRender = (DefaultTableCellRenderer) header.getDefaultRenderer();
    headerRender.setHorizontalAlignment(LocalizationUtils.isLeftToRight() ? SwingConstants.LEFT
            : SwingConstants.RIGHT);
    tblInfo.getTableHeader().setDefaultRenderer(headerRender);

    // One renderer serves all cell classes, and it needs the list to tell category rows from the
    // others.
    DefaultTableCellRenderer renderer = new InfoTableCellRenderer(infoList);
    tblInfo.setDefaultRenderer(Object.class, renderer);
    spInfo.getViewport().add(tblInfo, null);
    // Weights of 1.0 give the scroll pane all extra space inside pnlMain.
    pnlMain.add(
            spInfo, new GridBagConstraints(2, 3, 1, 1, 1.0, 1.0,
              GridBagConstraints.CENTER, GridBagConstraints.BOTH,
              new Insets(2, 2, 2, 2), 0, 0));

    pnlButtons.add(btnOk, null);
    pnlButtons.add(btnCopy, null);
    pnlMain.add(
            pnlButtons,
            new GridBagConstraints(0, 5, 3, 1, 0.0, 0.0,
              GridBagConstraints.CENTER, GridBagConstraints.BOTH,
              new Insets(0, 0, 0, 0), 0, 0));

    // The outer grid is a diagonal: a spacer at (0,0), pnlMain at (1,1) and a spacer at (2,2).
    // Column and row weights of 0.35, 0.3 and 0.35 give pnlMain 30 percent of any extra space and
    // keep it centered, so 200 extra pixels of width give pnlMain 60 and each side 70.
    JPanel spacer1 = new JPanel();
    JPanel spacer2 = new JPanel();
    add(
            spacer1, new GridBagConstraints(0, 0, 1, 1, 0.35,
              0.35, GridBagConstraints.CENTER,
              GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
              0));
    add(
            pnlMain, new GridBagConstraints(1, 1, 1, 1, 0.3, 0.3,
              GridBagConstraints.CENTER, GridBagConstraints.BOTH,
              new Insets(0, 0, 0, 0), 0, 0));
    add(
            spacer2, new GridBagConstraints(2, 2, 1, 1, 0.35,
              0.35, GridBagConstraints.CENTER,
              GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
              0));

  }

  /**
   * Replaces the English placeholder texts from jbInit with localized resource strings.
   */
  private void applyResourceStrings() {

    lblInfoCaption.setText(ResourceManager.getString("TXT_INFO_CAPTION"));
    btnOk.setText(ResourceManager.getString("BTN_OK"));
    btnCopy.setText(ResourceManager.getString("BTN_COPYTOCLIPBOARD"));
  }

  private void initLafScheme() {

    if (!formInitialized) {
      return;
    }

    // set default colors using either fixed values or the UIManager
    Color bgColor = null;
    Color headerBgColor = null;
    Color headerTextColor = null;

    // Accessibility mode leaves headerTextColor null, so the caption keeps its foreground. The
    // UIManager lookups may also return null.
    if (!CaptureStateManager.getClientSettings().isUseAccessibility()) {
      // if not in accessibility mode then use fixed colors

      bgColor = new Color(0xf9f9f9);
      headerTextColor = new Color(0x252525);
      headerBgColor = new Color(0xf0f0f0);

    } else {
      // in accessibility mode take the colors from the UIManager
      bgColor = UIManager.getColor("Panel.background");
      headerBgColor = UIManager.getColor("InternalFrame.activeTitleBackground");
    }

    // panel header
    lblInfoCaption.setBackground(headerBgColor);
    if (headerTextColor != null) {
      lblInfoCaption.setForeground(headerTextColor);
    }

    // apply color scheme to rest of panels
    setComponentsBackground(pnlMain, bgColor);
    pnlMain.setBackground(bgColor);

    // Uses the caption's current font family at bold 14.
    Font headerFont = new Font(lblInfoCaption.getFont().getName(), Font.BOLD, 14);
    lblInfoCaption.setFont(headerFont);
  }

  private void btnOk_actionPerformed() {
    getFormManager().popPanel();
  }

  /**
   * Builds the text from the whole list in order. A category entry writes its name on its own
   * line, preceded by a blank line unless it is the first text. Any other entry writes "name:
   * value", or "name:" when the value is null. For example, General (category), Size 12 KB, Dates
   * (category), Created null gives General, Size: 12 KB, a blank line, Dates, Created:, each
   * ending in a newline.
   */
  private void btnCopy_actionPerformed() {
	  
	Iterator<FileInfo> it=infoList.iterator();
	String infoString = "";
	
	while(it.hasNext()) {
		FileInfo	info = it.next();
		
		if (info.getPropertyValue() != null && info.getPropertyValue().equals(INFO_CATEGORY) == true) {
			
			if (infoString != null && infoString.isEmpty() == false) {
				infoString = infoString + "\n" + info.getPropertyName() + "\n";
			} else {
				infoString = info.getPropertyName() + "\n";
			}
			
		} else {
			if (info.getPropertyValue() == null) {
				infoString = infoString + info.getPropertyName() + ":\n";
			} else {
				infoString = infoString + info.getPropertyName() + ": " + info.getPropertyValue() + "\n";
			}
		}

	}

	StringSelection stringSelection = new StringSelection (infoString);
	Clipboard clpbrd = Toolkit.getDefaultToolkit ().getSystemClipboard ();   
	// A null owner means no callback when another application replaces the clipboard contents.
	clpbrd.setContents(stringSelection, null);
	  
  }
  
  /**
   * Bound to Escape in startPanel, it leaves the panel the same way OK does.
   */
  private void doCancelAction() {
	    getFormManager().popPanel();
	  }

  // assign a panel color scheme recursively
  private void setComponentsBackground(Container container, Color backgroundColor) {

    // Colors panels, buttons and transparent labels at every depth, including inside the scroll
    // pane. Opaque labels and other component types keep their own background, but their children
    // are still visited.
    for (int i = container.getComponentCount() - 1; i >= 0; i--) {
      Component comp = container.getComponent(i);
      if (comp instanceof javax.swing.JPanel
              || (comp instanceof javax.swing.AbstractButton)
              || ((comp instanceof javax.swing.JLabel) && !((JLabel) comp).isOpaque())) {
        comp.setBackground(backgroundColor);
      }

      if (comp instanceof Container) {
        setComponentsBackground((Container) comp, backgroundColor);
      }
    }
  }

  /**
   * Renders category rows in bold and leaves other rows with the default rendering.
   */
  private static class InfoTableCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    private transient List<FileInfo> infoList;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
          boolean hasFocus, int row, int column) {

      // The superclass call resets the font to the table's font on every call, so the bold set for
      // a category row does not carry over to the next cell drawn with this shared component.
      Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
              column);

      // the renderer must honour the localization settings: left-to-right or right-to-left
      // orientation
      c.setComponentOrientation(LocalizationUtils.getComponentOrientation());

      // The view row is used directly as the list index, which holds because no sorter or filter
      // is set on this table.
      FileInfo	info = infoList.get(row);
      
      // if this row is a category line, use a bold font
      if (info.getPropertyValue() != null && info.getPropertyValue().equals(INFO_CATEGORY) == true) {
            Font font = c.getFont();
            c.setFont(font.deriveFont(Font.BOLD));
      }

      return c;
    }

    InfoTableCellRenderer(List<FileInfo> infoList) {
      super();
      this.infoList = infoList;
    }
  }

  /**
   * Sizes rows to the font's height before drawing anything.
   */
  private static class InfoTable extends JTable {

    private static final long serialVersionUID = 1L;
    
    // true during first paint and during set font.
    private boolean firstPaint = true;

    /**
     * A new font re-arms the measurement, so the row height follows font changes.
     */
    public void setFont(Font font) {

      this.firstPaint = true;
      super.setFont(font);

    }

    /**
     * For example, a font metrics height of 17 gives rows 17 pixels high, replacing JTable's
     * default row height.
     */
    private void calcHeight(Graphics g) {

      // Measure with the table's current font
      g.setFont(this.getFont());

      // Set row height to max font height
      this.setRowHeight(g.getFontMetrics().getHeight());

      this.firstPaint = false;
    }

    /**
     * The measuring pass draws nothing. setRowHeight makes the table resize and repaint, and the
     * next paint draws with the new height.
     */
    public void paint(Graphics g) {
      // Recalculate row height on first paint
      if (this.firstPaint) {
        this.calcHeight(g);
        return;
      }

      super.paint(g);

    }
  }

  

  /**
   * Serves two columns, name and value, read live from the shared list.
   */
  private static class InfoTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    // column names
    private final String COL_INFO_NAME;
    private final String COL_INFO_VALUE;

    private transient List<FileInfo> infoList;

    InfoTableModel(List<FileInfo> infoList) {
      super();

      // Column headers are looked up once, when the model is built.
      COL_INFO_NAME = ResourceManager.getString("COL_INFO_NAME");
      COL_INFO_VALUE = ResourceManager.getString("COL_INFO_VALUE");

      this.infoList = infoList;
    }

    public int getRowCount() {
      // A null list shows as an empty table.
      return (infoList != null ? infoList.size() : 0);
    }

    public int getColumnCount() {
      return (2);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {

      String value = "";
      FileInfo	info = infoList.get(rowIndex);
      
      if (columnIndex == 0) {
    	  
          // Category rows show their name flush with an empty value column. Other rows are
          // indented four spaces and show their value, which may be null and then renders empty.
          if (info.getPropertyValue() != null && info.getPropertyValue().equals(INFO_CATEGORY) == true) {
              value = info.getPropertyName();
          } else {
              value =  "    " + info.getPropertyName();
          }
    	  
      } else if (columnIndex == 1) {

          if (info.getPropertyValue() != null && info.getPropertyValue().equals(INFO_CATEGORY) == true) {
              value = "";
          } else {
              value = info.getPropertyValue();
          }
    	  
      }

      // Column indexes other than 0 and 1 yield an empty string.
      return (value);
    }

    public String getColumnName(int column) {

      String columnName = "";

      if (column == 0) {
        columnName = COL_INFO_NAME;

      } else if (column == 1) {
        columnName = COL_INFO_VALUE;
      }

      return columnName;
    }
  }
}
