/*
 * Stand-in for the thumbnail library's listener for the popup mouse gesture on a thumbnail; the
 * event's source is the thumbnail.
 */
package oracle.imaging.thumbnail;

import java.awt.event.MouseEvent;
import java.util.EventListener;

public interface PopupTriggerListener extends EventListener {
	void triggerPopup(MouseEvent event);
}
