// Stand-in for the server core's Parameters over a Properties object, with an optional binder behind it.
package zendatra.data;

import java.util.Properties;

public class PropParameters implements Parameters
{
	protected Properties m_properties;
	protected DataBinder m_binder;
	/** When true, a value that is missing is null (bound as NULL) rather than an error. */
	public boolean m_allowDefaults = true;

	public PropParameters(Properties props)
	{
		m_properties = props;
	}

	public PropParameters(Properties props, DataBinder binder)
	{
		m_properties = props;
		m_binder = binder;
	}

	public String getSystem(String key)
	{
		String value = m_properties.getProperty(key);
		return value == null && m_binder != null ? m_binder.getSystem(key) : value;
	}

	@Override
	public String get(String key) throws DataException
	{
		String value = getSystem(key);
		return value == null && m_allowDefaults ? null : Parameters.super.get(key);
	}
}
