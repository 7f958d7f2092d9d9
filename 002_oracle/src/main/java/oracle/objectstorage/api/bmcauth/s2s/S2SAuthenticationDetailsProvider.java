/*
 * A service-to-service identity: the signing key is a session key and the key id names a
 * security token, which the provider renews on refresh; it also names the namespace to use.
 */
package oracle.objectstorage.api.bmcauth.s2s;

import oracle.objectstorage.api.bmcauth.auth.AuthenticationDetailsProvider;

public interface S2SAuthenticationDetailsProvider extends AuthenticationDetailsProvider {
    String getNamespace();

    /** Drops the current token so the next key id names a new one. */
    void refresh();
}
