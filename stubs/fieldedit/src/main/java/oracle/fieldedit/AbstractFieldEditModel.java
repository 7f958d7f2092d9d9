/*
 * Stand-in for the field editor library's model: the fields shown by a FieldEdit, which redraws
 * them when told that values changed.
 */
package oracle.fieldedit;

import java.util.ArrayList;
import java.util.List;

import oracle.fieldedit.field.DataField;

public abstract class AbstractFieldEditModel {
	private final List<Runnable> listeners = new ArrayList<Runnable>();

	public abstract int getFieldCount();

	public abstract DataField getField(int index);

	/** Index of the field with that name, or -1. */
	public int getFieldIndex(String fieldName) {
		for (int i = 0; i < getFieldCount(); i++) {
			if (getField(i).getFieldName().equals(fieldName)) {
				return i;
			}
		}
		return -1;
	}

	public void fireAllFieldValuesChanged() {
		for (Runnable listener : listeners) {
			listener.run();
		}
	}

	public void fireFieldValueChanged(int index) {
		fireAllFieldValuesChanged();
	}

	void addChangeListener(Runnable listener) {
		listeners.add(listener);
	}

	void removeChangeListener(Runnable listener) {
		listeners.remove(listener);
	}
}
