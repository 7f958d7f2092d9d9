/*
 * Stand-in for the thumbnail library's listener for thumbnails dragged onto another thumbnail.
 */
package oracle.imaging.thumbnail;

import java.util.EventListener;

public interface SimpleDNDListener extends EventListener {
	void dropThumbnail(SimpleDNDEvent event);
}
