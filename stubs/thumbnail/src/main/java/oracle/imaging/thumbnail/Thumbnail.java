/*
 * Stand-in for the thumbnail library's thumbnail: one item's image, framed when selected.
 */
package oracle.imaging.thumbnail;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class Thumbnail extends JComponent {
	private static final long serialVersionUID = 1L;
	private static final int GAP = 4;
	private final String thumbnailID;
	private final transient JThumbnailView view;
	private transient BufferedImage image;

	Thumbnail(JThumbnailView view, String thumbnailID, BufferedImage image) {
		this.view = view;
		this.thumbnailID = thumbnailID;
		setImage(image);
	}

	void setImage(BufferedImage image) {
		this.image = image;
		int width = image == null ? 51 : image.getWidth();
		int height = image == null ? 66 : image.getHeight();
		Dimension size = new Dimension(width + 2 * GAP, height + 2 * GAP);
		setPreferredSize(size);
		setMaximumSize(size);
		repaint();
	}

	public String getThumbnailID() {
		return thumbnailID;
	}

	public boolean isSelected() {
		return view.getSelectionModel().isSelectedIndex(view.getItems().indexOf(this));
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (image != null) {
			g.drawImage(image, GAP, GAP, null);
		}
		if (isSelected()) {
			g.setColor(Color.BLUE);
			g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
			g.drawRect(2, 2, getWidth() - 5, getHeight() - 5);
		}
	}
}
