/*
 * Hosts the capture client inside its RMC application frame: a header, a footer and a center area
 * whose CardLayout shows only the top panel of a stack of CardPanel forms. When RMC adds the
 * panel, addNotify reads the server URL and startup parameters, sets up the server manager and its
 * session listener, then calls init, which builds the layout, blocks input with a glass pane and
 * starts ClientInitThread. That thread loads the session, settings, look and feel, workspaces and
 * profiles, then either asks about an existing session file or begins the session by pushing
 * BatchEditForm. RMC commands arrive through invokeMethod and are mostly deferred to the event
 * thread, where pushPanel, popPanel and canPushPanelOfType keep the stack and the visible card in
 * step. A Swing timer, restarted on every service request, pushes a SessionTimeoutForm two minutes
 * before the session would end.
 */
package oracle.oddc.client;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.FontUIResource;

import oracle.odc.batchsynchronization.CacheManager;
import oracle.oddc.client.data.CaptureWorkspaces;
import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.services.ClientSessionListener;
import oracle.oddc.client.services.ServerManager;
import oracle.oddc.client.urlaccess.ParameterConstants;
import oracle.oddc.client.util.ArrayUtils;
import oracle.oddc.client.util.LocalizationUtils;
import oracle.oddc.session.SessionInfo;
import oracle.rmc.RMCApplicationContext;
import oracle.rmc.RMCInvocable;

/**
 * Creates the main frame with header and footer panels, manages the "cards" for
 * various pages within the client, and handles various command methods
 *
 */
public class FormManagerPanel extends JPanel implements RMCInvocable {

    // used to serialize or deserialize
    private static final long serialVersionUID = 1L;
    /**
     * Application protocol
     */
    private static final String APP_PROTOCOL = "oraclecapture";
    /**
     * Command line parameter passed for passing the batch to run validation script
     */
    private static final String DEBUG_SCRIPT_PARAM = "-debugscript";
    /**
     * Authenticator to set credentials of the user to connect to server
     */
    private transient WebCaptureAuthenticator authenticator;
    /**
     * Layout for container having the panels
     */
    private CardLayout cardLayout;
    /**
     * Stack of panels pushed on to the card layout. The top card will be the
     * current visible card
     */
    private Stack<CardPanel> cards;
    /**
     * Container having the panels used to configure the client
     */
    private JPanel formContainer;
    /**
     * The panel containing the form container at the center
     */
    private JPanel mainPane;
    /**
     * The resource manager for getting internationalized text
     */
    private transient ResourceManager resourceManager;
    /**
     * Flag indicating if session file must be removed
     */
    private transient boolean removeSessionFile;
    /**
     * Panel of the window blocking input till client initialization is completed
     */
    private ProgressMessageGlassPane glassPane;
    /**
     * Session timer created
     */
    private transient Timer sessionTimer;
    // The icon for the preferences tree showing a collapsed node
    private transient ImageIcon treeCollapsedIcon = null;
    // The icon for the preferences tree showing an expanded node
    private transient ImageIcon treeExpandedIcon = null;
    // Flag that indicates if the user has been prompted about clicking the settings button with Settings already added
    private boolean preferencesPromptOpen = false;
    // The RMC application context to store the application information like parent frame,
    // application title etc.
    private transient RMCApplicationContext rmcContext =
            RMCApplicationContext.getRmcApplicationContext();
    /**
     * Built in init and restyled by updateLookAndFeel, so init must run before any look-and-feel
     * update sets the header's border and title color.
     */
    private HeaderPanel headerPane;
    /**
     * Built in init with a reference back to this manager and placed in the SOUTH region.
     */
    private FooterPanel footerPane;
    /**
     * Java Swing component font names.
     * Note - all these component fonts will be set to the same font size for simplicity
     */
    private static final String[] componentFontNames = {
        "Button.font",
        "CheckBox.font",
        "ComboBox.font",
        "EditorPane.font",
        "FormattedTextField.font",
        "Label.font",
        "List.font",
        "RadioButton.font",
        "Panel.font",
        "PasswordField.font",
        "ProgressBar.font",
        "ScrollPane.font",
        "Slider.font",
        "Spinner.font",
        "TabbedPane.font",
        "Table.font",
        "TableHeader.font",
        "TextField.font",
        "TextPane.font",
        "TitledBorder.font",
        "ToggleButton.font",
        "Tree.font",
        "Viewport.font",
        "defaultFont",
    };
    /**
     * Nimbus LNF component font names, only apply if not in accessibility mode
     */
    private static final String[] nimbusComponentFontNames = {
        "Menu.font",
        "MenuBar.font",
        "PopupMenu.font",
        "RadioButtonMenuItem.font",
        "ToolBar.font",
        "ToolTip.font",
        "OptionPane.font",
        "MenuItem.font",
        "CheckBoxMenuItem.font",};
    /**
     * Web context root for the server configuration
     */
    private static final String CONTEXT_ROOT = "dc-client";
    /**
     * Session identification file name
     */
    private static final String SESSIONFILE_NAME = "session.nfo";
    /**
     * Time before the end of the session at which the warning is shown, in milliseconds
     */
    private static final int SESSION_WARNING_TIMEOUT = 120000 /*ms = 2 min*/;

    /**
     * Constructor
     */
    public FormManagerPanel() {
    }

    /**
     * Constructor
     *
     * @param serverUrl the server URL (not used)
     */
    public FormManagerPanel(String serverUrl) {
        // The URL argument is ignored; the server URL is read from the RMC context in addNotify
        // instead.
        this();
    }

