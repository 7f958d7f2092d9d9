/*
 * The value of one index field of a document: the commit value and the display value as strings
 * (empty, never null), plus the required flag and length of its definition. Dates are kept in the
 * UTC string form of FormatUtilities.
 */
package oracle.oddc.client.data;

import java.util.Date;

import oracle.oddc.client.FormatUtilities;
import oracle.oddc.session.IndexValue;

public class CaptureField {
	private final String fieldName;
	private String value = "";
	private String displayValue = "";
	private boolean required;
	private int length;

	public CaptureField(String fieldName) {
		this.fieldName = fieldName;
	}

	public CaptureField(IndexValue indexValueEntity) {
		this(indexValueEntity.getFieldID());
		setEntity(indexValueEntity);
	}

	/** Takes the values stored in the entity. */
	public void setEntity(IndexValue indexValueEntity) {
		setValue(indexValueEntity.getFieldValue());
		setDisplayValue(indexValueEntity.getDisplayValue());
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value == null ? "" : value;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue == null ? "" : displayValue;
	}

	public void setDate(Date date) {
		setValue(FormatUtilities.getUTCStringFromDate(date));
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
