/*
 * A push button that opens a JPopupMenu just below itself when pressed by mouse, or by Space or
 * Enter while focused. It paints a small downward triangle in a margin reserved on its trailing
 * side. The constructor stores the menu and installs the mouse listener. It reserves the margin
 * and binds both keys to a shared "showPopup" action that calls showPopupMenu. A property change
 * listener keeps the margin and the menu's orientation in step with the button. updateUI rebuilds
 * the arrow helper and colours that paintComponent needs, and Swing calls it from the JButton
 * constructor, so they exist before the first paint.
 */
package oracle.odc.menubutton;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;

/***************************************************************************
 * JComponent that looks like a button, but displays a menu when pressed.
 **************************************************************************/
public class DropdownMenuButton extends JButton
  implements MouseListener {
  private static final long serialVersionUID = 1L;
  /**
   * Triangle size in pixels, also used to size the reserved margins.
   */
  private static final Integer ARROW_SIZE;
  /**
   * Reserves 2 * 4 + 6 = 14 pixels on the right for the arrow in left-to-right layout; rtlInsets
   * reserves the same on the left.
   */
  private static final Insets ltrInsets;
  private static final Insets rtlInsets;
  private JPopupMenu menu;
  private boolean mouseOver;
  transient Color shadowColor;
  transient Color darkShadowColor;
  /**
   * Only used as a painter through paintTriangle; the shown code never adds it as a child
   * component.
   */
  private transient BasicArrowButton arrowButton;

  /***************************************************************************
   * a DropdownMenuButton with the specified text and choices depicted by the
   * menu argument.
   * @param text the text that the button should display
   * @param menu the menu to be poped up
   **************************************************************************/
  public DropdownMenuButton(final String text, final JPopupMenu menu) {
    super(text);
    // Applies the button's current orientation to the menu as it is stored.
    setMenu(menu);
    addMouseListener(this);
    adjustMargin();


    // Bindings in the component's own focused map take precedence over the look and feel's
    // bindings for the same pressed keystrokes.
    final InputMap im = getInputMap(JComponent.WHEN_FOCUSED);

    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "showPopup");
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "showPopup");


    final ActionMap am = getActionMap();

    // The key must match the InputMap entries above, or Space and Enter do nothing.
    am.put("showPopup", new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          showPopupMenu();
        }
      });


    addPropertyChangeListener(new Handler());
  }

  /***************************************************************************
   * cause the menu to pop up and receive key input
   **************************************************************************/
  public void showPopupMenu() {
    // Requires a non-null menu. In right-to-left layout x = 14 - preferred width, so a 120 pixel
    // menu opens at x = -106 and extends left, its right edge 14 pixels inside the button.
    if (menu.getComponentOrientation().isLeftToRight())
      menu.show(this, 0, getHeight());
    else
      menu.show(this,
      rtlInsets.left - (int) menu.getPreferredSize().getWidth(),
      getHeight());
  }

  /***************************************************************************
   * adjust the margins of the button depending on the component
   * orientation
   **************************************************************************/
  private void adjustMargin() {
    if (getComponentOrientation().isLeftToRight())
      setMargin(ltrInsets);
    else
      setMargin(rtlInsets);
  }

  /***************************************************************************
   * set the menu displayed by this button to 'menu'
   * @param menu the menu to set
   **************************************************************************/
  public void setMenu(final JPopupMenu menu) {
    // An identity check, so setting the same menu again skips re-applying orientation.
    if (menu != this.menu) {
      this.menu = menu;
      applyOrientationToMenu();
    }
  }

  /***************************************************************************
   * set the ComponentOrientation of the menu to be the same as the
   * button
   **************************************************************************/
  protected void applyOrientationToMenu() {
    // applyComponentOrientation also walks the menu's child items, so every entry follows the
    // button's direction.
    if (menu != null)
      menu.applyComponentOrientation(getComponentOrientation());
  }

  /***************************************************************************
   * get the menu displayed by this button
   * @return the menu
   **************************************************************************/
  public JPopupMenu getMenu() { return menu; }

  /***************************************************************************
   * create the arrow button used to depict the pop up menu that appears on
   * click
   **************************************************************************/
  private void createArrowButton() {
    shadowColor = SystemColor.controlShadow;
    darkShadowColor = SystemColor.controlDkShadow;

    // These colours only affect the helper's own look; it is created to reuse its triangle
    // painting.
    arrowButton = new BasicArrowButton(SwingConstants.SOUTH,
        UIManager.getColor("ComboBox.buttonBackground"),
        shadowColor,
        darkShadowColor,
        UIManager.getColor("ComboBox.buttonHighlight"));
  }

  /***************************************************************************
   * paint the component, along with the dropdown menu triangles
   * @param g the Graphics context to paint with
   **************************************************************************/
  @Override
  protected void paintComponent(final Graphics g) {
    // The button body is painted first so the triangle lands on top of it.
    super.paintComponent(g);

    final boolean isLtr = getComponentOrientation().isLeftToRight();
    final Graphics2D g2d = (Graphics2D) g;


    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
      RenderingHints.VALUE_ANTIALIAS_ON);

    final Insets margin = getMargin();
    final Rectangle bounds = getBounds();


    // Centres the triangle vertically, e.g. height 24 gives (24 - 4) / 2 = 10.
    Integer top = (bounds.height - ARROW_SIZE) / 2;
    // In left-to-right layout, with width 100 and right margin 14, this gives 100 - 14 - 1 = 85.
    Integer left = isLtr ? bounds.width - margin.right - 1 : margin.left;

    if (isEnabled())
      g2d.setPaint(darkShadowColor);
    else
      g2d.setPaint(shadowColor);


    // Continuing the example, 85 + 5 = 90 places the triangle inside the reserved margin;
    // right-to-left layout uses a fixed x of 6.
    left = isLtr ? left + 5 : 6;

    // Passing isEnabled lets the helper draw the triangle in its disabled style.
    arrowButton.paintTriangle(g2d,
      left, top,
      ARROW_SIZE, SwingConstants.SOUTH,
      isEnabled());
  }

    /**
     * Empty MouseListener methods are needed only to satisfy the interface.
     */
    public void mouseClicked(final MouseEvent e) {}

  /***************************************************************************
   * get's called when the mouse is pressed.  Pop up the menu regardles of the
   * mouse location
   * @param e the event returned when a mouse click occurs.
   **************************************************************************/
    public void mousePressed(final MouseEvent e) {
        // A disabled button ignores presses, so the menu never opens.
        if (!isEnabled()) return;

        showPopupMenu();
  }

    public void mouseReleased(final MouseEvent e) {}

    public void mouseEntered(final MouseEvent e) { setMouseOver(true); }

    public void mouseExited(final MouseEvent e) { setMouseOver(false); }

    /**
     * Stores the hover flag and invalidates only when it actually changes, so repeated enter or
     * exit events cost nothing.
     */
    private void setMouseOver(final boolean mouseOver) {
        final boolean lastMouseOver = this.mouseOver;
        this.mouseOver = mouseOver;

        if (mouseOver != lastMouseOver)
          invalidate();
  }

  /***************************************************************************
   * update the UI based on the look and feel of the app.
   **************************************************************************/
  @Override
  public void updateUI() {
    // Rebuilding the helper first picks up new system colours after a look and feel change, and
    // also runs during construction.
    createArrowButton();

    super.updateUI();
  }

  /***************************************************************************
   * respond to Bean PropertyChange events
   **************************************************************************/
  private class Handler implements PropertyChangeListener {
    /*************************************************************************
     * if the componentOrientation property changes, apply it to the menu
     * and update the margins of the button
     **********************************************************************/
      public void propertyChange(final PropertyChangeEvent evt) {
        // Only orientation changes matter; both the margin side and the menu direction must flip
        // together.
        if ("componentOrientation" == evt.getPropertyName()) {
          adjustMargin();
          applyOrientationToMenu();
        }
      }
  }

  /***************************************************************************
   * define initial margins and triangle size variables.
   **************************************************************************/
  static {
    ARROW_SIZE = 4;

    ltrInsets = new Insets(0, 0, 0, 2 * ARROW_SIZE.intValue() + 6);
    rtlInsets = new Insets(0, 2 * ARROW_SIZE.intValue() + 6, 0, 0);
  }
}
