/*
 * State and common behaviour of the user sessions: the client the session is bound to, the
 * authenticated user as the server reports it, the session status (1 logged in, 2 logged out,
 * 3 credentials rejected, 4 expired) with its error code, and the actions the server returned.
 */
package oracle.security.am.asdk;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.am.asdk.impl.AccessLogger;
import oracle.security.am.common.nap.constants.ObNapConstants;
import oracle.security.am.common.nap.obauthservicelib.ObAAAStatus;
import oracle.security.am.common.nap.obauthservicelib.ObAuthUser;
import oracle.security.am.common.nap.util.ObKeyValMap;
import oracle.security.am.common.nap.util.ValNameList;

public abstract class BaseUserSession implements Cloneable {

    protected Logger m_logger = AccessLogger.getLogger();
    protected AccessClient m_accessClient;
    protected LocalAccessClient m_localAccessClient;
    protected ObAuthUser m_authUser;
    protected int m_status;
    protected int m_error;
    protected int m_level;
    protected String m_location = "";
    protected String m_userIdentity;
    protected String m_sessionId;
    protected int m_startTime;
    protected int m_lastUseTime;
    protected int m_tokenMaxIdleTime;
    protected int m_tokenLongestIdleTime;
    protected boolean m_sessionValid;
    protected boolean m_lazyload;
    protected String p_error;
    protected ObKeyValMap m_actions = new ObKeyValMap();

    protected BaseUserSession(AccessClient aClient) throws AccessException {
        m_accessClient = aClient;
        m_authUser = new ObAuthUser(napVersion(aClient == null ? null : aClient.getInstanceNAPVersion()));
    }

    protected BaseUserSession(LocalAccessClient aClient) throws AccessException {
        m_localAccessClient = aClient;
        m_authUser = new ObAuthUser(napVersion(aClient == null ? null : aClient.getInstanceNAPVersion()));
    }

    private ObNapConstants.NAPVersion napVersion(String version) throws AccessException {
        if (version == null) {
            m_logger.log(Level.SEVERE, "OAMAGENT-02027");
            throw new AccessException("OAMAGENT-02027");
        }
        return ObNapConstants.NAPVersion.getValue(version);
    }

    public int getStatus() throws AccessException {
        return m_status;
    }

    public int getLevel() throws AccessException {
        return m_level;
    }

    public String getUserIdentity() throws AccessException {
        return m_userIdentity;
    }

    public String getLocation() throws AccessException {
        return m_location;
    }

    /** Keeps the actions (name/value pairs) the server returned with a result. */
    protected void setActions(ObKeyValMap actions) {
        m_actions.putAll(actions);
    }

    protected void setLocation(String location) throws AccessException {
        m_location = validateIPAddress(location);
    }

    /** An IPv4 or IPv6 address as it is, null as ""; anything else is refused. */
    protected String validateIPAddress(String location) throws AccessException {
        if (location == null || location.isEmpty()) {
            return "";
        }
        boolean v4 = location.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
        boolean v6 = location.contains(":") && location.matches("[0-9a-fA-F:.]+");
        if (!v4 && !v6) {
            m_logger.log(Level.SEVERE, "OAMAGENT-02068", "location");
            throw new AccessException("OAMAGENT-02068", "location");
        }
        return location;
    }

    /** A session holds no credentials to authorize with; PseudoUserSession, which does, overrides this. */
    protected boolean isAuthorized(ResourceRequest resReq, ValNameList requiredActions, boolean allActions,
                                   ObAAAStatus opStatus) throws AccessException {
        m_logger.log(Level.SEVERE, "OAMAGENT-02005");
        throw new OperationNotPermittedException("OAMAGENT-02005");
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        BaseUserSession copy = (BaseUserSession) super.clone();
        copy.m_actions = new ObKeyValMap();
        copy.m_actions.putAll(m_actions);
        return copy;
    }
}
