/*
 * Contract for an extension manager: it finds provider factory services that support an interface,
 * configures providers from them, and combines a chosen list of providers into one instance of an
 * extension interface. Listeners registered here are told before and after each call on such an
 * instance.
 */
package oracle.oddc.extension;

import java.util.List;
import java.util.Map;

public interface ExtensionManager<T> {
	public void addExtensionManagerListener (ExtensionManagerListener l);
	public void removeExtensionManagerListener (ExtensionManagerListener l);
	public boolean isProviderInstalled (String p);

	/**
	 * Configure a provider based on the specified parameters
	 * @param providerId 
	 * 	The OSGi service name of the provider to be configured 
	 * @param interfaceName
	 * 	The interface which the provider is to support
	 * @param configurationData
	 *  A configuration string that will be passed to the provider
	 * @param context 
	 * 	The context which holds the session parameters
	 * @return
	 *  The configured ExtensionProvider
	 * @throws ExtensionInterfaceUnsupported
	 */
	public ExtensionProvider configureExtensionProvider (String providerId, String interfaceName, String configurationData, Map<String,Object> context) throws ExtensionInterfaceUnsupported, ExtensionServiceNotFoundException;

	/**
	 * Returns an object implementing extensionClass whose calls are forwarded to every provider in
	 * the list, in list order.
	 */
	public T getExtensionInstance (Class extensionClass, List<ExtensionProvider> providers);

	/**
	 * Find the providers which support the specified interfaces
	 * @param interfaceName The interfaces to look for
	 * @return A list of the class names of the ExtensionProviderFactoryService 
	 * implementations which support the interface
	 */
	public List<String> findProvidersForInterface(String interfaceName);
}
