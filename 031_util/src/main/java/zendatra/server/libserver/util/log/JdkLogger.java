/*
 * Wraps a java.util.logging.Logger and forwards every call to it, adapting this package's Logger
 * API to the JDK one. Each instance obtains its JDK logger once. It tries the reflectively found
 * demandLogger method with the caller class first, and otherwise uses Logger.getLogger by name.
 */
package zendatra.server.libserver.util.log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Handler;
import java.util.logging.Level;

public class JdkLogger extends Logger {

	public static Method sDemandLoggerMethod; 
		
	static {
		// Looked up once for the whole class. If the method is absent or access is refused, the
		// field stays null and every constructor falls back to getLogger.
		Method m = null;
		try {
			m = java.util.logging.Logger.class.getDeclaredMethod("demandLogger", String.class, String.class, Class.class);
			m.setAccessible(true);
		} catch (NoSuchMethodException e) {
			m = null;
		} catch (RuntimeException e) {
			m = null;
		}
		sDemandLoggerMethod = m;
	}
	
	private java.util.logging.Logger mLogger;
	
	public JdkLogger(String jdkLoggerName, String ucmTraceSection, Class<?> caller, LogManager manager) {
		super(jdkLoggerName, ucmTraceSection, caller, manager);
		java.util.logging.Logger logger = null;
		if (sDemandLoggerMethod != null) {
			try {
				// A static call with a null second argument and the caller class. Any failure
				// clears the shared field, so later instances skip reflection entirely.
				logger = (java.util.logging.Logger)sDemandLoggerMethod.invoke(null, jdkLoggerName, null, caller);
			} catch (IllegalAccessException e) {
				sDemandLoggerMethod = null;
			} catch (InvocationTargetException e) {
				sDemandLoggerMethod = null;
			}
		}
		// Reached when reflection is unavailable or failed. getLogger returns the JDK logger
		// registered under the same name.
		if (logger == null) {
			logger = java.util.logging.Logger.getLogger(jdkLoggerName);
		}
		mLogger = logger;
	}
	
	public boolean isLoggable(Level level) {
		return mLogger.isLoggable(level);
	}	
	
	public boolean isDebug() {
		// FINEST (300) is the lowest named level above ALL, so this is true only when the logger
		// accepts records down to that level.
		return mLogger.isLoggable(Level.FINEST);
	}
	
	public void log(Level level, String msg) {
		// The record goes through logp with the names from inferCaller, rather than letting the
		// JDK infer a source from this wrapper's frame.
		ClassMethodInfo caller = inferCaller();
		mLogger.logp(level, caller.getClassName(), caller.getMethodName(), msg);
	}

	public void log(Level level, String msg, Object param1) {
		ClassMethodInfo caller = inferCaller();
		mLogger.logp(level, caller.getClassName(), caller.getMethodName(), msg, param1);
	}

	public void log(Level level, String msg, Object[] params) {
		ClassMethodInfo caller = inferCaller();
		mLogger.logp(level, caller.getClassName(), caller.getMethodName(), msg, params);
	}

	public void log(Level level, String msg, Throwable thrown) {
		ClassMethodInfo caller = inferCaller();
		mLogger.logp(level, caller.getClassName(), caller.getMethodName(), msg, thrown);
	}

	public void logp(Level level, String sourceClass, String sourceMethod, String msg) {
		mLogger.logp(level, sourceClass, sourceMethod, msg);
	}

	public void logp(Level level, String sourceClass, String sourceMethod, String msg, Object param1) {
		mLogger.logp(level, sourceClass, sourceMethod, msg, param1);
	}

	public void logp(Level level, String sourceClass, String sourceMethod, String msg, Object[] params) {
		mLogger.logp(level, sourceClass, sourceMethod, msg, params);
	}

	public void logp(Level level, String sourceClass, String sourceMethod, String msg, Throwable thrown) {
		mLogger.logp(level, sourceClass, sourceMethod, msg, thrown);
	}
	
	public void setUseParentHandlers(boolean useParentHandlers) {
		mLogger.setUseParentHandlers(useParentHandlers);
	}

	public void setLevel(Level newLevel) {
		mLogger.setLevel(newLevel);
	}
	
	public void addHandler(Handler handler) {
		mLogger.addHandler(handler);
	}
	
	public Handler[] getHandlers() {
		return mLogger.getHandlers();
	}
}
