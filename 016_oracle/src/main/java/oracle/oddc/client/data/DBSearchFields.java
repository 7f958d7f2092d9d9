/*
 * Sorted map of search fields keyed by upper-cased name on both put and get; passing a non-String
 * key to get throws ClassCastException.
 */
package oracle.oddc.client.data;

import java.util.TreeMap;

public class DBSearchFields extends TreeMap<String, DBSearchField> {
	private static final long serialVersionUID = 1L;

	public DBSearchField get(Object captureFieldName) {
		return super.get(((String)captureFieldName).toUpperCase());
	}
	
	public DBSearchField put(String captureFieldName, DBSearchField value) {
		return super.put(captureFieldName.toUpperCase(), value);
	}

}
