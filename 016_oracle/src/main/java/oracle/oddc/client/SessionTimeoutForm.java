/*
 * Shows a warning that the server session is about to expire, with the remaining time given in
 * minutes, and lets the user confirm that they are still there. startPanel builds two one-shot
 * timers from the timeout set through setTimeoutValue. The cleanup timer fires 10 seconds early
 * and closes a showing window owned by this form's window. The expiry timer fires at the timeout,
 * switches the text to an expired message and reveals Cancel. OK checks the session on the server
 * and returns to the previous panel; after expiry it logs out with a restart. stopPanel discards
 * both timers, so each startPanel rebuilds them from the current timeout.
 */
package oracle.oddc.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import oracle.odc.panel.RoundedCornerPanel;
import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.services.ServerManager;
import oracle.oddc.client.util.LocalizationUtils;
import oracle.rmc.RMCApplicationContext;

public class SessionTimeoutForm extends CardPanel {
    
    private static final long serialVersionUID = 1L;
    private RoundedCornerPanel pnlMain = new RoundedCornerPanel(new Color(194, 199, 211), 2);
    private GridBagLayout pnlMainLayout = new GridBagLayout();
    private JLabel lblCaption = new JLabel();
    private JTextPane txtMessage = new JTextPane();
    private JScrollPane messageScrollPane = new JScrollPane();
    private JPanel pnlButtons = new JPanel();
    private JButton btnOk = new JButton();
    private JButton btnCancel = new JButton();
    private FlowLayout pnlButtonsLayout = new FlowLayout(FlowLayout.TRAILING);
    private JPanel spacer1 = new JPanel();
    private JPanel spacer2 = new JPanel();
    /**
     * In milliseconds. While it is 0 neither timer is created, so setTimeoutValue must be called
     * before startPanel to get any timing.
     */
    private int timeoutValue;
    private transient Timer timer;
    /**
     * Once true it is never reset in this class, and from then on OK restarts the application
     * instead of checking the server.
     */
    private boolean sessionExpired;
    private transient Timer cleanUpTimer;
    
    /**
     * Construct the panel
     */
    public SessionTimeoutForm(FormManagerPanel formManager) {
        
        super(formManager);
        
        // jbInit sets placeholder texts, which applyResourceStrings then replaces with localised
        // strings. A failure in either is printed, so the form is still built and still receives
        // its colours and orientation.
        try {
            jbInit();
            applyResourceStrings();               
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        initLafScheme();

        LocalizationUtils.applyComponentOrientation(this);
    }

    /**
     * Component initialization
     */
    private void jbInit() throws Exception
    {
        // create layout
        
        this.setLayout(
            new GridBagLayout()
        );
        this.setSize(new Dimension(568, 478));
        pnlMain.setLayout(pnlMainLayout);

        lblCaption.setName("lblSessTimeoutCaption");
        lblCaption.setText("Warning"); 
        lblCaption.setFont(new Font("Arial Unicode MS", Font.BOLD, 13));
        
        messageScrollPane = new JScrollPane(txtMessage,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        messageScrollPane.setPreferredSize( new Dimension(500, 80) );
        
        txtMessage.setName("tpSessTimeoutMsg");
        
        txtMessage.setEditable(false);
        txtMessage.setFocusable(false);
        txtMessage.setText("MESSAGE");

        pnlButtons.setLayout(pnlButtonsLayout);
        
        btnOk.setName("btnSessTimeoutOk");
        btnOk.setText("OK");
        btnOk.setSize(new Dimension(75, 23));
        btnOk.setPreferredSize(new Dimension(75, 23));
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnOk_actionPerformed();
            }
        });

