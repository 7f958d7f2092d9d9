/*
 * Sends each log call to two delegates at once, a trace-section logger (ucmTraceLogger) and a
 * JdkLogger, and gives each its own minimum Level. A record reaches a delegate only when that
 * delegate is non-null and the record's Level.intValue() is at least that delegate's threshold, so
 * one call can reach both, one or neither. isLoggable and isDebug answer true when either delegate
 * would accept. The thresholds start null and are filled only by setHybridLoggerLevels, so that
 * call must come before any log, logp or isLoggable call.
 */
package zendatra.server.libserver.util.log;

import java.util.logging.Level;

/**
 * This Hybrid logger logs to UcmTraceLogger using a combination of Ucm Trace Section
 * and lowest level, as well as a JDK Logger using the combination of JDK Logger Name
 * and lowest level.
 *
 */
public class HybridLogger extends Logger {
    /**
     * Receives records at or above ucmTraceLevel. It may be null, and then every call skips it.
     * LogManager passes an instance built through a reflectively looked-up constructor.
     */
    private Logger ucmTraceLogger;
    /**
     * Receives records at or above jdkTraceLevel. It may also be null, and every method checks for
     * that before use.
     */
    private JdkLogger jdkLogger;
    /** lowest level at which this HybridLogger will use UcmTraceSection Logger to log events. */
    private Level ucmTraceLevel;
    /** lowest level at which this HybridLogger will use JDK Logger to log events. */
    private Level jdkTraceLevel;

    /**
     * Takes both delegates already built and leaves both thresholds null. LogManager.demandLogger
     * gives the superclass the same name, section, caller and manager that the delegates were
     * built with.
     */
    public HybridLogger(String jdkLoggerName, String ucmTraceSection, Class<?> caller, LogManager manager, Logger ucmTrace, JdkLogger jdkLogger) {
        super(jdkLoggerName, ucmTraceSection, caller, manager);
        this.ucmTraceLogger = ucmTrace;
        this.jdkLogger = jdkLogger;
    }

    /**
     * Set Trace levels for the HybridLogger.
     * These apply to both the JDK and UcmTraceLoggers.
     * @param ucmTraceLevel set the lowest level at which to use UcmTraceLogger to log events.
     * i.e. message with lower level than ucmTraceLevel will not be logged by UcmTraceLogger
     * @param jdkTraceLevel set the lowest level at which to use JDK Logger to log events.
     * i.e. message with lower level than jdkTraceLevel will not be logged by the JDK Logger
     */
    void setHybridLoggerLevels(Level ucmTraceLevel, Level jdkTraceLevel) {
		// Levels are compared through intValue(). With ucmTraceLevel FINE (500) and jdkTraceLevel
		// WARNING (900), an INFO (800) record goes to the trace delegate only, and SEVERE (1000)
		// goes to both. Passing null here makes later log calls throw NullPointerException.
		this.ucmTraceLevel = ucmTraceLevel;
		this.jdkTraceLevel = jdkTraceLevel;
	}

    /**
     * Checks if there is a log handler for Debug Trace Level
     * Checks both UcmTraceSection Logger as well as JDK Logger
     * @return if a log handler exists for the debug level
     */
    public boolean isDebug() {
    	boolean isDebug = false;
        // The thresholds play no part here. Each delegate's own isDebug decides, and a null
        // delegate counts as false.
        isDebug = ucmTraceLogger != null && ucmTraceLogger.isDebug();
        if (!isDebug) {
        	// Asked only when the trace delegate said no, so a true from the trace delegate skips
        	// the JDK check.
        	isDebug = jdkLogger != null && jdkLogger.isDebug();
        }
    	return isDebug;
    }

    /**
     * Checks if a message of the given level would be actually logged by this logger.
     * Checks both UcmTraceSection Logger as well as JDK Logger.
     * Note : This method is conservative in nature, in that it does not do message filtering through
     * user defined handlers. So it is entirely possible
     * that a message which this method deems to be loggable actually will not be seen. Instead
     * the most likely reason for a message not being seen is that a handler / filter defined in this
     * logger does not meet the levels / filter condition required for the message to be displayed.
     * @param level the level of the message which is to be evaluated
     * @return  if this message will be actually displayed
     */
    public boolean isLoggable(Level level) {
    	boolean isLoggable = false;
    	// Each delegate needs both conditions: the level clears this logger's threshold, and the
    	// delegate itself accepts it. The threshold is compared before the null test, so it must
    	// be set even when the delegate is absent.
    	isLoggable = (level.intValue() >= ucmTraceLevel.intValue() && ucmTraceLogger != null && ucmTraceLogger.isLoggable(level));
    	if (!isLoggable) {
    		// Reached only when the trace side rejected the level. Either side accepting is enough
    		// for a true result.
    		isLoggable = (level.intValue() >= jdkTraceLevel.intValue() && jdkLogger != null && jdkLogger.isLoggable(level));
    	}
    	return isLoggable;
    }

