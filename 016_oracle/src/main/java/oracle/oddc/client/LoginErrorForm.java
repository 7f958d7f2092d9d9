/*
 * A card panel that reports a failed login with a message and an OK button that pops the panel.
 * jbInit builds a white panel with a two-line compound border, holding an etched inner panel with
 * a title strip, the message label and the button, and the constructor then swaps in localized
 * texts. setErrorMessage can replace the message with any text, shown bold and centered. Once the
 * panel is in a window, Enter triggers OK.
 */
package oracle.oddc.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

public class LoginErrorForm extends CardPanel {
  private static final long serialVersionUID = 1L;
  private JButton btnOK = new JButton();
  private JLabel jLabel1 = new JLabel();
  private JPanel jPanel1 = new JPanel();
  private JPanel jPanel2 = new JPanel();

  private JLabel lblLoginFailed = new JLabel();
  private GridBagLayout gridBagLayout1 = new GridBagLayout();

  public LoginErrorForm(FormManagerPanel formManager) {
    super(formManager);
    // If jbInit throws, the trace is printed, but the localized texts and the OK handler below are
    // still set.
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }

    btnOK.setText(ResourceManager.getString("BTN_OK"));
    // Overrides the English placeholder from jbInit with the localized message in bold HTML.
    lblLoginFailed.setText("<HTML><B>" + ResourceManager.getString("TXT_LOGINFAILED") + "</B></HTML>");

    btnOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        getFormManager().popPanel();
      }
    });
  }

  private void jbInit() throws Exception {
    setLayout(gridBagLayout1);

    this.setBackground(java.awt.Color.white);
    // The outer border is a 3-pixel dark line and the inner one a 3-pixel rounded, lighter line.
    this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(0x0D4988), 3), new LineBorder(
        new Color(0xCFDCEB), 3, true)));

    jPanel1.setBackground(java.awt.Color.white);
    jPanel1.setBorder(BorderFactory.createEtchedBorder());
    jPanel1.setLayout(new GridBagLayout());

    lblLoginFailed.setText("An error occurred during login.");
    lblLoginFailed.setHorizontalTextPosition(SwingConstants.LEADING);
    // The minimum size keeps the message area at least 300 by 100 even when space is tight.
    lblLoginFailed.setMinimumSize(new Dimension(300, 100));

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(10, 20, 3, 20);
    jPanel1.add(lblLoginFailed, gridBagConstraints);

    btnOK.setText("OK");
    btnOK.setOpaque(false);
    btnOK.setPreferredSize(new java.awt.Dimension(75, 23));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new java.awt.Insets(10, 20, 20, 20);
    jPanel1.add(btnOK, gridBagConstraints);

    jPanel2.setBackground(new Color(0xCFDCEB));
    jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));
    // Style 1 is Font.BOLD.
    jLabel1.setFont(new Font("Tahoma", Font.BOLD, 11));
    jLabel1.setForeground(new Color(0x3E403D));
    jLabel1.setText("Log In Error");
    jPanel2.add(jLabel1);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanel1.add(jPanel2, gridBagConstraints);

    // With weights of 1.0 and no fill, jPanel1 keeps its preferred size and sits centered in this
    // panel.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;

    this.add(jPanel1, gridBagConstraints);
  }

  @Override
  public void addNotify() {
    super.addNotify();
    JRootPane pane = SwingUtilities.getRootPane(this);
    if (pane != null) {
      pane.setDefaultButton(btnOK);
    }

    btnOK.requestFocus();
  }

  public void setErrorMessage(String sErrorMessage) {
    // Replaces the whole label text, including the localized message set by the constructor.
    lblLoginFailed.setText("<HTML><CENTER><B>" + CaptureExceptionDialog.escapeXml(String.valueOf(sErrorMessage)) + "</B></CENTER></HTNL>");
  }
}
