// Stand-in for the server core's registry of started providers.
package zendatra.provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Providers
{
	protected static Map<String, Provider> m_providers = new ConcurrentHashMap<>();

	public static void addProvider(String name, Provider provider)
	{
		m_providers.put(name, provider);
	}

	public static Provider getProvider(String name)
	{
		return m_providers.get(name);
	}
}
