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
}
