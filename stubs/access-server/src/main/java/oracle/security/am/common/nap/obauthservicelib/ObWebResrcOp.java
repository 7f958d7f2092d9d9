/*
 * Stand-in for the access server API's resource operation: resource type, resource name, the
 * operation on it and the authentication scheme that protects it.
 */
package oracle.security.am.common.nap.obauthservicelib;

public class ObWebResrcOp {

    private final String m_type;
    private final String m_resource;
    private String m_operation;
    private String m_schemeId;

    public ObWebResrcOp(String type, String resource, String operation) {
        m_type = type;
        m_resource = resource;
        m_operation = operation;
    }

    public String getResourceType() {
        return m_type;
    }

    public String getResource() {
        return m_resource;
    }

    public String getResourceOperation() {
        return m_operation;
    }

    public void setResourceOperation(String operation) {
        m_operation = operation;
    }

    public String getAuthenticationSchemeId() {
        return m_schemeId;
    }

    public void setAuthenticationSchemeId(String schemeId) {
        m_schemeId = schemeId;
    }
}
