/*
 * Holds the logger of the access client last created, for the SDK classes without a client of
 * their own.
 */
package oracle.security.am.asdk.impl;

import java.util.logging.Logger;

public final class AccessLogger {

    private static Logger s_logger;

    private AccessLogger() {
    }

    public static synchronized void setLogger(Logger logger) {
        s_logger = logger;
    }

    /** The logger set last, or the "AccessLogger" logger while none is set. */
    public static synchronized Logger getLogger() {
        return s_logger != null ? s_logger : Logger.getLogger("AccessLogger");
    }
}
