/*
 * Starts and stops the bundle under OSGi. On start it registers one JavaScriptExtensionFactory as
 * the extension provider factory service and prints the bundle name; on stop it only prints the
 * name.
 */
package oracle.oddc.jsextension;

import oracle.oddc.extension.ExtensionProviderFactoryService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class JSBundleActivator implements BundleActivator {
    
    
    @Override
    public void start(BundleContext bundleContext) {
        ExtensionProviderFactoryService epfs = new JavaScriptExtensionFactory();
        // The service is registered under both the interface name and the concrete class name, so
        // a lookup by either finds the same instance; the null passes no service properties.
        bundleContext.registerService(
                   new String[] {ExtensionProviderFactoryService.class.getName(), JavaScriptExtensionFactory.class.getName()},
                   epfs, null);
        
        System.out.println(bundleContext.getBundle().getHeaders().get("Bundle-Name") + " started");
    }

    @Override
    public void stop(BundleContext bundleContext) {
        System.out.println( bundleContext.getBundle().getHeaders().get("Bundle-Name") + " stopped");
    }
    
}
