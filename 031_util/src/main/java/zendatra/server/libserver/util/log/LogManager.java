/*
 * Holds the single shared LogManager, created in the static initializer, which hands out Logger
 * objects cached by trace section and JDK logger name. demandLogger first looks in the
 * LoggerContext table. On a miss it builds a JdkLogger, a reflectively constructed UcmTraceLogger,
 * or a HybridLogger wrapping both, then registers it through addLogger. The table holds only
 * LoggerWeakRef entries, so unreferenced loggers can be collected; their cleared references are
 * later polled from loggerRefQueue, marked disposed and removed from the table.
 */
package zendatra.server.libserver.util.log;

import zendatra.server.libserver.util.DocsIntegrateHelper;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * There is a single LogManager object that is used to maintain a set of shared state about different
 * Loggers.
 * The LogManager also maintains a hashtable of weak references to all the named Logger
 * objects.
 *
 */
public class LogManager {
    private static final LogManager manager;
    /**
     * Boolean.getBoolean is true only when the system property equals "true", ignoring case. In
     * that case demandLogger never tries the trace logger classes.
     */
    private static final boolean forceJdkLogger= Boolean.getBoolean("docs.force.jdk.logger");
    /** Default LoggerContext for the system-wide Logger */
    private final LoggerContext userContext = new LoggerContext();

    /**
     * Both classes must load for the trace logger to be used. The first is only loaded and
     * initialized as a presence check; its Class object is not used otherwise.
     */
    protected static final String UCM_TRACE_SUPPORTING_INFRASTRUCTURE_CLASS = "zendatra.common.Report";
    protected static final String UCM_TRACE_LOGGER = "zendatra.server.libserver.util.log.UcmTraceLogger";

    protected LogManager() {
    }

    public static LogManager getLogManager() {
        return manager;
    }

    // Returns the default LoggerContext for application loggers.
    private LoggerContext getUserContext() {
        return userContext;
    }

