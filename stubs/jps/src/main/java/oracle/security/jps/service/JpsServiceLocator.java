// Stand-in for the platform security API's service locator: looks services up in the context that
// JpsContextFactory makes (the file-backed credential store).
package oracle.security.jps.service;

import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.JpsException;

public class JpsServiceLocator
{
	public static JpsServiceLocator getServiceLocator()
	{
		return new JpsServiceLocator();
	}

	/** The service of that type, or null. */
	public Object lookup(Class<?> type) throws JpsException
	{
		return JpsContextFactory.getContextFactory().getContext().getServiceInstance(type);
	}
}
