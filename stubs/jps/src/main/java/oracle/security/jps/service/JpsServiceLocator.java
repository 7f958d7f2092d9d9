// Stand-in for the platform security API's service locator: looks services up in the context that
// JpsContextFactory makes; the credential store it hands out has read its file.
package oracle.security.jps.service;

import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.JpsException;
import oracle.security.jps.service.credstore.CredentialStore;

public class JpsServiceLocator
{
	public static JpsServiceLocator getServiceLocator()
	{
		return new JpsServiceLocator();
	}

	/** The service of that type, or null. */
	public Object lookup(Class<?> type) throws JpsException
	{
		Object service = JpsContextFactory.getContextFactory().getContext().getServiceInstance(type);
		if (service instanceof CredentialStore store)
		{
			store.refresh();
		}
		return service;
	}
}
