/*
 * Builds extension instances as dynamic proxies and turns OSGi factory services into configured
 * providers. Providers returned by configureExtensionProvider can be passed to
 * getExtensionInstance, after which each call on the proxy reaches every provider in turn. The
 * listener list is shared with every proxy built here, so listeners added later also see calls on
 * earlier proxies. All service lookups go through the bundle context captured when the manager is
 * constructed.
 */
package oracle.oddc.extension;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class ExtensionManagerImpl<T> implements ExtensionManager<T> {
	/**
	 * Read once at construction, so a manager must be created after the activator's start has set
	 * the context.
	 */
	protected BundleContext context = ExtensionManagerBundleActivator.CONTEXT;
	/**
	 * Handed by reference to each invocation handler, not copied.
	 */
	protected List<ExtensionManagerListener> listeners = new ArrayList<ExtensionManagerListener>();

	public ExtensionManagerImpl() {
	}
	
	public T getExtensionInstance(Class extensionClass, List<ExtensionProvider> providers) {
		return constructProxy(extensionClass, providers);
	}
	
	public void addExtensionManagerListener(ExtensionManagerListener l) {
		listeners.add(l);
	}

	public void removeExtensionManagerListener(ExtensionManagerListener l) {
		listeners.remove(l);
	}
	
	/**
	 * Always reports false, whatever name is passed.
	 */
	public boolean isProviderInstalled(String p) {
		return false;
	}

	/**
	 * The proxy class is defined in this class's loader, which therefore has to be able to see
	 * iface.
	 */
	private T constructProxy(Class iface, List<ExtensionProvider> providers) {
		Class[] classes = new Class[] { iface };
		return (T)Proxy.newProxyInstance(ExtensionManagerImpl.class.getClassLoader(), classes, new ExtensionInvocationHandler(providers,listeners));
	}

	/**
	 * Configure a provider based on the specified parameters
	 * @param providerName 
	 * 	The OSGi service name of the provider to be configured 
	 * @param interfaceName
	 * 	The interface which the provider is to support
	 * @param configurationData
	 *  A configuration string that will be passed to the provider
	 * @param sessionData 
	 * 	The context which holds the session parameters
	 * @return
	 *  The configured ExtensionProvider
	 * @throws ExtensionInterfaceUnsupported
	 */
	public ExtensionProvider configureExtensionProvider (String providerName, String interfaceName, String configurationData, Map<String,Object> sessionData) throws ExtensionInterfaceUnsupported, ExtensionServiceNotFoundException {
		ExtensionProvider ep = null;
		// Rejects both null and empty names before any OSGi lookup.
		if (providerName == null || providerName.length() == 0) {
			throw new ExtensionServiceNotFoundException("The provider name cannot be null or empty");
		}
		ServiceReference ref = context.getServiceReference(providerName);
		if (ref == null) {
			throw new ExtensionServiceNotFoundException("A service could not be found for the specified extension provider ["+providerName+"]");
		}
		// getService records a use of the service; every path below calls ungetService before
		// returning or throwing, so the use is released.
		ExtensionProviderFactoryService epfs = (ExtensionProviderFactoryService)this.context.getService(ref);
		if (epfs != null) {
			// The provider is created only once the factory confirms the interface; otherwise the
			// reference is released and ExtensionInterfaceUnsupported is thrown.
			if (epfs.isInterfaceSupported(interfaceName)) { 
				ep = epfs.createProviderInstance(configurationData, sessionData);
				if (ref!=null) {
					context.ungetService(ref);
				}
				return ep;
			}
			if (ref!=null) {
				context.ungetService(ref);
			}
			throw new ExtensionInterfaceUnsupported("The specified extension interface is not supported");
		}
		// getService gave null, so the service is reported as not found, the same as a missing
		// reference.
		if (ref!=null) {
			context.ungetService(ref);
		}
		throw new ExtensionServiceNotFoundException("A service could not be found for the specified extension provider ["+providerName+"]");
	}

	/**
	 * Returns the class names of the factory implementations, not their service names; an
	 * interface no factory supports gives an empty list.
	 */
	public List<String> findProvidersForInterface(String interfaceName) {
		List<String> providers = new ArrayList<String>();
		try {
			// A null filter selects every registered factory service.
			ServiceReference[] references = context.getServiceReferences(ExtensionProviderFactoryService.class.getName(), null);
			// no registered factory services yields null
			if (references == null) {
				return providers;
			}
			for (int count = 0, max=references.length; count < max; count++) {
				ServiceReference ref = references[count];
				ExtensionProviderFactoryService eps = (ExtensionProviderFactoryService)context.getService(ref);
				if (eps.isInterfaceSupported(interfaceName)) {
					providers.add(eps.getClass().getName());
				}
				// Each service is released right after its answer is read.
				context.ungetService(ref);
			}
		} catch (InvalidSyntaxException e) {
			Logger.getLogger(getClass().getName(),e.getMessage());
		}
		return providers;
	}

}