    /**
     * Method to find or create a logger for a specified JDK Logger Name and UcmTraceSection
     * Also we determine the kind of logger we want, i.e. if a UCM Trace Logger is possible.
     * @param jdkLoggerName : the name of the logger we're looking for
     * @param ucmTraceSection : the section name which we will use for UcmTraceLogger.
     * @param caller : class of the caller object. Its class loader is used to load the UcmTraceLogger
     * @param requestHybrid : if we want a HybridLogger (Use a UcmTraceSection as well as JDK Logger)
     * @return a new logger.  This method will always return a
     * non-null Logger object.
     */
    Logger demandLogger(String jdkLoggerName, String ucmTraceSection, Class<?> caller, boolean requestHybrid) {
        // A live cached logger for this name and section is returned as it is, and requestHybrid
        // is ignored. A later hybrid request therefore gets whatever kind of logger was cached
        // first.
        Logger result = getLogger(jdkLoggerName, ucmTraceSection);
        if (result == null) {
        	/**
        	 * 1. First Check If UCM Trace Logger can be used.
        	 * 2. If not, then use Jdk Logger.
        	 * 3. If so, then use UcmTraceLogger or HybridLogger (if Hybrid is requested).   
        	 */
            Logger newLogger = null;
            try
            {
            	Class<?> ucmTraceInfraClass = null;
            	Class<?> ucmTraceLoggerClass = null;
            	Constructor<?> ucmTraceLoggerConstructor = null;

            	// The trace classes are looked for only inside the documents application and only
            	// when not forced off. Otherwise the three locals stay null and a JdkLogger is
            	// built.
            	if(!forceJdkLogger && DocsIntegrateHelper.isDocumentsApplication() ) {
            		try {
            			// The class loader is chosen in this order: the loader from
            			// DocsIntegrateHelper, then the caller's loader, then Class.forName's
            			// default, which is this class's loader. A null caller, as from
            			// LoggerContext.demandLogger, lands in the first or third branch.
            			if(DocsIntegrateHelper.getIdcClassLoader() != null){
            				ClassLoader loader = DocsIntegrateHelper.getIdcClassLoader();
            				ucmTraceInfraClass = Class.forName(UCM_TRACE_SUPPORTING_INFRASTRUCTURE_CLASS, true, loader);
            				ucmTraceLoggerClass = Class.forName(UCM_TRACE_LOGGER, true, loader);
            				ucmTraceLoggerConstructor = ucmTraceLoggerClass.getConstructor(String.class, String.class, Class.class, LogManager.class);
            			} else if (caller != null) {
            				ClassLoader loader = caller.getClassLoader();
            				ucmTraceInfraClass = Class.forName(UCM_TRACE_SUPPORTING_INFRASTRUCTURE_CLASS, true, loader);
            				ucmTraceLoggerClass = Class.forName(UCM_TRACE_LOGGER, true, loader);
            				ucmTraceLoggerConstructor = ucmTraceLoggerClass.getConstructor(String.class, String.class, Class.class, LogManager.class);
            			} else {
            				ucmTraceInfraClass = Class.forName(UCM_TRACE_SUPPORTING_INFRASTRUCTURE_CLASS);
            				ucmTraceLoggerClass = Class.forName(UCM_TRACE_LOGGER);
            				ucmTraceLoggerConstructor = ucmTraceLoggerClass.getConstructor(String.class, String.class, Class.class, LogManager.class);
            			}
            		} catch (ClassNotFoundException e) {
            			// do nothing, we don't want to print error as it will only pollute logs,
            			// just use JDK Logger in that case
            		} catch (NoSuchMethodException e) {
            			// A missing four-argument constructor is printed but not thrown. The null
            			// constructor then sends this call down the JdkLogger path.
            			e.printStackTrace();
            		}
            	}
            	// Error Occurred while loading class -- we will disable use of UCM Trace Logger.
            	boolean ucmTraceLoggerAvailable = ucmTraceInfraClass != null && ucmTraceLoggerClass != null && ucmTraceLoggerConstructor != null;
            	if (!ucmTraceLoggerAvailable) {
            		newLogger = new JdkLogger(jdkLoggerName, ucmTraceSection, caller, this);
            	} else if (!requestHybrid) {
            		newLogger = (Logger) ucmTraceLoggerConstructor.newInstance(jdkLoggerName, ucmTraceSection, caller, this);
            	} else {
            			// Both delegates are fresh instances with the same name and section. The
            			// HybridLogger is returned with null trace levels, so
            			// setHybridLoggerLevels must be called before it logs.
            			newLogger = new HybridLogger(jdkLoggerName,  ucmTraceSection, caller, this, (Logger) ucmTraceLoggerConstructor.newInstance(jdkLoggerName, ucmTraceSection, caller, this), new JdkLogger(jdkLoggerName,  ucmTraceSection, caller, this));
            	}
            }catch(IllegalAccessException e) {
            	e.printStackTrace();
            	// Construction failures are not recovered and surface as Error. An exception
            	// thrown inside a constructor arrives wrapped in InvocationTargetException.
            	throw new Error(e);
            }catch(InstantiationException e) {
            	e.printStackTrace();
            	throw new Error(e);
            } catch (InvocationTargetException e) {
            	e.printStackTrace();
            	throw new Error(e);
            }
            // Handles a race in which another thread registered a live logger under the same key
            // after the lookup above, so addLogger refuses ours. The loop then fetches that
            // logger; if it was collected in between, getLogger gives null and the loop tries
            // adding ours again.
            do {
                if (addLogger(newLogger)) {
                    // We successfully added the new Logger that we
                    // created above to the LogManager's logger cache.
                    return newLogger;
                }
                // We didn't add the new Logger that we created above
                // because another thread added a Logger with the same
                // name after our null check above.
                // Let's retrieve the new Logger that the other thread
                // has created.
                result = getLogger(jdkLoggerName, ucmTraceSection);
            } while (result == null);
        }

        return result;
    }
    
