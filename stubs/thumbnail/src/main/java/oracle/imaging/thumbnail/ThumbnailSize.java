/*
 * Stand-in for the thumbnail library's thumbnail size in pixels.
 */
package oracle.imaging.thumbnail;

public class ThumbnailSize {
	private final int width;
	private final int height;

	public ThumbnailSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