    /**
     * Log a message. If the logger is currently enabled for the given
     * log level then the given message is forwarded to all the
     * registered output handlers.  Note that the source method and class name
     * is still inferred even though an inferred call site may not correspond to the
     * true call site, which is located further up in the call stack, because
     * this method adds an extra jdk logging call to itself.
     * The other log methods below work the same way in which the source method
     * and class names are inferred, and those also apply here.
     *
     *
     * @param msg  The string message (or a key in the message catalog)
     */
    public void log(Level level, String msg) {
		// These are two independent checks, not else-if, so a level that clears both thresholds is
		// written to both delegates, once each. The trace delegate always receives the record
		// before the JDK one.
		if (level.intValue() >= ucmTraceLevel.intValue() && ucmTraceLogger != null) {
			ucmTraceLogger.log(level, msg);
    	}
		// The JDK side is gated by jdkTraceLevel alone. Whether the trace delegate took the record
		// has no effect here.
		if (level.intValue() >= jdkTraceLevel.intValue() && jdkLogger != null) {
			jdkLogger.log(level, msg);
		}
    }

    /**
     * Log a message with a single object parameter. If the logger is
     * currently enabled for the given log level then a corresponding
     * LogRecord is forwarded to all the registered output handlers.
     * @param msg  The string message (or a key in the message catalog)
     * @param param1  Parameter to the log message.
     */
    public void log(Level level, String msg, Object param1) {
    	// Uses the same two-threshold routing as log(Level, String). param1 is passed unchanged to
    	// each delegate that qualifies.
    	if (level.intValue() >= ucmTraceLevel.intValue() && ucmTraceLogger != null) {
			ucmTraceLogger.log(level, msg, param1);
    	}
    	if (level.intValue() >= jdkTraceLevel.intValue() && jdkLogger != null) {
    		jdkLogger.log(level, msg, param1);
    	}
    }

    /**
     * Log a message with an array of object arguments.
     * If the logger is currently enabled for the given log level
     * then a corresponding LogRecord is forwarded to all
     * the registered output Handler objects.
     * @param msg  The string message (or a key in the message catalog)
     * @param params  Array of parameters to the message
     */
    public void log(Level level, String msg, Object[] params) {
    	// The same params array reference goes to both delegates, without copying.
    	if (level.intValue() >= ucmTraceLevel.intValue() && ucmTraceLogger != null) {
			ucmTraceLogger.log(level, msg, params);
    	}
    	if (level.intValue() >= jdkTraceLevel.intValue() && jdkLogger != null) {
    		jdkLogger.log(level, msg, params);
    	}
    }

    /**
     * Log a message, with associated Throwable information.
     * If the logger is currently enabled for the given log level
     * then the given arguments are stored in a LogRecord
     * which is forwarded to all registered output handlers.
     * <p>
     * Note that the thrown argument is stored in the LogRecord thrown
     * property, rather than the LogRecord parameters property.  Thus it is
     * processed specially by output Formatters and is not treated
     * as a formatting parameter to the LogRecord message property.
     *
     * @param msg  The string message (or a key in the message catalog)
     * @param thrown  Throwable associated with log message.
     */
    public void log(Level level, String msg, Throwable thrown) {
    	// The Throwable is passed to both delegates when the level clears both thresholds, and to
    	// neither when it clears neither.
    	if (level.intValue() >= ucmTraceLevel.intValue() && ucmTraceLogger != null) {
			ucmTraceLogger.log(level, msg, thrown);
    	}
    	if (level.intValue() >= jdkTraceLevel.intValue() && jdkLogger != null) {
    		jdkLogger.log(level, msg, thrown);
    	}
    }

