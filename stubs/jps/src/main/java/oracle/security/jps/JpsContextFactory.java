// Stand-in for the platform security API's context factory: one context whose credential store is the
// file named by the system property "oracle.security.jps.credstore" (format: FileCredentialStore), else
// the class-path resource "config/credstore.properties".
package oracle.security.jps;

import oracle.security.jps.service.credstore.FileCredentialStore;

public class JpsContextFactory
{
	public static final String STORE_PROPERTY = "oracle.security.jps.credstore";

	public static JpsContextFactory getContextFactory() throws JpsException
	{
		return new JpsContextFactory();
	}

	public JpsContext getContext() throws JpsException
	{
		return new JpsContext(new FileCredentialStore(System.getProperty(STORE_PROPERTY)));
	}
}
