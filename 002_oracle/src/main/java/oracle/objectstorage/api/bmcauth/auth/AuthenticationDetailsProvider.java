/*
 * Who signs the requests: the key id the service knows the signing key by, and the private key.
 */
package oracle.objectstorage.api.bmcauth.auth;

import java.security.PrivateKey;

public interface AuthenticationDetailsProvider {
    String getKeyId();

    PrivateKey getPrivateKey();
}
