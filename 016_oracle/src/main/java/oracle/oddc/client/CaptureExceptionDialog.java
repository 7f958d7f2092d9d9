/*
 * Builds and shows a modal error dialog from an ErrorInfo. The static showDialog finds the owner
 * window and creates the dialog. It sets the icon from the error level and then calls initGui,
 * which must come before setErrorMessage and setDetails because they write into panes that initGui
 * creates. The basic message sits in a read-only HTML pane. The details are either the ErrorInfo's
 * own detailed text or an HTML report built from the exception chain, and they live in a hidden
 * panel that a button toggles, repacking the dialog each time. The icon and ErrorInfo fields are
 * static, so all instances share them.
 */
package oracle.oddc.client;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLEditorKit;

import oracle.oddc.client.util.LocalizationUtils;

import org.jdesktop.swingx.JXEditorPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.jdesktop.swingx.util.WindowUtils;

/**
 * Modal dialog showing an error message with an expandable details section.
 */
public class CaptureExceptionDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Shared by every instance. initGui reads it once when it builds the icon label, so it has to
     * be set, as showDialog does through setDialogIcon, before initGui runs.
     */
    private static Icon icon = null;
    private JEditorPane errorMessage;
    private GridBagLayout dialogLayout = new GridBagLayout();
    private JXEditorPane details;
    private JButton detailButton = new JButton();
    private JButton closeButton = new JButton();
    private JButton copyToClipboardButton = new JButton();
    /**
     * Holds whatever default button the root pane had when addNotify ran, so that removeNotify can
     * put it back.
     */
    private JButton defaultButton = null;
    private JPanel detailsPanel = new JPanel();
    private JPanel pnlButtons = new JPanel();
    /**
     * Buttons gather at the trailing edge: right-aligned for left-to-right locales and
     * left-aligned otherwise.
     */
    private FlowLayout buttonsLayout = new FlowLayout(LocalizationUtils.isLeftToRight() ? FlowLayout.RIGHT : FlowLayout.LEFT);
    private JScrollPane detailsScrollPane;
    private JScrollPane errorScrollPane;
    /**
     * Static, so a value stored through setErrorInfo is seen by every instance, not only the
     * dialog that stored it.
     */
    private static ErrorInfo errorInfo;

    
    /**
     * The fixed title given here is replaced in showDialog by a resource string; the contents are
     * built later by initGui.
     */
    public CaptureExceptionDialog(Frame owner) {
        super(owner, "Oracle WebCenter Enterprise Capture Client", true);
    }

    public CaptureExceptionDialog(Dialog owner) {
        super(owner, "Oracle WebCenter Enterprise Capture Client", true);
    }

    /**
     * Builds the GUI
     */
    private void initGui() {
        // Content pane grid: the icon label takes the first relative cell of row 0, the message
        // goes to column 2 row 0, the buttons to row 3 and the details panel to row 4. Only the
        // message and details cells carry horizontal weight, and only the details panel takes
        // extra height.
        getContentPane().setLayout(dialogLayout);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridheight = 1;
        gbc.insets = new Insets(18, 12, 11, 17);

        // The label keeps the icon object it is given here, so a later setIcon call changes the
        // static field but not this already built dialog.
        getContentPane().add(new JLabel(icon), gbc);

        errorMessage = new JEditorPane();
        errorMessage.setName("epErrorMessage");
        errorMessage.setComponentOrientation(LocalizationUtils.getComponentOrientation());
        errorMessage.setEditable(false);
        errorMessage.setContentType("text/html");
        // Both a plain and an HTML kit are registered, so setText renders either kind of message
        // even though the content type starts as HTML.
        errorMessage.setEditorKitForContentType("text/plain", new StyledEditorKit());
        errorMessage.setEditorKitForContentType("text/html", new HTMLEditorKit());
        errorMessage.setOpaque(false);
        // Makes the HTML pane draw with the component's own font and colors instead of the HTML
        // defaults.
        errorMessage.putClientProperty("JEditorPane.honorDisplayProperties", true);


        errorScrollPane = new JScrollPane(errorMessage);
        // The scroll pane and viewport are made non-opaque along with the pane, so the message
        // blends into the dialog background; the border leaves 5 pixels below it.
        errorScrollPane.setBorder(new EmptyBorder(0, 0, 5, 0));
        errorScrollPane.setOpaque(false);
        errorScrollPane.getViewport().setOpaque(false);

        closeButton.setName("btnExceptionClose");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close_actionPerformed();

            }
        });

        detailButton.setName("btnExceptionDetails");
        detailButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Decides from the panel's current visibility. setDetailsVisible then relabels
                // this button and repacks the window.
                setDetailsVisible(!detailsPanel.isVisible());
            }
        });


        pnlButtons.setLayout(buttonsLayout);
        pnlButtons.add(closeButton);
        pnlButtons.add(detailButton);

        details = new JXEditorPane();
        details.setName("epExceptionDetails");
        details.setComponentOrientation(LocalizationUtils.getComponentOrientation());
        details.setContentType("text/html");
        details.putClientProperty("JEditorPane.honorDisplayProperties", true);
        // With this handler, any copy from the details pane, including the one from the copy
        // button below, takes the whole text when nothing is selected.
        details.setTransferHandler(createDetailsTransferHandler(details));
        details.setEditable(false);
        details.setEditorKitForContentType("text/plain", new StyledEditorKit());
        details.setEditorKitForContentType("text/html", new HTMLEditorKit());

        detailsScrollPane = new JScrollPane(details);
        detailsScrollPane.setBorder(new EmptyBorder(0, 0, 5, 0));
        detailsScrollPane.setOpaque(false);
        detailsScrollPane.getViewport().setOpaque(false);
        // pack works from preferred sizes, so this 350 by 200 viewport size sets how far the
        // dialog grows when the details are expanded.
        detailsScrollPane.getViewport().setPreferredSize(new Dimension(350, 200));

        copyToClipboardButton.setName("btnCopyToClipboard");
        copyToClipboardButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // copy goes through DetailsTransferHandler, so with no selection the full details
                // text reaches the clipboard.
                details.copy();
            }
        });

        getRootPane().getActionMap().put("ESCAPE", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                close_actionPerformed();
            }
        });
        // Escape pressed anywhere in the window runs the same close path as the close button.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESCAPE");

        // The layout already holds constraints for these exact scroll pane and button instances,
        // so adding them below without constraints keeps the preset ones.
        detailsPanel.setLayout(createDetailPanelLayout());

        // Starts collapsed; setDetails collapses it again once text is loaded.
        detailsPanel.setVisible(false);
        detailsPanel.add(detailsScrollPane);
        detailsPanel.add(copyToClipboardButton);

        pnlButtons.add(detailButton);

        getContentPane().add(errorScrollPane, new GridBagConstraints(2, 0, 1, 1, 0.1, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, new Insets(18, 0, 0, 15), 0, 0));
        getContentPane().add(pnlButtons, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 12), 0, 0));
        getContentPane().add(detailsPanel, new GridBagConstraints(2, 4, 1, 1, 0.1, 0.1, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, new Insets(0, 0, 0, 13), 0, 0));
    }

    /**
     * Subclasses can overwrite this method to define another layout for the
     * details panel of this dialog. 
     */
    protected LayoutManager createDetailPanelLayout() {
        // Registers constraints straight on the layout for detailsScrollPane and
        // copyToClipboardButton, so it has to run after initGui creates them. An override must
        // place those same two components, which initGui adds without constraints. The anchors
        // flip with the locale direction, so the button sits under the trailing edge of the scroll
        // pane.
        GridBagLayout layout = new GridBagLayout();
        layout.addLayoutComponent(detailsScrollPane, new GridBagConstraints(2, 0, 1, 1, 0.1, 0.1, LocalizationUtils.isLeftToRight() ? GridBagConstraints.WEST : GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        layout.addLayoutComponent(copyToClipboardButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, LocalizationUtils.isLeftToRight() ? GridBagConstraints.EAST : GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets((2), (0), (4), (0)), (0), (0)));
        return layout;

    }

    /**
     * Initializes the displayed literals.
     */
    private void initLiterals() {
        // The details toggle label is not set here; configureDetailsButton sets it each time the
        // panel is shown or hidden.
        closeButton.setText(ResourceManager.getString("BTN_CLOSE"));
        copyToClipboardButton.setText(ResourceManager.getString("BTN_COPYTOCLIPBOARD"));
    }

    private void close_actionPerformed() {
        // Hiding the dialog lets the blocking setVisible(true) call in showDialog return, and
        // dispose then releases the window.
        setVisible(false);
        dispose();
    }

    /**
     * sets the details component
     * 
     * @param details
     */
    private void setDetails(String details) {
        // Null or empty details hide both the panel and its toggle button, so only the message
        // shows. Otherwise the text is loaded but the panel still starts collapsed, with the show
        // label on the button.
        if (details == null || details.equals("")) {
            setDetailsVisible(false);
            detailButton.setVisible(false);
        }
        else {
            this.details.setText(details);
            setDetailsVisible(false);
            detailButton.setVisible(true);
        }
    }

    /**
     * sets visibility of the details component
     * 
     * @param expanded
     */
    private void setDetailsVisible(boolean expanded) {
        if (expanded) {
            detailsPanel.setVisible(true);
            detailsPanel.setComponentOrientation(LocalizationUtils.getComponentOrientation());
            configureDetailsButton(true);
            // Sets the pane's own text again and moves the caret to 0, so the expanded view opens
            // at the top of the details.
            details.setText(details.getText());
            details.setCaretPosition(0);
        }
        else {
            detailsPanel.setVisible(false);
            configureDetailsButton(false);
            // The pane is sized 0 by 0 before its preferred size is taken, so the size left from
            // the expanded layout does not carry over into the pack below.
            errorMessage.setSize(0, 0);
            errorMessage.setSize(errorMessage.getPreferredSize());

        }
        pack();
        repaint();
    }

    private void configureDetailsButton(boolean expanded) {
        if (expanded) {
            detailButton.setText(ResourceManager.getString("BTN_HIDE_DETAILS"));
        }
        else {
            detailButton.setText(ResourceManager.getString("BTN_SHOW_DETAILS"));
        }
    }

    /**
     * sets the basic erroMessage
     * 
     * @param errorMessage
     */
    private void setErrorMessage(String errorMessage) {
        this.errorMessage.setText(errorMessage);
        // With the caret at 0, the scroll pane shows the start of a long message rather than its
        // end.
        this.errorMessage.setCaretPosition(0);
        this.errorMessage.setComponentOrientation(LocalizationUtils.getComponentOrientation());
    }

    /**
     * sets the ErrorInfo
     * 
     * @param info
     */
    private void setErrorInfo(ErrorInfo info) {
        errorInfo = info;
    }

    private ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    /**
     * Performs the same toggle as the listener that initGui installs on the details button.
     */
    public void detailButton_actionPerformed(ActionEvent e) {
        setDetailsVisible(!detailsPanel.isVisible());
    }

    /**
     * Convenience method for displaying a modal dialog
     * with an error message,
     * 
     * detail error message, and error icon
     * 
     * @param owner The Component used to identify the parent Frame or Dialog.
     * @param errorInfo The ErrorInfo to be displayed.
     */
    public static void showDialog(Component owner, ErrorInfo errorInfo) {

        CaptureExceptionDialog dlg;
        // findWindow goes from the owner component to its window. A Dialog parent uses the Dialog
        // constructor; anything else goes through the Frame cast, and a null window passes that
        // cast as null.
        Window window = WindowUtils.findWindow(owner);
        if (window instanceof Dialog) {
            dlg = new CaptureExceptionDialog((Dialog)window);

        }
        else {
            dlg = new CaptureExceptionDialog((Frame)window);
        }

        dlg.setTitle(ResourceManager.getString("TXT_CAPTUREEXCEPTION_DIALOG"));
        dlg.setSize(new Dimension(350, 200));
        dlg.setMinimumSize(new Dimension(350, 200));
        // Has to come before initGui, because the icon label is built from the static icon set
        // here.
        dlg.setDialogIcon(errorInfo.getErrorLevel());
        dlg.setLocationRelativeTo(owner);

        // initGui creates the panes that setErrorMessage and setDetails write into, so it has to
        // run before them.
        dlg.initGui();
        dlg.initLiterals();
        dlg.setErrorMessage(errorInfo.getBasicErrorMessage());
        String errorDetails = errorInfo.getDetailedErrorMessage();
        // An HTML report is built only when the ErrorInfo has no detailed message. If
        // getDetailsAsHTML then returns an empty string, setDetails hides the details button.
        if (errorDetails == null) {
            errorDetails = getDetailsAsHTML(errorInfo);
        }
        dlg.setDetails(errorDetails);
        dlg.pack();
        // Orientation is applied to the whole component tree after packing. setVisible then blocks
        // until the user closes the modal dialog.
        LocalizationUtils.applyComponentOrientation(dlg);
        dlg.setVisible(true);
    }

    protected static String getDetailsAsHTML(ErrorInfo errorInfo) {
        // Without an exception the result is an empty string, which setDetails treats as having no
        // details.
        if (errorInfo.getErrorException() != null) {

            String dir = LocalizationUtils.isLeftToRight() ? "LTR" : "RTL";

            // Every paragraph repeats the locale direction, LTR or RTL, so the report runs the
            // same way as the dialog around it.
            StringBuffer html = new StringBuffer("<html DIR='" + dir + "'>");
            html.append("<h2>" + escapeXml(errorInfo.getTitle()) + "</h2>");

            html.append("<HR size='1' noshade>");
            html.append("<div></div>");

            html.append("<b>Message:</b>");
            html.append("<p DIR='" + dir + "'>");
            html.append("<br>" + escapeXml(errorInfo.getErrorException().toString()));
            html.append("</p>");

            html.append("<br><b>Level:</b>");
            html.append("<p DIR='" + dir + "'>");
            html.append("<br>" + errorInfo.getErrorLevel());
            html.append("</p>");

            html.append("<br><b>Stack Trace:</b>");

            Throwable ex = errorInfo.getErrorException();
            // Follows the cause chain to its end. Each throwable's message becomes a heading and
            // its frames follow one per line, so an exception with one cause yields two sections.
            // A null message prints as the text null through String.valueOf.
            while (ex != null) {
                html.append("<br><h4>" + escapeXml(String.valueOf(ex.getMessage())) + "</h4>");
                html.append("<p DIR='" + dir + "'>");
                for (StackTraceElement el : ex.getStackTrace()) {
                    // keep <init> from being read as an HTML tag
                    html.append("<br>" + el.toString().replace("<init>", "&lt;init&gt;"));
                }
                html.append("</p>");
                ex = ex.getCause();
            }

            html.append("</html>");

            return html.toString();
        }
        return "";
    }

    /**
     * Escapes the String for insertion into an XML or HTML Document.
     * 
     * @param input The String to escape.
     * @return The escaped String.
     */
    static String escapeXml(String input) {

        // Null becomes empty. Ampersands are replaced first so the entities added for angle
        // brackets are not escaped a second time; for example, a<b & c becomes a&lt;b &amp; c.
        String s = input == null ? "" : input.replace("&", "&amp;");
        s = s.replace("<", "&lt;");
        s = s.replace(">", "&gt;");
        return s;

    }

    @Override
    public void addNotify() {
        super.addNotify();

        // Runs when the dialog gets its native peer. It saves any existing default button and
        // makes the close button the default, so Enter closes the dialog.
        defaultButton = getRootPane().getDefaultButton();
        getRootPane().setDefaultButton(closeButton);
    }

    @Override
    public void removeNotify() {
        // Undoes addNotify by restoring the saved default button before the peer is released.
        getRootPane().setDefaultButton(defaultButton);
        super.removeNotify();
    }


    /**
     * Sets the severity level icon for the dialog. If
     * <code>errorLevel</code>
     * is {@code Level.WARNING} or lower, a warning icon will be used.
     * 
     * For any other value, an error icon will be used.
     * 
     * @param errorLevel The error level to be displayed.
     */
    public void setDialogIcon(Level errorLevel) {
        // Compares numeric level values. WARNING (900) and everything below it, such as INFO
        // (800), get the warning icon; SEVERE (1000) and any higher level get the error icon.
        if (errorLevel.intValue() <= Level.WARNING.intValue()) {
            setIcon(UIManager.getIcon("OptionPane.warningIcon"));
        }
        else {
            setIcon(UIManager.getIcon("OptionPane.errorIcon"));
        }
    }

    /**
     * Returns the currently set icon.
     * 
     * @return the <code>Icon</code> used in the dialog.
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * Sets the icon that should be used for the component.
     * 
     * @param icon the Icon used in the dialog ui.
     */
    public void setIcon(Icon icon) {
        // Writes the static field, so every dialog whose GUI is built afterwards uses this icon.
        CaptureExceptionDialog.icon = icon;
    }

    /**
     * Transfer handler for the details text component.
     * It allows for copy action; without a selection the whole text is copied.
     */
    private static final class DetailsTransferHandler extends TransferHandler {
        /**
         * stores the detail component
         */
        private JTextComponent details;

        /**
         * Initializes the transfer handler.
         * 
         * @param detailComponent The component with the details to copy the text from
         */
        private DetailsTransferHandler(JTextComponent detailComponent) {
            // Rejects null up front because createTransferable always reads from the stored
            // component.
            if (detailComponent == null) {
                throw new NullPointerException("detail component cannot be null");
            }
            this.details = detailComponent;
        }

        @Override
        protected Transferable createTransferable(JComponent c) {
            // Uses the selection when there is one and ignores the component argument. Otherwise
            // it selects everything to read the full text, and select(-1, -1) then collapses the
            // selection again so no highlight is left.
            String text = details.getSelectedText();

            if (text == null || text.equals("")) {
                details.selectAll();
                text = details.getSelectedText();
                details.select(-1, -1);
            }

            return new StringSelection(text);
        }

        @Override
        public int getSourceActions(JComponent c) {
            // Only copying is offered, so the details text cannot be moved out of the pane.
            return COPY;
        }
    }

    /**
     * initGui calls this factory for the details pane.
     */
    private TransferHandler createDetailsTransferHandler(JTextComponent detailComponent) {
        return new DetailsTransferHandler(detailComponent);
    }

}
