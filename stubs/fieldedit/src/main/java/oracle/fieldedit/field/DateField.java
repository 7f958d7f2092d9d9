/*
 * Stand-in for the field editor library's date field, edited with a date picker; text is shown and
 * parsed with the display format, or the default date format when none is set.
 */
package oracle.fieldedit.field;

import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.util.Date;

public class DateField extends DataField {
	public DateField(String fieldName) {
		super(fieldName);
	}

	@Override
	public Date getValue() {
		return (Date) value;
	}

	public Format getDateFormat() {
		return getDisplayFormat() != null ? getDisplayFormat() : DateFormat.getDateInstance();
	}

	@Override
	public String toText() {
		return value == null ? "" : getDateFormat().format(value);
	}

	@Override
	public Object parseText(String text) throws ParseException {
		return text.trim().isEmpty() ? null : getDateFormat().parseObject(text.trim());
	}
}
