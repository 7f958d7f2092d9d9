/*
 * Stand-in for the access server API's audit event: names the agent that calls.
 */
package oracle.security.am.common.nap.obauthservicelib;

public class ObAAAEvent {

    private String m_callerId;

    public void setCallerId(String callerId) {
        m_callerId = callerId;
    }

    public String getCallerId() {
        return m_callerId;
    }
}
