/*
 * Stand-in for the access server itself (no part of its API): the agents with their shared
 * secrets, authentication schemes, users, resource policies and live sessions, kept in memory.
 * Agents, schemes, users, policies and session limits are read once from the class path file
 * access-server.properties:
 *   agent.<id>.secret=<shared secret>        scheme.<id>.level=<level>
 *   user.<id>.password=<password>            user.<id>.dn=<distinguished name>
 *   policy.<name>.resource=<resource prefix> policy.<name>.scheme=<scheme id>
 *   policy.<name>.operations=GET,POST        policy.<name>.users=<user ids, comma separated>
 *   session.idle=<seconds>                   session.lifetime=<seconds>   (0 or absent: no limit)
 * Status codes set on failure, as the SDK reads them: 2 error, 9 not authorized, 10 authenticated
 * (authorization failed), 11/37 credentials rejected, 70/72 idle expired, 70/73 lifetime expired,
 * 71 token not valid, 91 user or session not found, 94 unknown asserted user.
 */
package oracle.security.am.common.aaaclient;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import oracle.security.am.common.nap.obauthservicelib.ObAAAStatus;
import oracle.security.am.common.nap.obauthservicelib.ObAuthUser;
import oracle.security.am.common.nap.obauthservicelib.ObUserCreds;
import oracle.security.am.common.nap.obauthservicelib.ObWebResrcOp;
import oracle.security.am.common.nap.util.Cryptor;
import oracle.security.am.common.nap.util.ObKeyValMap;

public final class AccessStore {

    /** One live session. */
    static final class Session {
        final String id = UUID.randomUUID().toString();
        final String userId;
        final String dn;
        final String ip;
        final int level;
        final long start = now();
        long lastUse = start;
        long longestIdle;
        final ObKeyValMap attributes = new ObKeyValMap();

        Session(String userId, String dn, String ip, int level) {
            this.userId = userId;
            this.dn = dn;
            this.ip = ip == null ? "" : ip;
            this.level = level;
        }
    }

    private static AccessStore s_store;

    private final Properties m_data = new Properties();
    private final Map<String, Session> m_sessions = new HashMap<>();
    private final Map<String, String> m_tokens = new HashMap<>();

