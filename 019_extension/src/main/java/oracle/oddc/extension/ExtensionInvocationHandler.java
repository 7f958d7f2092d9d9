/*
 * Dynamic proxy handler that broadcasts every call on an extension interface to each configured
 * provider by method name, with listener events fired before and after. The provider and listener
 * lists are kept by reference, so later changes to the caller's lists affect later calls.
 */
package oracle.oddc.extension;

import java.lang.reflect.Array;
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
	 * same to them; provider results are dropped and null, or a primitive's default value, is
	 * returned. equals, hashCode and toString are answered by the proxy itself.
	 */
	public Object invoke(Object proxy, Method method, Object[] args) {
		if (method.getDeclaringClass() == Object.class) {
			return invokeObjectMethod(proxy, method, args);
		}
		firePreprocessMethod();
		for (ExtensionProvider provider : providers) {
			provider.invokeMethod(method.getName(), args);
		}
		firePostprocessMethod();
		return defaultValue(method.getReturnType());
	}

	private Object invokeObjectMethod(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (name.equals("equals")) {
			return Boolean.valueOf(proxy == args[0]);
		}
		if (name.equals("hashCode")) {
			return Integer.valueOf(System.identityHashCode(proxy));
		}
		return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
	}

	private static Object defaultValue(Class<?> type) {
		if (!type.isPrimitive() || type == void.class) {
			return null;
		}
		return Array.get(Array.newInstance(type, 1), 0);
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
