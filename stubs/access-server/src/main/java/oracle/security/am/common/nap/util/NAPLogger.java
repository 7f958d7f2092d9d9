/*
 * Stand-in for the access server API's logger holder: keeps the logger the SDK hands over.
 */
package oracle.security.am.common.nap.util;

import java.util.logging.Logger;

public final class NAPLogger {

    private static Logger s_logger;

    private NAPLogger() {
    }

    public static synchronized void setLogger(Logger logger) {
        s_logger = logger;
    }

    /** The logger set last, or the "NAPLogger" logger while none is set. */
    public static synchronized Logger getLogger() {
        return s_logger != null ? s_logger : Logger.getLogger("NAPLogger");
    }
}