    /**
     * Invoked by RMC to add the client
     */
    @Override
    public void addNotify() {
        super.addNotify();
        // This session is assumed to own the session file until ClientInitThread finds one already
        // present; removeNotify deletes the file only while this flag is true.
        removeSessionFile = true;
        CaptureStateManager.initialize();

        String serverURL = rmcContext.getServerURL();
        if (!serverURL.endsWith("/")) {
            serverURL = serverURL + "/";
        }
        System.out.println("Server url = " + serverURL);
        CaptureStateManager.setServerUrl(serverURL);
        // Startup parameters are parsed here, before the server manager exists and before any form
        // is created, so the parameter map is already filled when the first form is built.
        processAppParameters(rmcContext.getCommandLine()); // will get the parameters passed for login and other comman arguments

        URL serviceLocation = null;
        try {
            serviceLocation = new URL(serverURL);
            serviceLocation = new URL(
                    serviceLocation.getProtocol(),
                    serviceLocation.getHost(),
                    serviceLocation.getPort(),
                    "/" + CONTEXT_ROOT + "/jersey");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The cookies are taken from the state manager as they stand at this point; the
        // setSessionCookies command in invokeMethod is what stores them.
        ServerManager.createInstance(serviceLocation, CaptureStateManager.getSessionCookies());
        // Every server request restarts the warning timer, so the SessionTimeoutForm appears only
        // after a full period without requests. The timer does not exist until ClientInitThread
        // creates it, and resetSessionTimeout ignores calls made before then.
        ServerManager.getClientBeanPort().addClientSessionListener(new ClientSessionListener() {
            @Override
            public void serviceRequest() {
                resetSessionTimeout();
            }
        });
        // init comes after the server manager is set up because the thread it starts asks the
        // server for the user's session information.
        init();
    }

    /**
     * Invoked by RMC to remove the added client
     */
    @Override
    public void removeNotify() {
        // The flag is false when startup found an existing session file and the session has not
        // begun yet, so closing the client from ExistingSessionPanel leaves that file in place.
        if (removeSessionFile) {
            deleteSessionFile();
        }
        // Stopping the timer keeps a timeout warning from being pushed onto a panel that is being
        // detached.
        stopSessionTimeoutTimer();
        super.removeNotify();
    }

    /**
     * Gets the main frame of the client
     * @return the main frame
     */
    private Frame getParentFrame() {
        return (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
    }

    /**
     * Flag indicating if the session can be closed. This will be true if
     * at most one form is on the card stack
     *
     * @return true if the session can be closed
     */
    public boolean allowClosing() {
        // With one card only the base form remains, and any further form pushed on top blocks
        // closing; an empty stack also allows closing.
        return cards.size() <= 1;
    }

    /**
     * Create the path if it does not exists
     *
     * @param path the directory path
     * @return true if the path exists
     */
    private boolean createPath(String path) {
        // Returns true when the path already exists, even as a plain file rather than a directory,
        // or when mkdirs creates it together with any missing parents; false only when creation
        // fails.
        boolean success = false;
        File filePath = new File(path);
        if (!filePath.exists()) {
            success = filePath.mkdirs();
        } else {
            success = true;
        }
        return success;
    }

    /**
     * @throw IOException when creation of directory path fails
     * Creates the paths for defined directories if not already created
     */
    private void createUserPaths() throws IOException {
        //Create user application path
        String appUserPath = CaptureStateManager.getApplicationUserPath();
        // The three directories are checked in order, and the first failure aborts with an
        // IOException whose message names that path; ClientInitThread shows it as the
        // initialization error.
        if (!createPath(appUserPath)) {
            throw new IOException(ResourceManager.getFormattedString("MSG_CREATEPATHFAILURE", appUserPath));
        }
        //Create batches path
        String batchesPath = CaptureStateManager.getBatchesPath();
        if (!createPath(batchesPath)) {
            throw new IOException(ResourceManager.getFormattedString("MSG_CREATEPATHFAILURE", batchesPath));
        }
        //Create logs path
        String logPath = CaptureStateManager.getLogPath();
        if (!createPath(logPath)) {
            throw new IOException(ResourceManager.getFormattedString("MSG_CREATEPATHFAILURE", logPath));
        }
    }

    /**
     * the web authenticator
     *
     * @return the authenticator
     */
    public Authenticator getAuthenticator() {
        // Null until init has run.
        return authenticator;
    }

    /**
     * Initialize the panel
     */
    private void init() {
        resourceManager = new ResourceManager();
        // Set authenticator. This must be set before we login but after the server URL is set.
        authenticator = new WebCaptureAuthenticator();
        // The authenticator is installed as the JVM-wide default, so any later HTTP connection
        // that receives an authentication challenge in this JVM consults it.
        Authenticator.setDefault(authenticator);

        // Define the layout and client areas
        this.setLayout(new BorderLayout());

        // The left and right margin panels only pad the content, with 4- and 10-pixel struts.
        JPanel leftMarginPane = new JPanel();
        leftMarginPane.setLayout(new FlowLayout());
        leftMarginPane.add(Box.createHorizontalStrut(4));
        this.add(leftMarginPane, BorderLayout.WEST);

        JPanel rightMarginPane = new JPanel();
        rightMarginPane.setLayout(new FlowLayout());
        rightMarginPane.add(Box.createHorizontalStrut(10));
        this.add(rightMarginPane, BorderLayout.EAST);

        headerPane = new HeaderPanel(this);
        this.add(headerPane, BorderLayout.NORTH);
        mainPane = new JPanel();
        mainPane.setLayout(new BorderLayout());
        this.add(mainPane, BorderLayout.CENTER);
        footerPane = new FooterPanel(this);
        this.add(footerPane, BorderLayout.SOUTH);

        // Create the container and the layout for the "cards"
        formContainer = new JPanel();
        // Cards are added under their class name and navigated with last and previous, so the
        // visible card matches the top of the cards stack only while all pushes and pops go
        // through this class.
        cardLayout = new CardLayout();
        formContainer.setLayout(cardLayout);
        mainPane.add(formContainer, BorderLayout.CENTER);

        // Initiate the stack of cards
        cards = new Stack<CardPanel>();

        // Disable user interface so user will not accidentally cause any problems
        glassPane = new ProgressMessageGlassPane();
        // The glass pane covers the whole parent frame until ClientInitThread hides it on the
        // event thread, whether initialization succeeded or failed.
        rmcContext.getParentFrame().setGlassPane(glassPane);
        glassPane.setText(ResourceManager.getString("TXT_INITIALIZINGCLIENT"));
        glassPane.setVisible(true);
        (new ClientInitThread()).start();
    }

    /**
     * Puts the specified panel onto the card stack and displays it.
     *
     * @param panel the panel to push
     */
    public void pushPanel(CardPanel panel) {
        // The covered card is stopped with false and later resumed with startPanel(true) by
        // popPanel when it becomes the top again; cards leaving the stack are stopped with true.
        if (cards.size() > 0) { // Stop the top card if the stack is not empty
            cards.lastElement().stopPanel(false);
        }
        cards.push(panel); // Add the card
        // The class name is the card name, and CardLayout.last then shows the most recently added
        // component, which is this panel. initPanel runs after the panel is shown and before
        // startPanel(false), its first start.
        formContainer.add(panel.getClass().getName(), panel); // Add the panel to the container
        cardLayout.last(formContainer); // Show the panel
        panel.initPanel(); // Let the panel do the initialization
        panel.startPanel(false);  // Start the panel
    }

    /**
     * Pops the top panel and removes it from the container
     * The popped panel is stopped and then destroyed before it is removed from the container.
     *
     * @param panel the panel to destroy and remove
     */
    public void popAndRemovePanel(CardPanel panel) {
        // The given panel is assumed to be the top card, because the stack pops its top whichever
        // panel is passed. The card beneath is neither shown with cardLayout.previous nor
        // restarted; both callers in invokeMethod follow this with an attempt to push another
        // panel.
        cards.pop();
        panel.stopPanel(true);
        panel.destroyPanel();
        formContainer.remove(panel);
    }

    /**
     * Pops the top panel and remove it from the card stack and the
     * formContainer panel container
     * The popped panel is stopped and then destroyed before it is removed from the container.
     */
    public void popPanel() {
        // Nothing to pop if there are no cards
        if (cards.size() == 0) {
            return;
        }
        // Pop the original card
        cardLayout.previous(formContainer);
        CardPanel panel = cards.pop();
        panel.stopPanel(true);
        // A SessionTimeoutForm decides what closing it means. If the session expired while it was
        // shown, RMC is asked to log out; otherwise the timer, which stopped itself when it fired,
        // is restarted with its full delay.
        if (panel instanceof SessionTimeoutForm) {
            SessionTimeoutForm timeoutForm = (SessionTimeoutForm) panel;
            if (timeoutForm.isSessionExpired()) {
                /**
                 * logout if session timed out otherwise, update the timer
                 */
                rmcContext.logout();
            } else {
                resetSessionTimeout();
            }
        }
        // If there are no cards after the card was popped, then assume that
        // this is the end of initialization
        if (cards.size() > 0) {
            // The exposed card is resumed with startPanel(true), unlike the first start with false
            // in pushPanel.
            cards.lastElement().startPanel(true);
        } else if (panel instanceof ExistingSessionPanel) {
            beginClientSession();
        }
        // Destroy and removal come last, so the popped panel is already stopped and off the stack,
        // and its successor already started, while it releases its resources.
        panel.destroyPanel();
        formContainer.remove(panel);
    }

    /**
     * Begins the client session. - writes session file - push BatchEditForm to
     * the stack
     */
    private void beginClientSession() {
        try {
            // A failure to write the session file is only printed, and the session still begins.
            // writeSessionFile sets removeSessionFile back to true before writing, so a later
            // removeNotify deletes the file even if it came from an earlier session.
            writeSessionFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        /**
         * Push BatchEditForm to the stack
         */
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                BatchEditForm beForm = new BatchEditForm(FormManagerPanel.this);
                if (!beForm.isMissingProfile()) {
                    pushPanel(beForm);
                } else {
                    //do not proceed with the batch as the profile is not valid
                    MessageForm msgForm = new MessageForm(FormManagerPanel.this);
                    msgForm.setMessageCaption(ResourceManager.getString("TXT_SPECIFIED_PROFILE_NOT_FOUND"));
                    msgForm.setMessageText(ResourceManager.getFormattedString(
                            "TXT_PROFILE_WORKSPACE",
                            beForm.getInitialProfile(),
                            beForm.getInitialWorkspace()));
                    msgForm.setMessageIcon(UIManager.getIcon("OptionPane.errorIcon"));
                    pushPanel(msgForm);
                }
            }
        });
    }

