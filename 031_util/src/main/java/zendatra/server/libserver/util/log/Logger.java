/*
 * Base of the loggers that LogManager hands out. Each logger is known by a JDK logger name and a
 * trace section; getLogger asks the shared LogManager for the one registered under that pair. The
 * level methods here (debug, fine, info, warning, error and the formatted forms) all end in the
 * abstract log methods that JdkLogger and HybridLogger implement. Debug records use Level.FINEST,
 * the level isDebug checks, and error records use Level.SEVERE.
 */
package zendatra.server.libserver.util.log;

import java.util.logging.Level;

public abstract class Logger {
    private final String jdkLoggerName;
    private final String ucmTraceSection;
    private LogManager manager;

    protected Logger(String jdkLoggerName, String ucmTraceSection, Class<?> caller, LogManager manager) {
        this.jdkLoggerName = jdkLoggerName;
        this.ucmTraceSection = ucmTraceSection;
        this.manager = manager;
    }

    /**
     * Finds or creates the logger for the given JDK logger name and trace section. The class that
     * calls this method is passed to LogManager, whose loader is tried for the trace logger.
     */
    public static Logger getLogger(String jdkLoggerName, String ucmTraceSection) {
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        return LogManager.getLogManager().demandLogger(jdkLoggerName, ucmTraceSection, caller, false);
    }

    public String getJdkLoggerName() {
        return jdkLoggerName;
    }

    public String getUcmTraceSection() {
        return ucmTraceSection;
    }

    void setLogManager(LogManager manager) {
        this.manager = manager;
    }

    /**
     * The first frame on the stack that does not belong to a Logger class, that is the code that
     * made the logging call.
     */
    protected ClassMethodInfo inferCaller() {
        return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(frames -> frames
                .filter(frame -> !Logger.class.isAssignableFrom(frame.getDeclaringClass()))
                .findFirst()
                .map(frame -> new ClassMethodInfo(frame.getClassName(), frame.getMethodName()))
                .orElse(new ClassMethodInfo(null, null)));
    }

    public abstract boolean isDebug();

    public abstract boolean isLoggable(Level level);

    public abstract void log(Level level, String msg);

    public abstract void log(Level level, String msg, Object param1);

    public abstract void log(Level level, String msg, Object[] params);

    public abstract void log(Level level, String msg, Throwable thrown);

    public abstract void logp(Level level, String sourceClass, String sourceMethod, String msg);

    public abstract void logp(Level level, String sourceClass, String sourceMethod, String msg, Object param1);

    public abstract void logp(Level level, String sourceClass, String sourceMethod, String msg, Object[] params);

    public abstract void logp(Level level, String sourceClass, String sourceMethod, String msg, Throwable thrown);

    public void debug(String msg) {
        log(Level.FINEST, msg);
    }

    public void debug(String msg, Throwable thrown) {
        log(Level.FINEST, msg, thrown);
    }

    /** Formats with String.format only when debug records are logged. */
    public void debugf(String format, Object... args) {
        if (isDebug()) {
            log(Level.FINEST, String.format(format, args));
        }
    }

    public void fine(String msg) {
        log(Level.FINE, msg);
    }

    public void info(String msg) {
        log(Level.INFO, msg);
    }

    public void warning(String msg) {
        log(Level.WARNING, msg);
    }

    public void warning(String msg, Throwable thrown) {
        log(Level.WARNING, msg, thrown);
    }

    public void error(String msg) {
        log(Level.SEVERE, msg);
    }

    public void error(String msg, Throwable thrown) {
        log(Level.SEVERE, msg, thrown);
    }

    /**
     * Formats with String.format. A Throwable given as the last argument, beyond those the format
     * uses, is logged with the record.
     */
    public void errorf(String format, Object... args) {
        String msg = String.format(format, args);
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            log(Level.SEVERE, msg, (Throwable) args[args.length - 1]);
        } else {
            log(Level.SEVERE, msg);
        }
    }
}
