/*
 * Dynamic proxy handler that broadcasts every call on an extension interface to each configured
 * provider by method name, with listener events fired before and after. The provider and listener
 * lists are kept by reference, so later changes to the caller's lists affect later calls.
 */
package oracle.oddc.extension;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ExtensionInvocationHandler<T> implements InvocationHandler {
	private List<ExtensionProvider> providers;
	private List<ExtensionManagerListener> listeners;
	
	public ExtensionInvocationHandler(List<ExtensionProvider> providers, List<ExtensionManagerListener> listeners) {
		this.providers = providers;
		this.listeners = listeners;
	}
	
	/**
	 * Only the method name and arguments reach providers, so overloads sharing a name look the
	 * same to them; provider results are dropped and null is always returned.
	 */
	public Object invoke(Object proxy, Method method, Object[] args) {
		firePreprocessMethod();
		for (ExtensionProvider provider : providers) {
			provider.invokeMethod(method.getName(), args);
		}
		firePostprocessMethod();
		return null;
	}

	private void firePreprocessMethod() {
		ExtensionManagerEvent event = new ExtensionManagerEvent(this);
		for (ExtensionManagerListener listener : listeners) {
			listener.preprocessMethod(event);
		}
	}

	private void firePostprocessMethod() {
		ExtensionManagerEvent event = new ExtensionManagerEvent(this);
		for (ExtensionManagerListener listener : listeners) {
			listener.postprocessMethod(event);
		}
	}
	
	/**
	 * Keeps providers whose methodExists returns true; a provider that throws
	 * UnsupportedOperationException is left out instead of ending the search.
	 */
	public List<ExtensionProvider> getProvidersWhereMethodExists(String methodName) {
		List<ExtensionProvider> methodProviders = new ArrayList<ExtensionProvider>();
		for (ExtensionProvider provider : providers) {
			try {
				if (provider.methodExists(methodName)) {
					methodProviders.add(provider);
				}
			} catch (UnsupportedOperationException uoe) {
				// ignore
			}
		}
		return methodProviders;
	}
}
