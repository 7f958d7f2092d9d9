/*
 * One name/value row of the information form.
 */
package oracle.oddc.client.data;

/**
 * Immutable: both values are final and set only in the constructor, and nulls are kept as passed.
 */
public class FileInfo {
	private final String propertyName;
	private final String propertyValue;

	public FileInfo(String propertyName, String propertyValue) {
		this.propertyName = propertyName;
		this.propertyValue = propertyValue;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}
}
