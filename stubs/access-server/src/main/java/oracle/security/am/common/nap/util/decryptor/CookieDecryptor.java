/*
 * Stand-in for the access server API's cookie decryptor: decrypts a session token with the agent
 * key and reads its fields.
 */
package oracle.security.am.common.nap.util.decryptor;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import oracle.security.am.common.nap.constants.ObNapConstants;
import oracle.security.am.common.nap.util.CookieContent;
import oracle.security.am.common.nap.util.CryptFactory;
import oracle.security.am.common.nap.util.ObKeyValMap;

public class CookieDecryptor {

    private final ObNapConstants.NAPVersion m_version;
    private final byte[] m_agentKey;

    public CookieDecryptor(ObNapConstants.NAPVersion version, byte[] agentKey) {
        m_version = version;
        m_agentKey = agentKey;
    }

    /** Throws when the token was not made with this agent's key. */
    public CookieContent getDecryptedCookieParams(String token, boolean complete) throws GeneralSecurityException {
        byte[] plain = CryptFactory.getCryptor(m_version).decrypt(token.getBytes(StandardCharsets.UTF_8), m_agentKey);
        return new CookieContent(new ObKeyValMap(new String(plain, StandardCharsets.UTF_8)));
    }
}
