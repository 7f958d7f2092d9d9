/*
 * Maps capture fields by upper-cased field name in insertion order; both add methods and the
 * overridden get upper-case the key, so lookups through them ignore case, and adding a name that
 * differs only in case replaces the earlier field.
 */
package oracle.oddc.client.data;

import java.util.LinkedHashMap;

import oracle.oddc.session.IndexValue;

public class CaptureFields extends LinkedHashMap<String, CaptureField> {
	private static final long serialVersionUID = 1L;
	
	public CaptureField add(String fieldName) {
		CaptureField field = new CaptureField(fieldName);
		this.put(fieldName.toUpperCase(), field);
		return field;
	}
	
	public CaptureField add(IndexValue indexValueEntity) {
		CaptureField field = new CaptureField(indexValueEntity);
		this.put(field.getFieldName().toUpperCase(), field);
		return field;
	}
	
	void load() {
	}

	void save() {
	}
	
	/** add a get method to provide case-insensitive field name lookup */
	@Override
	public CaptureField get(Object key) {
	    // The key is cast to String, so a non-String key throws ClassCastException and a null key
	    // throws NullPointerException.
	    return super.get(((String) key).toUpperCase());
	}
}
