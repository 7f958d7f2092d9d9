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

	// members for the identity component: startProviders, checkUserCredentials
	/**
	 * Starts each provider of the provider directory's list whose settings name a ProviderClass: the object
	 * is created, registered under the provider's name and, if it is a user provider, initialised and
	 * started.
	 */
	public static void startProviders() throws zendatra.common.ServiceException, zendatra.data.DataException
	{
		zendatra.server.proxy.ProviderFileUtils.init(zendatra.server.DirectoryLocator.getProviderDirectory());
		zendatra.data.ResultSet list = zendatra.server.proxy.ProviderFileUtils.checkAndLoadProviders().getResultSet("Providers");
		for (boolean row = list.first(); row; row = list.next())
		{
			String name = list.getStringValue(0);
			zendatra.data.DataBinder data = zendatra.server.proxy.ProviderFileUtils.readProviderFile(name, false);
			if (data.getLocal("ProviderClass") != null)
			{
				Provider provider = new Provider(name, data.getLocal("ProviderType"), null);
				provider.m_providerData.getLocalData().putAll(data.getLocalData());
				provider.m_providerObject = provider.createClass("ProviderClass", null);
				if (provider.m_providerObject instanceof UserProvider user)
				{
					user.init(provider);
					user.startProvider();
				}
				addProvider(name, provider);
			}
		}
	}

	/**
	 * The sign-in's check of a user by every user provider, each run as the user's subject (a principal of
	 * the user's name): a provider adds roles and accounts, or refuses the user with its exception.
	 */
	public static void checkUserCredentials(zendatra.shared.UserData userData, zendatra.data.DataBinder binder)
		throws zendatra.common.ServiceException
	{
		javax.security.auth.Subject subject = new javax.security.auth.Subject();
		subject.getPrincipals().add(new com.sun.security.auth.UserPrincipal(userData.m_name));
		for (Provider provider : m_providers.values())
		{
			if (provider.getProvider() instanceof UserProvider user)
			{
				try
				{
					javax.security.auth.Subject.doAs(subject, (java.security.PrivilegedExceptionAction<Void>) () -> {
						user.checkCredentials(userData, binder, true);
						return null;
					});
				}
				catch (java.security.PrivilegedActionException e)
				{
					throw (zendatra.common.ServiceException) e.getException();
				}
			}
		}
	}

	// Member for the indexer: the current thread gives back its database connections
	public static void releaseConnections()
	{
		m_providers.values().forEach(p -> {
			if (p.getProvider() instanceof zendatra.data.Workspace ws)
			{
				ws.releaseConnection();
			}
		});
	}
}
