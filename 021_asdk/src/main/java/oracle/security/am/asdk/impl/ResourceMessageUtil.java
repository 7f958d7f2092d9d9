/*
 * Maps a failed AAA call's status to the message key the SDK reports for it.
 */
package oracle.security.am.asdk.impl;

import oracle.security.am.common.nap.obauthservicelib.ObAAAStatus;

public final class ResourceMessageUtil {

    /**
     * Private, so the class is used only through its static method.
     */
    private ResourceMessageUtil() {
    }

    /**
     * Picks a message key from the major status only. Codes 3 and 11 share a key, as do 9 and 92,
     * and any unlisted code gives OAMAGENT-02014; for example 23 gives OAMAGENT-02003. A null
     * status throws NullPointerException.
     */
    public static String mapAAAStatus(ObAAAStatus status) {
        switch (status.getMajorStatus()) {
            case 3:
            case 11:
                return "OAMAGENT-02070";
            case 23:
                return "OAMAGENT-02003";
            case 70:
                return "OAMAGENT-02079";
            case 71:
                return "OAMAGENT-02033";
            case 9:
            case 92:
                return "OAMAGENT-02005";
            case 93:
                return "OAMAGENT-02083";
            case 94:
                return "OAMAGENT-02084";
            case 95:
                return "OAMAGENT-02085";
            default:
                return "OAMAGENT-02014";
        }
    }
}
