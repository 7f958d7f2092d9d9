// Stand-in for the server core's Parameters over a map, with a second set of values (m_defaultValues) to
// fall back to.
package zendatra.data;

import java.util.Map;

public class MapParameters implements Parameters
{
	public Map m_map;
	public Parameters m_defaultValues;

	public MapParameters(Map map)
	{
		m_map = map;
	}

	public String getSystem(String key) throws DataException
	{
		Object value = m_map.get(key);
		return value != null ? value.toString() : m_defaultValues == null ? null : m_defaultValues.getSystem(key);
	}
}
