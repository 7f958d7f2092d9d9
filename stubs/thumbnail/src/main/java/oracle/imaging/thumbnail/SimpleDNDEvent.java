/*
 * Stand-in for the thumbnail library's drop event: the thumbnail the drag started on and the one
 * it was dropped on.
 */
package oracle.imaging.thumbnail;

import java.util.EventObject;

public class SimpleDNDEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final transient Thumbnail dragOrigin;
	private final transient Thumbnail dropLocation;

	public SimpleDNDEvent(JThumbnailView source, Thumbnail dragOrigin, Thumbnail dropLocation) {
		super(source);
		this.dragOrigin = dragOrigin;
		this.dropLocation = dropLocation;
	}

	public Thumbnail getDragOrigin() {
		return dragOrigin;
	}

	public Thumbnail getDropLocation() {
		return dropLocation;
	}
}
