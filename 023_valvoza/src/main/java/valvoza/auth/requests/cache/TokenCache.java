/*
 * Holds tokens in memory, keyed first by scope and then by a lower-cased user key, in a static
 * concurrent map shared by the whole process. Lookups return only tokens more than five minutes
 * from expiry. Inserts purge such expiring tokens only once a scope's map reaches 1000 entries,
 * and they drop the new token while the map stays full. Both paths do nothing when the
 * process.connection.token.cache.enabled property, which defaults to true, is false.
 */
package valvoza.auth.requests.cache;

import zendatra.common.Report;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import zendatra.server.identity.idcs.token.IDCSOAuthToken;
import valvoza.configuration.manager.ConfigurationManager;

public class TokenCache {
	private static final int MAX_ENTRIES_PER_SCOPE = 1000;
	private static final long MINUTE = 60 * 1000L;
	private static final Map<String, Map<String, IDCSOAuthToken>> tokenCache = new ConcurrentHashMap<>();

	public static IDCSOAuthToken getCachedToken(final String scope, final String username) {
		IDCSOAuthToken cachedToken = null;
		// A null scope or key, or a disabled cache, gives a miss; a token near expiry is left in
		// the map and reported as a miss.
		if(isAuthTokenCacheEnabled() && !tokenCache.isEmpty() && scope != null && username != null) {

			final Map<String, IDCSOAuthToken> usernameTokenMap = tokenCache.get(scope);

			if (usernameTokenMap != null && !usernameTokenMap.isEmpty()) {

				IDCSOAuthToken oauthToken = usernameTokenMap.get(username.toLowerCase());

				if (oauthToken != null && isValidToken(oauthToken)) {

					cachedToken = oauthToken;

					Report.debug("valvoza",
							"The token for username : " + username + ", with scope : " + scope
									+ " is retrieved from cache",
							null);
				}
			}
		}

		return cachedToken;
	}

	public static void cacheToken(final String scope, final String username, final IDCSOAuthToken oauthTokenInfo) {

		if(isAuthTokenCacheEnabled() && scope != null && username != null && oauthTokenInfo != null) {

			// computeIfAbsent creates each scope's map atomically, so concurrent first inserts
			// share one map.
			final Map<String, IDCSOAuthToken> usernameTokenMap = tokenCache.computeIfAbsent(scope, k -> new ConcurrentHashMap<>());

			refreshTokenCache(usernameTokenMap);

			if (usernameTokenMap.size() < MAX_ENTRIES_PER_SCOPE) {
	
				usernameTokenMap.put(username.toLowerCase(), oauthTokenInfo);
	
				Report.debug("valvoza",
						"The token for username : " + username + ", with scope : " + scope
								+ " is inserted into cache",
						null);
			} else {
	
				Report.warning("valvoza",
						"Unable to insert token for username : " + username + ", with scope : " + scope
								+ " into cache. Cache size : " + usernameTokenMap.size(),
						null);
			}
		}
	}

	/**
	 * Purges only at the cap, so below 1000 entries expired tokens stay until they are overwritten
	 * or cleared.
	 */
	private static void refreshTokenCache(final Map<String, IDCSOAuthToken> usernameTokenMap) {
		if (usernameTokenMap.size() >= MAX_ENTRIES_PER_SCOPE) {
			usernameTokenMap.entrySet().removeIf(entry -> !isValidToken(entry.getValue()));
		}
	}

	/**
	 * A token counts as valid until five minutes before expiry: with expiry at 1,000,000 ms, it is
	 * valid while the time is below 700,000 ms.
	 */
	private static boolean isValidToken(final IDCSOAuthToken oauthToken) {
		long currentTime = System.currentTimeMillis();
		
		return currentTime < (oauthToken.getExpriyDateInMillis() - (5 * MINUTE));
	}
	
	/**
	 * Drops every scope at once.
	 */
	public static void clearTokenCacheForApp() {
		tokenCache.clear();
	}
	
	private static boolean isAuthTokenCacheEnabled() {
		boolean isAuthTokenCacheEnabled = ConfigurationManager.getPersistentPropertiesManager()
				.getBoolean("process.connection.token.cache.enabled", true);
		
		Report.debug("valvoza", "Auth token caching enabled ? " + isAuthTokenCacheEnabled, null);
		
		return isAuthTokenCacheEnabled;
	}

	public static Object idcVersionInfo(Object arg) {
                return
                        "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
         } 
}
