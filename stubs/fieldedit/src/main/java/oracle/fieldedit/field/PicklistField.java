/*
 * Stand-in for the field editor library's pick-list field: the value is one of its entries, or a
 * DefaultPicklistEntry for text that matches no entry's display value.
 */
package oracle.fieldedit.field;

import java.util.ArrayList;
import java.util.List;

import oracle.fieldedit.field.picklist.DefaultPicklistEntry;
import oracle.fieldedit.field.picklist.PicklistEntry;

public class PicklistField extends DataField {
	private List<PicklistEntry> pickListEntries = new ArrayList<PicklistEntry>();
	private Runnable entriesListener;

	public PicklistField(String fieldName) {
		super(fieldName);
	}

	@Override
	public PicklistEntry getValue() {
		return (PicklistEntry) value;
	}

	public List<PicklistEntry> getPickListEntries() {
		return pickListEntries;
	}

	public void setPickListEntries(List<PicklistEntry> pickListEntries) {
		this.pickListEntries = pickListEntries;
		if (entriesListener != null) {
			entriesListener.run();
		}
	}

	/** Called by the editor whenever the entries are replaced. */
	public void setEntriesListener(Runnable entriesListener) {
		this.entriesListener = entriesListener;
	}

	@Override
	public String toText() {
		return value == null ? "" : getValue().getDisplayValue();
	}

	@Override
	public Object parseText(String text) {
		if (text.isEmpty()) {
			return null;
		}
		for (PicklistEntry entry : pickListEntries) {
			if (text.equals(entry.getDisplayValue())) {
				return entry;
			}
		}
		return new DefaultPicklistEntry(text, text);
	}
}
