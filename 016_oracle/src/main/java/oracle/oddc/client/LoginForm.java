/*
 * Builds the login card, a bordered panel with user ID and password fields and a login button, and
 * performs the login when the button fires. The constructor builds the components in jbInit, then
 * replaces the hard-coded texts with localized ones. A login hands the credentials to the shared
 * authenticator and to the web service port's request context, then loads client profiles from the
 * server. Success records the user and pushes the batch edit card; failure clears the profile
 * state and pushes an error card. The password field is emptied after every attempt.
 */
package oracle.oddc.client;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.xml.ws.BindingProvider;

import oracle.oddc.client.services.ServerManager;

public class LoginForm extends CardPanel implements FocusListener {
    private static final long serialVersionUID = 1L;
    private JButton btnLogin = new JButton();

    
    private JLabel jLabel1 = new JLabel();
    private JPanel jPanel1 = new JPanel();
    private JPanel jPanel2 = new JPanel();
    private JLabel lblPassword = new JLabel();
    private JLabel lblUserID = new JLabel();
    private JPasswordField txtPassword = new JPasswordField();
    private JTextField txtUserID = new JTextField();
    /**
     * Credentials holder shared with the caller; it is transient, so it is left out when the panel
     * is serialized.
     */
    transient WebCaptureAuthenticator authenticator;
    /**
     * Outcome of the latest login attempt, reported by loginSuccessful(); it stays false until an
     * attempt succeeds.
     */
    private boolean loginSuccessful;

