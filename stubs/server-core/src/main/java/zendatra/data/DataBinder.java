// Stand-in for the server core's data binder: a request's or response's local data, named result sets
// and environment (HTTP variables).
package zendatra.data;

import java.io.IOException;
import java.io.Writer;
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

	public void putLocal(String key, String value)
	{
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

	// Members for the search components: send
	/** Writes the local data and the result sets as text: "@Properties LocalData", key=value lines, "@end",
	 * then per result set "@ResultSet name", the field count, the field names, the values row by row, "@end". */
	public void send(Writer w) throws IOException
	{
		w.write("@Properties LocalData\n");
		for (String key : m_localData.stringPropertyNames())
		{
			w.write(key + "=" + m_localData.getProperty(key).replace("\\", "\\\\").replace("\n", "\\n") + "\n");
		}
		w.write("@end\n");
		for (Map.Entry<String, ResultSet> e : m_resultSets.entrySet())
		{
			ResultSet rs = e.getValue();
			w.write("@ResultSet " + e.getKey() + "\n" + rs.getNumFields() + "\n");
			for (int i = 0; i < rs.getNumFields(); i++)
			{
				w.write(rs.getFieldName(i) + "\n");
			}
			for (boolean row = rs.first(); row; row = rs.next())
			{
				for (int i = 0; i < rs.getNumFields(); i++)
				{
					w.write(String.valueOf(rs.getStringValue(i)).replace("\\", "\\\\").replace("\n", "\\n") + "\n");
				}
			}
			w.write("@end\n");
		}
	}
}
