/*
 * Sorted map of return fields whose keys are upper-cased on both put and get, so lookups ignore
 * letter case.
 */
package oracle.oddc.client.data;

import java.util.TreeMap;

public class DBReturnFields extends TreeMap<String, DBReturnField> {
	private static final long serialVersionUID = 1L;
	
	public DBReturnField get(Object captureFieldName) {
		return super.get(((String)captureFieldName).toUpperCase());
	}
	
	public DBReturnField put(String captureFieldName, DBReturnField value) {
		return super.put(captureFieldName.toUpperCase(), value);
	}

}
