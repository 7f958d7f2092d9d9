// Stand-in for the server core's provider: a named, typed connection point (a database, users, ...)
// with its settings binder and the object that does the work.
package zendatra.provider;

import zendatra.data.DataBinder;

public class Provider
{
	protected String m_name;
	protected String m_type;
	protected DataBinder m_providerData = new DataBinder();
	protected Object m_providerObject;

	public Provider(String name, String type, Object providerObject)
	{
		m_name = name;
		m_type = type;
		m_providerObject = providerObject;
		m_providerData.putLocal("ProviderName", name);
		m_providerData.putLocal("ProviderType", type);
	}

	public boolean isProviderOfType(String type)
	{
		return m_type.equalsIgnoreCase(type);
	}

	public Object getProvider()
	{
		return m_providerObject;
	}

	public DataBinder getProviderData()
	{
		return m_providerData;
	}

	// Member for the file chunk component: getProviderObject (named objects of the provider)
	protected java.util.Map<String, Object> m_providerObjects = new java.util.concurrent.ConcurrentHashMap<>();

	public Object getProviderObject(String name)
	{
		return m_providerObjects.get(name);
	}

	// members for the identity component: createClass
	/** A new object of the class named by the provider setting key, else of defaultClass. */
	public Object createClass(String key, String defaultClass) throws zendatra.data.DataException
	{
		String className = m_providerData.getLocal(key) != null ? m_providerData.getLocal(key) : defaultClass;
		try
		{
			return Class.forName(className).getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new zendatra.data.DataException(zendatra.common.LocaleUtils.encodeMessage("csProviderClassError", null, className), e);
		}
	}
}
