/*
 * Stand-in for the field editor library's field: a named value with the settings the form shows
 * (caption, required mark, lock, length limit, display format); the input mask is kept for the
 * caller. Subclasses turn the editor's text into a typed value.
 */
package oracle.fieldedit.field;

import java.text.Format;
import java.text.ParseException;

public abstract class DataField {
	private final String fieldName;
	private String caption;
	private boolean required;
	private boolean fieldLock;
	private String inputMask;
	private Format displayFormat;
	private int maxLength;
	protected Object value;
	private Runnable valueListener;

	protected DataField(String fieldName) {
		this.fieldName = fieldName;
		this.caption = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
		if (valueListener != null) {
			valueListener.run();
		}
	}

	public boolean isValueEmpty() {
		return value == null || value.toString().isEmpty();
	}

	public boolean getFieldLock() {
		return fieldLock;
	}

	public void setFieldLock(boolean fieldLock) {
		this.fieldLock = fieldLock;
	}

	public String getInputMask() {
		return inputMask;
	}

	public void setInputMask(String inputMask) {
		this.inputMask = inputMask;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public Format getDisplayFormat() {
		return displayFormat;
	}

	public void setDisplayFormat(Format displayFormat) {
		this.displayFormat = displayFormat;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	/** Called by the editor whenever setValue changes the value. */
	public void setValueListener(Runnable valueListener) {
		this.valueListener = valueListener;
	}

	/** The value as the editor shows it. */
	public String toText() {
		return value == null ? "" : value.toString();
	}

	/** Parses the editor's text into this field's value type; empty text gives the empty value. */
	public abstract Object parseText(String text) throws ParseException;
}
