/*
 * Stand-in for the logging framework's logger, a java.util.logging.Logger registered with the
 * JDK's LogManager. Loggers are held here as well, so a level set by name is not lost when the
 * LogManager's weak reference is cleared.
 */
package oracle.core.ojdl.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class ODLLogger extends Logger {

	private static final Map<String, ODLLogger> LOGGERS = new ConcurrentHashMap<>();

	protected ODLLogger(String name) {
		super(name, null);
	}

	public static ODLLogger getODLLogger(String name) {
		return LOGGERS.computeIfAbsent(name, n -> {
			ODLLogger logger = new ODLLogger(n);
			LogManager.getLogManager().addLogger(logger);
			return logger;
		});
	}
}
