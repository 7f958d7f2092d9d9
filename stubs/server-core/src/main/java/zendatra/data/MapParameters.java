// Stand-in for the server core's Parameters over a map: text values, and objects such as a ParameterPacket.
package zendatra.data;

import java.util.Map;

public class MapParameters implements Parameters
{
	public Map<String, Object> m_map;
	/** Values used when the map has none. */
	public Map<String, Object> m_defaultValues;

	@SuppressWarnings("unchecked")
	public MapParameters(Map map)
	{
		m_map = map;
	}

	public void setObject(String key, Object value)
	{
		m_map.put(key, value);
	}

	public Object getObject(String key)
	{
		Object value = m_map.get(key);
		return value == null && m_defaultValues != null ? m_defaultValues.get(key) : value;
	}

	/** The text value, or null when it is missing or not text. */
	public String getSystem(String key)
	{
		return getObject(key) instanceof String s ? s : null;
	}
}