        btnCancel.setName("btnSessTimeoutCancel");
        btnCancel.setText("Cancel");
        btnCancel.setSize(new Dimension(75, 23));
        btnCancel.setPreferredSize(new Dimension(75, 23));
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnCancel_actionPerformed();
            }
        });

        // add controls to main panel

        pnlMain.add(
            lblCaption, 
            new GridBagConstraints(
                    2, 1, 1, 1, 0.45, 0.45, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 4, 6, 4), 0, 0)
        );
        
        // This cell has no fill and zero weight, so the scroll pane keeps its 500x80 preferred
        // size whatever room the form has.
        pnlMain.add(
            messageScrollPane, 
            new GridBagConstraints(
                    1, 3, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 2, 4, 2), 0, 0)
        );
        
    
        // add buttons to button panel
        pnlButtons.add(btnOk, null);
        pnlButtons.add(btnCancel, null);

        // Cancel stays hidden until the expiry timer fires.
        btnCancel.setVisible(false);
        
        pnlMain.add(
            pnlButtons, 
            new GridBagConstraints(
                    2, 5, 1, 1, 0.1, 0.1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 4, 4, 4), 0, 0)
        );
    
        // add panels to parent
        this.add(
            spacer1, 
            new GridBagConstraints(
                    0, 0, 1, 1, 0.5, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0)
        );
        // pnlMain sits in cell (1,1) with zero weight, between spacers in (0,0) and (2,2) that
        // each have weight 0.5. The spacers take all extra space equally, which keeps pnlMain
        // centred.
        this.add(
            pnlMain, 
            new GridBagConstraints(
                    1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0)
        );
        this.add(
            spacer2, 
            new GridBagConstraints(    
                    2, 2, 1, 1, 0.5, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0)
        );
    }

    private void btnCancel_actionPerformed() {
        // Cancel logs out without asking for a restart, unlike OK after expiry.
        RMCApplicationContext.getRmcApplicationContext().logout(); 
    }
    
    private void initLafScheme() {
        
        Color bgColor = null;
        
        // With accessibility on, the look-and-feel's panel colour replaces the fixed light
        // background of the inner panels. The outer area always uses the system window colour.
        if (!CaptureStateManager.getClientSettings().isUseAccessibility()) {
            bgColor = new Color(235, 239, 245);
        } else {
            bgColor = UIManager.getColor("Panel.background");
        }
        
        setBackground(SystemColor.window);
        spacer1.setBackground(SystemColor.window);
        spacer2.setBackground(SystemColor.window);
        
        pnlMain.setBackground(bgColor);
        pnlButtons.setBackground(bgColor);
        
    }
    
    //Resource strings
	private void applyResourceStrings() {
		lblCaption.setText(ResourceManager.getString("TXT_WARNING"));
		btnOk.setText       (ResourceManager.getString("BTN_OK"));
		btnCancel.setText   (ResourceManager.getString("BTN_CANCEL"));
	}
    
	/* (non-Javadoc)
	 * @see oracle.oddc.client.CardPanel#initPanel()
	 */
	public void initPanel() {
	    
        // Focus is requested later on the event queue, after the pending layout work, so OK can
        // take it once it is showable.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                btnOk.requestFocusInWindow();
            }
        });
	    
	}
	
	@Override
	public void startPanel( boolean bResuming ) {
	    
	    JRootPane pane = SwingUtilities.getRootPane(this);
        if( pane != null ) {
            // Making OK the default button lets Enter confirm the dialog.
            pane.setDefaultButton(btnOk);
        }
        
        // update message
        String minutesString = getMinutesString(timeoutValue);
        // The minute count is built from the same timeoutValue that drives the expiry timer, so
        // the text matches the actual delay.
        txtMessage.setText( ResourceManager.getFormattedString("MSG_SESSIONEXPIRING", minutesString));
        
        // The cleanup timer is set up before the expiry timer. Its delay is 10 seconds shorter, so
        // it fires first.
        initCleanUpTimer();
        startCleanUpTimer();
        initTimer();
        startTimer();
        
	}
	
	/**
	 * Convert milliseconds to minutes for display in the dialog.
	 */
	private String getMinutesString(int timeoutValue) {
	    
	    BigDecimal oneMinute = new BigDecimal(60000);
	    // The division keeps three decimals with half-up rounding, and trailing zeros are then
	    // stripped. For example, 300000 gives "5", 90000 gives "1.5" and 100000 gives "1.667".
	    BigDecimal result = new BigDecimal(timeoutValue).divide(oneMinute, 3, RoundingMode.HALF_UP);
	    return result.stripTrailingZeros().toPlainString();
	    
	}
    
    @Override
	public void stopPanel( boolean bClosing ) {
    
        super.stopPanel(bClosing);
        
        // Both timers are stopped and nulled, so a pending tick cannot fire after the panel
        // leaves, and the next startPanel creates fresh timers.
        destroyCleanUpTimer();
        destroyTimer();
	    
	}
    
	private void btnOk_actionPerformed() {
	    
	    if( sessionExpired ) {
	        
	        //reinitialize state and controls
	        RMCApplicationContext.getRmcApplicationContext().setToRestart(true);
	        RMCApplicationContext.getRmcApplicationContext().logout(); 
	        
	    } else {
	        
	        try {
	            
	            // The server call serves as a session probe: the result is ignored, and only
	            // success or a CaptureException matters.
	            ServerManager.getClientBeanPort().getUserSessionInfo();
	            getFormManager().popPanel();

	        } catch (CaptureException e) { 
	            // A failed probe is treated as expiry. The countdown stops and the form enters the
	            // same state as when the timer fires, so the next OK restarts the application.
	            e.printStackTrace();
	            // session expired
	            if( timer != null ) {
	                timer.stop();
	            }
	            if( cleanUpTimer != null ) {
	                cleanUpTimer.stop();
	            }
	            txtMessage.setText( ResourceManager.getString("MSG_SESSIONEXPIRED"));
	            sessionExpired = true; 
	            btnCancel.setVisible(true);
	        }
	        
	        
	    }
	    
	}
	
    /**
     * Create the session expiration timer.
     */
    private void initTimer() {
        
        // A timer that already exists is kept as is, so a changed timeout takes effect only after
        // stopPanel has cleared it.
        if( timer == null && timeoutValue != 0 ) {
            
            timer = new Timer( timeoutValue, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Stopping at the first tick makes this repeating Swing timer act as a
                    // one-shot.
                    timer.stop();
                    txtMessage.setText(ResourceManager.getString("MSG_SESSIONEXPIRED"));
                    sessionExpired = true;
                    // Once the session has expired, the user can either restart with OK or log out
                    // with Cancel.
                    btnCancel.setVisible(true);
                }
            });  
        }
    }
    
    /**
     * Start the session expiration timer.
     */
    private void startTimer() {
        
        // do not start the timer if it hasn't been initialized
        if( timer != null ) {
            
            timer.start();
        }
    }
    
    /**
     * Stop and destroy the timer.
     */
    private void destroyTimer() {
        
        if( timer != null ) {
            timer.stop();
            timer = null;
        }
    }
    
    /**
     * Set timeout value.
     */
    public void setTimeoutValue(int timeoutValue) {
        this.timeoutValue = timeoutValue;
    }
    
    public boolean isSessionExpired() {
        return sessionExpired;
    }
    
    /**
     * Search for an active window to close.
     * Note, this method has a potential race condition, it is possible that
     * the window might become visible after this method checks, but before the
     * corresponding lines in the runnable method execute.
     */
    public Window getActiveWindow(Window windows[]) {
        
        // Only the last match in the array is kept, and null is returned when nothing is showing.
        Window result = null;
        for(int i=0; i<windows.length; i++) {
            Window window = windows[i];
            // A showing window is taken directly, and its owned windows are not searched.
            if(window.isShowing()) {
                result = window;
            } 
            else {
                // For a hidden window, the search recurses into the windows it owns.
                Window[] ownedWindows = window.getOwnedWindows();
                if(ownedWindows != null && ownedWindows.length > 0) {
                    Window ownedResult = getActiveWindow(ownedWindows);
                    if(ownedResult != null) {
                        result = ownedResult;
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Creates a timer that disposes a showing owned window
     * 10 seconds before the timeout value.
     */
    private void initCleanUpTimer() {
        if( cleanUpTimer == null && timeoutValue != 0 ) {
            
            // The cleanup fires 10 seconds before expiry. For a 300000 ms timeout it fires after
            // 290000 ms.
            cleanUpTimer = new Timer( timeoutValue - 10000, new ActionListener() {
                
                @Override
                public void actionPerformed(ActionEvent e) {
                    
                    // Stopping the timer makes the cleanup happen once per startPanel.
                    cleanUpTimer.stop();
                    
                    // search for an active window to close
                    SwingUtilities.invokeLater(new Runnable() {
                        
                        public void run() {
                            
                            // The search starts from the windows owned by the window that contains
                            // this form, so only its dialogs and child windows can be disposed.
                            Window mainWindow = (Window)SwingUtilities.getAncestorOfClass(Window.class, SessionTimeoutForm.this);
                            Window activeWindow = getActiveWindow(mainWindow.getOwnedWindows());
                            
                            if(activeWindow != null) {
                                activeWindow.dispose();
                            }
                        }
                    });
                    
                }
            });
        }
    }
    
    private void startCleanUpTimer() {
        
        if( cleanUpTimer != null ) {
            cleanUpTimer.start();
        }
        
    }
    
    private void destroyCleanUpTimer() {
        
        if( cleanUpTimer != null ) {
            cleanUpTimer.stop();
            cleanUpTimer = null;
        }
    }
    
}
