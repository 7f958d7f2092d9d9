/*
 * Stand-in for the access server API's operation status: the major and minor codes the server
 * sets when a call fails (codes as the SDK reads them, see AccessStore).
 */
package oracle.security.am.common.nap.obauthservicelib;

public class ObAAAStatus {

    private int m_major;
    private int m_minor;

    public void set(int major, int minor) {
        m_major = major;
        m_minor = minor;
    }

    public int getMajorStatus() {
        return m_major;
    }

    public int getMinorStatus() {
        return m_minor;
    }

    @Override
    public String toString() {
        return "major=" + m_major + " minor=" + m_minor;
    }
}
