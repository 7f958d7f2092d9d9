/*
 * Builds an about form with a logo line, the capture version, an OIT version read from an
 * installed OSGi bundle, and a table of every installed bundle with its version. It also holds a
 * scrollable legal text and an OK button that leaves the form. The constructor lays out the
 * components, fills in localized text, then applies colors and fonts; the formInitialized flag
 * keeps the color pass from running before the fields exist. As a card run by a form manager,
 * startPanel binds Escape and the default button, and stopPanel restores the saved key maps. OK
 * and Escape both pop the form off the manager's stack.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.Serializable;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import oracle.oddc.client.util.LocalizationUtils;
import oracle.oddc.osgi.ClientBundleActivator;

import org.osgi.framework.Bundle;

/**
 *
 * Form which presents product version and copyright information, which
 * can be shown by the client UI, if desired.
 *
 */
public class AboutForm extends CardPanel
{
  private static final long serialVersionUID = 1L;
  private JPanel pnlMain = new JPanel();
  private GridBagLayout pnlMainLayout = new GridBagLayout();
  private JLabel lblAboutCaption = new JLabel();
  private JLabel lblCaptureLogo = new JLabel();
  private JLabel lblLoadedBundles = new JLabel();
  private JLabel lblVersion = new JLabel();
  private JLabel lblOITVersionClient = new JLabel(); // WebCenter OIT Version for Client
  private JTextArea taDisclaimers = new JTextArea();
  private JScrollPane spDisclaimers;
  private JPanel pnlButtons = new JPanel();
  private JButton btnOk = new JButton();
  /**
   * Buttons align to the trailing side: right in left-to-right locales and left otherwise.
   */
  private FlowLayout pnlButtonsLayout = new FlowLayout(LocalizationUtils.isLeftToRight() ? FlowLayout.RIGHT : FlowLayout.LEFT);
  private JScrollPane spBundles = new JScrollPane();
  private BundlesTable tblBundles = new BundlesTable();
  private JPanel spacer1 = new JPanel();
  private JPanel spacer2 = new JPanel();

  /**
   * Stays false until the constructor's build steps have run. updateUI may be called during
   * superclass construction, before pnlMain and the labels exist, and initLafScheme returns early
   * while this flag is false.
   */
  private boolean formInitialized = false;

