// Stand-in for the server core's data binder: a request's or response's local data, named result sets
// and environment (HTTP variables).
package zendatra.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class DataBinder implements Parameters
{
	protected Properties m_localData = new Properties();
	protected Map<String, ResultSet> m_resultSets = new LinkedHashMap<>();
	protected Properties m_environment;

	public DataBinder()
	{
		this(new Properties());
	}

	public DataBinder(Properties environment)
	{
		m_environment = environment;
	}

	/** A null value removes the key. */
	public void putLocal(String key, String value)
	{
		if (value == null)
		{
			m_localData.remove(key);
			return;
		}
		m_localData.put(key, value);
	}

	public String getLocal(String key)
	{
		return m_localData.getProperty(key);
	}

	public void removeLocal(String key)
	{
		m_localData.remove(key);
	}

	public Properties getLocalData()
	{
		return m_localData;
	}

	public void addResultSet(String name, ResultSet rs)
	{
		m_resultSets.put(name, rs);
	}

	public ResultSet getResultSet(String name)
	{
		return m_resultSets.get(name);
	}

	public Map<String, ResultSet> getResultSets()
	{
		return m_resultSets;
	}

	public Properties getEnvironment()
	{
		return m_environment;
	}

	public String getEnvironmentValue(String key)
	{
		return m_environment.getProperty(key);
	}

	public void setEnvironmentValue(String key, String value)
	{
		m_environment.put(key, value);
	}

	/** Local data first, then the current rows of the result sets, then the environment. */
	public String getSystem(String key)
	{
		String value = getLocal(key);
		for (ResultSet rs : m_resultSets.values())
		{
			value = value != null || !rs.isRowPresent() ? value : rs.getStringValueByName(key);
		}
		return value != null ? value : getEnvironmentValue(key);
	}

	// Members for the taxonomy component: removeResultSet, addResultSetDirect.
	public ResultSet removeResultSet(String name)
	{
		return m_resultSets.remove(name);
	}

	public void addResultSetDirect(String name, ResultSet rs)
	{
		addResultSet(name, rs);
	}
}
