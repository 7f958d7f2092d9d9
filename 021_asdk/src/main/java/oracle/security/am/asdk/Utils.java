/*
 * HMAC helpers for session tokens: an agent's hash key is derived from its id and shared key, and
 * a token's HMAC is carried as hex text in front of it ("hmac~token").
 */
package oracle.security.am.asdk;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.logging.Logger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Utils {

    public enum HMACHashingAlgo {
        HmacSHA1
    }

    private Utils() {
    }

    /** The HMAC key of an agent: HMAC-SHA256 of the agent id under the agent's shared key. */
    public static byte[] getAgentHashKey(String agentId, Logger logger, byte[] agentKey) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(agentKey, "HmacSHA256"));
        return mac.doFinal(agentId.getBytes(StandardCharsets.UTF_8));
    }

    /** The HMAC of the data under the key, as hex text. */
    public static String getHmacShaSalt(byte[] key, String data, HMACHashingAlgo algo, Logger logger)
            throws GeneralSecurityException {
        Mac mac = Mac.getInstance(algo.name());
        mac.init(new SecretKeySpec(key, algo.name()));
        return HexFormat.of().formatHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    /** Whether hmac is the HMAC of the data under the key. */
    public static boolean validateHmacShaSalt(byte[] key, String hmac, String data, HMACHashingAlgo algo, Logger logger)
            throws GeneralSecurityException {
        return MessageDigest.isEqual(getHmacShaSalt(key, data, algo, logger).getBytes(StandardCharsets.UTF_8),
                hmac.getBytes(StandardCharsets.UTF_8));
    }
}
