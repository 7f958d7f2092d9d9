/*
 * Keeps one process-wide, thread-safe map of application info, keyed by the lower-cased
 * application name, and stamps each entry with an expiry when it is stored. cacheClientApp writes
 * entries and getCachedClientApp returns them only while they are unexpired. Expired entries stay
 * in the map and are ignored until they are overwritten or cleared. Both paths check the enable
 * setting on every call, so turning caching off makes lookups return null even while entries
 * exist.
 */
package zendatra.server.identity.idcs.cache;

import zendatra.common.DateUtils;
import zendatra.server.identity.idcs.model.IDCSAppInfo;
import zendatra.shared.SharedObjects;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provides functionality related to caching of a IDCS applications.
 */
public class IDCSClientAppCache
{
	/**
	 * Retrieves the application info object cached for the specified
	 * applcation name.
	 *
	 * @param - appName <code>String</code> Client application name identifying
	 *        the application entry to be retrieved from the cache.
	 * @return - <code>IDCSAppInfo</code> object from the valid cached entry for
	 *         the specified application name, null otherwise.
	 */
	public static IDCSAppInfo getCachedClientApp(String appName)
	{
		IDCSAppInfo appInfo = null;
		// check if client app caching is enabled
		if (isClientAppCachingEnabled() && !s_clientAppCache.isEmpty()
			&& appName != null)
		{
			// retrieve cached entry for the app.
			IDCSCachedAppInfo cachedAppInfo = s_clientAppCache.get(appName.toLowerCase());
			boolean isValidCacheEntry = isValidCacheEntry(cachedAppInfo);

			// use the entry only if it has not expired
			if (cachedAppInfo != null && isValidCacheEntry)
			{
				appInfo = cachedAppInfo.getAppInfo();
			}
		}
		return appInfo;
	}

	/**
	 * Caches the incoming application info object.
	 *
	 * @param - appInfo <code>IDCSAppInfo</code> object to be cached
	 */
	public static void cacheClientApp(IDCSAppInfo appInfo)
	{
		if (isClientAppCachingEnabled() && appInfo != null)
		{
			// Storing the same name again replaces the earlier entry and restarts its expiry from
			// now. getName must be non-null, or toLowerCase below throws.
			IDCSCachedAppInfo cachedAppInfo =
				new IDCSCachedAppInfo(appInfo, buildExpiresAt());
			// keys are lower case to match the lookup
			s_clientAppCache.put(appInfo.getName().toLowerCase(), cachedAppInfo);
		}

	}

	/**
	 * Checks if the incoming cached entry instance is valid.
	 *
	 * @param cachedAppInfo <code>IDCSCachedAppInfo</code> instance representing the
	 *        cached entry to be checked
	 * @return <code>boolean</code> true if valid, false otherwise.
	 */
	private static boolean isValidCacheEntry(IDCSCachedAppInfo cachedAppInfo)
	{
		// An entry whose expiry equals the current millisecond still counts as valid, because the
		// comparison is >=.
		return cachedAppInfo == null ? false
			: cachedAppInfo.expiresAt() >= System.currentTimeMillis();
	}

	/**
	 * Checks if client application is enabled for this server.
	 * @return <code>boolean</code> true is enabled, false otherwise.
	 */
	private static boolean isClientAppCachingEnabled()
	{
		// True is passed as the fallback argument, so caching is on unless the environment setting
		// turns it off.
		return SharedObjects.getEnvValueAsBoolean("IDCSClientAppCacheEnabled", true);
	}

	/**
	 * Builds timestamp of the entry that will be set expired.
	 * @return <code>long</code> indicating the epoch time for this entry.
	 */
	private static long buildExpiresAt()
	{
		String cacheExpiryStr;
		// The negative starting value marks the interval as not yet resolved. After the first
		// store it is fixed, so later changes to the environment value are not seen by this class.
		if (s_cacheExpiryInterval < 0)
		{
			cacheExpiryStr = SharedObjects.getEnvironmentValue("IDCSClientAppCacheExpiry");
			if (cacheExpiryStr == null)
			{
				s_cacheExpiryInterval = EXPIRY_DEFAULT_8HRS;
			}
			else
			{
				try
				{
					// The parsed result is compared against millisecond bounds below, so it is
					// treated as a millisecond interval.
					long parsedInterval = DateUtils.parseTime(cacheExpiryStr);
					// Values outside the one hour to seven day range fall back to eight hours. For
					// example, 30 minutes is 1,800,000, which is below 3,600,000, so the interval
					// becomes 28,800,000.
					if (parsedInterval < EXPIRY_MIN_1HR ||
						parsedInterval > EXPIRY_MAX_7DAYS)
					{
						parsedInterval = EXPIRY_DEFAULT_8HRS;
					}
					s_cacheExpiryInterval = parsedInterval;
				}
				catch (Exception e)
				{
					// Any parse failure also falls back to the eight hour default instead of
					// failing the store.
					s_cacheExpiryInterval = EXPIRY_DEFAULT_8HRS;
				}
			}
		}
		// For example, storing at time T with the default interval gives an expiry of T +
		// 28,800,000.
		return System.currentTimeMillis() + s_cacheExpiryInterval;
	}

	/**
	 * Utility method to be helpful during testing.
	 */
	public static void clearCache()
	{
		// Removes every entry but keeps the already resolved expiry interval.
		s_clientAppCache.clear();
	}


	/**
	 * Static hashmap for holding onto the cached entries for client application.
	 */
	private static final Map<String, IDCSCachedAppInfo> s_clientAppCache =	new ConcurrentHashMap<String, IDCSCachedAppInfo>();

	/**
	 * Expiry 8hrs in milliseconds
	 */
	private static long EXPIRY_DEFAULT_8HRS = 8 * 60 * 60 * 1000;

	/**
	 * Expiry min 1hr in milliseconds
	 */
	private static long EXPIRY_MIN_1HR	 = 1 * 60 * 60 * 1000;

	/**
	 * Expiry max 7Days in milliseconds
	 */
	private static long EXPIRY_MAX_7DAYS = 7 * 24 * 60 * 60 * 1000;

	/**
	 * Cache Expiry interval
	 */
	private static long s_cacheExpiryInterval = -1;

	public static Object idcVersionInfo(Object mine)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 173119 $";
	}
}
