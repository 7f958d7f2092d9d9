/*
 * Paints two icons side by side, the first on the left; both are centred vertically.
 */
package oracle.oddc.client.imageicon;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class MultiImageIcon implements Icon {
	private final Icon first;
	private final Icon second;

	public MultiImageIcon(ImageIcon first, Icon second) {
		this.first = first;
		this.second = second;
	}

	public int getIconWidth() {
		return first.getIconWidth() + second.getIconWidth();
	}

	public int getIconHeight() {
		return Math.max(first.getIconHeight(), second.getIconHeight());
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		int height = getIconHeight();
		// Each icon is moved down by half the height difference so the shorter one is centred; for
		// a 16-high first icon and a 10-high second, the first is drawn at y and the second at y +
		// 3.
		first.paintIcon(c, g, x, y + (height - first.getIconHeight()) / 2);
		// The second starts where the first ends, which matches getIconWidth being the sum of both
		// widths.
		second.paintIcon(c, g, x + first.getIconWidth(), y + (height - second.getIconHeight()) / 2);
	}
}
