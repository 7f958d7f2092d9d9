/*
 * List model that keeps its elements sorted by their display text (toString), compared with the
 * default locale's collator; equal texts keep the order in which they were added.
 */
package oracle.oddc.client.data;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

public class SortedListModel extends AbstractListModel {
	private static final long serialVersionUID = 1L;
	private final List<Object> elements = new ArrayList<Object>();

	public int getSize() {
		return elements.size();
	}

	public Object getElementAt(int index) {
		return elements.get(index);
	}

	public Object get(int index) {
		return getElementAt(index);
	}

	public void addElement(Object element) {
		Collator collator = Collator.getInstance();
		int index = elements.size();
		while (index > 0 && collator.compare(String.valueOf(elements.get(index - 1)), String.valueOf(element)) > 0) {
			index--;
		}
		elements.add(index, element);
		fireIntervalAdded(this, index, index);
	}

	public void addAll(Object[] newElements) {
		for (Object element : newElements) {
			addElement(element);
		}
	}
}
