// Stand-in for the server core's per-thread values of a request (the full core's request threads set them; the
// stand-in's set none, so each is null).
package zendatra.common;

import java.util.HashMap;
import java.util.Map;

public class IdcThreadLocalUtils
{
	protected static ThreadLocal<Map<String, Object>> m_values = ThreadLocal.withInitial(HashMap::new);

	@SuppressWarnings("unchecked")
	public static <T> T get(String key)
	{
		return (T) m_values.get().get(key);
	}
}