    // Maximum number of logger reference queue entries that a single
    // drain will process.
    private static final int MAX_ITERATIONS = 400;

    // A ReferenceQueue with which all Logger references are registered.
    private final ReferenceQueue<Logger> loggerRefQueue = new ReferenceQueue<>();

    // Package-level method.
    // Drain some Logger refs that have gone out of scope and been enqueued.
    final void drainLoggerRefQueueBounded() {
        // Capped at 400 polls per call, so one registration pays for at most that many stale
        // references, even when many loggers were collected together.
        for (int i = 0; i < MAX_ITERATIONS; i++) {
            if (loggerRefQueue == null) {
                // haven't finished loading LogManager yet
                break;
            }
            LoggerWeakRef ref = (LoggerWeakRef) loggerRefQueue.poll();
            if (ref == null) {
                break;
            }
            // Mark the stale reference as disposed.
            ref.dispose();
        }
    }

    /**
     * Method to add a named logger if not already present.
     * @return true if the logger was added, false if a live logger with the
     * same section and name is already registered
     */
    public boolean addLogger(Logger logger) {
    	
        final String jdkLoggerName = logger.getJdkLoggerName();
        if (jdkLoggerName == null) {
            throw new NullPointerException();
        }
        logger.getUcmTraceSection();
        drainLoggerRefQueueBounded();
        LoggerContext cx = getUserContext();
        // True only when the context stored a new entry. False means a live logger already holds
        // the key, and the caller's instance was not registered.
        if (cx.addLocalLogger(logger)) {
            return true;
        }
        return false; 
    }

    /**
     * Method to find a named logger.
     * Note that since untrusted code may create loggers with
     * arbitrary names this method should not be relied on to
     * find Loggers for security sensitive logging.
     * It is also important to note that the Logger associated with the
     * given names may be garbage collected at any time if there
     * is no strong reference to the Logger. The caller of this method
     * must check the return value for null in order to properly handle
     * the case where the Logger has been garbage collected.
     *
     * @param jdkLoggerName name of the logger
     * @param ucmTraceSection trace section of the logger
     * @return matching logger or null if none is found
     */
    public Logger getLogger(String jdkLoggerName, String ucmTraceSection) {
        // May return null both when no logger was registered and when the registered one has been
        // collected.
        return getUserContext().findLogger(jdkLoggerName, ucmTraceSection);

    }

    /**
     * Get an enumeration of known logger keys ("section:name").
     * <p>
     * Note:  Loggers may be added dynamically as new classes are loaded.
     * This method only reports on the loggers that are currently registered.
     *
     * @return enumeration of logger key strings
     */
    public Enumeration<String> getLoggers() {
        return getUserContext().getLoggers();
    }

    /**
     * The table key of a logger, used by lookup, registration and disposal alike. String
     * concatenation turns a null section into the text null. Section "search" with name "a.b"
     * gives the key "search:a.b", and a null section with "a.b" gives "null:a.b".
     */
    private static String loggerKey(String ucmTraceSection, String jdkLoggerName) {
        return ucmTraceSection + ":" + jdkLoggerName;
    }

    /**
     * Inner class for maintaining a hashtable of Loggers.
     */
    class LoggerContext {
        /**
         * Keys are the section, a colon and the JDK name. Values are weak, so this table alone
         * never keeps a logger alive.
         */
        private final Hashtable<String, LoggerWeakRef> namedLoggers =
            new Hashtable<>();

        final LogManager getOwner() {
            return LogManager.this;
        }

        Logger demandLogger(String jdkLoggerName, String ucmTraceSection, boolean requestHybrid) {
            // Delegate to the owner LogManager.
            LogManager owner = getOwner();
            return owner.demandLogger(jdkLoggerName, ucmTraceSection, null, requestHybrid);
        }

