// Stand-in for the server core's plain execution context, backed by a map.
package zendatra.common;

import java.util.HashMap;
import java.util.Map;

public class ExecutionContextAdaptor implements ExecutionContext
{
	protected Map<String, Object> m_cachedObjects = new HashMap<>();

	public Object getCachedObject(String key)
	{
		return m_cachedObjects.get(key);
	}

	public void setCachedObject(String key, Object value)
	{
		m_cachedObjects.put(key, value);
	}
}
