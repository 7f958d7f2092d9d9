/*
 * Stand-in for the field editor library's pick-list entry: the value stored and the text shown.
 */
package oracle.fieldedit.field.picklist;

public interface PicklistEntry {
	String getCommitValue();

	String getDisplayValue();
}