  public AboutForm(FormManagerPanel formManager)
  {
    super(formManager);
    try
    {
      // If layout or resource lookup throws, the trace is printed and construction continues, so
      // the form can show placeholder text.
      jbInit();
      applyResourceStrings();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    formInitialized = true;

    // After initialization is complete, then initialize the color scheme.
    initLafScheme();

    // We make the caption a little bigger font.
    Font fontAboutCaption = UIManager.getFont("Label.font");
    // Falls back to the label's own font when the look and feel has no Label.font entry.
    if (fontAboutCaption == null)
      fontAboutCaption = lblAboutCaption.getFont();
    
    // The caption is at least 13 points: a 12-point font becomes 13, and a 16-point font stays 16.
    // This runs after initLafScheme, so it replaces the 14-point font set there until the next
    // updateUI.
    float fontSize = Math.max(fontAboutCaption.getSize(), 13.0f);
    lblAboutCaption.setFont(fontAboutCaption.deriveFont(Font.BOLD, fontSize));

    // now initialize the table
    tblBundles.setName("tblBundles");
    // The model takes its bundle list when it is created, so bundles installed after this point do
    // not appear.
    tblBundles.setModel(new BundlesTableModel());
    
    LocalizationUtils.applyComponentOrientation(this);
  }

  /**
   * Layout the GUI form.
   */
  private void jbInit() throws Exception
  {
    this.setLayout(new GridBagLayout());
    this.setSize(new Dimension(568, 478));

    // Configure the panel layout.
    pnlMain.setLayout(pnlMainLayout);
    pnlMain.setBorder(BorderFactory.createLineBorder(
                      new Color(12898007), 1));

    lblCaptureLogo.setName("lblCaptureLogo");
    // The logo is loaded from the class path relative to the client package.
    lblCaptureLogo.setIcon(new ImageIcon(getClass().getResource(
                    "/oracle/oddc/client/oracle_logo_sm.png")));
    lblCaptureLogo.setText("WebCenter Enterprise Capture");


    lblVersion.setName("lblVersion");
    // Placeholder texts; applyResourceStrings replaces them after layout.
    lblVersion.setText("Version: x.x.x.x.x");
    lblVersion.setFont(new Font("Arial Unicode MS", Font.BOLD, 11));

    lblOITVersionClient.setName("lblOITVersion");
    lblOITVersionClient.setText("OIT Version for Client: x.x.x");


    lblLoadedBundles.setName("lblLoadedBundles");
    lblLoadedBundles.setText("Loaded Bundles:");
    // Links the label to the table so assistive tools announce it as the table's label.
    lblLoadedBundles.setLabelFor(tblBundles);


    pnlButtons.setLayout(pnlButtonsLayout);

    btnOk.setName("btnOkAboutForm");
    btnOk.setText("OK");
    btnOk.setPreferredSize(new Dimension(75, 23));
    btnOk.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnOk_actionPerformed();
      }
    });

    // Lay the components out on the panel.
    pnlMain.add(lblCaptureLogo,
                new GridBagConstraints(2, 3, 1, 1, .45, 0.45 , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 4, 0, 0), 0, 0));
    pnlMain.add(lblVersion,
                new GridBagConstraints(2, 4, 1, 1, .45, 0.45 , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 6, 0, 0), 0, 0));
    pnlMain.add(lblOITVersionClient,
                new GridBagConstraints(2, 5, 1, 1, .45, 0.45 , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 6, 0, 0), 0, 0));
    pnlMain.add(lblLoadedBundles,
                new GridBagConstraints(2, 6, 1, 1, .45, 0.45 , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 6, 0, 0), 0, 0));

    /*
     * Setup the bundles table.
     */
    spBundles.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    spBundles.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    spBundles.setMinimumSize(new Dimension(300, 100));
    spBundles.setPreferredSize(new Dimension(400, 200));
    JTableHeader header = tblBundles.getTableHeader();
    // The header's shared default renderer is cast to DefaultTableCellRenderer, and its alignment
    // follows the reading direction.
    DefaultTableCellRenderer headerRender = (DefaultTableCellRenderer)header.getDefaultRenderer();
    headerRender.setHorizontalAlignment(LocalizationUtils.isLeftToRight() ? SwingConstants.LEFT : SwingConstants.RIGHT);
    tblBundles.getTableHeader().setDefaultRenderer(headerRender);
    DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
    @Override
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column)
        {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // One renderer instance draws every cell, so its orientation is set again on each
            // call.
            c.setComponentOrientation(LocalizationUtils.getComponentOrientation());
            return c;
        }
    };
    tblBundles.setDefaultRenderer(Object.class, renderer);
    spBundles.getViewport().add(tblBundles, null);
    pnlMain.add(spBundles,
                new GridBagConstraints(2, 7, 1, 1, .45, 0.45 , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 4, 0, 0), 0, 0));

    /*
     * Setup the disclaimers textarea and scrollpane.
     */
    taDisclaimers.setName("taDisclaimers");
    taDisclaimers.setEditable(false);
    taDisclaimers.setLineWrap(true);
    taDisclaimers.setWrapStyleWord(true);
    // Overwritten by applyResourceStrings, which rebuilds the whole legal text.
    taDisclaimers.setText("Copyright \u00a9 " +
                          "2013" +
                          ", 2015, " +
                          "Oracle and/or its affiliates. All rights reserved.");
    spDisclaimers = new JScrollPane(taDisclaimers,
                                   JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                   JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    spDisclaimers.setMinimumSize(new Dimension(300, 100));
    spDisclaimers.setPreferredSize(new Dimension(400, 200));
    pnlMain.add(spDisclaimers,
                new GridBagConstraints(2, 9, 1, 1, .45, 0.45 , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                       new Insets(2, 6, 2, 0), 0, 0));

    // Add the OK button at the bottom of the GUI.
    pnlButtons.add(btnOk, null);
    // The button panel spans all three columns of row 11 in pnlMain.
    pnlMain.add(pnlButtons, new GridBagConstraints(0, 11, 3, 1, .1, 0.1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    // Center the main panel on the form.
    this.add(spacer1,
             new GridBagConstraints(0, 0, 1, 1, .45, 0.45 , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    this.add(pnlMain,
             new GridBagConstraints(1, 1, 1, 1, .1, 0.1 , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    this.add(spacer2,
             new GridBagConstraints(2, 2, 1, 1, .45, 0.45 , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

  }

  // Set the color scheme for the about box.
  private void initLafScheme()
  {
    // Skip until the form's components have been initialized.
    if (!formInitialized)
      return;

    Color bgColor = null;
    Color copyrightTextColor = null;
    Color titleBgColor = null;
    Color titleTextColor = null;

    // Outside accessibility mode fixed light colors are used. In accessibility mode the colors
    // come from the look and feel, and titleTextColor stays null, so the caption keeps its current
    // foreground.
    if (!CaptureStateManager.getClientSettings().isUseAccessibility())
    {
        bgColor                  = new java.awt.Color(0xf9f9f9);
        copyrightTextColor       = Color.black;
        titleTextColor           = new java.awt.Color(0x252525);
        titleBgColor             = new java.awt.Color(0xf0f0f0);
    }// not in accessibility mode
    else
    {
      // Get the title bar background and foreground colors from the LAF.
      bgColor                  = UIManager.getColor("Panel.background");
      copyrightTextColor       = UIManager.getColor("InternalFrame.activeTitleForeground");
      titleBgColor             = UIManager.getColor("InternalFrame.activeTitleBackground");
    }

    // Set the colors for the title bar components
    lblAboutCaption.setBackground(titleBgColor);
    taDisclaimers.setBackground(titleBgColor);
    taDisclaimers.setForeground(copyrightTextColor);
    if (titleTextColor != null)
    {
      lblAboutCaption.setForeground(titleTextColor);
    }

    // Set the background color for all the rest of the components.
    setComponentsBackground(pnlMain, bgColor);
    pnlMain.setBackground(bgColor);

    // Keeps each label's font family but forces 14-point bold.
    Font headerFont = new Font(lblCaptureLogo.getFont().getName(), Font.BOLD, 14);
    lblCaptureLogo.setFont(headerFont);

    Font captionFont = new Font(lblAboutCaption.getFont().getName(), Font.BOLD, 14);
    lblAboutCaption.setFont(captionFont);
  }

  @Override
  public void updateUI()
  {
    // Colors are applied before the superclass update; during construction this call does nothing
    // because of the formInitialized guard.
    initLafScheme();
    super.updateUI();
  }


  /**
   * Load the UI labels.
   */
  private void applyResourceStrings()
  {
    lblAboutCaption.setText(ResourceManager.getString("TXT_ABOUT_CAPTION"));

    lblVersion.setText(ResourceManager.getFormattedString("LBL_CAPTURE_VERSION",
                                                          CaptureStateManager.getCaptureVersion()));
    // Passes "OIT" and the bundle-derived version, which is "-" when no version is found.
    lblOITVersionClient.setText(ResourceManager.getFormattedString("LBL_OIT_VERSION_CLIENT", "OIT",getOITVersionForClient()));
    lblLoadedBundles.setText(ResourceManager.getString("LBL_LOADED_BUNDLES"));

    String newline = "\n";
    // Starts the legal text with the localized version line, with a blank line between sections.
    taDisclaimers.setText(lblVersion.getText());
    taDisclaimers.append(newline + newline);
    taDisclaimers.append(ResourceManager.getString("LBL_COPYRIGHT"));
    taDisclaimers.append(newline + newline);
    taDisclaimers.append(ResourceManager.getString("ABOUT_TRADEMARK"));
    taDisclaimers.append(newline + newline);
    taDisclaimers.append(ResourceManager.getString("ABOUT_LICENSE"));
    taDisclaimers.append(newline + newline);
    taDisclaimers.append(ResourceManager.getString("ABOUT_WARRANTY"));
    taDisclaimers.append(newline + newline);
    taDisclaimers.append(ResourceManager.getString("ABOUT_RISTRICTEDRIGHTS"));
    taDisclaimers.append(newline);
    taDisclaimers.append("U.S. GOVERNMENT END USERS: Oracle programs, "+
                         "including any operating system, integrated software, any "+
                         "programs installed on the hardware, and/or documentation, "+
                         "delivered to U.S. Government end users are 'commercial "+
                         "computer software' pursuant to the applicable Federal "+
                         "Acquisition Regulation and agency-specific supplemental "+
                         "regulations. As such, use, duplication, disclosure, "+
                         "modification, and adaptation of the programs, including any "+
                         "operating system, integrated software, any programs installed "+
                         "on the hardware, and/or documentation, shall be subject to "+
                         "license terms and license restrictions applicable to the programs. "+
                         "No other rights are granted to the U.S. Government.");
    taDisclaimers.append(newline + newline);
    taDisclaimers.append(ResourceManager.getString("ABOUT_HAZARDOUS"));
    taDisclaimers.append(newline + newline);
    taDisclaimers.append(ResourceManager.getString("ABOUT_THIRDPARTY"));
    // Moves the caret to the start so the scroll pane opens at the top instead of at the end of
    // the appended text.
    taDisclaimers.setCaretPosition(0);

    btnOk.setText(ResourceManager.getString("BTN_OK"));
  }
  
  private String getOITVersionForClient()
  {
    // Searches bundles from last to first, and the first match decides the result. A missing
    // OIT-Version header and the absence of any matching bundle both give "-".
    String oitVersion = "-";
    
    // Load the WebCenter OIT bundle, in order to extract the OIT-Version
    Bundle[] bundles = ClientBundleActivator.getBundleContext().getBundles();
    // Iterate the installed Bundles
    for(int index = bundles.length-1; index >=0; index--)  
    {
      Bundle bundle = bundles[index];      
      if(bundle.getSymbolicName().startsWith("oracle.dc.oitexport.native-")) //This is the Bundle we are looking for.
      {
        oitVersion = bundle.getHeaders().get("OIT-Version");
        return (oitVersion != null ? oitVersion : "-");
      }
    }
    
    return oitVersion;
  }

  @Override
  /**
   * Initialize the panel.
   */
  public void initPanel()
  {
    // Give the OK button the focus.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        btnOk.requestFocusInWindow();
      }
    });
  }

  /**
   * Start the panel.
   *
   * @param bResuming  true   = resuming a previously paused state
   *                   false  = starting a fresh panel
   */
  @Override
  public void startPanel(boolean bResuming)
  {
    // Set escape to work as a cancel action.
    this.getPanelActionMap().put("ESCAPE", new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        doCancelAction();
      }
    });

    // Map the ESC key to the cancel action.
    this.getPanelInputMap(WHEN_IN_FOCUSED_WINDOW).put(
         KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESCAPE");
    // Make the OK button the default button of the root pane.
    JRootPane pane = SwingUtilities.getRootPane(this);
    // getRootPane returns null while the form is not in a window, and in that case no default
    // button is set.
    if (pane != null)
    {
       pane.setDefaultButton(btnOk);
    }

    // Give the OK button the focus.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        btnOk.requestFocusInWindow();
      }
    });
  }

  @Override
  /**
   * Stop the panel.
   *
   * @param bClosing  true   = panel is being stopped in order to be closed.
   *                  false  = panel is being stopped in order to be pushed under another panel.
   */
  public void stopPanel(boolean bClosing)
  {
    // Restore the presentation maps that were saved before this pane became active.
    restoreAllPanelMaps();
  }

  private void btnOk_actionPerformed()
  {
    // Leaves the form by popping it from the form manager; doCancelAction does the same for
    // Escape.
    getFormManager().popPanel();
  }

  private void doCancelAction()
  {
    getFormManager().popPanel();
  }

  private void setComponentsBackground(Container container, Color backgroundColor)
  {
    // Walks children recursively and descends into every Container child, including labels and
    // buttons. Only panels, buttons and non-opaque labels get the color, so opaque labels and
    // other components such as the table keep their own colors.
    for (int i = container.getComponentCount() - 1; i >= 0; i--)
    {
      Component comp = container.getComponent(i);

      // Set the background color of certain components. Most components get the background color
      // of the parent. If the component doesn't change color, or is better off with a default
      // parent color (e.g. a button) then its excluded from here.
      if ((comp instanceof JPanel) ||
          (comp instanceof AbstractButton) ||
          (comp instanceof JLabel && !((JLabel)comp).isOpaque()))
      {
        comp.setBackground(backgroundColor);
      }

      // Recurse for all container components contained within the container.
      if (comp instanceof Container)
      {
        setComponentsBackground((Container)comp, backgroundColor);
      }
    }
  }

  /**
   * Gets the AccessibleContext for the AboutForm.
   *
   * @return The AccessibleContext for this component.
   */
  public AccessibleContext getAccessibleContext()
  {
    // Created on first request and reused afterwards.
    if (accessibleContext == null)
    {
      accessibleContext = new AccessibleAboutForm();
    }
    return accessibleContext;
  }

  /**
   * Provides the accessible context for the AboutForm class.
   *
   */
  protected class AccessibleAboutForm extends JPanel.AccessibleJPanel
  {
    private static final long serialVersionUID = 1L;

    /** Constructor */
    protected AccessibleAboutForm()
    {
      super();
    }

    /**
     * Returns the AccessibleRole for this object.
     *
     * @return AccessibleRole.DIALOG
     */
    public AccessibleRole getAccessibleRole()
    {
      return AccessibleRole.DIALOG;
    }

    /** Gets the name of this accessible object. */
    public String getAccessibleName()
    {
      // The accessible name is the localized caption text, looked up on each call.
      return ResourceManager.getString("TXT_ABOUT_CAPTION");
    }
  }

  /*
   * Provides table customization to force a specific row height, based on the font being used
   */
  private static class BundlesTable extends JTable
  {
      private static final long serialVersionUID = 1L;
      /**
       * True until the row height has been measured from a Graphics. setFont sets it again, so a
       * font change is measured on the next paint.
       */
      private boolean firstPaint = true;

      @Override
      public void setFont(Font font) {
          firstPaint = true;
          super.setFont(font);
      }

      private void calcHeight(Graphics g) {
          g.setFont(getFont());
          // The row height becomes the font's line height: ascent plus descent plus leading.
          setRowHeight(g.getFontMetrics().getHeight());
          firstPaint = false;
      }

      @Override
      public void paint(Graphics g) {
          // The first paint only measures and returns without drawing. setRowHeight asks for a
          // repaint, which then draws the table with the new height.
          if (firstPaint) {
              calcHeight(g);
              return;
          }
          super.paint(g);
      }
  }

  /*
   * Provides table customization for the bundles table
   */
  private static class BundlesTableModel extends AbstractTableModel implements Serializable
  {
    private static final long serialVersionUID = 1L;
    /**
     * Column titles are looked up once, when the model is created.
     */
    private final String COL_BUNDLE_NAME    = ResourceManager.getString("COL_BUNDLE_NAME");
    private final String COL_BUNDLE_VERSION = ResourceManager.getString("COL_BUNDLE_VERSION");

    /**
     * Taken once when the model is created. It is transient, so after deserialization it is null
     * and getRowCount returns 0.
     */
    private transient Bundle[] bundles = ClientBundleActivator.getBundleContext().getBundles();

    BundlesTableModel()
    {
    }

    public int getRowCount()
    {
      return (bundles != null ? bundles.length : 0);
    }

    public int getColumnCount()
    {
      return 2;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
      String value = "";

      // rowIndex indexes the captured array directly. Column indices other than 0 and 1 yield an
      // empty string.
      Bundle bundle = bundles[rowIndex];
      if (columnIndex == 0)
      {
        value = bundle.getSymbolicName();
      }
      else if (columnIndex == 1)
      {
        value = bundle.getVersion().toString();
      }

      return value;
    }

    public String getColumnName(int column)
    {
      // Columns other than 0 and 1 get an empty title.
      String columnName = "";

      if (column == 0)
      {
        columnName = COL_BUNDLE_NAME;
      }
      else if (column == 1)
      {
        columnName = COL_BUNDLE_VERSION;
      }

      return columnName;
    }
  }

}
