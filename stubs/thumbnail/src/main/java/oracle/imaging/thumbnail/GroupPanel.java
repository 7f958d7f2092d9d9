/*
 * Stand-in for the thumbnail library's group: the thumbnails of one document under its title.
 */
package oracle.imaging.thumbnail;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class GroupPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	GroupPanel(String title, Orientation orientation, Color groupColor) {
		setLayout(new BoxLayout(this, orientation == Orientation.Vertical ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
		setOpaque(false);
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(groupColor), title, 0, 0, null, groupColor));
	}

	public Thumbnail getThumbnail(int index) {
		return (Thumbnail) getComponent(index);
	}

	public int getThumbnailCount() {
		return getComponentCount();
	}
}
