/*
 * Publishes this engine as an OSGi service and keeps the inherited drivers map, keyed by driver
 * name, in step with the ImageCaptureDriver services in the framework. start stores the context
 * and registers this object under the ImageCaptureEngine interface. It then adds a listener that
 * updates the map as drivers are registered or unregistered, and finally scans for drivers that
 * were already registered. stop releases the driver services it can still find.
 */
package ice.impl;

import ice.core.ImageCaptureEngine;
import ice.driver.ImageCaptureDriver;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

public class OSGIICEImpl extends AbstractICEImpl implements BundleActivator {

    /**
     * Matches any service whose objectClass includes the driver interface name; it is used both
     * for the listener and for the lookup in stop.
     */
    private static final String filter = "(objectClass=" + ImageCaptureDriver.class.getName() + ")";
    /**
     * Volatile so that listener callbacks on framework threads see the context stored in start.
     */
    private volatile BundleContext bundleContext;

    // OSGI bundle lifecycle methods implementation

    public void start(BundleContext bundleContext) {
        this.bundleContext = bundleContext;
        String[] classes = {ImageCaptureEngine.class.getName()};
        // The service is registered with no properties.
        bundleContext.registerService(classes, this, null);
        try {
            // The listener is added before the scan, so a driver registered between the two steps
            // still reaches the map.
            initDriverListener();
            loadExistingDrivers();
        } catch (InvalidSyntaxException e) {
            // Only the filter syntax can raise this; the engine service stays registered even if
            // it is thrown.
            System.out.println(e);
        }
    }

    public void stop(BundleContext bundleContext) {
        // release the tracked driver services
        ServiceReference[] services = null;
        try {
            services = bundleContext.getServiceReferences(ImageCaptureDriver.class.getName(), filter);
        } catch (InvalidSyntaxException e) {
            System.out.println(e);
        }
        // The framework returns null rather than an empty array when nothing matches.
        if (services == null) {
            return;
        }
        for (int count = 0; count < services.length; count++) {
            bundleContext.ungetService(services[count]);
        }
        bundleContext = null;
    }

    private void initDriverListener() throws InvalidSyntaxException {
        bundleContext.addServiceListener(new ServiceListener() {
                                      // Synchronized on the engine, like loadExistingDrivers, so events
                                      // are handled one at a time and never interleave with the scan.
                                      public void serviceChanged(ServiceEvent serviceEvent) {
                                          synchronized (OSGIICEImpl.this) {
                                              // The name is the service property, as in the scan below.
                                              String driverName = (String) serviceEvent.getServiceReference().getProperty(ImageCaptureDriver.DRIVER_NAME);
                                              if (serviceEvent.getType() == ServiceEvent.REGISTERED) {
                                                  ServiceReference driverRef = serviceEvent.getServiceReference();
                                                  ImageCaptureDriver driver = (ImageCaptureDriver) bundleContext.getService(driverRef);
                                                  // A second driver with the same name replaces the
                                                  // first in the map.
                                                  drivers.put(driverName, driver);
                                              } else if (serviceEvent.getType() == ServiceEvent.UNREGISTERING) {
                                                  drivers.remove(driverName);
                                                  // The entry is removed first, then the framework use
                                                  // count for the service is released.
                                                  bundleContext.ungetService(serviceEvent.getServiceReference());
                                              }
                                          }
                                      }
                                  }, filter
        );
    }

    private synchronized void loadExistingDrivers() throws InvalidSyntaxException {
        // A null filter returns every reference registered under the driver interface name, or
        // null if there are none.
        ServiceReference refs[] = bundleContext.getServiceReferences(ImageCaptureDriver.class.getName(), null);
        if (refs != null && refs.length > 0) {
            for (int count = 0; count < refs.length; count++) {
                ServiceReference driverRef = refs[count];
                String driverName = (String) driverRef.getProperty(ImageCaptureDriver.DRIVER_NAME);
                // Skips names the listener has already added, so each of these drivers is fetched
                // only once.
                if (!drivers.containsKey(driverName)) {
                    ImageCaptureDriver driver = (ImageCaptureDriver) bundleContext.getService(driverRef);
                    drivers.put(driverName, driver);
                }
            }
        }
    }
}
