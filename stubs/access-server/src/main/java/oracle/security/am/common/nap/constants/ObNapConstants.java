/*
 * Stand-in for the access server API's NAP protocol constants: the protocol versions.
 */
package oracle.security.am.common.nap.constants;

public final class ObNapConstants {

    private ObNapConstants() {
    }

    public enum NAPVersion {
        VERSION_3, VERSION_4, VERSION_5;

        /** The version with this name, or null for an unknown name. */
        public static NAPVersion getValue(String name) {
            for (NAPVersion v : values()) {
                if (v.name().equals(name)) {
                    return v;
                }
            }
            return null;
        }
    }
}
