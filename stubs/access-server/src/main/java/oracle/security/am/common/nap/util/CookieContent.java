/*
 * Stand-in for the access server API's decrypted session cookie: the fields the server wrote into
 * the token (see the store's cookie keys).
 */
package oracle.security.am.common.nap.util;

public class CookieContent {

    private final ObKeyValMap m_fields;

    public CookieContent(ObKeyValMap fields) {
        m_fields = fields;
    }

    public String getSessionStartTime() {
        return m_fields.GetVal("sst");
    }

    public String getAuthIdentifier() {
        return m_fields.GetVal("dn");
    }

    public String getClientIPAddress() {
        return m_fields.GetVal("ip");
    }

    public String getAuthLevel() {
        return m_fields.GetVal("lvl");
    }

    public String getSessionIdentifier() {
        return m_fields.GetVal("sid");
    }
}
