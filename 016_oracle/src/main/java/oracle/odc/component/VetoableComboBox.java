/*
 * A combo box that asks its VetoableChangeListeners before each selection change by firing a
 * "selectItem" property change with the old and new items. If a listener throws
 * PropertyVetoException, the selection silently stays as it was.
 */
package oracle.odc.component;

import java.beans.PropertyVetoException;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class VetoableComboBox extends JComboBox
{

    private static final long serialVersionUID = 1L;

    public VetoableComboBox() {
        super();
    }

    public VetoableComboBox(Vector<?> items) {
        super(items);
    }

    public VetoableComboBox(Object[] items) {
        super(items);
    }

    public VetoableComboBox(ComboBoxModel model) {
        super(model);
    }

    @Override
    public void setSelectedItem(Object object) {

        try {

            Object currentSelection = getSelectedItem();
            // The event is fired before the model is updated so that a veto prevents the change;
            // it fires even when the new item equals the current one.
            fireVetoableChange("selectItem", currentSelection, object);

            super.setSelectedItem(object);

        } catch (PropertyVetoException se) {
            // do nothing, the change was vetoed
        }

    }

}
