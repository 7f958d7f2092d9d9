/*
 * A Swing button that holds several numbered sets of state icons and swaps a whole set onto the
 * button when the active set number changes. Sets are built with newStateIcons, registered with
 * setStateIcons under a non-negative key, and kept in a TreeMap. setActiveSetNumber looks up the
 * chosen set and copies its seven icons into the JButton icon properties.
 */
package oracle.odc.component;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class MultiSetButton extends JButton {

    private static final long serialVersionUID = 1L;

    /**
     * -1 marks "no set applied yet". Negative numbers are rejected on input, so the first valid
     * call always applies its set.
     */
    private Integer activeSetNumber = -1;

    /**
     * Transient, so the map is not written when the button is serialized.
     */
    private transient Map<Integer, StateIcons> mapStateIcons;

    public MultiSetButton(final String text, final Icon defaultIcon) {
        super(text, defaultIcon);
        // Every constructor that does not delegate must call init, because the map has no
        // initializer at its declaration.
        init();
    }

    public MultiSetButton(final Action action) {
        super(action);
        init();
    }

    public MultiSetButton(final String text) {
        this(text, null);
    }

    public MultiSetButton(final Icon icon) {
        this(null, icon);
    }

    public MultiSetButton() {
        this(null, null);
    }

    protected void init() {
        mapStateIcons = new TreeMap<Integer, StateIcons>();
    }

    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        init();
    }

    public void setActiveSetNumber(final Integer activeSetNumber) {
        if (activeSetNumber == null) {
            throw new IllegalArgumentException("activeSetNumber == null");
        } else if (activeSetNumber < 0) {
            throw new IndexOutOfBoundsException("activeSetNumber < 0");
        } else if (activeSetNumber.equals(this.activeSetNumber)) {
            return;
        } else {
            this.activeSetNumber = activeSetNumber;
        }

        // With no set registered for the number, the number still becomes active but the button
        // keeps its previous icons.
        final StateIcons icons = getMapStateIcons().get(activeSetNumber);
        if (icons != null) {
            // All seven icons are copied, including nulls, so a set that leaves an icon null
            // clears that icon on the button.
            setDisabledIcon(icons.getDisabledIcon());
            setDisabledSelectedIcon(icons.getDisabledSelectedIcon());
            setIcon(icons.getIcon());
            setPressedIcon(icons.getPressedIcon());
            setRolloverIcon(icons.getRolloverIcon());
            setRolloverSelectedIcon(icons.getRolloverSelectedIcon());
            setSelectedIcon(icons.getSelectedIcon());
        }
    }

    public Integer getActiveSetNumber() {
        return activeSetNumber;
    }

    public void setStateIcons(final Integer set, final StateIcons stateIcons) {
        // Registering or replacing the set for the number already active does not update the
        // button until another number is activated.
        mapStateIcons.put(set, stateIcons);
    }

    public StateIcons getStateIcons(final Integer set) {
        return mapStateIcons.get(set);
    }

    protected Map<Integer, StateIcons> getMapStateIcons() {
        return mapStateIcons;
    }

    /**
     * Only the primary icon is filled in and the other six stay null; the result is not registered
     * until it is passed to setStateIcons.
     */
    public StateIcons newStateIcons(final Icon primaryIcon) {

        final StateIcons icons = new StateIcons();
        icons.setIcon(primaryIcon);

        return icons;

    }

    /**
     * Plain holder of the seven icon slots; as an inner class, each instance belongs to a button.
     */
    public class StateIcons {

        private Icon disabledIcon;
        private Icon disabledSelectedIcon;
        private Icon icon;
        private Icon pressedIcon;
        private Icon rolloverIcon;
        private Icon rolloverSelectedIcon;
        private Icon selectedIcon;

        public void setDisabledIcon(final Icon disabledIcon) {
            this.disabledIcon = disabledIcon;
        }

        public Icon getDisabledIcon() {
            return disabledIcon;
        }

        public void setDisabledSelectedIcon(final Icon disabledSelectedIcon) {
            this.disabledSelectedIcon = disabledSelectedIcon;
        }

        public Icon getDisabledSelectedIcon() {
            return disabledSelectedIcon;
        }

        public void setIcon(final Icon icon) {
            this.icon = icon;
        }

        public Icon getIcon() {
            return icon;
        }

        public void setPressedIcon(final Icon pressedIcon) {
            this.pressedIcon = pressedIcon;
        }

        public Icon getPressedIcon() {
            return pressedIcon;
        }

        public void setRolloverIcon(final Icon rolloverIcon) {
            this.rolloverIcon = rolloverIcon;
        }

        public Icon getRolloverIcon() {
            return rolloverIcon;
        }

        public void setRolloverSelectedIcon(final Icon rolloverSelectedIcon) {
            this.rolloverSelectedIcon = rolloverSelectedIcon;
        }

        public Icon getRolloverSelectedIcon() {
            return rolloverSelectedIcon;
        }

        public void setSelectedIcon(final Icon selectedIcon) {
            this.selectedIcon = selectedIcon;
        }

        public Icon getSelectedIcon() {
            return selectedIcon;
        }

    }

}
