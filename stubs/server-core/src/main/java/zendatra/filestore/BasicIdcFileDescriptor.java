// Stand-in for the server core's file descriptor: the locating values, and a cache of what the file
// store's implementor found out about the file (exists, size, ...).
package zendatra.filestore;

import java.util.HashMap;
import java.util.Map;

public class BasicIdcFileDescriptor implements IdcFileDescriptor
{
	protected Map<String, Object> m_values = new HashMap<>();
	protected Map<String, Object> m_cache = new HashMap<>();

	public Object get(String key)
	{
		return m_values.get(key);
	}

	public String getProperty(String key)
	{
		Object value = m_values.get(key);
		return value == null ? null : value.toString();
	}

	public void put(String key, Object value)
	{
		m_values.put(key, value);
	}

	public void putCacheValue(String key, Object value)
	{
		m_cache.put(key, value);
	}

	public Object getCacheObject(String key)
	{
		return m_cache.get(key);
	}

	public String getCacheProperty(String key)
	{
		Object value = m_cache.get(key);
		return value == null ? null : value.toString();
	}

	public String toString()
	{
		return m_values.toString();
	}
}