        // Find a logger instance.
        synchronized Logger findLogger(String jdkLoggerName, String ucmTraceSection) {
        	String key = loggerKey(ucmTraceSection, jdkLoggerName);
            LoggerWeakRef ref = namedLoggers.get(key);
            if (ref == null) {
                return null;
            }
            Logger logger = ref.get();
            // A cleared reference is disposed here, which also removes its entry from the
            // table.
            if (logger == null) {
                // Hashtable holds stale weak reference
                // to a logger which has been GC-ed.
                ref.dispose();
            }
            return logger;
        }

        // Adds the logger under its section and name unless a live
        // logger is already registered for them.
        synchronized boolean addLocalLogger(Logger logger) {
            final String jdkLoggerName = logger.getJdkLoggerName();
            if (jdkLoggerName == null) {
                throw new NullPointerException();
            }
            final String ucmTraceSection = logger.getUcmTraceSection();
            String key = loggerKey(ucmTraceSection, jdkLoggerName);
            LoggerWeakRef ref = namedLoggers.get(key);
            if (ref != null) {
                if (ref.get() != null) {
                    // We already have a registered logger with the same name.
                    return false;
                } else {
                    // We have a stale reference to a logger which has been
                    // GC-ed. It is disposed here and replaced below.
                    ref.dispose();
                }
            }
            LogManager owner = getOwner();
            // The logger is attached to this manager before it becomes visible through the table,
            // all under the context lock.
            logger.setLogManager(owner);
            // owner.new is needed because LoggerWeakRef is an inner class of LogManager, and its
            // constructor registers with that owner's loggerRefQueue.
            ref = owner.new LoggerWeakRef(logger);
            namedLoggers.put(key, ref);
            return true;
        }

        // synchronized since it operates on the hashtable
        synchronized void removeLoggerRef(String key, LoggerWeakRef ref) {
            // Removes the entry only if the key still maps to this exact reference, so an old
            // reference cannot evict a newer logger stored under the same key.
            if (namedLoggers.get(key) == ref) {
                namedLoggers.remove(key);
            }
        }

        synchronized Enumeration<String> getLoggers() {
            return namedLoggers.keys();
        }

    }

    /**
     * Weak reference holding Logger. When Logger is GC'ed, the
     * LoggerWeakRef object is cleared and enqueued on loggerRefQueue,
     * from which it is disposed when the queue is drained.
     **/
    final class LoggerWeakRef extends WeakReference<Logger> {
        private String jdkLoggerName; // for quick access.
        private String ucmTraceSection; // for quick access.
        private boolean disposed = false; // used to make dispose() idem-potent

        LoggerWeakRef(Logger logger) {
        	// Registering with loggerRefQueue lets the garbage collector enqueue this reference
        	// once the logger is cleared. drainLoggerRefQueueBounded then polls it from there.
        	super(logger, loggerRefQueue);
            // Copied here because get() returns null after collection, when these values could no
            // longer be read from the logger.
            jdkLoggerName = logger.getJdkLoggerName();
            ucmTraceSection = logger.getUcmTraceSection();
        }

        /**
         * Marks this LoggerWeakRef as disposed and removes its entry from the table.
         * The dispose() call is idempotent - it can be safely called more than once
         * on the same LoggerWeakRef, without any ill effects.
         */
        void dispose() {
             // The flag is set under this reference's own lock, so concurrent drains and lookups
             // change it only once.
             synchronized (this) {
                if (disposed) return;
                disposed = true;
            }
            getUserContext().removeLoggerRef(loggerKey(ucmTraceSection, jdkLoggerName), this);
       }
    }


    static {
    	// Runs once at class initialization. doPrivileged lets construction run with this class's
    	// own permissions when a security manager is present.
    	manager = AccessController.doPrivileged(
    			new PrivilegedAction<LogManager>() {
    				public LogManager run() {
                        // Install it as the global manager
   						return new LogManager();
    				}
    	});
    }
}