    /**
     * Gets the current visible panel
     *
     * @return the current panel
     */
    public CardPanel getCurrentPanel() {
        // Returns null while the stack is empty, for example before the init thread has pushed the
        // first form.
        CardPanel currentPanel = null;
        if (cards.size() > 0) {
            currentPanel = cards.lastElement();
        }
        return currentPanel;
    }

    /**
     * Verifies if the panel of the specified class can be pushed to the card stack
     *
     * @param panelClass the type of panel
     * @return true if it is okay to push the specified class of panels
     */
    private boolean canPushPanelOfType(Class<? extends CardPanel> panelClass) {
        // A class may not be pushed twice: any card that is an instance of panelClass, including a
        // subclass, blocks the push. Once a BatchEditForm has any card above it, only
        // SessionTimeoutForm may be added. For example, with stack [BatchEditForm, AboutForm],
        // SettingsForm finds the index 0 and size 2 > 1, so it is refused, while
        // SessionTimeoutForm is accepted; [BatchEditForm] alone accepts SettingsForm. An empty
        // stack always accepts.
        boolean canPush = true;
        // If there is at least one card
        if (cards.size() > 0) {
            int idxBatchEditForm = -1;
            for (int i = 0; i < cards.size(); i++) {
                CardPanel thisCard = cards.get(i);
                if (panelClass.isInstance(thisCard)) {
                    canPush = false;
                    break;
                }
                /*
                If a BatchEditForm already has cards above it,
                only a SessionTimeoutForm may be pushed.
                 */
                if (thisCard instanceof BatchEditForm) {
                    // Records the index of the last BatchEditForm seen before any match; when the
                    // loop breaks on a match, canPush is already false and the index check below
                    // has no effect.
                    idxBatchEditForm = i;
                }
            }
            if (canPush && idxBatchEditForm > -1 && cards.size() > idxBatchEditForm + 1
                    && !panelClass.equals(SessionTimeoutForm.class)) {
                canPush = false;
            }
            return canPush;
        }
        return canPush;
    }

