// Stand-in for one region of the server core's cache: values by key, each expiring a fixed time after it
// was put.
package zendatra.server.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IdcCacheRegion
{
	/** An entry: its value and the time it expires. */
	record Entry(Object value, long expiresAt)
	{
	}

	protected String m_name;
	protected long m_expiryMillis;
	protected Map<String, Entry> m_entries = new ConcurrentHashMap<>();

	public IdcCacheRegion(String name, long expiryMillis)
	{
		m_name = name;
		m_expiryMillis = expiryMillis;
	}

	public void put(String key, Object value)
	{
		m_entries.put(key, new Entry(value, System.currentTimeMillis() + m_expiryMillis));
	}

	/** The value under key, or null when there is none or it has expired. */
	public Object getLatest(String key)
	{
		Entry entry = key == null ? null : m_entries.get(key);
		if (entry != null && entry.expiresAt() < System.currentTimeMillis())
		{
			m_entries.remove(key, entry);
			return null;
		}
		return entry == null ? null : entry.value();
	}

	public void remove(String key)
	{
		m_entries.remove(key);
	}

	// Members for the office component: lock and unlock of a key
	protected Map<String, java.util.concurrent.locks.ReentrantLock> m_keyLocks = new ConcurrentHashMap<>();

	/** Waits for the key's lock (held by one thread at a time); true once this thread holds it. */
	public boolean lock(String key)
	{
		m_keyLocks.computeIfAbsent(key, k -> new java.util.concurrent.locks.ReentrantLock()).lock();
		return true;
	}

	/** Lets go of the key's lock; false when this thread did not hold it. */
	public boolean unlock(String key)
	{
		java.util.concurrent.locks.ReentrantLock lock = m_keyLocks.get(key);
		if (lock == null || !lock.isHeldByCurrentThread())
		{
			return false;
		}
		lock.unlock();
		return true;
	}
}
