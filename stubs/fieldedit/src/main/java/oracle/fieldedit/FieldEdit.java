/*
 * Stand-in for the field editor library's form: one row per field of the model, a caption and an
 * editor (text box, pick-list combo box or date picker). Focus moving into a field makes it the
 * active field and sends fieldEnter; Tab and Shift+Tab, or a click into another field, send
 * fieldExit first, and a cancelled exit keeps the focus. commitEdits parses the active editor's
 * text into its field.
 */
package oracle.fieldedit;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.JXDatePicker;

import oracle.fieldedit.field.DataField;
import oracle.fieldedit.field.DateField;
import oracle.fieldedit.field.PicklistField;
import oracle.fieldedit.field.picklist.PicklistEntry;

public class FieldEdit extends JPanel {
	private static final long serialVersionUID = 1L;

	private AbstractFieldEditModel model;
	private final transient List<Row> rows = new ArrayList<Row>();
	private final transient List<FieldListener> listeners = new ArrayList<FieldListener>();
	private final transient Runnable modelListener = this::refreshAll;
	private int activeIndex = -1;
	private Color captionTextColor = Color.BLACK;
	private Color captionTextFocusedColor = Color.BLUE;
	private int dataFontSize;
	private boolean updating;

	/** One field: caption, editor and the text component that takes the focus. */
	private final class Row {
		final DataField field;
		final JLabel caption;
		final JComponent editor;
		final JTextComponent text;

