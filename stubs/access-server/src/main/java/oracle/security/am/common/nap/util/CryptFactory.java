/*
 * Stand-in for the access server API's cryptor factory: one cryptor serves every NAP version.
 */
package oracle.security.am.common.nap.util;

import oracle.security.am.common.nap.constants.ObNapConstants;

public final class CryptFactory {

    private CryptFactory() {
    }

    public static Cryptor getCryptor(ObNapConstants.NAPVersion version) {
        return new Cryptor();
    }
}
