/*
 * Defines a Swing panel that is shown inside a FormManagerPanel. It gives subclasses no-op
 * lifecycle hooks (init, start, stop, destroy, logout check) to override, and helpers that give
 * the panel its own key bindings. Each panel map is created lazily, chained to the map the host
 * root pane currently holds, and installed on that root pane in its place. The panel's bindings
 * therefore take precedence, and keys it leaves unbound fall through to the parent. The restore
 * methods undo this by reinstalling each parent and forgetting the panel's map.
 */
package oracle.oddc.client;

import javax.swing.ActionMap;
import javax.swing.ComponentInputMap;
import javax.swing.InputMap;
import javax.swing.JPanel;

/**
 * Panel which can be displayed in the FormManagerPanel base container. The
 * panel can be given its own dedicated input maps and action map.
 */
public class CardPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private FormManagerPanel formManager;
    /**
     * Indexed by the JComponent condition constant: 0 is WHEN_FOCUSED, 1 is
     * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT and 2 is WHEN_IN_FOCUSED_WINDOW. A null slot means this
     * panel has not replaced that root pane map. Any other condition fails with an array index
     * exception.
     */
    private InputMap[] inputMaps = new InputMap[3];
    private ActionMap actionMap;

    public CardPanel(FormManagerPanel formManager) {
        super();
        this.formManager = formManager;
    }

    /**
     * Provides access to the host's FormManagerPanel.
     */
    protected FormManagerPanel getFormManager() {
        return formManager;
    }

    /**
     * Sub-class can hook this method to clean up resources when the panel is
     * being destroyed.
     */
    public void destroyPanel() {
    }

    /**
     * Sub-class can hook this method to perform any initialization steps such
     * as populating the panel.
     */
    public void initPanel() {
    }

    /**
     * Sub-class can hook this method to perform any prep activity when panel is
     * switched to.
     * 
     * @param bResuming
     *            true if this is not the first time the panel is being
     *            displayed
     */
    public void startPanel(boolean bResuming) {
    }

    /**
     * Sub-class can hook this method to perform any housekeeping when switching
     * from panel.
     * 
     * @param bClosing
     *            true if document is closing
     */
    public void stopPanel(boolean bClosing) {
    }

    /**
     * Sub-class can override this method if logout should NOT be allowed for a
     * given menu.
     */
    public boolean isLogoutAllowed() {
        return true;
    }

    /**
     * Gets the InputMap which is used when the specified condition is true. The
     * panel input map uses the rootpane input map as its parent and replaces it
     * on the rootpane.
     */
    protected InputMap getPanelInputMap(int condition) {
        InputMap inputMap = this.inputMaps[condition];
        if (inputMap == null) {
            InputMap parentMap = this.formManager.getRootPane().getInputMap(condition);
            // Swing rejects a plain InputMap for WHEN_IN_FOCUSED_WINDOW. Building a
            // ComponentInputMap for the same component as the parent keeps setInputMap from
            // throwing for that condition.
            if ((parentMap != null) && (parentMap instanceof ComponentInputMap)) {
                inputMap = new ComponentInputMap(((ComponentInputMap) parentMap).getComponent());
            } else {
                inputMap = new InputMap();
            }
            inputMap.setParent(parentMap);
            this.formManager.getRootPane().setInputMap(condition, inputMap);
            this.inputMaps[condition] = inputMap;
        }
        return inputMap;
    }

    protected ActionMap getPanelActionMap() {
        if (this.actionMap == null) {
            // The first call wraps the root pane's current action map and installs the new map.
            // Later calls return the cached map and leave the root pane untouched.
            ActionMap actionMap = new ActionMap();
            ActionMap parentMap = this.formManager.getRootPane().getActionMap();
            actionMap.setParent(parentMap);
            this.formManager.getRootPane().setActionMap(actionMap);
            this.actionMap = actionMap;
        }
        return actionMap;
    }

    protected void restorePanelActionMap() {
        if (actionMap != null) {
            // Reinstalls the parent captured when the map was created, whatever map the root pane
            // holds now. If another map was chained on top afterwards, it is dropped along with
            // this one. A later getPanelActionMap call builds a fresh map.
            this.formManager.getRootPane().setActionMap(this.actionMap.getParent());
            this.actionMap = null;
        }
    }

    /**
     * Restores the rootpane's original input maps in place of the
     * panel-specific input maps.
     */
    protected void restorePanelInputMaps() {
        for (int i = 0; i < 3; i++) {
            if (this.inputMaps[i] != null) {
                // The parent captured for each condition goes back onto the root pane, and the
                // slot is cleared so the next request builds and chains a new map.
                this.formManager.getRootPane().setInputMap(i, this.inputMaps[i].getParent());
                this.inputMaps[i] = null;
            }
        }
    }

    protected void restoreAllPanelMaps() {
        // The action map and the input maps are independent root pane settings, so the order of
        // these two calls does not matter.
        restorePanelActionMap();
        restorePanelInputMaps();
    }
}