    /**
     * Handles various commands invoked by RMC
     *
     * @param methodName the command name
     * @param parameters the parameters to the command
     * @return the return value if the command returns a value
     */
    @Override
    public Object invokeMethod(String methodName, Object[] parameters) {

        // Only startInstance and logout return a value; every other command returns null. Commands
        // that change the UI are queued with invokeLater so the card stack is only read and
        // changed on the event thread, at the time the task runs.
        Object returnValue = null;
        if (methodName.equals("showPreferences")) {
            /**
             * Show preferences to the user
             */
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    CardPanel lastPanel = null;
                    if (!cards.empty()) {
                        lastPanel = cards.peek();
                    }
                    // About and Settings replace each other rather than stacking: About is removed
                    // without asking, while leaving Settings needs the user's confirmation below.
                    if (lastPanel != null && lastPanel instanceof AboutForm) {
                        /**
                         * If "About" is displayed, remove it and continue to show Settings
                         */
                        popAndRemovePanel(lastPanel);
                    }

                    if (canPushPanelOfType(SettingsForm.class)) {
                        CardPanel newPanel = new SettingsForm(FormManagerPanel.this);
                        pushPanel(newPanel);
                        newPanel.requestFocusInWindow();
                    }
                }
            });
        } else if (methodName.equals("showAbout")) {
            /**
             * Show "About" information
             */
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    CardPanel lastPanel = null;
                    if (!cards.empty()) {
                        lastPanel = cards.peek();
                    }
                    if (lastPanel != null && lastPanel instanceof SettingsForm) {
                        /**
                         * If Preferences is displayed, need to prompt user
                         */
                        if (preferencesPromptOpen) {
                            preferencesPromptOpen = false;
                            return;
                        } else {
                            preferencesPromptOpen = true;
                            // With YES_NO_OPTION the Yes answer has the same value as OK_OPTION,
                            // so Yes removes Settings and goes on to About, while No or closing
                            // the dialog keeps Settings.
                            if (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(lastPanel,
                                    ResourceManager.getString("MSG_PROMPTPREFERENCES"),
                                    ResourceManager.getString("TXT_PREFERENCESWARNING"),
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.QUESTION_MESSAGE)) {
                                return;
                            }
                        }
                        popAndRemovePanel(lastPanel);
                    }

                    if (canPushPanelOfType(AboutForm.class)) {
                        CardPanel newPanel = new AboutForm(FormManagerPanel.this);
                        pushPanel(newPanel);
                        newPanel.requestFocusInWindow();
                    }
                }
            });
        } else if (methodName.equals("logout")) {
            /**
             * The logout command is always accepted
             */
            return Boolean.TRUE;
        } else if (methodName.equals("setLAF")) {
            // Only stores the class name in the state manager; the first parameter is cast to
            // String.
            CaptureStateManager.setDefaultLookAndFeelClassName(((String) parameters[0]));
        } else if (methodName.equals("commandGrabFocus")) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Focus moves only when BatchEditForm is the top card: the frame is focused
                    // first, then the default component of the form's focus cycle root requests
                    // focus. Other cards ignore the command.
                    CardPanel currPanel = getCurrentPanel();
                    if (currPanel instanceof BatchEditForm) {
                        rmcContext.getParentFrame().requestFocus();
                        BatchEditForm b = (BatchEditForm) currPanel;
                        Container con = b.getFocusCycleRootAncestor();
                        FocusTraversalPolicy traversalPolicy = con.getFocusTraversalPolicy();
                        Component c = traversalPolicy.getDefaultComponent(con);
                        c.requestFocusInWindow();
                    }
                }
            });
        } else if (methodName.equals("setSessionCookies")) {
            // The unchecked cast relies on the first parameter being a List of cookie strings;
            // addNotify hands the stored list to the server manager when it creates it.
            @SuppressWarnings("unchecked")
            List<String> cookies = (List<String>) parameters[0];
            CaptureStateManager.setSessionCookies(cookies);
        } else if (methodName.equals("startInstance")) {
            // The whole parameter array is passed on; startInstance treats it as a command line
            // only when its runtime type is String[].
            returnValue = startInstance(parameters);
        }

        return returnValue;
    }

    /**
     * Handle a logout request
     *
     * @return true if the logout is allowed from all cards in the card stack
     */
    public boolean isLogoutAllowed() {
        // Walks from the top card down and stops at the first card that refuses; an empty stack
        // allows logout.
        for (int cardIdx = cards.size() - 1; cardIdx >= 0; cardIdx--) {
            if (!cards.get(cardIdx).isLogoutAllowed()) {
                // A logout is blocked
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the session file and sets the flag, removeSessionFile, to true
     *
     * @throws IOException
     */
    private void writeSessionFile() throws IOException {
        // The flag is set before the write, so even a failed write leaves the file marked for
        // deletion in removeNotify. The writer appends, so a file kept from an earlier session
        // gains one more timestamp line instead of being replaced.
        removeSessionFile = true;
        String batchPath = CaptureStateManager.getBatchesPath();
        File lockFile = new File(batchPath, SESSIONFILE_NAME);
        FileWriter writer = new FileWriter(lockFile, true);
        try {
            writer.write(new Date().toString() + "\n");
        } finally {
            writer.close();
        }
    }

    /**
     * Checks if the sessino file exists or not
     *
     * @return true if the session file exists
     */
    private boolean sessionFileExists() {
        String batchPath = CaptureStateManager.getBatchesPath();
        File sessionFile = new File(batchPath, SESSIONFILE_NAME);
        // Only the file's existence matters; the timestamps inside are never read here.
        return sessionFile.exists();
    }

    /**
     * Delete the session file
     *
     * @return true if the session file has been deleted
     */
    private boolean deleteSessionFile() {
        String batchPath = CaptureStateManager.getBatchesPath();
        File sessionFile = new File(batchPath, SESSIONFILE_NAME);
        // The result of delete is ignored and success is judged by whether the file is gone
        // afterwards, so a file that never existed also reports true.
        sessionFile.delete();
        return !sessionFile.exists();
    }

    /**
     * Pushes the SessionTimeoutForm to the card stack to display a warning message to the
     * user about the end of the session
     */
    private void pushTimeoutWarningPanel() {
        SessionTimeoutForm messageForm = new SessionTimeoutForm(this);
        // The form gets the same two-minute span that was subtracted when the timer delay was
        // computed.
        messageForm.setTimeoutValue(SESSION_WARNING_TIMEOUT);
        pushPanel(messageForm);
    }

    /**
     * Creates the timer used to display the Session Time out warning message
     * to the user
     *
     * @param sessionTimeoutInSeconds the session time out in seconds
     */
    private void createSessionTimeoutTimer(int sessionTimeoutInSeconds) {
        // The timer fires SESSION_WARNING_TIMEOUT before the session ends: for 1800 seconds the
        // delay is 1,800,000 − 120,000 = 1,680,000 ms. A session of 120 seconds or less gives zero
        // or less, so no timer is created and no warning is ever shown. The timer is created
        // stopped and first runs when resetSessionTimeout restarts it after a service request.
        int warningTime = sessionTimeoutInSeconds * 1000 - SESSION_WARNING_TIMEOUT;
        if (warningTime > 0) {
            sessionTimer = new Timer(warningTime, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // A Swing timer repeats by default, so stopping it keeps a second warning from
                    // being pushed while the first is still shown; popPanel restarts it when the
                    // warning closes before the session expires.
                    sessionTimer.stop(); /* Intentionally stop it */
                    pushTimeoutWarningPanel();
                }
            });
        }
    }

    /**
     * Resets the session timeout timer
     */
    public void resetSessionTimeout() {
        if (sessionTimer != null) {
            // restart cancels pending firings and starts the timer with its full delay, so it also
            // starts a stopped timer, including one that stopped itself after firing.
            sessionTimer.restart();
        }
    }

    /**
     * Stops the timer
     */
    public void stopSessionTimeoutTimer() {
        if (sessionTimer != null) {
            sessionTimer.stop();
        }
    }

    /**
     * Apply the font sizes from the User Settings to the components of the
     * current look and feel defaults.
     * <p>
     * Setting updateComponentTree to be false allows the
     * updateLookAndFeel method to set all the color changes to the
     * UIDefaults and the updateComponentTreeUI method called to cause the
     * lookandfeel changes to take effect.
     *
     * @param updateComponentTree If true, call SwingUtilities.updateComponentTree with the
     * RMC parentframe that was set. Set this to false if a simultaneous colour
     * change will be requested. Set this to true if only font changes are
     * expected.
     */
    void applyFontSizes(boolean updateComponentTree) {
        // Get the defaults for the current look and feel and update the font sizes
        UIDefaults lafDefaults = UIManager.getLookAndFeelDefaults();

        // Every listed key gets one font, derived from the current Label.font, or SansSerif 11
        // when the look and feel has none, at the client's size; with a size of 14 each key maps
        // to that font at 14 points. Wrapping it in FontUIResource marks it as a look-and-feel
        // default, so installing another look and feel may replace it.
        Font baseFont = UIManager.getFont("Label.font");
        if (baseFont == null) {
            baseFont = new Font("SansSerif", Font.PLAIN, 11);
        }
        float fontSize = CaptureStateManager.getClientSettings().getClientFontSize();
        Font font = new FontUIResource(baseFont.deriveFont(fontSize));

        //
        // Set all the fonts for all component types to the client setting
        //
        for (int i = componentFontNames.length - 1; i >= 0; i--) {
            lafDefaults.put(componentFontNames[i], font);
        }
        // The menu, tooltip and option pane keys are skipped in accessibility mode, leaving those
        // components on the look and feel's own fonts.
        if (!CaptureStateManager.getClientSettings().isUseAccessibility()) {
            for (int i = nimbusComponentFontNames.length - 1; i >= 0; i--) {
                lafDefaults.put(nimbusComponentFontNames[i], font);
            }
        }

        // Set font for TextArea.
        // These controls are used to display key file path contents.
        baseFont = UIManager.getFont("TextArea.font");
        // TextArea keeps its own font family, with Monospaced 12 as the fallback, but takes the
        // same client size.
        if (baseFont == null) {
            baseFont = new Font("Monospaced", Font.PLAIN, 12);
        }
        font = new FontUIResource(baseFont.deriveFont(fontSize));
        lafDefaults.put("TextArea.font", font);

        //Set the font before invoking updateComponentTreeUI, so that the chnages are visible afterwards.
        if (updateComponentTree) {
            // Callers that also change colors pass false and refresh the tree once afterwards, as
            // updateLookAndFeel does.
            SwingUtilities.updateComponentTreeUI(rmcContext.getParentFrame());
        }
    }

    /**
     * Apply the current User Preferences to the RMC LookAndFeel changes. This
     * include Font size changes, setting the accessibility keys, setting the
     * LAF look, and related keys that affect the look/intereaction with the UI.
     * <p>
     * Also called to set the initial look and feel during application startup.</p>
     * <p>
     * Note some commands use:
     * <pre>
     * UIManager.getLookAndFeelDefaults().put(KEY, COLOR);
     * </pre>
     * while other commands use
     * <pre>
     * UIManager.put(KEY, COLOR);
     * </pre>
     * Both approaches work the first time when the defaults for that look and
     * feel are null i.e. not yet created e.g. first time on start up. However,
     * after the defaults have been created by the Look and Feel (e.g. when the
     * user changeds from Windows preference to Java LAF), items in the defaults
     * when modified are not replaced with only changes made with the
     * UIManager.put method are updated. So for this reason, both calls are used
     * below. The updateComponentTree is used to propagate the changes. In
     * certain cases, the defaults can be obtained directly from
     * UIManager.getLookAndFeelDefaults() and put back with the same value to
     * ensure that the defaults are propoerly set.</p>
     *
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws UnsupportedLookAndFeelException
     */
    void updateLookAndFeel() throws ClassNotFoundException, InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException {
        // Applying accessibility only on Windows!
        boolean isWindows = System.getProperty("os.name").toUpperCase().startsWith("WINDOWS");

        // Get the look and feel classname from the RMC preferences
        String lafClassName = rmcContext.getRmcConfig().getProperty("LAF");
        // Accessibility applies only on Windows and only when the client setting asks for it; it
        // then forces the system look and feel, as does a missing or empty LAF property.
        boolean useAccessibility = isWindows && CaptureStateManager.getClientSettings().isUseAccessibility();

        // If user wants to use accessibility mode, let's use System LaF for best possible
        // accessibility compliance. Likewise, ensure that there is a valid Look and Feel defined.
        if (useAccessibility || (lafClassName == null) || (lafClassName.isEmpty())) {
            lafClassName = UIManager.getSystemLookAndFeelClassName();
        }
        try {
            // Fonts are applied after setLookAndFeel because installing a look and feel builds a
            // new defaults table; the tree icons and colors below are written to that new table
            // for the same reason.
            UIManager.setLookAndFeel(lafClassName);
            applyFontSizes(false);
            UIDefaults lnfDefaults = UIManager.getLookAndFeelDefaults();

            treeCollapsedIcon = new ImageIcon(getClass().getResource("/oracle/oddc/client/disclosecollapsed_ena.png"));
            treeExpandedIcon = new ImageIcon(getClass().getResource("/oracle/oddc/client/discloseexpanded_ena.png"));

            lnfDefaults.put("Tree.expandedIcon", treeExpandedIcon);
            lnfDefaults.put("Tree.collapsedIcon", treeCollapsedIcon);

            // In accessibility mode the focus indicators of buttons, check boxes and radio buttons
            // take the foreground color of the same component type.
            if (useAccessibility) {
                lnfDefaults.put("Button.focus", UIManager.getColor("Button.foreground"));
                lnfDefaults.put("CheckBox.focus", UIManager.getColor("CheckBox.foreground"));
                lnfDefaults.put("RadioButton.focus", UIManager.getColor("RadioButton.foreground"));
            }

            if (!useAccessibility) {
                // Outside accessibility mode, custom colors, sort icons and a header border are
                // set; the else branch restores each of these keys from the current look and
                // feel's defaults, so switching modes leaves no custom value behind.
                UIManager.put("Panel.background", new Color(0xf5f5f5));
                UIManager.put("SplitPane.background", new Color(0x0d, 0x49, 0x88));
                UIManager.put("TableHeader.background", new Color(0xf2f4f7));
                UIManager.put("Table.background", Color.WHITE);
                UIManager.put("Table.focusCellBackground", new Color(0xdae9f5));
                UIManager.put("Table.selectionBackground", new Color(0xb9dfff));

                UIManager.put("ETableHeader.descendingIcon", new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowhead03_16_act.png")));
                UIManager.put("ETableHeader.ascendingIcon", new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowhead04_16_act.png")));

                UIManager.put("Button[Default+Pressed].textForeground", Color.BLACK);

                headerPane.setBorder(BorderFactory.createMatteBorder(0, 0, 3, 0, new Color(0xd1d1d1)));
                headerPane.setTitleForeground(new Color(0x454545));
            } else {
                // Undo all the changes from above
                UIManager.put("Panel.background", lnfDefaults.get("Panel.background"));
                UIManager.put("SplitPane.background", lnfDefaults.get("SplitPane.background"));
                UIManager.put("TableHeader.background", lnfDefaults.get("TableHeader.background"));
                UIManager.put("Table.background", lnfDefaults.get("Table.background"));
                UIManager.put("Table.focusCellBackground", lnfDefaults.get("Table.focusCellBackground"));
                UIManager.put("Table.selectionBackground", lnfDefaults.get("Table.selectionBackground"));
                UIManager.put("ETableHeader.descendingIcon", new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowhead03_16_onb.png")));
                UIManager.put("ETableHeader.ascendingIcon", new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowhead04_16_onb.png")));

                // Remove other default's changes for good measure
                headerPane.setBorder(null);
                headerPane.setTitleForeground((Color) lnfDefaults.get("Label.foreground"));
            }

        } catch (ClassNotFoundException ex) {
            // Each failure is only logged, and every step after the failing call in the try block
            // is skipped, but the tree refresh below still runs with whatever look and feel is
            // installed.
            rmcContext.getLogger().log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            rmcContext.getLogger().log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            rmcContext.getLogger().log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            rmcContext.getLogger().log(Level.SEVERE, null, ex);
        }
        // Runs on both paths so components that already exist pick up the new fonts, colors and
        // icons.
        SwingUtilities.updateComponentTreeUI(rmcContext.getParentFrame());
    }

    /**
     * Set the values of the application parameters application.
     *
     * @param cmdLine The values of the running application.
     */
    private void processAppParameters(String[] cmdLine) {
        //Get the reference to the map
        Map<String, String[]> paramMap = CaptureStateManager.getStartupParametersMap();
        // Each call starts from an empty map, so a parameter missing from the latest command line
        // does not survive from an earlier one, for example when startInstance reprocesses a new
        // command line.
        paramMap.clear(); //remove all the previously added parameters
        String protocolPart = APP_PROTOCOL + "://";
        //check if command line has capture application parameters appended
        for (int i = 0; i < cmdLine.length; i++) {
            // Only arguments that start with APP_PROTOCOL followed by "://" carry parameters: the
            // prefix and one trailing slash are stripped, and the rest is split on "&". For
            // "<APP_PROTOCOL>://a=1&b=x%20y/" the pairs "a=1" and "b=x%20y" decode to a → ["1"]
            // and b → ["x y"].
            if (cmdLine[i].startsWith(protocolPart)) {
                //remove the protocol part
                String params = cmdLine[i].substring(protocolPart.length()).trim();
                if (params.endsWith("/")) {
                    params = params.substring(0, params.lastIndexOf("/"));
                }
                System.out.println("parameter string = " + params);
                String[] appParams = params.split("&"); // amp sign is the separator for the parameters
                //should be a java String for the ArrayUtils.indexOf to succeed
                ArrayList<String> values = new ArrayList<String>();
                //values can have multiple values
                for (int idx = 0; idx < appParams.length; idx++) {
                    values.clear();
                    int indxOfEqual = appParams[idx].indexOf("=");
                    // A pair without "=" is ignored, and so is one whose decoded value is empty; a
                    // repeated name keeps only its last value, since each put replaces the earlier
                    // array.
                    if (indxOfEqual >= 0) {
                        try {
                            String paramName = URLDecoder.decode(appParams[idx].substring(0, indxOfEqual), "UTF-8");
                            System.out.println("paramName[" + idx + "] = " + paramName);
                            String paramValue = URLDecoder.decode(appParams[idx].substring(indxOfEqual + 1), "UTF-8");
                            System.out.println("paramValue[" + idx + "] = " + paramValue);
                            if (!paramValue.isEmpty()) {
                                values.add(paramValue);
                                // Names found in ParameterConstants.ALL_PARAMETERS are stored
                                // upper-cased, and other names are stored as given. Each stored
                                // array holds exactly one value, because values is cleared for
                                // every pair before toArray copies it.
                                if (ArrayUtils.indexOf(ParameterConstants.ALL_PARAMETERS, paramName) == -1) {
                                    paramMap.put(paramName, values.toArray(new String[values.size()]));
                                } else {
                                    paramMap.put(
                                            paramName.toUpperCase(),
                                            values.toArray(new String[values.size()]));
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            // Every Java platform must support UTF-8, so this handler is not
                            // expected to run.
                            rmcContext.getLogger().log(Level.SEVERE, null, e);
                        }
                    }
                }
            } else if (cmdLine[i].trim().toLowerCase().equals(DEBUG_SCRIPT_PARAM)) {
                // The debug script flag is matched after trimming and ignoring case, takes the
                // next argument as its value and is stored under the lower-cased flag; a flag in
                // the last position is ignored. The next argument is still examined on the
                // following pass of the loop.
                if ((i + 1) < cmdLine.length) {
                    paramMap.put(cmdLine[i].toLowerCase().trim(), new String[]{cmdLine[i + 1]});
                }
            }
        }
    }

    /**
     * Extract the parameters and store it the state manager
     *
     * @param parameters input parameters
     * @return the busy message of the current form if it is busy, otherwise the wrong window message
     */
    private String startInstance(Object[] parameters) {
        // Parameters are applied only when BatchEditForm is the top card and reports no busy
        // message; the form then reinitializes from the new map. The returned text is the busy
        // message if there is one and otherwise MSG_INST_WRONG_WINDOW, so even a successful
        // reprocess returns that message.
        String busyMessage = null;
        CardPanel card = getCurrentPanel();
        if (card != null && card instanceof BatchEditForm) {
            BatchEditForm be = (BatchEditForm) card;
            busyMessage = be.getBusyMessage();
            if (busyMessage == null) {
                /**
                 * Form is not busy - check command line for application parameters
                 * don't re-parse the parameters if the card is busy
                 */
                if (parameters.length > 0) {
                    // An Object[] parameter may be a String[] at runtime; an array of any other
                    // type, or an empty one, leaves the current parameters untouched.
                    if (parameters instanceof String[]) {
                        /**
                         * Process the application parameters available
                         */
                        processAppParameters((String[]) parameters);
                        be.reInitialize();
                    }
                }
            }
        }
        return busyMessage != null ? busyMessage : ResourceManager.getString("MSG_INST_WRONG_WINDOW");
    }

    /**
     * Client initialization thread
     */
    private class ClientInitThread extends Thread {

        /**
         * Throwable caught in the run method
         */
        Throwable error = null;

        /**
         * Executes the finishInitialization method and displays an error
         * message if the call throws an exception
         */
        @Override
        public void run() {
            // finishInitialization runs on this worker thread, so all server calls and directory
            // work happen while the glass pane blocks the frame.
            try {
                finishInitialization();
            } catch (Throwable t) {
                t.printStackTrace();
                // We got an error. Unfortunately, we might still be off the EDT.
                // We need to collect the error and show it later on EDT.
                error = t;
            } finally {
                // The finally block always hides the glass pane on the event thread, and error is
                // set before invokeLater queues the task that reads it. Writing to the log file is
                // requested only if the log directory exists, since a failure in createUserPaths
                // may have left it missing.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        glassPane.setVisible(false);
                        if (error != null) {
                            File f = new File(CaptureStateManager.getLogPath());
                            boolean logToFile = f.exists();
                            CaptureStateManager.getErrorManager().showMessage(
                                    FormManagerPanel.this,
                                    Level.SEVERE, error, logToFile);
                        }
                    }
                });

            }
        }

        /**
         * Client initialization
         *
         * @throws CaptureException
         * @throws IOException
         * @throws Exception
         */
        private void finishInitialization() throws CaptureException, IOException, Exception {

            // The steps run in a fixed order: session info first, since the timer and the cache
            // pruning use its values; the user directories before the client settings load;
            // settings before the look and feel and the log level, which read them; workspaces
            // before the client profiles, which are loaded against them. Any exception stops the
            // remaining steps and is shown by run.
            CaptureStateManager.setComputerName(Utility.getComputerName());
            String userName = "";

            //Get the logged in user
            SessionInfo sessionInfo = null;
            sessionInfo = ServerManager.getClientBeanPort().getUserSessionInfo();
            userName = sessionInfo.getPrincipalName();
            CaptureStateManager.setCaptureSystemId(sessionInfo.getSystemID());
            CaptureStateManager.setCurrentUser(userName);

            CaptureStateManager.setCaptureAdmin(sessionInfo.isCaptureAdmin());

            /**
             * Initiate the session timer. Time is in seconds
             */
            createSessionTimeoutTimer(sessionInfo.getSessionTimeout());

            //Check for the existence of the paths
            createUserPaths();
            //Load the clientSettings
            try {
                CaptureStateManager.getClientSettings().load();
            } catch (IOException ex) {
                // The IOException is rethrown with a localized message, keeping the original as
                // its cause.
                throw new IOException(ResourceManager.getString("MSG_ERR_LOADCLIENTSETTINGS"), ex);
            }
            LocalizationUtils.applyComponentOrientation(FormManagerPanel.this);
            // updateLookAndFeel reads the loaded settings for accessibility and font size, so it
            // must come after load().
            updateLookAndFeel();
            CaptureStateManager.getErrorManager().setLogLevel(CaptureStateManager.getClientSettings().getLogLevel());

            //load the capture workspaces - this could take a while
            CaptureWorkspaces workspaces = CaptureStateManager.getWorkspaces();
            workspaces.loadFromServer();

            //load the client profiles - this could take a while - could be done in a background thread
            CaptureStateManager.getClientProfiles().loadFromServer(workspaces);

            /**
             * Prune client cache root directories for previous days before
             * user starts downloading any data from previous batches
             */
            File fileBatchesPath = new File(CaptureStateManager.getBatchesPath());
            // The cache manager is rooted at the parent of the batches directory, and pruning uses
            // the capture system id and the retention days from the session info.
            CacheManager cacheManager = new CacheManager(fileBatchesPath.getParentFile());

            cacheManager.pruneSiteCache(CaptureStateManager.getCaptureSystemId(), sessionInfo.getDaysToRetainBatches());

            // An existing session file leaves the choice to ExistingSessionPanel, and
            // removeSessionFile is cleared so closing the client at this point keeps that file.
            // When that panel is popped with nothing beneath it, popPanel begins the session,
            // which writes the file again and sets the flag back.
            if (sessionFileExists()) {
                // Prompt the user to see if a file should be removed
                // Move to next screen
                removeSessionFile = false;
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        pushPanel(new ExistingSessionPanel(FormManagerPanel.this));
                    }
                });
            } else {
                // Called on this worker thread; beginClientSession writes the session file here
                // and defers pushing the form to the event thread.
                beginClientSession();
            }
        }
    }
}
