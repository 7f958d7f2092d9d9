/*
 * Stand-in for the field editor library's plain pick-list entry; it also stands for text typed
 * into a pick-list field that matches no entry.
 */
package oracle.fieldedit.field.picklist;

public class DefaultPicklistEntry implements PicklistEntry {
	private String displayValue;
	private String commitValue;

	public DefaultPicklistEntry(String displayValue, String commitValue) {
		this.displayValue = displayValue;
		this.commitValue = commitValue;
	}

	public String getCommitValue() {
		return commitValue;
	}

	public void setCommitValue(String commitValue) {
		this.commitValue = commitValue;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	public String toString() {
		return displayValue;
	}
}
