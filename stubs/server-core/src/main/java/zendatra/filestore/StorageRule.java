// Stand-in for the server core's storage rule of the file store: its name and properties (StorageType, ...).
package zendatra.filestore;

import java.util.Properties;

public class StorageRule
{
	public String m_name;
	protected Properties m_properties;

	public StorageRule(String name, Properties properties)
	{
		m_name = name;
		m_properties = properties;
	}

	public String getRuleProperty(String key)
	{
		return m_properties.getProperty(key);
	}
}
