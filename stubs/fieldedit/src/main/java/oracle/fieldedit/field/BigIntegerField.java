/*
 * Stand-in for the field editor library's whole-number field; a fraction does not parse.
 */
package oracle.fieldedit.field;

import java.math.BigDecimal;
import java.text.ParseException;

public class BigIntegerField extends NumberField {
	public BigIntegerField(String fieldName) {
		super(fieldName);
	}

	@Override
	protected Number convert(BigDecimal number, String text) throws ParseException {
		try {
			return number.toBigIntegerExact();
		} catch (ArithmeticException e) {
			throw new ParseException(text, 0);
		}
	}
}
