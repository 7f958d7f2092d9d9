/*
 * Stand-in for the logging framework's log manager: hands on to the JDK's LogManager, which knows
 * every registered logger.
 */
package oracle.core.ojdl.logging;

import java.util.Enumeration;
import java.util.logging.LogManager;

public class ODLLogManager {

	private static final ODLLogManager INSTANCE = new ODLLogManager();

	public static ODLLogManager getLogManager() {
		return INSTANCE;
	}

	public Enumeration<String> getLoggerNames() {
		return LogManager.getLogManager().getLoggerNames();
	}
}
