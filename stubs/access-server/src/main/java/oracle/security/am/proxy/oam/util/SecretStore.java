/*
 * Stand-in for the agent proxy's secret store: the shared secret of an agent profile, as
 * the in-process access server holds it.
 */
package oracle.security.am.proxy.oam.util;

import oracle.security.am.common.aaaclient.AccessStore;

public final class SecretStore {

    private SecretStore() {
    }

    /** The profile's shared secret; throws for an unknown profile. */
    public static byte[] getWebGateSharedSecret(String webgateProfile) {
        byte[] secret = AccessStore.get().agentSecret(webgateProfile);
        if (secret == null) {
            throw new IllegalArgumentException("no shared secret for " + webgateProfile);
        }
        return secret;
    }
}
