// Stand-in for the server core's cache factory: named in-memory regions, each with its auto-expiry time.
package zendatra.server.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import zendatra.common.DateUtils;
import zendatra.common.ServiceException;

public class IdcCacheFactory
{
	protected static Map<String, IdcCacheRegion> m_regions = new ConcurrentHashMap<>();

	/**
	 * The region of this name, created on first use with its entries expiring after autoExpiry (a time
	 * span for DateUtils.parseTime). The two flags (whether the region is shared across a cluster, whether
	 * it is kept in memory) make no difference to this single in-memory server.
	 */
	public static IdcCacheRegion getCacheRegion(String name, boolean isClustered, boolean isInMemory, String autoExpiry)
		throws ServiceException
	{
		IdcCacheRegion region = m_regions.get(name);
		if (region == null)
		{
			try
			{
				region = new IdcCacheRegion(name, DateUtils.parseTime(autoExpiry));
			}
			catch (zendatra.data.DataException e)
			{
				throw new ServiceException(e.getMessage(), e);
			}
			IdcCacheRegion earlier = m_regions.putIfAbsent(name, region);
			region = earlier != null ? earlier : region;
		}
		return region;
	}
}