    /**
     * Log a message, specifying source class name.
     * <p>
     * In cases where the inferred call site information does  not
     * represent the class/method which logged the message, explicit source
     * information can be provided.
     * <p>
     * If the logger is currently enabled for the given log level
     * then the given arguments are stored in a LogRecord
     * which is forwarded to all registered output handlers.
     *
     * @param sourceClass   Name of class that issued the logging request
     * @param sourceMethod  Name of method that issued the logging request
     * @param msg           The string message (or a key in the message catalog)
     */
    public void logp(Level level, String sourceClass,
    			String sourceMethod, String msg) {
    	// The explicit source class and method are forwarded as given. This class infers no
    	// caller, unlike JdkLogger.log, which calls inferCaller.
    	if (level.intValue() >= ucmTraceLevel.intValue() && ucmTraceLogger != null) {
			ucmTraceLogger.logp(level, sourceClass, sourceMethod, msg);
    	}
    	if (level.intValue() >= jdkTraceLevel.intValue() && jdkLogger != null) {
    		jdkLogger.logp(level, sourceClass, sourceMethod, msg);
    	}
    }

    /**
     * Log a message, specifying source class and method,
     * with a single object parameter to the log message.
     * <p>
     * In cases where the inferred call site information does  not
     * represent the class/method which logged the message, explicit source
     * information can be provided.
     * <p>
     * If the logger is currently enabled for the given log level
     * then a corresponding LogRecord is forwarded to all the
     * registered output handlers.
     *
     * @param sourceClass   Name of class that issued the logging request
     * @param sourceMethod  Name of method that issued the logging request
     * @param msg           The string message (or a key in the message catalog)
     * @param param1    Parameter to the message
     */
    public void logp(Level level, String sourceClass,
    			String sourceMethod, String msg, Object param1) {
    	// Uses the same routing as the other overloads. param1 and the source names reach each
    	// qualifying delegate unchanged.
    	if (level.intValue() >= ucmTraceLevel.intValue() && ucmTraceLogger != null) {
			ucmTraceLogger.logp(level, sourceClass, sourceMethod, msg, param1);
    	}
    	if (level.intValue() >= jdkTraceLevel.intValue() && jdkLogger != null) {
    		jdkLogger.logp(level, sourceClass, sourceMethod, msg, param1);
    	}
    }

    /**
     * Log a message, specifying source class and method,
     * with an array of object arguments.
     * <p>
     * In cases where the inferred call site information does  not
     * represent the class/method which logged the message, explicit source
     * information can be provided.
     * <p>
     * If the logger is currently enabled for the given log level
     * then a corresponding LogRecord is forwarded to all
     * the registered output Handler objects.
     *
     * @param sourceClass   Name of class that issued the logging request
     * @param sourceMethod  Name of method that issued the logging request
     * @param msg           The string message (or a key in the message catalog)
     * @param params    Array of parameters to the message
     */
    public void logp(Level level, String sourceClass,
    			String sourceMethod, String msg, Object[] params) {
    	// The params array reference is shared by both delegates here too, as in the non-logp
    	// overload.
    	if (level.intValue() >= ucmTraceLevel.intValue() && ucmTraceLogger != null) {
			ucmTraceLogger.logp(level, sourceClass, sourceMethod, msg, params);
    	}
    	if (level.intValue() >= jdkTraceLevel.intValue() && jdkLogger != null) {
    		jdkLogger.logp(level, sourceClass, sourceMethod, msg, params);
    	}
    }

    /**
     * Log a message, specifying source class and method,
     * with associated Throwable information.
     * <p>
     * In cases where the inferred call site information does  not
     * represent the class/method which logged the message, explicit source
     * information can be provided.
     * <p>
     * If the logger is currently enabled for the given log level
     * then the given arguments are stored in a LogRecord
     * which is forwarded to all registered output handlers.
     * <p>
     * Note that the thrown argument is stored in the LogRecord thrown
     * property, rather than the LogRecord parameters property.  Thus it is
     * processed specially by output Formatters and is not treated
     * as a formatting parameter to the LogRecord message property.
     *
     * @param sourceClass   Name of class that issued the logging request
     * @param sourceMethod  Name of method that issued the logging request
     * @param msg           The string message (or a key in the message catalog)
     * @param thrown        Throwable associated with log message.
     */
    public void logp(Level level, String sourceClass,
    			String sourceMethod, String msg, Throwable thrown) {
    	// Every overload repeats the same pair of threshold and null checks, so any change to the
    	// routing rules has to be made in all eight.
    	if (level.intValue() >= ucmTraceLevel.intValue() && ucmTraceLogger != null) {
			ucmTraceLogger.logp(level, sourceClass, sourceMethod, msg, thrown);
    	}
    	if (level.intValue() >= jdkTraceLevel.intValue() && jdkLogger != null) {
    		jdkLogger.logp(level, sourceClass, sourceMethod, msg, thrown);
    	}
    }
}