    public LoginForm(FormManagerPanel formManager, WebCaptureAuthenticator authenticator) {
        super(formManager);
        this.authenticator = authenticator;

        try {
            // Must run before the texts and the document below are applied, because jbInit
            // replaces every component made by the field initializers. A failure is only printed
            // and construction continues.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        loginSuccessful = false;
        // The localized texts overwrite the English texts set in jbInit.
        btnLogin.setText(ResourceManager.getString("BTN_LOGIN"));
        lblPassword.setText(ResourceManager.getString("LBL_PASSWORD"));
        lblUserID.setText(ResourceManager.getString("LBL_USERID"));

        txtUserID.setDocument(new TextFieldDocument(-1, TextFieldDocument.DATATYPE_ANY, TextFieldDocument.CASE_NOCHANGE));
        // Both fields share one focus handler; JPasswordField is a JTextField, so focusGained
        // selects the contents of either.
        txtPassword.addFocusListener(this);
        txtUserID.addFocusListener(this);
    }

    /**
     * Creates fresh components, so any setting made on the old ones before this call is lost.
     */
    private void jbInit() throws Exception {
        jPanel1 = new JPanel();
        lblUserID = new JLabel();
        txtUserID = new JTextField();
        lblPassword = new JLabel();
        txtPassword = new JPasswordField();
        btnLogin = new JButton();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        setBackground(Color.white);
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(13, 73, 136), 3), new LineBorder(new Color(207, 220, 235), 3, true)));
        setMaximumSize(new Dimension(200, 200));
        setMinimumSize(new Dimension(180, 27));
        setPreferredSize(new Dimension(444, 154));
        setLayout(new GridBagLayout());
        jPanel1.setBackground(Color.white);
        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        jPanel1.setMinimumSize(new Dimension(130, 147));
        jPanel1.setLayout(new GridBagLayout());
       lblUserID.setFont(new Font("Tahoma", Font.BOLD, 11));
       lblUserID.setForeground(new Color(112, 74, 0));
      lblUserID.setText("User ID");
       // Rows in jPanel1: row 1 holds the user ID label and field, row 2 the password label and
       // field, and row 3 the button under the field column.
       GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
       gridBagConstraints.anchor = 13;
      gridBagConstraints.insets = new Insets(10, 20, 3, 5);
        jPanel1.add(lblUserID, gridBagConstraints);
        txtUserID.setColumns(25);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = 13;
        gridBagConstraints.insets = new Insets(10, 5, 3, 20);
        jPanel1.add(txtUserID, gridBagConstraints);
        lblPassword.setFont(new Font("Tahoma", Font.BOLD, 11));
        lblPassword.setForeground(new Color(112, 74, 0));
        lblPassword.setText("Password");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = 13;
        gridBagConstraints.insets = new Insets(2, 20, 3, 5);
        jPanel1.add(lblPassword, gridBagConstraints);
        txtPassword.setColumns(25);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = 13;
        gridBagConstraints.insets = new Insets(2, 5, 3, 20);
        jPanel1.add(txtPassword, gridBagConstraints);
        btnLogin.setText("Log In");
       btnLogin.setOpaque(false);
        btnLogin.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
                btnLoginActionPerformed();
           }
        });

        gridBagConstraints = new GridBagConstraints();
       gridBagConstraints.gridx = 1;
       gridBagConstraints.gridy = 3;
       gridBagConstraints.anchor = 17;
       gridBagConstraints.insets = new Insets(10, 5, 20, 20);
       jPanel1.add(btnLogin, gridBagConstraints);

        jPanel2.setBackground(new Color(207, 220, 235));
      jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
        jLabel1.setFont(new Font("Tahoma", Font.BOLD, 11));
      jLabel1.setForeground(new Color(62, 64, 61));
       jLabel1.setText("Log In");
        jPanel2.add(jLabel1);

       // Header strip with the title label; it spans the remaining columns and stretches to the
       // panel width.
       gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel1.add(jPanel2, gridBagConstraints);

        // Default constraints keep jPanel1 at its preferred size, centred in this panel.
        add(jPanel1, new GridBagConstraints());
    }

    /**
     * Shows a wait cursor for the server call; both branches below restore the previous cursor.
     */
    private void btnLoginActionPerformed() {
        Cursor prevCursor = getCursor();
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        String sUserID = txtUserID.getText();

        // Pass the credentials to the authenticator and to the web service port
        authenticator.setUsername(sUserID);
       // The same credentials also go into the JAX-WS request context below, so later calls
       // through this port send them. The password char array is turned into a String there.
       authenticator.setPassword(txtPassword.getPassword());

              ((BindingProvider)ServerManager.getClientBeanPort())
                        .getRequestContext()
                        .put(BindingProvider.USERNAME_PROPERTY, sUserID);
                ((BindingProvider)ServerManager.getClientBeanPort())
                        .getRequestContext()
                        .put(BindingProvider.PASSWORD_PROPERTY,
                             new String(txtPassword.getPassword()));

        // Get client profiles from the server
        try {
           // Everything after this call is also inside the try. An exception from recording the
           // user or pushing the next card still lands in the catch, which clears the loaded
           // profiles and resets loginSuccessful to false.
           loadClientProfiles();
            setCursor(prevCursor);
            loginSuccessful = true;
            CaptureStateManager.setCurrentUser(sUserID);
            CaptureStateManager.setComputerName(Utility.getComputerName());

            // Navigate to the next panel
            getFormManager().pushPanel(new BatchEditForm(getFormManager()));
        } catch (Exception ex) {
            // Clear the client profile list(s)
            CaptureStateManager.getWorkspaces().clear();
            // Clearing both lists keeps a failed attempt from leaving behind workspaces or
            // profiles from a partial or earlier load.
            CaptureStateManager.getClientProfiles().clear();
            setCursor(prevCursor);
            loginSuccessful = false;
            // The server message follows the localized prefix on a new line; a null message is
            // appended as the text null.
            String sErrorMsg = ResourceManager.getString("TXT_LOGINFAILED") +
                                  "\n" + ex.getMessage();
                showErrorForm(sErrorMsg);
        }

        // Runs after both success and failure, so the password never stays in the field.
        clearPassword();
    }

    private void clearPassword() {
        txtPassword.setText("");
    }

    public void focusGained(FocusEvent e) {
        // Selecting everything lets a retyped value replace the old one.
        if(e.getSource() instanceof JTextField)
            ((JTextField)e.getSource()).selectAll();
    }

    public void focusLost(FocusEvent e) {
    }

    private void loadClientProfiles() throws Exception {
        CaptureStateManager.getClientProfiles().loadFromServer();
    }

    /**
     * Reflects only the most recent attempt.
     */
    public boolean loginSuccessful() {
        return loginSuccessful;
    }

    /**
     * Pushes the error card on top of this one instead of replacing it.
     */
    private void showErrorForm(String sErrorMsg) {
        LoginErrorForm errorForm = new LoginErrorForm(getFormManager());
        errorForm.setErrorMessage(sErrorMsg);
        getFormManager().pushPanel(errorForm);
    }

    public void startPanel(boolean bResuming) {
        // The root pane is null until this panel is in a window; in that case no default button is
        // set and Enter does not trigger the login.
        JRootPane pane = SwingUtilities.getRootPane(this);

        if (pane != null) {
            // Makes Enter anywhere in the window fire the login button.
            pane.setDefaultButton(btnLogin);
        }
        // Focus starts in the user ID field each time the card is shown.
        txtUserID.requestFocusInWindow();
    }
}
