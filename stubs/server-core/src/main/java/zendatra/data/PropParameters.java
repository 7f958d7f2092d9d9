// Stand-in for the server core's Parameters over a Properties object.
package zendatra.data;

import java.util.Properties;

public class PropParameters implements Parameters
{
	protected Properties m_properties;

	public PropParameters(Properties props)
	{
		m_properties = props;
	}

	public String getSystem(String key)
	{
		return m_properties.getProperty(key);
	}
}
