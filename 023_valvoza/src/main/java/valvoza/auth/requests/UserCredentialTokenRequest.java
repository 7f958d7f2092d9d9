/*
 * Gets a token with the OAuth password grant for one user name and password. It consults
 * TokenCache before calling IDCS and stores each fresh token afterwards. The cache key pairs the
 * name with an HMAC of the password, so the same name with a different password never reuses the
 * other's token.
 */
package valvoza.auth.requests;

import zendatra.common.Report;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import valvoza.auth.requests.cache.TokenCache;
import zendatra.server.identity.idcs.token.IDCSOAuthToken;

public class UserCredentialTokenRequest extends AuthTokenRequest {

	/**
	 * 32 random bytes made once per class load; keys from an earlier JVM never match, which fits
	 * the in-memory cache.
	 */
	private static final byte[] CACHE_KEY_SECRET = newCacheKeySecret();

	private final String fName;
	private final String fPassword;

	public UserCredentialTokenRequest(String name, String password) {
		fName = name;
		fPassword = password;
	}

	@Override
	public IDCSOAuthToken getToken() {
		String cacheKey = getCacheKey();

		IDCSOAuthToken retval = TokenCache.getCachedToken(getScope(), cacheKey);

		// Only non-null tokens are cached, so a failed request is tried again on the next call.
		if (retval == null) {

			Report.debug("valvoza", "The token for username : " + fName
					+ ", with scope : " + getScope() + " is not present in cache. Proceeding to fetch from IDCS",
					null);

			Map<String, String> formData = new HashMap<>();

			formData.put("grant_type", "password");
			formData.put("scope", getScope());
			formData.put("username", fName);
			formData.put("password", fPassword);

			retval = getToken(formData);

			if (retval != null) {
				TokenCache.cacheToken(getScope(), cacheKey, retval);
			}
		} else {

			Report.debug("valvoza", "The token for username : " + fName
					+ ", with scope : " + getScope() + " is found in cache. Current time :  "
					+ System.currentTimeMillis() + ", Token expiry time : " + retval.getExpriyDateInMillis(), null);

		}

		return retval;

	}

	/**
	 * Builds the name, a '#', then 64 lowercase hex digits of HMAC-SHA256 over the password, with
	 * a null password hashed as empty. For name "user1" the key is "user1#" followed by 64 hex
	 * characters. A null name or a crypto failure yields null, which makes TokenCache skip both
	 * lookup and insert.
	 */
	private String getCacheKey() {
		if (fName == null) {
			return null;
		}

		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(CACHE_KEY_SECRET, "HmacSHA256"));
			byte[] digest = mac.doFinal((fPassword == null ? "" : fPassword).getBytes(StandardCharsets.UTF_8));

			StringBuilder key = new StringBuilder(fName).append('#');
			for (byte b : digest) {
				key.append(String.format("%02x", b));
			}
			return key.toString();
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	private static byte[] newCacheKeySecret() {
		byte[] secret = new byte[32];
		new SecureRandom().nextBytes(secret);
		return secret;
	}

	public static Object idcVersionInfo(Object arg) {
                return
                        "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
         } 
}
