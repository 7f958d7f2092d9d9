/*
 * A split button whose face runs the default menu item's action, while the arrow area in the
 * trailing margin runs a separate menu action that by default shows the popup. Mouse release or
 * Space or Enter on the face fires the default item's own listeners through performItemAction. A
 * press in the arrow area, or F3, triggers the menu action. The button listens to every top-level
 * menu item, so choosing one makes it the new selected default. Listeners belong on the items,
 * since addActionListener on the button is ignored. Orientation changes flip the margin, the arrow
 * area and the menu direction together.
 */
package oracle.odc.menubutton;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * JComponent that looks like a button, but contains two parts.  A part of the button that
 * the correspondes to the more common, quick use of the button's functionality and a part
 * of the button that helps users traverse to less often used options.
 *
 * The first part of the button performs a custom action.
 * The second part of the button displays a pop up menu of available choices. The last selected
 * menu item's action is performed (similar to the MRU lists used in office application save 
 * dialogs)
 */
public class MenuButton extends JButton
        implements MouseListener, ActionListener {
  private static final long serialVersionUID = 1L;
  private static final Integer ARROW_SIZE;
  private static final Insets ltrInsets;
  private static final Insets rtlInsets;
  private JPopupMenu menu;
  /**
   * Item whose listeners the face triggers; null means the face does nothing. It is replaced
   * whenever any registered item fires.
   */
  private JMenuItem defaultItem;
  private boolean mouseOver;
  /**
   * Runs for arrow-area presses and F3, and supplies the arrow-area tooltip.
   */
  private transient Action menuAction;
  transient Color shadowColor;
  transient Color darkShadowColor;
  private transient BasicArrowButton arrowButton;

  public MenuButton(final String text, final JPopupMenu menu, final JMenuItem defaultItem) {
    super(text);
    // Must run before any face activation, since it registers item listeners and sets the initial
    // default.
    setMenu(menu, defaultItem);
    addMouseListener(this);
    adjustMargin();

    final InputMap im = getInputMap(JComponent.WHEN_FOCUSED);

    // Space and Enter trigger the default item, while F3 maps to "showPopup", which setMenuAction
    // installs below.
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "itemAction");
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "itemAction");
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "showPopup");

    final ActionMap am = getActionMap();
    am.put("itemAction", new AbstractAction() {
      public void actionPerformed(final ActionEvent e) {
        performItemAction();
      }
    });

    // Without this call F3 would have no action bound.
    setMenuAction(getDefaultMenuAction());
    addPropertyChangeListener(new Handler());
  }

  /**
   * Returns a new action each call with no SHORT_DESCRIPTION, so the arrow area shows no tooltip
   * of its own.
   */
  public Action getDefaultMenuAction() {
    return new AbstractAction() {
      public void actionPerformed(final ActionEvent e) {
        showPopupMenu();
      }
    };
  }

  /*
   * adjust the margins of the button depending on the component
   * orientation
   */
  private void adjustMargin() {
    if (getComponentOrientation().isLeftToRight())
      setMargin(ltrInsets);
    else
      setMargin(rtlInsets);
  }

  /*
   * ignore the call to addActionListener.  Callers of this method should
   * add listeners to the menu items themselves for the same functionality
   */
  @Override
  public void addActionListener(final ActionListener l) { }

  /*
   * default selection is not specified and is left empty
   */
  public void setMenu(final JPopupMenu menu) { setMenu(menu, null); }

  /*
   * specify the menu, and the default selection.  'defaultItem' must be among the choices
   * returned by menu.
   */
  public void setMenu(final JPopupMenu menu, final JMenuItem defaultItem) {
    // Detaching from the old items first stops a discarded menu from still changing the default.
    if (menu != this.menu) {
        // if there was a previous menu, unregister
        unRegisterMenuListeners();
        this.menu = menu;
        registerMenuListeners();
        applyOrientationToMenu();
    }

    // Set even when the menu is unchanged, so this also just switches the default.
    this.defaultItem = defaultItem;
    if (defaultItem != null) defaultItem.setSelected(true);
  }

    protected void applyOrientationToMenu() {
        if (menu != null)
            menu.applyComponentOrientation(getComponentOrientation());
    }

    public JPopupMenu getMenu() {
        return menu;
    }

    protected void registerMenuListeners() {
        if (menu != null) {
            // Only direct menu elements are visited, and each must be a JMenuItem or the cast
            // throws ClassCastException.
            MenuElement[] elements = menu.getSubElements();
            for (int count = 0; count < elements.length; count++) {
                final JMenuItem itm = (JMenuItem) elements[count].getComponent();
                itm.addActionListener(this);
            }
        }
    }

    protected void unRegisterMenuListeners() {
        if (menu != null) {
            // Mirrors registerMenuListeners, so it must see the same items that were registered.
            MenuElement[] elements = menu.getSubElements();
            for (int count = 0; count < elements.length; count++) {
                final JMenuItem itm = (JMenuItem) elements[count].getComponent();
                itm.removeActionListener(this);
            }
        }
    }

    private void createArrowButton() {
        shadowColor = SystemColor.controlShadow;
        darkShadowColor = SystemColor.controlDkShadow;

        arrowButton = new BasicArrowButton(SwingConstants.SOUTH,
            UIManager.getColor("ComboBox.buttonBackground"),
            shadowColor,
            darkShadowColor,
            UIManager.getColor("ComboBox.buttonHighlight"));
    }

    @Override
  protected void paintComponent(final Graphics g) {
    super.paintComponent(g);

    final boolean isLtr = getComponentOrientation().isLeftToRight();
    final Graphics2D g2d = (Graphics2D) g;

    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
      RenderingHints.VALUE_ANTIALIAS_ON);

    final Insets margin = getMargin();
    final Rectangle bounds = getBounds();

    Integer top = (bounds.height - ARROW_SIZE) / 2;
    Integer left = isLtr ? bounds.width - margin.right - 1 : margin.left;

    if (isEnabled()) g2d.setPaint(darkShadowColor);
    else g2d.setPaint(shadowColor);

    // The divider between face and arrow shows only while hovered or focused. For height 24 it
    // runs from y 3 to 20.
    if (mouseOver || isFocusOwner()) g2d.drawLine(left, 3, left, bounds.height - 4);

    left = isLtr ? left + 5 : 6;

    arrowButton.paintTriangle(g2d, left, top,
      ARROW_SIZE, SwingConstants.SOUTH, isEnabled());
  }

  @Override
  public String getToolTipText(final MouseEvent event) {
    // Inside the arrow area the tooltip comes from the menu action's SHORT_DESCRIPTION, which may
    // be null.
    if (mouseInMenuArea(event) && null != menuAction) {
      return (String) menuAction.getValue(Action.SHORT_DESCRIPTION);
    }
    else {
      return super.getToolTipText(event);
    }
  }

  public void setMenuAction(final Action menuAction) {
    this.menuAction = menuAction;
    // Replaces both the mouse and F3 behaviour at once. A null action removes the F3 binding from
    // the ActionMap.
    getActionMap().put("showPopup", menuAction);
  }

  public void mouseClicked(final MouseEvent e) {}

  protected boolean mouseInMenuArea(final MouseEvent e) {
    boolean inMenuArea = false;
    final Insets margin = getMargin();
    final Point pt = e.getPoint();
    final boolean isLtr = getComponentOrientation().isLeftToRight();

    // With width 100 and right margin 14, left-to-right clicks at x 86 or more hit the arrow area;
    // right-to-left uses x 14 or less.
    if ((isLtr && pt.x >= getWidth() - margin.right) ||
      (!isLtr && pt.x <= margin.left)) {
      inMenuArea = true;
    }

    return inMenuArea;
  }

  public void mousePressed(final MouseEvent e) {
    if (!isEnabled()) return;

    // A press on the face does nothing here; the face acts on release instead.
    if (mouseInMenuArea(e) && null != menuAction) {
      menuAction.actionPerformed(new ActionEvent(e.getSource(),
        ActionEvent.ACTION_PERFORMED,
        "mouseClick"));
    }
  }

  public void showPopupMenu() {
    if (menu.getComponentOrientation().isLeftToRight()) {
      menu.show(this, 0, getHeight());
    }
    else {
      // Same placement rule as DropdownMenuButton: the menu opens to the left of the 14 pixel
      // arrow margin.
      menu.show(this, rtlInsets.left - (int) menu.getPreferredSize().getWidth(),
        getHeight());
    }
  }

  public void mouseReleased(final MouseEvent e) {
      if (!isEnabled()) return;

      final Insets margin = getMargin();
      final Point pt = e.getPoint();
      final boolean isLtr = getComponentOrientation().isLeftToRight();

      // The exact complement of mouseInMenuArea, judged only by where the mouse is released.
      if ((isLtr && pt.x < getWidth() - margin.right) ||
        (!isLtr && pt.x > margin.left)) {
          performItemAction();
      }
  }

  /**
   * The item's listeners are called directly, without clicking the item. They include this button,
   * whose actionPerformed then re-selects the same item.
   */
  private void performItemAction() {
      if (defaultItem != null) {
          final ActionListener[] listeners = defaultItem.getActionListeners();
          final ActionEvent evt = new MenuButtonActionEvent(defaultItem, 0, defaultItem.getText());

          for (int count = 0; count < listeners.length; count++)
              listeners[count].actionPerformed(evt);
      }
  }

    public void mouseEntered(final MouseEvent e) { setMouseOver(true); }

  public void mouseExited(final MouseEvent e) { setMouseOver(false); }

  private void setMouseOver(final boolean mouseOver) {
    final boolean lastMouseOver = this.mouseOver;
    this.mouseOver = mouseOver;

    if (mouseOver != lastMouseOver) invalidate();
  }

    /**
     * Keeps exactly one registered item selected: the old default is cleared before the chosen
     * item becomes the default.
     */
    public void actionPerformed(final ActionEvent e) {
        if (defaultItem != null)
            defaultItem.setSelected(false);

        defaultItem = (JMenuItem) e.getSource();
        defaultItem.setSelected(true);
    }

    @Override
    public void updateUI() {
        createArrowButton();

        super.updateUI();
    }

    /**
     * The private constructor means only this button creates these, so an instanceof test
     * separates face-triggered events from ordinary menu choices.
     */
    public class MenuButtonActionEvent extends ActionEvent {
        private MenuButtonActionEvent(final Object source, final int id, final String command) {
            super(source, id, command);
        }
    }

    private class Handler implements PropertyChangeListener {
        public void propertyChange(final PropertyChangeEvent evt) {
            // Flips the margin side, which also moves the arrow area, and the menu direction
            // together.
            if ("componentOrientation" == evt.getPropertyName()) {
                adjustMargin();
                applyOrientationToMenu();
            }
        }
    }

  /*
   * define initial margins and triangle size variables.
   */
  static {
    // Here 2 * 4 + 6 = 14 pixels are reserved for the arrow, the divider and padding.
    ARROW_SIZE = 4;

    ltrInsets = new Insets(0, 0, 0, 2 * ARROW_SIZE + 6);
    rtlInsets = new Insets(0, 2 * ARROW_SIZE + 6, 0, 0);
  }
}
