/*
 * Stand-in for the field editor library's decimal-number field.
 */
package oracle.fieldedit.field;

import java.math.BigDecimal;

public class BigDecimalField extends NumberField {
	public BigDecimalField(String fieldName) {
		super(fieldName);
	}

	@Override
	protected Number convert(BigDecimal number, String text) {
		return number;
	}
}
