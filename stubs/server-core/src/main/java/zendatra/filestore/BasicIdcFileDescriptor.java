// Stand-in for the server core's plain file descriptor: properties (dDocName, dID, RenditionId, dExtension,
// path, ...) and cached facts found while the file was reached (fileIsInaccessible, ...).
package zendatra.filestore;

import java.util.Properties;

public class BasicIdcFileDescriptor implements IdcFileDescriptor
{
	protected Properties m_properties = new Properties();
	protected Properties m_cache = new Properties();

	public String getProperty(String key)
	{
		return m_properties.getProperty(key);
	}

	public void setProperty(String key, String value)
	{
		m_properties.put(key, value);
	}

	public String getCacheProperty(String key)
	{
		return m_cache.getProperty(key);
	}

	public void setCacheProperty(String key, String value)
	{
		m_cache.put(key, value);
	}
}
