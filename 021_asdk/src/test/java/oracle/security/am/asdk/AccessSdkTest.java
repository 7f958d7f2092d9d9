/*
 * Runs the SDK's jobs on one local access client that is created once and shared by every test.
 * Helpers build a credential table, the payroll resource request and a logged-in session for
 * alice. The tests check session status codes (1 logged in, 2 logged out, 3 rejected) and error
 * codes. They read m_error and m_sessionId directly, since the test is in the SDK's package.
 * Failures are checked by message prefix, because an AccessException message starts with its key.
 */
package oracle.security.am.asdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The SDK's jobs on a local access client for profile wg1, against the in-process server seeded from access-server.properties. */
class AccessSdkTest {

    private static LocalAccessClient client;

    @BeforeAll
    static void createClient() throws AccessException {
        client = LocalAccessClient.createInstance("wg1", null, LocalAccessClient.CompatibilityMode.OAM_12C);
    }

    /**
     * The keys userid and password are the credential names the sessions are given.
     */
    private static Hashtable<String, String> creds(String user, String password) {
        Hashtable<String, String> creds = new Hashtable<>();
        creds.put("userid", user);
        creds.put("password", password);
        return creds;
    }

    private static ResourceRequest payroll() throws AccessException {
        // Each call makes a new request, and the constructor asks the client's server for the
        // resource's authentication scheme.
        return new ResourceRequest(client, "http", "//app.example/payroll/report.html", "GET");
    }

    private static UserSession login() throws AccessException {
        return new UserSession(client, payroll(), creds("alice", "alice-pw"));
    }

    @Test
    void createsClientForKnownProfileOnly() {
        assertTrue(client.isInitialized());
        // Profile wg9 is unknown, so creating a client for it must fail with key OAMAGENT-02010.
        AccessException e = assertThrows(AccessException.class,
                () -> LocalAccessClient.createInstance("wg9", null, LocalAccessClient.CompatibilityMode.OAM_12C));
        assertTrue(e.getMessage().startsWith("OAMAGENT-02010"), e.getMessage());
    }

    @Test
    void authenticatesUser() throws AccessException {
        UserSession session = login();
        assertEquals(1, session.getStatus());
        assertEquals("cn=alice,ou=people,dc=example", session.getUserIdentity());
        assertEquals(2, session.getLevel());
    }

    @Test
    void rejectsWrongPassword() throws AccessException {
        UserSession session = new UserSession(client, payroll(), creds("alice", "wrong"));
        assertEquals(3, session.getStatus());
        // A wrong password leaves the session in status 3, with error 101 kept in m_error.
        assertEquals(101, session.m_error);
    }

    @Test
    void authorizesByPolicy() throws AccessException {
        assertEquals(1, new PseudoUserSession(client, payroll(), creds("alice", "alice-pw"), true).getStatus());
        PseudoUserSession bob = new PseudoUserSession(client, payroll(), creds("bob", "bob-pw"), true);
        assertEquals(3, bob.getStatus());
        // Bob's credentials are accepted but the policy refuses him, so he gets status 3 with
        // error 110.
        assertEquals(110, bob.m_error);
    }

    @Test
    void readsAndSetsSessionAttributes() throws AccessException {
        UserSession session = login();
        Hashtable<String, String> attributes = new Hashtable<>();
        attributes.put("department", "Payroll Office");
        // Attributes written through the client must be readable again from the same session.
        assertTrue(session.setSessionAttributes(client, attributes));
        assertEquals("Payroll Office", session.getSessionAttributes(client).get("department"));
    }

    @Test
    void makesSessionFromToken() throws AccessException {
        UserSession session = login();
        String token = session.getSessionToken();
        // A session rebuilt from the token must be the same logged-in user and session id.
        UserSession restored = new UserSession(client, token);
        assertEquals(1, restored.getStatus());
        assertEquals(session.getUserIdentity(), restored.getUserIdentity());
        assertEquals(session.m_sessionId, restored.m_sessionId);
        // Putting one character in front of the token changes it, so it must be refused with
        // OAMAGENT-02077.
        AccessException e = assertThrows(AccessException.class, () -> new UserSession(client, "0" + token));
        assertTrue(e.getMessage().startsWith("OAMAGENT-02077"), e.getMessage());
    }

    @Test
    void logsOut() throws AccessException {
        UserSession session = login();
        String token = session.getSessionToken();
        // After logoff the session is status 2, and its old token must no longer give a session.
        session.logoff();
        assertEquals(2, session.getStatus());
        AccessException e = assertThrows(AccessException.class, () -> new UserSession(client, token));
        assertTrue(e.getMessage().startsWith("OAMAGENT-02077"), e.getMessage());
    }
}
