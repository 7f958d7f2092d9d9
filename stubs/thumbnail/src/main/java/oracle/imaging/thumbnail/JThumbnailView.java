/*
 * Stand-in for the thumbnail library's view: a scrolling strip of the model's documents, each a
 * titled group of thumbnails, laid out vertically or horizontally. Thumbnails are numbered in one
 * linear order across the groups. A click selects (Ctrl toggles, Shift extends) through the
 * overridable selection-interval methods; dragging a thumbnail onto another sends dropThumbnail,
 * and the popup gesture on a thumbnail sends triggerPopup. Each change the model reports is applied
 * to the strip from the event's indexes, reading only the inserted part from the model (which may be
 * midway through a move), and the selection is kept by thumbnail ID.
 */
package oracle.imaging.thumbnail;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

public class JThumbnailView extends JComponent {
	private static final long serialVersionUID = 1L;

	private final List<Thumbnail> items = new ArrayList<Thumbnail>();
	private final ThumbnailSelectionModel selectionModel = new ThumbnailSelectionModel(items);
	private final JPanel content = new JPanel();
	private final JScrollPane scrollPane = new JScrollPane(content);
	private final transient List<SimpleDNDListener> dndListeners = new ArrayList<SimpleDNDListener>();
	private final transient List<PopupTriggerListener> popupListeners = new ArrayList<PopupTriggerListener>();
	private final transient AbstractThumbnailModel.Listener modelListener = new ModelHandler();
	private final transient MouseAdapter mouseHandler = new MouseHandler();
	private transient AbstractThumbnailModel model;
	private Orientation orientation;
	private Color groupColor;
	private boolean dragEnabled;

	public JThumbnailView() {
		this(Orientation.Vertical, Color.BLACK);
	}

	public JThumbnailView(Orientation orientation, Color groupColor) {
		this.orientation = orientation;
		this.groupColor = groupColor;
		setLayout(new BorderLayout());
		content.setOpaque(false);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		add(scrollPane, BorderLayout.CENTER);
		rebuild();
	}

	public AbstractThumbnailModel getModel() {
		return model;
	}

	public void setModel(AbstractThumbnailModel model) {
		if (this.model != null) {
			this.model.removeListener(modelListener);
		}
		this.model = model;
		model.addListener(modelListener);
		selectionModel.clearSelection();
		rebuild();
	}

	public Orientation getOrientation() {
		return orientation;
	}

	public void reLoadView(Orientation orientation) {
		this.orientation = orientation;
		rebuild();
	}

	public void setGroupColor(Color groupColor) {
		this.groupColor = groupColor;
		rebuild();
	}

	public void setDragEnabled(boolean dragEnabled) {
		this.dragEnabled = dragEnabled;
	}

	public void addListSelectionListener(ListSelectionListener listener) {
		selectionModel.addListSelectionListener(listener);
	}

	public void addThumbnailListener(SimpleDNDListener listener) {
		dndListeners.add(listener);
	}

	public void addThumbnailListener(PopupTriggerListener listener) {
		popupListeners.add(listener);
	}

	public ThumbnailSelectionModel getSelectionModel() {
		return selectionModel;
	}

	public List<Thumbnail> getItems() {
		return items;
	}

	public Thumbnail getThumbnail(int index) {
		return items.get(index);
	}

