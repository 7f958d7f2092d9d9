/*
 * Stand-in for the engine link's OILink: whether the in-process engine is loaded, and its
 * version. The stand-in is Java, so init always succeeds.
 */
package net.solbero.oilink;

public final class OILink {
    private static Status status;

    public static final class Status {
        public boolean isAvailable() {
            return true;
        }

        public OITVersion getVersionInfo() {
            return new OITVersion();
        }
    }

    private OILink() {
    }

    public static synchronized Status getStatus() {
        return status;
    }

    public static synchronized Status init() {
        if (status == null)
            status = new Status();
        return status;
    }
}
