/*
 * Stand-in for the field editor library's field event. Traversal direction: 1 forward (Tab),
 * 2 back (Shift+Tab), 0 anything else. A listener of fieldExit may cancel to keep the focus.
 */
package oracle.fieldedit;

import java.util.EventObject;

import oracle.fieldedit.field.DataField;

public class FieldEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final transient DataField field;
	private boolean cancel;
	private int traversalDirection;

	public FieldEvent(FieldEdit source, DataField field) {
		super(source);
		this.field = field;
	}

	public DataField getField() {
		return field;
	}

	public boolean getCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public int getTraversalDirection() {
		return traversalDirection;
	}

	public void setTraversalDirection(int traversalDirection) {
		this.traversalDirection = traversalDirection;
	}
}
