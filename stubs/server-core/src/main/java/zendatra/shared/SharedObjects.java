// Stand-in for the server core's shared objects: the settings (component defaults, then the config file,
// then -D system properties) and the named resource tables.
package zendatra.shared;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import zendatra.data.DataResultSet;
import java.util.Vector;

public class SharedObjects
{
	protected static Properties m_environment = new Properties();
	protected static Map<String, DataResultSet> m_tables = new ConcurrentHashMap<>();

	public static Properties getEnvironment()
	{
		return m_environment;
	}

	public static String getEnvironmentValue(String key)
	{
		return m_environment.getProperty(key);
	}

	public static void putEnvironmentValue(String key, String value)
	{
		m_environment.put(key, value);
	}

	public static int getEnvironmentInt(String key, int defaultValue)
	{
		String value = getEnvironmentValue(key);
		return value == null || value.isBlank() ? defaultValue : Integer.parseInt(value.trim());
	}

	/** "1", "true" and "yes" (any case) are true. */
	public static boolean getEnvValueAsBoolean(String key, boolean defaultValue)
	{
		String value = getEnvironmentValue(key);
		return value == null || value.isBlank() ? defaultValue : value.trim().matches("(?i)1|true|yes");
	}

	public static DataResultSet getTable(String name)
	{
		return m_tables.get(name);
	}

	public static void putTable(String name, DataResultSet table)
	{
		m_tables.put(name, table);
	}

	// Members for the REST layer: a request's copy of the settings, typed settings
	/** The settings as defaults of a new Properties, so that a request's changes stay its own. */
	public static Properties getSecureEnvironment()
	{
		return new Properties(m_environment);
	}

	/** The setting as an integer; the unit arguments of the full core are not needed here. */
	public static int getTypedEnvironmentInt(String key, int defaultValue, int fromUnit, int toUnit)
	{
		return getEnvironmentInt(key, defaultValue);
	}

	/** The option list: the first column of the shared table of that name, or null. */
	public static Vector getOptList(String name)
	{
		DataResultSet drs = getTable(name);
		if (drs == null)
		{
			return null;
		}
		Vector<String> list = new Vector<>();
		for (drs.first(); drs.isRowPresent(); drs.next())
		{
			list.add(drs.getStringValue(0));
		}
		return list;
	}

	// Members for the indexer and office components: long settings, named objects in named groups, init
	public static long getEnvironmentLong(String key, long defaultValue)
	{
		String value = getEnvironmentValue(key);
		return value == null || value.isBlank() ? defaultValue : Long.parseLong(value.trim());
	}

	protected static Map<String, Object> m_objects = new ConcurrentHashMap<>();

	public static Object getObject(String group, String name)
	{
		return m_objects.get(group + "/" + name);
	}

	public static void putObject(String group, String name, Object value)
	{
		m_objects.put(group + "/" + name, value);
	}

	/** Nothing to set up: the settings and tables start empty and the server's start fills them. */
	public static void init()
	{
	}
}
