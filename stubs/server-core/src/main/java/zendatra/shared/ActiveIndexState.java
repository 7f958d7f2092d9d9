// Stand-in for the server core's active search index state: named properties (ActiveIndex, ...) and the
// SearchCollections table. The stand-in keeps them in memory: save() publishes ActiveIndex as a setting.
package zendatra.shared;

import java.util.Properties;

import zendatra.data.DataResultSet;

public class ActiveIndexState
{
	protected static Properties m_state = new Properties();

	/** The property; ActiveIndex falls back to the setting of that name. */
	public static String getActiveProperty(String key)
	{
		String value = m_state.getProperty(key);
		return value != null ? value : SharedObjects.getEnvironmentValue(key);
	}

	public static void setActiveProperty(String key, String value)
	{
		m_state.put(key, value);
	}

	public static void setSearchCollections(DataResultSet drs)
	{
		SharedObjects.putTable("SearchCollections", drs);
	}

	public static void save()
	{
		String active = m_state.getProperty("ActiveIndex");
		if (active != null)
		{
			SharedObjects.putEnvironmentValue("ActiveIndex", active);
		}
	}
}
