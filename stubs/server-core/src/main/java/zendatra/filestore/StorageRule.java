// Stand-in for the server core's storage rule: one row of the DefaultFileStore provider's StorageRules
// (StorageRule, StorageType, ...).
package zendatra.filestore;

import java.util.Properties;

public class StorageRule
{
	protected Properties m_props;

	public StorageRule(Properties props)
	{
		m_props = props;
	}

	public String getRuleProperty(String key)
	{
		return m_props.getProperty(key);
	}
}