	public int findThumbnailIndex(String thumbnailID) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getThumbnailID().equals(thumbnailID)) {
				return i;
			}
		}
		return -1;
	}

	public Thumbnail findThumbnail(String thumbnailID) {
		int index = findThumbnailIndex(thumbnailID);
		return index < 0 ? null : items.get(index);
	}

	public int[] getSelectedIndices() {
		return selectionModel.getSelectedIndices();
	}

	public void setSelectedIndex(int index) {
		setSelectionInterval(index, index);
	}

	public void setSelectedValue(Thumbnail thumbnail, boolean shouldScroll) {
		int index = items.indexOf(thumbnail);
		if (index > -1) {
			setSelectedIndex(index);
			if (shouldScroll) {
				thumbnail.scrollRectToVisible(new Rectangle(thumbnail.getSize()));
			}
		}
	}

	public void centerIndexInWindow(int index) {
		if (index < 0 || index >= items.size()) {
			return;
		}
		Thumbnail thumbnail = items.get(index);
		Rectangle bounds = SwingUtilities.convertRectangle(thumbnail.getParent(), thumbnail.getBounds(), content);
		Rectangle view = scrollPane.getViewport().getViewRect();
		bounds.grow((view.width - bounds.width) / 2, (view.height - bounds.height) / 2);
		content.scrollRectToVisible(bounds);
	}

	public void addSelectionInterval(int anchor, int lead) {
		selectionModel.addSelectionInterval(anchor, lead);
		content.repaint();
	}

	public void removeSelectionInterval(int index0, int index1) {
		selectionModel.removeSelectionInterval(index0, index1);
		content.repaint();
	}

	public void setSelectionInterval(int anchor, int lead) {
		selectionModel.setSelectionInterval(anchor, lead);
		content.repaint();
	}

	/** Recreates the groups and thumbnails from the model. */
	private void rebuild() {
		keepSelection(() -> {
			content.removeAll();
			content.setLayout(new BoxLayout(content, orientation == Orientation.Vertical ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
			items.clear();
			int documents = model == null ? 0 : model.getNumDocuments();
			for (int doc = 0; doc < documents; doc++) {
				insertDocument(doc);
				insertThumbnails(doc, 0, model.getNumItems(doc) - 1);
			}
		});
	}

	/** Makes the change to the strip, then selects again the thumbnails that were selected, by ID. */
	private void keepSelection(Runnable change) {
		Set<String> selectedIDs = new HashSet<String>();
		for (Thumbnail thumbnail : selectionModel.getSelection()) {
			selectedIDs.add(thumbnail.getThumbnailID());
		}
		int oldSize = items.size();
		change.run();
		selectionModel.setValueIsAdjusting(true);
		for (int i = 0; i < Math.max(oldSize, items.size()); i++) {
			boolean selected = i < items.size() && selectedIDs.contains(items.get(i).getThumbnailID());
			if (selected && !selectionModel.isSelectedIndex(i)) {
				selectionModel.addSelectionInterval(i, i);
			} else if (!selected && selectionModel.isSelectedIndex(i)) {
				selectionModel.removeSelectionInterval(i, i);
			}
		}
		selectionModel.setValueIsAdjusting(false);
		content.revalidate();
		content.repaint();
	}

	private void insertDocument(int docNum) {
		content.add(new GroupPanel(model.getDocTitle(docNum), orientation, groupColor), docNum);
	}

	private void insertThumbnails(int docNum, int firstItem, int lastItem) {
		GroupPanel group = (GroupPanel) content.getComponent(docNum);
		int index = firstIndex(docNum) + firstItem;
		for (int item = firstItem; item <= lastItem; item++) {
			Object id = model.getItemID(docNum, item);
			Thumbnail thumbnail = new Thumbnail(this, id.toString(), model.getItemImage(id));
			thumbnail.addMouseListener(mouseHandler);
			thumbnail.addMouseMotionListener(mouseHandler);
			group.add(thumbnail, item);
			items.add(index++, thumbnail);
		}
	}

	private void removeThumbnails(int docNum, int firstItem, int lastItem) {
		GroupPanel group = (GroupPanel) content.getComponent(docNum);
		for (int item = lastItem; item >= firstItem; item--) {
			group.remove(item);
		}
		int index = firstIndex(docNum) + firstItem;
		items.subList(index, index + lastItem - firstItem + 1).clear();
	}

	/** The linear index of the document's first thumbnail. */
	private int firstIndex(int docNum) {
		int index = 0;
		for (int doc = 0; doc < docNum; doc++) {
			index += ((GroupPanel) content.getComponent(doc)).getThumbnailCount();
		}
		return index;
	}

	/** Applies the model's changes to the strip on the event thread (later, when told on another). */
	private final class ModelHandler implements AbstractThumbnailModel.Listener {
		@Override
		public void iconChanged(Object id) {
			onEventThread(() -> {
				Thumbnail thumbnail = findThumbnail(id.toString());
				if (thumbnail != null) {
					thumbnail.setImage(model.getItemImage(id));
					content.revalidate();
				}
			});
		}

		@Override
		public void thumbnailsInserted(int docNum, int firstItem, int lastItem) {
			onEventThread(() -> keepSelection(() -> insertThumbnails(docNum, firstItem, lastItem)));
		}

		@Override
		public void thumbnailsRemoved(int docNum, int firstItem, int lastItem) {
			onEventThread(() -> keepSelection(() -> removeThumbnails(docNum, firstItem, lastItem)));
		}

		@Override
		public void documentInserted(int docNum) {
			onEventThread(() -> keepSelection(() -> insertDocument(docNum)));
		}

		@Override
		public void documentsRemoved(int[] docNums) {
			onEventThread(() -> keepSelection(() -> {
				for (int i = docNums.length - 1; i >= 0; i--) {
					removeThumbnails(docNums[i], 0, ((GroupPanel) content.getComponent(docNums[i])).getThumbnailCount() - 1);
					content.remove(docNums[i]);
				}
			}));
		}

		private void onEventThread(Runnable change) {
			if (SwingUtilities.isEventDispatchThread()) {
				change.run();
			} else {
				SwingUtilities.invokeLater(change);
			}
		}
	}

	/** Selection clicks, drag and drop between thumbnails and the popup gesture. */
	private final class MouseHandler extends MouseAdapter {
		private Thumbnail pressed;
		private boolean dragged;

		@Override
		public void mousePressed(MouseEvent e) {
			Thumbnail thumbnail = (Thumbnail) e.getSource();
			pressed = thumbnail;
			dragged = false;
			if (e.isPopupTrigger()) {
				popup(e);
			} else if (SwingUtilities.isLeftMouseButton(e) && !(thumbnail.isSelected() && !e.isControlDown() && !e.isShiftDown())) {
				select(thumbnail, e);
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			dragged = dragEnabled && pressed != null;
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			Thumbnail origin = pressed;
			pressed = null;
			if (e.isPopupTrigger()) {
				popup(e);
			} else if (dragged && origin != null) {
				Thumbnail target = thumbnailAt(SwingUtilities.convertPoint(origin, e.getPoint(), content));
				if (target != null && target != origin) {
					SimpleDNDEvent event = new SimpleDNDEvent(JThumbnailView.this, origin, target);
					for (SimpleDNDListener listener : new ArrayList<SimpleDNDListener>(dndListeners)) {
						listener.dropThumbnail(event);
					}
				}
			} else if (origin != null && SwingUtilities.isLeftMouseButton(e) && origin.isSelected() && !e.isControlDown() && !e.isShiftDown()) {
				select(origin, e);
			}
		}

		private void select(Thumbnail thumbnail, MouseEvent e) {
			int index = items.indexOf(thumbnail);
			if (e.isControlDown()) {
				if (thumbnail.isSelected()) {
					removeSelectionInterval(index, index);
				} else {
					addSelectionInterval(index, index);
				}
			} else if (e.isShiftDown() && selectionModel.getAnchorSelectionIndex() > -1) {
				setSelectionInterval(selectionModel.getAnchorSelectionIndex(), index);
			} else {
				setSelectionInterval(index, index);
			}
		}

		private void popup(MouseEvent e) {
			for (PopupTriggerListener listener : new ArrayList<PopupTriggerListener>(popupListeners)) {
				listener.triggerPopup(e);
			}
		}

		private Thumbnail thumbnailAt(java.awt.Point point) {
			Component c = SwingUtilities.getDeepestComponentAt(content, point.x, point.y);
			while (c != null && !(c instanceof Thumbnail)) {
				c = c instanceof Container ? c.getParent() : null;
			}
			return (Thumbnail) c;
		}
	}
}
