/*
 * Stand-in for the logging framework's levels, on java.util.logging.Level. SEVERE, WARNING, INFO,
 * FINE, FINER and OFF are the inherited ones. NOTIFICATION lets INFO messages through and ERROR
 * lets SEVERE messages through, as the commons-logging plug-ins write info and error at those.
 */
package oracle.core.ojdl.logging;

import java.util.logging.Level;

public class ODLLevel extends Level {

	private static final long serialVersionUID = 1L;

	public static final ODLLevel NOTIFICATION = new ODLLevel("NOTIFICATION", Level.INFO.intValue());
	public static final ODLLevel ERROR = new ODLLevel("ERROR", Level.SEVERE.intValue());

	protected ODLLevel(String name, int value) {
		super(name, value);
	}
}
