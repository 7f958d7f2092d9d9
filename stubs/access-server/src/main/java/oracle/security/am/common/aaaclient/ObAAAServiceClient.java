/*
 * Stand-in for the access server API's AAA service client: answers the SDK's authentication,
 * authorization and session calls from the in-process AccessStore. Failures return false (or null)
 * and set the status codes listed in AccessStore.
 */
package oracle.security.am.common.aaaclient;

import java.util.Map;

import oracle.security.am.common.nap.AuthnIteration;
import oracle.security.am.common.nap.constants.ObNapConstants;
import oracle.security.am.common.nap.obauthservicelib.ObAAAEvent;
import oracle.security.am.common.nap.obauthservicelib.ObAAAStatus;
import oracle.security.am.common.nap.obauthservicelib.ObAuthUser;
import oracle.security.am.common.nap.obauthservicelib.ObUserCreds;
import oracle.security.am.common.nap.obauthservicelib.ObWebResrcOp;
import oracle.security.am.common.nap.util.ObKeyValMap;
import oracle.security.am.common.nap.util.ValNameList;

public class ObAAAServiceClient {

    protected final AccessStore m_store = AccessStore.get();
    protected final String m_agentId;
    private final ObNapConstants.NAPVersion m_version;

    public ObAAAServiceClient(String agentId, ObNapConstants.NAPVersion version) {
        m_agentId = agentId;
        m_version = version;
    }

    public ObNapConstants.NAPVersion getNAPVersion() {
        return m_version;
    }

    /** The authentication scheme protecting a resource, or null when no policy covers it. */
    public String getAuthnSchemeId(ObWebResrcOp resrcOp) {
        return m_store.policyFor(resrcOp.getResource(), "scheme");
    }

    public boolean AuthenticateWAudit(ObKeyValMap retainerInfo, ObUserCreds creds, ObAuthUser authUser,
                                      ValNameList authentInfo, ObKeyValMap authActions, ObAAAEvent event,
                                      ObWebResrcOp resrcOp, ObKeyValMap additionalInfo, ObAAAStatus eventStatus,
                                      ObAAAStatus opStatus) throws Exception {
        String agentId = retainerInfo.GetVal("AGID");
        if (!m_store.authenticate(agentId, creds, resrcOp, authUser, opStatus)) {
            return false;
        }
        authentInfo.SetValAlias("sd", m_store.createSession(agentId, creds.get("userid"), authUser));
        return true;
    }

    public boolean authenticateForDCC(ObKeyValMap retainerInfo, ObUserCreds creds, ObAuthUser authUser,
                                      ValNameList authentInfo, ObKeyValMap authActions, ObAAAEvent event,
                                      ObWebResrcOp resrcOp, ObKeyValMap additionalInfo, ObAAAStatus eventStatus,
                                      String initiatorAgentContext, AuthnIteration authnIteration,
                                      StringBuilder initiatorToken, ObAAAStatus opStatus) throws Exception {
        return AuthenticateWAudit(retainerInfo, creds, authUser, authentInfo, authActions, event, resrcOp,
                additionalInfo, eventStatus, opStatus);
    }

    public boolean authenticateWithOutSessionCreation(ObKeyValMap retainerInfo, ObUserCreds creds,
                                                      ObAuthUser authUser, ValNameList authentInfo,
                                                      ObKeyValMap authnActions, ObWebResrcOp resrcOp,
                                                      ObKeyValMap additionalInfo, ObAAAStatus authnStatus) {
        return m_store.authenticate(retainerInfo.GetVal("AGID"), creds, resrcOp, authUser, authnStatus);
    }

    public boolean authenticateAndAuthorize(ObKeyValMap retainerInfo, ObUserCreds creds, ObAuthUser authUser,
                                            ValNameList authentInfo, ObWebResrcOp resrcOp,
                                            ObKeyValMap additionalInfo, ObKeyValMap authnActions,
                                            ObKeyValMap authzActions, ObAAAStatus authnStatus,
                                            ObAAAStatus authzStatus) {
        if (!m_store.authenticate(retainerInfo.GetVal("AGID"), creds, resrcOp, authUser, authnStatus)) {
            return false;
        }
        if (!m_store.authorize(creds.get("userid"), resrcOp)) {
            authnStatus.set(10, 0);
            authzStatus.set(9, 0);
            return false;
        }
        return true;
    }

