/*
 * Builds the header bar of the form manager: a title area with a logo image and the application
 * title, and a links area whose toolbar holds a dropdown button labelled with the signed-in user's
 * name. The button's popup menu offers preferences, a help submenu, about and sign-out.
 * Preferences and about are forwarded by method name to the parent FormManagerPanel, help opens a
 * page in the desktop browser, and sign-out calls logout on the RMCApplicationContext. Everything
 * is built in the constructor, where the user name is fetched once through ServerManager.
 */
package oracle.oddc.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.URI;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import oracle.odc.menubutton.DropdownMenuButton;
import oracle.oddc.client.action.KeyAction;
import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.services.ServerManager;
import oracle.oddc.client.util.LocalizationUtils;
import oracle.oddc.session.SessionInfo;
import oracle.rmc.RMCApplicationContext;

public class HeaderPanel extends JPanel 
{
	private static final long serialVersionUID = 1L;

	/**
	 * Action name given to the KeyAction that opens the links menu.
	 */
	private static final String ACTION_LINKS = "Select Link";
	
	private DropdownMenuButton mbtnLinks;
    private JLabel appTitle;
    private JToolBar tbCommandButtons;
    private JPanel linksPanel;

    static final Color colorOracleBlue = new Color(870792);
    static final Color colorProductName = new Color(605821);
    
	/**
	 * Receives the showPreferences and showAbout requests through invokeMethod.
	 */
	FormManagerPanel parentPanel = null;
	public HeaderPanel(FormManagerPanel parent)
	{
		parentPanel = parent;
		//Use border layout to give the links panel the remaining width of the panel
		this.setLayout(new BorderLayout());
		// The title panel is placed on the side matching the locale orientation,
		// since Swing does not apply locale specific component orientation automatically
		JPanel titlePanel = new JPanel(new FlowLayout(LocalizationUtils.isLeftToRight()?FlowLayout.RIGHT:FlowLayout.LEFT, 0, 8));
		titlePanel.setOpaque(true);
        // The order of adds fixes the layout: a 20-pixel gap, the logo, a 5-pixel gap, the title,
        // then a 30-pixel gap added after the panel is placed but still before anything is shown.
        titlePanel.add(Box.createHorizontalStrut(20));
		URL url = getClass().getResource(
		            "/oracle/oddc/client/oracle_logo_sm.png");
		ImageIcon oracleLogo = new ImageIcon(url);
        titlePanel.add(new JLabel(oracleLogo));
        titlePanel.add(Box.createHorizontalStrut(5));
		appTitle = new JLabel(ResourceManager
					.getString("LINK_APPTITLE"));
		appTitle.setName("lblAppTitle");
		Font boldFont = new Font("Helvetica", Font.BOLD, 15);
		appTitle.setFont(boldFont);
	    titlePanel.add(appTitle);
        // West for left-to-right locales and east otherwise, leaving the center to the links
        // panel.
        this.add(titlePanel, LocalizationUtils.isLeftToRight()?BorderLayout.WEST:BorderLayout.EAST);
        titlePanel.add(Box.createHorizontalStrut(30));


		linksPanel = new JPanel();
		
		GridBagLayout buttonsLayout = new GridBagLayout();
		linksPanel.setLayout(buttonsLayout);
		
		this.setOpaque(true);
		String userName = "";
		SessionInfo sessionInfo = null;
		// If the lookup throws CaptureException the stack trace is printed, and the button, action
		// and menu get an empty user name instead of the signed-in text.
		try{
			sessionInfo = ServerManager.getClientBeanPort().getUserSessionInfo();
			userName = ResourceManager.getFormattedString("LINK_SIGNEDINAS",sessionInfo.getPrincipalName());
		} catch (CaptureException ex){
			ex.printStackTrace();
		}
		// An empty panel in column 0 with weightx 1.0 takes all spare width, pushing the toolbar
		// in column 1 to the line end.
		GridBagConstraints c = new GridBagConstraints(
				0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.LINE_END, 
				GridBagConstraints.HORIZONTAL,
				new Insets(0,0,0,0), 4, 0); // padx, pady
		JPanel panelTemp = new JPanel();
		linksPanel.add(panelTemp, c);
		
		tbCommandButtons = new JToolBar();
		tbCommandButtons.setFloatable(false);
		tbCommandButtons.setBorder(BorderFactory.createEmptyBorder());
		// The constraints object is reused: column 1 with no fill and zero weight keeps the
		// toolbar at its preferred size, with a 20-pixel gap on its right.
		c.gridx = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = new Insets(0, 0, 0, 20); // right padding
		
		linksPanel.add(tbCommandButtons, c);

		
		mbtnLinks = new DropdownMenuButton(userName, null);
		mbtnLinks.setName("mbtnLinks");
		
		// The KeyAction is built with Ctrl+Alt+H, and its actionPerformed opens the button's popup
		// menu.
		KeyAction selectLinksAction = 
	    	new KeyAction(ACTION_LINKS, null, KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK), 
	    				  userName, userName) 
	    {
	        public void actionPerformed(ActionEvent ev) 
	        {
	            mbtnLinks.showPopupMenu();
	        }
	    };
	    mbtnLinks.setAction(selectLinksAction);

