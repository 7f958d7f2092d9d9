/*
 * Stand-in for the access server API's local AAA service client: the service client of an agent
 * profile running in the server's own process, plus master tokens that bind a session to a device.
 */
package oracle.security.am.common.aaaclient;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import oracle.security.am.common.nap.constants.ObNapConstants;
import oracle.security.am.common.nap.obauthservicelib.ObAAAStatus;

public class ObAAALocalServiceClient extends ObAAAServiceClient {

    private static final Map<String, String[]> s_masterTokens = new HashMap<>();

    /** Refuses a profile the server does not know; options carry "NAPVersion". */
    public ObAAALocalServiceClient(String agentProfile, HashMap<String, String> options) {
        super(agentProfile, ObNapConstants.NAPVersion.getValue(options.get("NAPVersion")));
        if (m_store.agentSecret(agentProfile) == null) {
            throw new IllegalArgumentException("unknown agent profile " + agentProfile);
        }
    }

    /** A master token for a live session and the device it was used from; null for an unknown session. */
    public String getMasterToken(String sessionId, String deviceFingerPrintId) {
        synchronized (s_masterTokens) {
            if (m_store.session(sessionId, new ObAAAStatus()) == null) {
                return null;
            }
            String master = UUID.randomUUID().toString();
            s_masterTokens.put(master, new String[] {sessionId, deviceFingerPrintId});
            return master;
        }
    }

    /** The session id a master token stands for, if that session is still live and matches sessionId when given. */
    public String getUserToken(String sessionId, String oamMasterToken, String agentId) {
        synchronized (s_masterTokens) {
            String[] bound = s_masterTokens.get(oamMasterToken);
            if (bound == null || (sessionId != null && !sessionId.equals(bound[0]))
                    || m_store.session(bound[0], new ObAAAStatus()) == null) {
                return null;
            }
            return bound[0];
        }
    }
}
