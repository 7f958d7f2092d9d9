/*
 * Stand-in for the access server API's authenticated user: what the server reports about a user's
 * session (DN, IP, level, start and last-use time, idle limits) and the session token.
 */
package oracle.security.am.common.nap.obauthservicelib;

import oracle.security.am.common.nap.constants.ObNapConstants;
import oracle.security.am.common.nap.util.ObKeyValMap;

public class ObAuthUser {

    private final ObNapConstants.NAPVersion m_version;
    private String m_token;
    private String m_dn;
    private String m_ip;
    private int m_level;
    private long m_sst;
    private long m_srt;
    private long m_maxIdle;
    private long m_longestIdle;

    public ObAuthUser(ObNapConstants.NAPVersion version) {
        m_version = version;
    }

    /** Takes the fields of a session map as the server writes it (dn, Ip, ACL, SST, SRT, MIST, LIST). */
    public void SetInstance(ObKeyValMap map) {
        m_dn = map.GetVal("dn");
        m_ip = map.GetVal("Ip");
        m_level = map.GetIntVal("ACL", 0);
        m_sst = map.GetIntVal("SST", 0);
        m_srt = map.GetIntVal("SRT", 0);
        m_maxIdle = map.GetIntVal("MIST", 0);
        m_longestIdle = map.GetIntVal("LIST", 0);
    }

    public String getSessionToken() {
        return m_token;
    }

    public void setSessionToken(String token) {
        m_token = token;
    }

    public String getDn() {
        return m_dn;
    }

    public void setDnKey(String dn) {
        m_dn = dn;
    }

    public String getIp() {
        return m_ip;
    }

    public void setIp(String ip) {
        m_ip = ip;
    }

    public void setAuthnLevel(int level) {
        m_level = level;
    }

    public int getAuthSchemeLevel() {
        return m_level;
    }

    public long getSst() {
        return m_sst;
    }

    public long getSrt() {
        return m_srt;
    }

    public long getTokenMaxIdleTime() {
        return m_maxIdle;
    }

    public long getTokenLongestIdleTime() {
        return m_longestIdle;
    }
}
