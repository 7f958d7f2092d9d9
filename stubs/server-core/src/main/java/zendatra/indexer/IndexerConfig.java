// Stand-in for the server core's indexer configuration of one engine and cycle: values are settings
// ("ENGINE:key" before "key") and tables are shared tables ("ENGINE:name" before "name").
package zendatra.indexer;

import java.util.Vector;

import zendatra.common.StringUtils;
import zendatra.data.DataResultSet;
import zendatra.shared.SharedObjects;

public class IndexerConfig
{
	public String m_engineName;
	public String m_cycleId;

	public IndexerConfig(String engineName, String cycleId)
	{
		m_engineName = engineName;
		m_cycleId = cycleId;
	}

	public String getValue(String key)
	{
		return getValue(m_engineName, key);
	}

	public String getValue(String engineName, String key)
	{
		String value = engineName == null ? null : SharedObjects.getEnvironmentValue(engineName + ":" + key);
		return value != null ? value : SharedObjects.getEnvironmentValue(key);
	}

	public String getConfigValue(String key)
	{
		return getValue(key);
	}

	/** The comma-separated value as a list (empty when unset). */
	public Vector<String> getVector(String key)
	{
		String value = getValue(key);
		return value == null ? new Vector<>() : StringUtils.parseArray(value, ',', '^');
	}

	public DataResultSet getTable(String name)
	{
		return getTable(m_engineName, name);
	}

	public DataResultSet getTable(String engineName, String name)
	{
		DataResultSet drs = engineName == null ? null : SharedObjects.getTable(engineName + ":" + name);
		return drs != null ? drs : SharedObjects.getTable(name);
	}
}
