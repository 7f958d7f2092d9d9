/*
 * Stand-in for the field editor library's listener: focus entering and leaving a field, key
 * presses in a field, and a pick-list entry chosen.
 */
package oracle.fieldedit;

import java.util.EventListener;

public interface FieldListener extends EventListener {
	void fieldEnter(FieldEvent event);

	void fieldExit(FieldEvent event);

	void fieldKeyEvent(FieldEvent event);

	void fieldPicklistSelected(FieldEvent event);
}
