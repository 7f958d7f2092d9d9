/*
 * Holds one cache entry that pairs an application info object with an absolute expiry time. The
 * cache compares that time against System.currentTimeMillis, so it is treated as epoch
 * milliseconds. The name is captured once at construction, and setAppInfo does not update it.
 * Replacing the info object can therefore leave getAppName reporting the earlier object's name.
 */
package zendatra.server.identity.idcs.cache;

import zendatra.server.identity.idcs.model.IDCSAppInfo;

/**
 * Contains a cached entry for IDCS client application. Only contains the
 * information required for authentication by client.
 */
public class IDCSCachedAppInfo
{

	/**
	 * Constructor to create an instance of entry to be cached.
	 *
	 * @param - appInfo <code>IDCSAppInfo</code> Application info object
	 *        representing client application to be cached.
	 * @param - expiresAt <code>long</code> indicating the epoch at which this
	 *        entry should expire.
	 */
	public IDCSCachedAppInfo(IDCSAppInfo appInfo, long expiresAt)
	{
		// A null appInfo leaves both the name and the info null but still records the expiry.
		// IDCSClientAppCache never builds such an entry, because it checks for null before
		// constructing one.
		if (appInfo != null)
		{
			m_appName = appInfo.getName();
			m_appInfo = appInfo;
		}
		m_expiresAt = expiresAt;
	}

	/**
	 * Retrieves the application name.
	 *
	 * @return - <code>String</code> representing the application name.
	 */
	public String getAppName()
	{
		return m_appName;
	}

	/**
	 * Retrieves the application info object.
	 *
	 * @return - <code>IDCSAppInfo</code> instance representing the application
	 *         object.
	 */
	public IDCSAppInfo getAppInfo()
	{
		return m_appInfo;
	}

	/**
	 * Updates the app info object with the incoming instance. The expiry is
	 * left unchanged.
	 * 
	 * @param - appInfo <code>IDCSAppInfo</code> object to be cached
	 */
	public void setAppInfo(IDCSAppInfo appInfo)
	{
		m_appInfo = appInfo;
	}

	/**
	 * Retrieves the expiry at epoch time.
	 *
	 * @return - <code>long</code> indicating the epoch time at which this entry
	 *         expires.
	 */
	public long expiresAt()
	{
		return m_expiresAt;
	}

	/**
	 * Sets the epoch of this cached entry that can take this entry as
	 * invalid.
	 * @param expiresAt <code>long</code>
	 */
	public void setCachedEntryExpiresAt(long expiresAt)
	{
		// Changing the expiry lengthens or shortens the entry's life without touching the cached
		// info. The cache serves the entry while this value is at or after the current time.
		m_expiresAt = expiresAt;
	}

	/**
	 * Name of the application corresponding to this cached entry.
	 */
	private String m_appName;

	/**
	 * Application info object corresponding to this cached entry.
	 */
	private IDCSAppInfo m_appInfo;

	/**
	 * Epoch indicating the time after which this entry is expired.
	 */
	private long m_expiresAt;

	public static Object idcVersionInfo(Object mine)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 173119 $";
	}
}
