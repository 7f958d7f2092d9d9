/*
 * An access client's configuration: the items it was given as key/value text ("id" = the agent
 * profile id; "agentKey" = the agent's shared key; the session limits
 * cookieSessionTime, idleSessionTimeout and tokenValidityPeriod in seconds, 0 or absent meaning
 * no limit), and any user-defined parameter under its own name.
 */
package oracle.security.am.asdk.impl;

import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

import oracle.security.am.common.nap.constants.ObNapConstants;
import oracle.security.am.common.nap.util.ObKeyValMap;

public class Configuration {

    private final ObKeyValMap m_items;

    public Configuration(ObKeyValMap items, Logger logger, ObNapConstants.NAPVersion napVersion) {
        m_items = items;
    }

    public ObKeyValMap getAllItems() {
        return m_items;
    }

    public String getWebgateId() {
        return m_items.GetVal("id");
    }

    public byte[] getAgentKey() {
        String key = m_items.GetVal("agentKey");
        return key == null ? null : key.getBytes(StandardCharsets.UTF_8);
    }

    public int getCookieSessionTime() {
        return m_items.GetIntVal("cookieSessionTime", 0);
    }

    public int getIdleSessionTimeout() {
        return m_items.GetIntVal("idleSessionTimeout", 0);
    }

    public int getTokenValidityPeriod() {
        return m_items.GetIntVal("tokenValidityPeriod", 0);
    }

    public String getUserDefinedParameter(String name) {
        return m_items.GetVal(name);
    }
}
