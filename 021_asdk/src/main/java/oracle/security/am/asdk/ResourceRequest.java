/*
 * A request for a resource (type, name, operation) made on one access client. The client's server
 * names the authentication scheme that protects the resource; the retainer info carries the agent
 * id (AGID) that the sessions fill in.
 */
package oracle.security.am.asdk;

import java.util.logging.Level;

import oracle.security.am.common.nap.obauthservicelib.ObWebResrcOp;
import oracle.security.am.common.nap.util.ObKeyValMap;

public class ResourceRequest {

    AccessClient m_accessClient;
    LocalAccessClient m_localAccessClient;

    private final String m_resource;
    private final String m_operation;
    private final ObWebResrcOp m_resrcOp;
    private final ObKeyValMap m_retainerInfo = new ObKeyValMap();
    private final String m_schemeId;

    public ResourceRequest(LocalAccessClient client, String resourceType, String resource, String operation)
            throws AccessException {
        if (client == null) {
            throw new AccessException("OAMAGENT-02027");
        }
        if (resource == null || operation == null) {
            client.getLogger().log(Level.SEVERE, "OAMAGENT-02060");
            throw new AccessException("OAMAGENT-02060");
        }
        m_localAccessClient = client;
        m_resource = resource;
        m_operation = operation;
        m_resrcOp = new ObWebResrcOp(resourceType, resource, operation);
        m_schemeId = client.getObClient().getAuthnSchemeId(m_resrcOp);
    }

    public String getResource() {
        return m_resource;
    }

    public String getOperation() {
        return m_operation;
    }

    protected String getSchemeId() {
        return m_schemeId;
    }

    protected ObKeyValMap getRetainerInfo() {
        return m_retainerInfo;
    }

    protected ObWebResrcOp getResrcOp() {
        return m_resrcOp;
    }
}
