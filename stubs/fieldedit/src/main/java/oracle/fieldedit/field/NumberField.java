/*
 * Stand-in for the field editor library's number field: shown with the display format when one is
 * set, parsed as a plain decimal number or else with that format; empty text is no value.
 */
package oracle.fieldedit.field;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.ParsePosition;

public abstract class NumberField extends DataField {
	protected NumberField(String fieldName) {
		super(fieldName);
	}

	@Override
	public Number getValue() {
		return (Number) value;
	}

	@Override
	public String toText() {
		if (value != null && getDisplayFormat() != null) {
			return getDisplayFormat().format(value);
		}
		return super.toText();
	}

	@Override
	public Object parseText(String text) throws ParseException {
		String trimmed = text.trim();
		if (trimmed.isEmpty()) {
			return null;
		}
		BigDecimal number;
		try {
			number = new BigDecimal(trimmed);
		} catch (NumberFormatException e) {
			ParsePosition position = new ParsePosition(0);
			Object parsed = getDisplayFormat() == null ? null : getDisplayFormat().parseObject(trimmed, position);
			if (!(parsed instanceof Number) || position.getIndex() != trimmed.length()) {
				throw new ParseException(text, position.getErrorIndex());
			}
			number = new BigDecimal(parsed.toString());
		}
		return convert(number, text);
	}

	/** Converts the parsed number to this field's type. */
	protected abstract Number convert(BigDecimal number, String text) throws ParseException;
}
