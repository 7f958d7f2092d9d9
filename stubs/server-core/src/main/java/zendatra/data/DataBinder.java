// Stand-in for the server core's data binder: a request's or response's local data, named result sets
// and environment (HTTP variables).
package zendatra.data;

import zendatra.common.IdcDateFormat;
import java.util.List;
import java.util.HashMap;
import java.util.ArrayList;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class DataBinder implements Parameters
{
	protected Properties m_localData = new Properties();
	protected Map<String, Object> m_resultSets = new LinkedHashMap<>();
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
		return (ResultSet) m_resultSets.get(name);
	}

	public Map<String, Object> getResultSets()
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
		for (Object set : m_resultSets.values())
		{
			ResultSet rs = (ResultSet) set;
			value = value != null || !rs.isRowPresent() ? value : rs.getStringValueByName(key);
		}
		return value != null ? value : getEnvironmentValue(key);
	}

	// Members for the REST layer: field types, date formats, missing values, temporary files
	public IdcDateFormat m_blDateFormat;
	public IdcDateFormat m_localeDateFormat;
	public boolean m_determinedDataDateFormat;
	public boolean m_isStandardHttpRequest;
	protected Map<String, String> m_fieldTypes = new HashMap<>();
	protected List<String> m_tempFiles = new ArrayList<>();

	/** Gives a field a type ("int", "bool", "date", "message", ...) for the writing of the reply. */
	public void setFieldType(String name, String type)
	{
		m_fieldTypes.put(name, type);
	}

	public String getFieldType(String name)
	{
		return m_fieldTypes.get(name);
	}

	/** The value from local data, result set rows or environment; null when it is missing. */
	public String getAllowMissing(String key)
	{
		return getSystem(key);
	}

	public void addTempFile(String path)
	{
		m_tempFiles.add(path);
	}

	public List<String> getTempFiles()
	{
		return m_tempFiles;
	}

	/** Deletes the request's temporary files. */
	public void cleanUpTempFiles()
	{
		m_tempFiles.forEach(path -> new File(path).delete());
	}
}