    /** Version 4/5 session lookup: the session map under "nt". */
    public boolean getSessionInfo(String token, String agentId, ObKeyValMap additionalInfo, ObAAAStatus status) {
        return report(token, "nt", additionalInfo, status) != null;
    }

    /** Version 3 session lookup: the session map under "at" and the token in use. */
    public boolean getSessionInfo(String token, String agentId, ObKeyValMap additionalInfo, ObAAAStatus status,
                                  StringBuilder newToken) {
        if (report(token, "at", additionalInfo, status) == null) {
            return false;
        }
        newToken.setLength(0);
        newToken.append(token);
        return true;
    }

    /** Like the version 3 lookup, but hands out a fresh token for the agent. */
    public boolean getNewSessionToken(String token, String agentId, ObKeyValMap additionalInfo, ObAAAStatus status,
                                      StringBuilder newToken) throws Exception {
        AccessStore.Session session = report(token, "at", additionalInfo, status);
        if (session == null) {
            return false;
        }
        newToken.setLength(0);
        newToken.append(m_store.issueToken(session, agentId));
        return true;
    }

    private AccessStore.Session report(String token, String key, ObKeyValMap additionalInfo, ObAAAStatus status) {
        AccessStore.Session session = m_store.sessionOf(token, status);
        if (session != null) {
            additionalInfo.SetValAlias(key, m_store.sessionMap(session).toString());
        }
        return session;
    }

    /** A fresh token, for the agent, of the session the user's current token belongs to. */
    public boolean generateSessionToken(ObAuthUser authUser, String agentId, ObAAAStatus status) throws Exception {
        AccessStore.Session session = m_store.sessionOf(authUser.getSessionToken(), status);
        if (session == null) {
            return false;
        }
        authUser.setSessionToken(m_store.issueToken(session, agentId));
        return true;
    }

    /** A further token of the user's session; the scope is kept with the session's attributes. */
    public String getScopedSessionToken(ObAuthUser authUser, ObKeyValMap scope, ObAAAStatus status) throws Exception {
        AccessStore.Session session = m_store.sessionOf(authUser.getSessionToken(), status);
        if (session == null) {
            return null;
        }
        if (scope != null) {
            session.attributes.putAll(scope);
        }
        return m_store.issueToken(session, m_agentId);
    }

    /** A token of a new session for the asserted user id. */
    public String getScopedSessionToken(String userAssertion, ObKeyValMap scope, ObAAAStatus status) throws Exception {
        if (!m_store.knowsUser(userAssertion)) {
            status.set(94, 0);
            return null;
        }
        AccessStore.Session session = m_store.addSession(userAssertion, 0);
        if (scope != null) {
            session.attributes.putAll(scope);
        }
        return m_store.issueToken(session, m_agentId);
    }

    public boolean logOut(String token, ObAAAStatus status) {
        AccessStore.Session session = m_store.sessionOf(token, status);
        if (session == null) {
            return false;
        }
        m_store.remove(session.id);
        return true;
    }

    public boolean enumerateSessions(String userId, ObKeyValMap sessionIds, ObAAAStatus status) {
        if (!m_store.knowsUser(userId)) {
            status.set(91, 0);
            return false;
        }
        int n = 0;
        for (Map.Entry<String, AccessStore.Session> e : m_store.sessions().entrySet()) {
            if (userId.equals(e.getValue().userId)) {
                sessionIds.SetValAlias(Integer.toString(++n), e.getKey());
            }
        }
        return true;
    }

    public boolean terminateSession(String sessionId, ObAAAStatus status) {
        if (m_store.session(sessionId, status) == null) {
            return false;
        }
        m_store.remove(sessionId);
        return true;
    }

    public boolean updateSession(String sessionId, ObKeyValMap details, ObAAAStatus status) {
        AccessStore.Session session = m_store.session(sessionId, status);
        if (session == null) {
            return false;
        }
        session.attributes.putAll(details);
        return true;
    }

    public boolean readSession(String sessionId, ObKeyValMap details, ObAAAStatus status) {
        AccessStore.Session session = m_store.session(sessionId, status);
        if (session == null) {
            return false;
        }
        details.putAll(session.attributes);
        return true;
    }
}
