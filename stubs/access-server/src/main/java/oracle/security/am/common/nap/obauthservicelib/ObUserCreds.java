/*
 * Stand-in for the access server API's user credentials: the name/value pairs a user submits
 * ("userid" and "password" for the store's password schemes).
 */
package oracle.security.am.common.nap.obauthservicelib;

import oracle.security.am.common.nap.util.ObKeyValMap;

public class ObUserCreds {

    private final ObKeyValMap m_creds;

    public ObUserCreds(ObKeyValMap creds) {
        m_creds = creds;
    }

    public String get(String name) {
        return m_creds.GetVal(name);
    }
}
