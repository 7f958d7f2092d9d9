/*
 * Stand-in for the field editor library's text field; its value is a string, never null.
 */
package oracle.fieldedit.field;

public class TextField extends DataField {
	public TextField(String fieldName) {
		super(fieldName);
		value = "";
	}

	@Override
	public void setValue(Object value) {
		super.setValue(value == null ? "" : value.toString());
	}

	@Override
	public Object parseText(String text) {
		return text;
	}
}
