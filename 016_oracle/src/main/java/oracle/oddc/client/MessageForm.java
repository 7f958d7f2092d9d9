/*
 * Shows a centred message card with a caption, an optional icon and a read-only scrolling text.
 * The caption and text setters only store values, and startPanel copies them to the components, so
 * they must be set before the card starts. The icon is applied at once, but its visibility is
 * decided in startPanel. Colours follow the accessibility setting, read once at construction.
 */
package oracle.oddc.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;

import oracle.oddc.client.util.LocalizationUtils;

public class MessageForm extends CardPanel {
    private static final long serialVersionUID = 1L;
    public MessageForm(FormManagerPanel formManager) {
        super(formManager);
        try {
            // Field initializers at the end of the class run before this constructor body, so the
            // components used by jbInit already exist.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initLafScheme();
        LocalizationUtils.applyComponentOrientation(this);
    }

    private void jbInit() throws Exception {
        this.setLayout(new GridBagLayout());
        this.setSize(new Dimension(568, 478));
        pnlMain.setLayout(pnlMainLayout);
        pnlMain.setBorder(BorderFactory.createLineBorder(new Color(12898007), 1));
        lblCaption.setText("Warning");
        // Replaces the scroll pane made by the field initializer; only a vertical scrollbar can
        // appear.
        messageScrollPane = new JScrollPane(txtMessage, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        messageScrollPane.setPreferredSize(new Dimension(500, 80));
        txtMessage.setEditable(false);
        // Display-only: the text can neither be edited nor take keyboard focus.
        txtMessage.setFocusable(false);
        txtMessage.setText("MESSAGE");
        // The caption spans both the icon and message columns; the icon sits at the line start of
        // the row below, beside the message.
        pnlMain.add(lblCaption, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
                                                       , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 4, 6, 4), 0, 0));
        pnlMain.add(lblIcon, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                                                    , GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(4, 2, 8, 2), 0, 0));
        pnlMain.add(messageScrollPane, new GridBagConstraints(2, 2, 1, 1, 0.45, 0.0
                                                              , GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(4, 2, 8, 2), 0, 0));
        // The two spacers at opposite corners take the extra space with weight 0.5 each, which
        // keeps pnlMain centred at cell (1,1).
        this.add(spacer1, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(pnlMain, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                                                 , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(spacer2, new GridBagConstraints(2, 2, 1, 1, 0.5, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Set the current Look and Feel colour scheme
     */
    private void initLafScheme() {
        Color bgColor = null;
        Color titleBgColor = null;
        Color titleTextColor = null;

        // Use a colour theme when in non accessibility mode
        if (!CaptureStateManager.getClientSettings().isUseAccessibility()) {
            bgColor = new Color(0xf9f9f9);
            titleTextColor = new Color(0x252525);
            titleBgColor =   new Color(0xf0f0f0);
        }
        // Set colours for accessibility mode
        else {
            bgColor = UIManager.getColor("Panel.background");
        }

        // Set background colour
        pnlMain.setBackground(bgColor);


        if (titleBgColor != null) {
            lblCaption.setOpaque(true);
            lblCaption.setBackground(titleBgColor);
            lblCaption.setForeground(titleTextColor);
        }

        // Set the header font
        Font headerFont = new Font(lblCaption.getFont().getName(), Font.BOLD, 14);
        lblCaption.setFont(headerFont);
    }

    public void initPanel() {

    }

    public void startPanel(boolean bResuming) {
        // Copies the stored values each time the card starts, so later setter calls take effect on
        // the next start.
        lblCaption.setText(messageCaption);
        txtMessage.setText(messageText);
        // GridBagLayout leaves out a hidden label, so no empty icon cell sits beside the message.
        lblIcon.setVisible(lblIcon.getIcon() != null);
    }

    public void stopPanel(boolean bClosing) {
        super.stopPanel(bClosing);
    }

    public void setMessageCaption(String messageCaption) {
        this.messageCaption = messageCaption;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    /**
     * Applied at once, but the label's visibility only changes in startPanel.
     */
    public void setMessageIcon(Icon messageIcon) {
        lblIcon.setIcon(messageIcon);
    }

    private JPanel pnlMain = new JPanel();
    private GridBagLayout pnlMainLayout = new GridBagLayout();
    private JLabel lblCaption = new JLabel();
    private JTextPane txtMessage = new JTextPane();
    private JScrollPane messageScrollPane = new JScrollPane();
    private JPanel spacer1 = new JPanel();
    private JPanel spacer2 = new JPanel();
    private JLabel lblIcon = new JLabel();
    private String messageCaption;
    private String messageText;
}
