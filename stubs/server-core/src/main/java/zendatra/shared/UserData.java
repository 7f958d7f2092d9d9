// Stand-in for the server core's user data: the user's name and profile properties (a row of the Users table).
package zendatra.shared;

import java.util.Properties;

public class UserData
{
	public String m_name;
	protected Properties m_properties = new Properties();

	public UserData(String name)
	{
		m_name = name;
	}

	public String getProperty(String key)
	{
		return m_properties.getProperty(key);
	}

	public void setProperty(String key, String value)
	{
		m_properties.put(key, value);
	}

	// members for the identity component: addAttribute, getAttributes
	/** type ("role", "account") -> name -> privilege */
	protected java.util.Map<String, java.util.Map<String, String>> m_attributes = new java.util.LinkedHashMap<>();

	public void addAttribute(String type, String name, String privilege)
	{
		m_attributes.computeIfAbsent(type, t -> new java.util.LinkedHashMap<>()).put(name, privilege);
	}

	/** The user's attributes of this type: name -> privilege. */
	public java.util.Map<String, String> getAttributes(String type)
	{
		return m_attributes.getOrDefault(type, java.util.Map.of());
	}
}
