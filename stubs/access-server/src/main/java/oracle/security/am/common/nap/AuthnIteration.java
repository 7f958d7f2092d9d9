/*
 * Stand-in for the access server API's authentication iteration: the action data an authentication
 * plug-in leaves (for example PLUGIN_ERROR_RESPONSE).
 */
package oracle.security.am.common.nap;

import oracle.security.am.common.nap.util.ObKeyValMap;

public class AuthnIteration {

    private final ObKeyValMap m_actionData = new ObKeyValMap();

    public ObKeyValMap getActionData() {
        return m_actionData;
    }
}