		Row(DataField field) {
			this.field = field;
			this.caption = new JLabel(field.getCaption() + (field.isRequired() ? " *" : ""));
			if (field instanceof PicklistField) {
				JComboBox<PicklistEntry> combo = new JComboBox<PicklistEntry>();
				combo.setEditable(!field.getFieldLock());
				combo.setEnabled(!field.getFieldLock());
				combo.addActionListener(e -> picklistSelected(this, combo));
				((PicklistField) field).setEntriesListener(this::refresh);
				editor = combo;
				text = (JTextComponent) combo.getEditor().getEditorComponent();
			} else if (field instanceof DateField) {
				JXDatePicker picker = new JXDatePicker();
				if (((DateField) field).getDateFormat() instanceof DateFormat) {
					picker.setFormats((DateFormat) ((DateField) field).getDateFormat());
				}
				String linkFormat = System.getProperty("FieldEdit.JXDatePicker.linkFormat");
				if (linkFormat != null) {
					picker.setLinkDay(new Date(), linkFormat);
				}
				picker.setEditable(!field.getFieldLock());
				editor = picker;
				text = picker.getEditor();
			} else {
				JTextField textField = new JTextField();
				textField.setEditable(!field.getFieldLock());
				if (field.getMaxLength() > 0) {
					((AbstractDocument) textField.getDocument()).setDocumentFilter(new LengthFilter(field.getMaxLength()));
				}
				editor = textField;
				text = textField;
			}
			field.setValueListener(this::refresh);
			text.setFocusTraversalKeysEnabled(false);
			text.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					focusEntered(rows.indexOf(Row.this));
				}
			});
			text.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					keyInField(Row.this, e);
				}
			});
			if (dataFontSize > 0) {
				editor.setFont(editor.getFont().deriveFont((float) dataFontSize));
				text.setFont(editor.getFont());
			}
		}

		/** Shows the field's value (and pick-list entries) in the editor. */
		@SuppressWarnings("unchecked")
		void refresh() {
			updating = true;
			try {
				if (editor instanceof JComboBox) {
					JComboBox<PicklistEntry> combo = (JComboBox<PicklistEntry>) editor;
					combo.removeAllItems();
					for (PicklistEntry entry : ((PicklistField) field).getPickListEntries()) {
						combo.addItem(entry);
					}
					combo.setSelectedItem(field.getValue());
					text.setText(field.toText());
				} else if (editor instanceof JXDatePicker) {
					((JXDatePicker) editor).setDate((Date) field.getValue());
				} else {
					text.setText(field.toText());
				}
			} finally {
				updating = false;
			}
		}

		/** Parses the editor's text into the field. */
		void commit() throws ParseException {
			Object value = field.parseText(text.getText());
			field.setValue(value);
		}
	}

	/** Refuses input past the field's maximum length. */
	private static final class LengthFilter extends DocumentFilter {
		private final int maxLength;

		LengthFilter(int maxLength) {
			this.maxLength = maxLength;
		}

		@Override
		public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
			replace(fb, offset, 0, string, attr);
		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String string, AttributeSet attrs) throws BadLocationException {
			int room = maxLength - (fb.getDocument().getLength() - length);
			if (string != null && string.length() > room) {
				string = string.substring(0, Math.max(room, 0));
			}
			super.replace(fb, offset, length, string, attrs);
		}
	}

	public FieldEdit() {
		super(new GridBagLayout());
	}

	public AbstractFieldEditModel getModel() {
		return model;
	}

	public void setModel(AbstractFieldEditModel model) {
		if (this.model != null) {
			this.model.removeChangeListener(modelListener);
		}
		this.model = model;
		rows.clear();
		removeAll();
		activeIndex = -1;
		Insets insets = new Insets(2, 4, 2, 4);
		for (int i = 0; i < model.getFieldCount(); i++) {
			Row row = new Row(model.getField(i));
			rows.add(row);
			add(row.caption, new GridBagConstraints(0, i, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
			add(row.editor, new GridBagConstraints(1, i, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			row.refresh();
		}
		add(new JPanel(null) {
			private static final long serialVersionUID = 1L;
			{ setOpaque(false); }
		}, new GridBagConstraints(0, rows.size(), 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
		model.addChangeListener(modelListener);
		updateCaptions();
		revalidate();
		repaint();
	}

	public void addFieldListener(FieldListener listener) {
		listeners.add(listener);
	}

	public DataField getActiveField() {
		return activeIndex < 0 ? null : rows.get(activeIndex).field;
	}

	public int getActiveIndex() {
		return activeIndex;
	}

	public boolean isFirstFieldActive() {
		return activeIndex == 0;
	}

	public boolean isLastFieldActive() {
		return activeIndex >= 0 && activeIndex == rows.size() - 1;
	}

	/** Makes the field at the index active and focused; fieldEnter is sent when it was not active. */
	public void setActiveField(int index) {
		if (index < 0 || index >= rows.size()) {
			return;
		}
		boolean changed = activeIndex != index;
		activeIndex = index;
		updateCaptions();
		Row row = rows.get(index);
		row.text.requestFocusInWindow();
		row.editor.scrollRectToVisible(row.editor.getBounds());
		if (changed) {
			fire(new FieldEvent(this, row.field), 1);
		}
	}

	public void setActiveField(String fieldName) {
		if (model != null) {
			setActiveField(model.getFieldIndex(fieldName));
		}
	}

	public void clearActiveField() {
		activeIndex = -1;
		updateCaptions();
	}

	/** Parses the active editor's text into its field; false when the text does not parse. */
	public boolean commitEdits() {
		if (activeIndex < 0) {
			return true;
		}
		try {
			rows.get(activeIndex).commit();
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	/** Selects the first occurrence of the text (ignoring case) in the active editor. */
	public void setSelectionText(String selection) {
		if (activeIndex < 0) {
			return;
		}
		JTextComponent text = rows.get(activeIndex).text;
		int start = text.getText().toLowerCase().indexOf(selection.toLowerCase());
		if (start > -1) {
			text.select(start, start + selection.length());
		}
	}

	public void setCaptionTextColor(Color color) {
		this.captionTextColor = color;
		updateCaptions();
	}

	public void setCaptionTextFocusedColor(Color color) {
		this.captionTextFocusedColor = color;
		updateCaptions();
	}

	public void setDataFontSize(int size) {
		this.dataFontSize = size;
		for (Row row : rows) {
			row.editor.setFont(row.editor.getFont().deriveFont((float) size));
			row.text.setFont(row.editor.getFont());
		}
		revalidate();
	}

	@Override
	public boolean requestFocusInWindow() {
		if (!rows.isEmpty()) {
			return rows.get(Math.max(activeIndex, 0)).text.requestFocusInWindow();
		}
		return super.requestFocusInWindow();
	}

	private void updateCaptions() {
		for (int i = 0; i < rows.size(); i++) {
			rows.get(i).caption.setForeground(i == activeIndex ? captionTextFocusedColor : captionTextColor);
		}
	}

	private void refreshAll() {
		for (Row row : rows) {
			row.refresh();
		}
	}

	/** Focus reached a field by the mouse or from outside: leave the old active field, enter this one. */
	private void focusEntered(int index) {
		if (index < 0 || index == activeIndex) {
			return;
		}
		if (activeIndex >= 0 && !exit(activeIndex, 0)) {
			return;
		}
		setActiveField(index);
	}

	/** Sends fieldExit for the row; a cancelled exit puts the focus back and gives false. */
	private boolean exit(int index, int direction) {
		FieldEvent event = new FieldEvent(this, rows.get(index).field);
		event.setTraversalDirection(direction);
		fire(event, 2);
		if (event.getCancel()) {
			Component text = rows.get(index).text;
			text.requestFocusInWindow();
			return false;
		}
		return true;
	}

	private void keyInField(Row row, KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_TAB) {
			e.consume();
			int from = rows.indexOf(row);
			int direction = e.isShiftDown() ? 2 : 1;
			if (exit(from, direction) && activeIndex == from) {
				setActiveField(from + (direction == 1 ? 1 : -1));
			}
			return;
		}
		fire(new FieldEvent(this, row.field), 3);
	}

	private void picklistSelected(Row row, JComboBox<PicklistEntry> combo) {
		if (updating || !(combo.getSelectedItem() instanceof PicklistEntry) || combo.getSelectedItem() == row.field.getValue()) {
			return;
		}
		row.field.setValue(combo.getSelectedItem());
		fire(new FieldEvent(this, row.field), 4);
	}

	/** kind: 1 enter, 2 exit, 3 key, 4 pick-list selection. */
	private void fire(FieldEvent event, int kind) {
		for (FieldListener listener : new ArrayList<FieldListener>(listeners)) {
			if (kind == 1) {
				listener.fieldEnter(event);
			} else if (kind == 2) {
				listener.fieldExit(event);
			} else if (kind == 3) {
				listener.fieldKeyEvent(event);
			} else {
				listener.fieldPicklistSelected(event);
			}
		}
	}
}