    private AccessStore() {
        try (InputStream in = AccessStore.class.getClassLoader().getResourceAsStream("access-server.properties")) {
            if (in != null) {
                m_data.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read access-server.properties", e);
        }
    }

    public static synchronized AccessStore get() {
        if (s_store == null) {
            s_store = new AccessStore();
        }
        return s_store;
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** The shared secret of an agent, or null for an unknown agent. */
    public synchronized byte[] agentSecret(String agentId) {
        String secret = m_data.getProperty("agent." + agentId + ".secret");
        return secret == null ? null : secret.getBytes(StandardCharsets.UTF_8);
    }

    /** The property of the policy whose resource prefix is the longest match for the resource. */
    synchronized String policyFor(String resource, String property) {
        String best = null;
        int bestLength = -1;
        for (String key : m_data.stringPropertyNames()) {
            if (key.startsWith("policy.") && key.endsWith(".resource")) {
                String prefix = m_data.getProperty(key);
                if (resource != null && resource.startsWith(prefix) && prefix.length() > bestLength) {
                    best = key.substring(0, key.length() - "resource".length());
                    bestLength = prefix.length();
                }
            }
        }
        return best == null ? null : m_data.getProperty(best + property);
    }

    /** Checks the user's password for the scheme protecting the resource and fills the user. */
    synchronized boolean authenticate(String agentId, ObUserCreds creds, ObWebResrcOp op, ObAuthUser user,
                                      ObAAAStatus status) {
        String scheme = op.getAuthenticationSchemeId() != null ? op.getAuthenticationSchemeId()
                : policyFor(op.getResource(), "scheme");
        String level = m_data.getProperty("scheme." + scheme + ".level");
        if (agentSecret(agentId) == null || level == null) {
            status.set(2, 0);
            return false;
        }
        String userId = creds.get("userid");
        String password = m_data.getProperty("user." + userId + ".password");
        if (password == null || !password.equals(creds.get("password"))) {
            status.set(11, 37);
            return false;
        }
        user.setDnKey(m_data.getProperty("user." + userId + ".dn", userId));
        user.setAuthnLevel(Integer.parseInt(level.trim()));
        return true;
    }

    /** Whether the policy of the resource lets the user perform the operation. */
    synchronized boolean authorize(String userId, ObWebResrcOp op) {
        String users = policyFor(op.getResource(), "users");
        String operations = policyFor(op.getResource(), "operations");
        return users != null && operations != null
                && Arrays.asList(users.split("\\s*,\\s*")).contains(userId)
                && Arrays.asList(operations.split("\\s*,\\s*")).contains(op.getResourceOperation());
    }

    /** Opens a session for an authenticated user and gives the user a token for the agent. */
    synchronized String createSession(String agentId, String userId, ObAuthUser user)
            throws GeneralSecurityException {
        Session session = new Session(userId, user.getDn(), user.getIp(), user.getAuthSchemeLevel());
        m_sessions.put(session.id, session);
        String token = issueToken(session, agentId);
        user.SetInstance(sessionMap(session));
        user.setSessionToken(token);
        return session.id;
    }

    /** A new token for the session, encrypted with the agent's secret so the agent can read it. */
    synchronized String issueToken(Session session, String agentId) throws GeneralSecurityException {
        byte[] secret = agentSecret(agentId);
        if (secret == null) {
            throw new GeneralSecurityException("unknown agent " + agentId);
        }
        ObKeyValMap cookie = new ObKeyValMap();
        cookie.SetValAlias("sid", session.id);
        cookie.SetValAlias("sst", Long.toString(session.start));
        cookie.SetValAlias("dn", session.dn);
        cookie.SetValAlias("ip", session.ip);
        cookie.SetValAlias("lvl", Integer.toString(session.level));
        String token = new String(new Cryptor().encrypt(cookie.toString().getBytes(StandardCharsets.UTF_8), secret),
                StandardCharsets.UTF_8);
        m_tokens.put(token, session.id);
        return token;
    }

    /** The session a token (with or without its "hmac~" prefix) belongs to; checks and marks its use. */
    synchronized Session sessionOf(String token, ObAAAStatus status) {
        Session session = token == null ? null : m_sessions.get(m_tokens.get(token.substring(token.lastIndexOf('~') + 1)));
        if (session == null) {
            status.set(71, 0);
            return null;
        }
        long now = now();
        int idle = Integer.parseInt(m_data.getProperty("session.idle", "0").trim());
        int lifetime = Integer.parseInt(m_data.getProperty("session.lifetime", "0").trim());
        if ((idle > 0 && now - session.lastUse > idle) || (lifetime > 0 && now - session.start > lifetime)) {
            status.set(70, idle > 0 && now - session.lastUse > idle ? 72 : 73);
            remove(session.id);
            return null;
        }
        session.longestIdle = Math.max(session.longestIdle, now - session.lastUse);
        session.lastUse = now;
        return session;
    }

    synchronized Session session(String sessionId, ObAAAStatus status) {
        Session session = sessionId == null ? null : m_sessions.get(sessionId);
        if (session == null) {
            status.set(91, 0);
        }
        return session;
    }

    synchronized Map<String, Session> sessions() {
        return m_sessions;
    }

    synchronized boolean knowsUser(String userId) {
        return m_data.getProperty("user." + userId + ".password") != null;
    }

    synchronized String dnOf(String userId) {
        return m_data.getProperty("user." + userId + ".dn", userId);
    }

    synchronized Session addSession(String userId, int level) {
        Session session = new Session(userId, dnOf(userId), "", level);
        m_sessions.put(session.id, session);
        return session;
    }

    synchronized void remove(String sessionId) {
        m_sessions.remove(sessionId);
        m_tokens.values().removeIf(sessionId::equals);
    }

    /** The session as the server reports it to agents. */
    synchronized ObKeyValMap sessionMap(Session session) {
        ObKeyValMap map = new ObKeyValMap();
        map.SetValAlias("dn", session.dn);
        map.SetValAlias("Ip", session.ip);
        map.SetValAlias("ACL", Integer.toString(session.level));
        map.SetValAlias("SST", Long.toString(session.start));
        map.SetValAlias("SRT", Long.toString(session.lastUse));
        map.SetValAlias("MIST", m_data.getProperty("session.idle", "0").trim());
        map.SetValAlias("LIST", Long.toString(session.longestIdle));
        map.SetValAlias("SessionId", session.id);
        return map;
    }
}
