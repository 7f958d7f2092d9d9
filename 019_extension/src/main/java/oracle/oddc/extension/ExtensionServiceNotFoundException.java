/*
 * Checked exception for a provider service name that is null, empty or cannot be resolved.
 */
package oracle.oddc.extension;

public class ExtensionServiceNotFoundException extends Exception {
	public ExtensionServiceNotFoundException() {}
	public ExtensionServiceNotFoundException(String message) {
		super(message);
	}

}
