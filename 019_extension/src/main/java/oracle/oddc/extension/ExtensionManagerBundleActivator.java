/*
 * OSGi activator that stores the bundle context in a static field when the bundle starts.
 */
package oracle.oddc.extension;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class ExtensionManagerBundleActivator implements BundleActivator {
	/**
	 * Null until start runs; managers read it once, when they are constructed.
	 */
	public static BundleContext CONTEXT = null;
	public void start (BundleContext context) {
		CONTEXT = context;
		System.out.println("Extension Manager Started");
	}

	public void stop (BundleContext bundleContext) {
		System.out.println("Extension Manager Stopped");
	}

}
