/*
 * The remote form of the access client, as the sessions use it: its NAP version, service client
 * and configuration, and the default instance. Nothing in this tree creates one, so a new
 * AccessClient is uninitialized and getDefaultInstance refuses; the jobs run on LocalAccessClient.
 */
package oracle.security.am.asdk;

import java.util.logging.Level;

import oracle.security.am.asdk.impl.AccessLogger;
import oracle.security.am.asdk.impl.Configuration;
import oracle.security.am.common.aaaclient.ObAAAServiceClient;
import oracle.security.am.common.nap.constants.ObNapConstants;
import oracle.security.am.common.nap.util.ObKeyValMap;

public class AccessClient {

    private static AccessClient s_clientInstance;

    private ObAAAServiceClient m_obClient;
    private Configuration m_config;
    private ObNapConstants.NAPVersion m_napVersion = ObNapConstants.NAPVersion.VERSION_5;

    public static synchronized AccessClient getDefaultInstance() throws AccessException {
        if (s_clientInstance == null || !s_clientInstance.isInitialized()) {
            throw new AccessException("OAMAGENT-02027");
        }
        return s_clientInstance;
    }

    public String getInstanceNAPVersion() {
        return m_napVersion.toString();
    }

    public boolean isInitialized() {
        return m_obClient != null;
    }

    protected ObAAAServiceClient getObClient() throws AccessException {
        return getClient();
    }

    protected ObAAAServiceClient getClient() throws AccessException {
        if (!isInitialized()) {
            AccessLogger.getLogger().log(Level.SEVERE, "OAMAGENT-02010");
            throw new AccessException("OAMAGENT-02010");
        }
        return m_obClient;
    }

    protected Configuration getConfig() throws AccessException {
        if (m_config == null) {
            AccessLogger.getLogger().log(Level.SEVERE, "OAMAGENT-02027");
            throw new AccessException("OAMAGENT-02027");
        }
        return m_config;
    }

    /** The user-defined parameter of that name, read as "key=value ..." text; empty when not set. */
    protected ObKeyValMap getMapFromUserDefinedParamMapStr(String name) throws AccessException {
        String value = getConfig().getUserDefinedParameter(name);
        return value == null ? new ObKeyValMap() : new ObKeyValMap(value);
    }
}