	    mbtnLinks.setHorizontalTextPosition(SwingConstants.TRAILING);


		tbCommandButtons.setName("tbCommandButtons");

		tbCommandButtons.add(mbtnLinks, null);
		

	    //	Create the menu for mbtnLinks
		JPopupMenu linksMenu = new JPopupMenu(userName);
		linksMenu.setName("menuLinks");
		
		JMenuItem preferenceItem = new JMenuItem(ResourceManager
				.getString("LINK_PREFERENCES"));
		preferenceItem.setName("mItemPreference");
		preferenceItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				preferenceLinkClicked();
			}
		});
	    linksMenu.add(preferenceItem);


	    JMenu helpMenu = new JMenu(ResourceManager
	                .getString("LINK_HELP"));
	    helpMenu.setName("menuHelp");
	    linksMenu.add(helpMenu);

	    JMenuItem helpItem = new JMenuItem(ResourceManager
                .getString("HELP_HELPFORTHISPAGE"));
	    helpItem.setName("mItemHelpForThisPage");
	    helpItem.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent ev) {
	            helpLinkClicked(
		                    "http://help.example/pls/topic/lookup?ctx=en/middleware/webcenter/content/12.2.1.4&id=ODDCG110");
	        }
	    });
	    helpMenu.add(helpItem);

	    JMenuItem howDoIItem = new JMenuItem(ResourceManager
                .getString("HELP_HOWDOI"));
	    howDoIItem.setName("mItemHelpHowDoI");
	    howDoIItem.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent ev) {
	            helpLinkClicked(
	                "http://help.example/pls/topic/lookup?ctx=en/middleware/webcenter/content/12.2.1.4&id=GUID-62CA46EE-3FEB-492B-80FE-0350DC0FD31E");
	        }
	    });
	    helpMenu.add(howDoIItem);

	    JMenuItem aboutItem = new JMenuItem(ResourceManager
                .getString("LINK_ABOUT"));
	    aboutItem.setName("mItemAbout");
	    aboutItem.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent ev) {
	            aboutLinkClicked();
	        }
	    });
	    linksMenu.add(aboutItem);

	    JMenuItem signoutItem = new JMenuItem(ResourceManager
                .getString("LINK_LOGOUT"));
	    signoutItem.setName("mItemSignout");
	    signoutItem.addActionListener(new ActionListener() {
		        public void actionPerformed(ActionEvent ev) 
		        {
		        	logOutLinkClicked();
		        }
		    });
	 // Sign-out is hidden whenever issSOEnabled() returns true.
	 signoutItem.setVisible(!RMCApplicationContext.getRmcApplicationContext().issSOEnabled());
	 linksMenu.add(signoutItem);
	     mbtnLinks.setMenu(linksMenu);

		this.add(linksPanel, BorderLayout.CENTER);
	}

	public void setTitleForeground(Color color)
	{
		appTitle.setForeground(color);
	}
	
	JLabel createSeparator()
	{
		JLabel separator = new JLabel(" | ");
        separator.setForeground(new Color(14082022));
        return separator;
	}
	
    private void preferenceLinkClicked() 
    { 
        parentPanel.invokeMethod("showPreferences", null);
    }

    /**
     * Opens the page only when a parent frame is set and the platform supports Desktop; any
     * Throwable, such as a malformed address or a browser failure, is printed and swallowed, so a
     * help click never throws into the menu.
     */
    private void helpLinkClicked(String helpAddress) 
    {
        try 
        {
            if(RMCApplicationContext.getRmcApplicationContext().getParentFrame() != null)
            {
	            if(Desktop.isDesktopSupported())
		        {
	                Desktop desktop = Desktop.getDesktop();
	                desktop.browse(new URI(helpAddress));  
		        }
            }
        }
        catch(Throwable t)
        {
        	t.printStackTrace();
        }
    }

    /**
     * Logout is attempted only when a parent frame is set; exceptions are printed, not rethrown.
     */
    private void logOutLinkClicked() 
    {
    	try
    	{
	    	if(RMCApplicationContext.getRmcApplicationContext().getParentFrame() != null)
	    	{
	    		RMCApplicationContext.getRmcApplicationContext().logout();
	    	}
    	}
    	catch(Exception jse)
    	{
    		jse.printStackTrace();
    	}
    }

    private void aboutLinkClicked() 
    {
        parentPanel.invokeMethod("showAbout", null);
    }
    
    /**
     * JPanel's constructor calls updateUI before the fields are assigned, hence the null check.
     * The popup menu is not reached by updates to this panel's component tree, so it is updated
     * here to follow look-and-feel changes.
     */
    public void updateUI() 
    {
		super.updateUI();
		if (mbtnLinks != null	&& mbtnLinks.getMenu() != null) 
		{
			SwingUtilities.updateComponentTreeUI(mbtnLinks.getMenu());
		}
    }
}
