/*
 * Checked exception thrown when a provider factory reports that it does not support the requested
 * extension interface.
 */
package oracle.oddc.extension;

public class ExtensionInterfaceUnsupported extends Exception {
	public ExtensionInterfaceUnsupported(Throwable ta) {
		super (ta);
	}
	
	public ExtensionInterfaceUnsupported(String m, Throwable ta) {
		super (m, ta);
	}
	
	public ExtensionInterfaceUnsupported(String m) {
		super (m);
	}

	public ExtensionInterfaceUnsupported() {
	}
}
