/*
 * A JButton without a filled background that shows its text underlined through HTML while the
 * mouse is over it. setText stores both the plain and the underlined version, and the mouse
 * listener swaps between them by writing through the superclass, so the stored plain text is kept.
 */
package oracle.oddc.client;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

// A label-like control that can be interacted with as if it was a HyperLink.
// It also gives you an underline text on mouseover.
// It's actually just a regular JButton with some tweaks...
public class LinkLabel extends JButton {

   private static final long serialVersionUID = -6816644185533233600L;

   private String originalText;				// raw text
   private String underlinedText;			// text + HTML tags
   private boolean drawUnderlined;			// mode   
   
   public LinkLabel(String text, Color textColor) {
      this(text, null, SwingConstants.LEADING);
      this.setForeground(textColor);
   }

   public LinkLabel(String text) {
      this(text, null, SwingConstants.LEADING);
   }

   /**
    * super(text, icon) already calls the overridden setText, so both stored texts exist before
    * this body runs. Those fields have no initializers and so keep those values.
    */
   public LinkLabel(String text, Icon icon, int horizontalAlignment) {
      super(text, icon);
      setHorizontalAlignment(horizontalAlignment);
      setContentAreaFilled(false);
      drawUnderlined = false;

      addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent evt) {
         }

         public void mouseEntered(MouseEvent evt) {
            drawUnderlined = true;
            // Calls the superclass setText so that originalText is not replaced by the HTML
            // version.
            LinkLabel.super.setText(underlinedText);
         }

         public void mouseExited(MouseEvent evt) {
            drawUnderlined = false;
            LinkLabel.super.setText(originalText);
         }
      });
   }

   public LinkLabel(String text, int horizontalAlignment) {
      this(text, null, horizontalAlignment);
   }

   public void addActionListener(ActionListener listener) {
      // Listeners go straight into the listener list that the button fires its action events from.
      listenerList.add(ActionListener.class, listener);
   }

   public void removeActionListener(ActionListener listener) {
      listenerList.remove(ActionListener.class, listener);
   }

   public void setText(String text) {
      originalText = text;
      underlinedText = "<HTML><U>" + text + "</HTML></U>";
      // Keeps the current hover state, so text set while the mouse is over the control stays
      // underlined.
      if (drawUnderlined)
         super.setText(underlinedText);
      else
         super.setText(originalText);
   }

}
