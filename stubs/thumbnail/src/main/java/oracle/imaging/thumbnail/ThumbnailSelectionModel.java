/*
 * Stand-in for the thumbnail library's selection model: a list selection over the view's items
 * that also hands out the selected thumbnails.
 */
package oracle.imaging.thumbnail;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;

public class ThumbnailSelectionModel extends DefaultListSelectionModel {
	private static final long serialVersionUID = 1L;
	private final transient List<Thumbnail> items;

	ThumbnailSelectionModel(List<Thumbnail> items) {
		this.items = items;
	}

	public List<Thumbnail> getSelection() {
		List<Thumbnail> selection = new ArrayList<Thumbnail>();
		for (int i = 0; i < items.size(); i++) {
			if (isSelectedIndex(i)) {
				selection.add(items.get(i));
			}
		}
		return selection;
	}
}
