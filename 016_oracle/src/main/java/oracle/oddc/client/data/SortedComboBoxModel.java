/*
 * Adds a tracked selection to the sorted list and notifies listeners whenever the selection
 * changes.
 */
package oracle.oddc.client.data;

import javax.swing.ComboBoxModel;

/**
 * <p>
 * Combo box model built on {@link SortedListModel}, so that the list of
 * options stays sorted, with a tracked selected item.
 * </p>
 * 
 * @see javax.swing.DefaultComboBoxModel
 */
public class SortedComboBoxModel extends SortedListModel implements ComboBoxModel {
	private static final long serialVersionUID = 1L;
	/**
	 * Transient, so the selection is null after deserialization.
	 */
	private transient Object moSelectedItem = null;

	/**
	 * <p>
	 * Get selected item.
	 * </p>
	 */
	public Object getSelectedItem() {
		return moSelectedItem;
	}

	/**
	 * <p>
	 * Set selected item
	 * </p>
	 */
	public void setSelectedItem(Object anItem) {
		moSelectedItem = anItem;
		// The -1, -1 range reports a selection change rather than a change to the list items.
		this.fireContentsChanged(this, -1, -1);
	}
}
