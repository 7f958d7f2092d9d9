/*
 * Event given to listeners around proxied calls; its source is the invocation handler.
 */
package oracle.oddc.extension;

import java.util.EventObject;

public class ExtensionManagerEvent extends EventObject {
	public ExtensionManagerEvent(Object source) {
		super(source);
	}
	
}
