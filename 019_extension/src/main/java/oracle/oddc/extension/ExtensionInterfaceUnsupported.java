/*
 * Checked exception thrown when a provider factory reports that it does not support the requested
 * extension interface.
 */
package oracle.oddc.extension;

public class ExtensionInterfaceUnsupported extends Exception {
	public ExtensionInterfaceUnsupported(Throwable cause) {
		super (cause);
	}
	
	public ExtensionInterfaceUnsupported(String message, Throwable cause) {
		super (message, cause);
	}
	
	public ExtensionInterfaceUnsupported(String message) {
		super (message);
	}

	public ExtensionInterfaceUnsupported() {
	}
}
