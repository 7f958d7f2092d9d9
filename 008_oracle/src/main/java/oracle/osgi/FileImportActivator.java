/*
 * OSGi activator that watches service events and, when a service whose ServiceName property is
 * OITNative (any case) is registered, builds and publishes a file import driver. It uses the
 * bundle context of the bundle that registered that service. There it finds an ImageExport service
 * that has a ServiceName property, wraps it in an ImportDriver, and registers the driver as an
 * ImageCaptureDriver tagged with its Driver-Name. If no ImageExport is found, nothing is
 * registered.
 */
package oracle.osgi;

import ice.driver.ImageCaptureDriver;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import oracle.dc.imageexport.ImageExport;
import oracle.importdriver.ImportDriver;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * ICE File Import Driver Bundle Activator
 */
public class FileImportActivator implements BundleActivator, ServiceListener {

    /**
     * Set only in serviceChanged, from the OITNative service's own bundle, so the lookup and
     * registration both go through that bundle.
     */
    private BundleContext context;

    /**
     * One entry per published driver: its ServiceRegistration, the BundleContext that got the
     * ImageExport, and the ImageExport ServiceReference. Released in stop.
     */
    private final List published = new ArrayList();


    public FileImportActivator() {
    }

    public void start(BundleContext bundleContext) throws InvalidSyntaxException {
        // With no filter the listener gets every service event in the framework, and
        // serviceChanged picks out the one it needs.
        bundleContext.addServiceListener(this);
        // After a stop, which unpublishes the driver, a start publishes it again for the
        // OITNative service that is still registered.
        ServiceReference[] refs = bundleContext.getServiceReferences((String) null, "(ServiceName=*)");
        for (int i = 0; refs != null && i < refs.length; i++) {
            serviceChanged(new ServiceEvent(ServiceEvent.REGISTERED, refs[i]));
        }
        System.out.println("+++ FIA: oracle.ice.importdriver started");
    }

    public void stop(BundleContext bundleContext) {
        bundleContext.removeServiceListener(this);
        synchronized (published) {
            for (int i = 0; i < published.size(); i++) {
                Object[] entry = (Object[]) published.get(i);
                try {
                    ((ServiceRegistration) entry[0]).unregister();
                } catch (IllegalStateException alreadyUnregistered) {
                }
                try {
                    ((BundleContext) entry[1]).ungetService((ServiceReference) entry[2]);
                } catch (IllegalStateException contextNoLongerValid) {
                }
            }
            published.clear();
        }
    }

    public void serviceChanged(final ServiceEvent serviceEvent) {
        // The null check has to come first, or toString would throw for services that have no
        // ServiceName property.
        if (serviceEvent.getServiceReference().getProperty("ServiceName") != null &&
                serviceEvent.getServiceReference().getProperty("ServiceName").toString().equalsIgnoreCase("OITNative")) {
            // Only REGISTERED counts, so modifying or unregistering OITNative changes nothing.
            // Each new registration publishes another driver.
            if (serviceEvent.getType() == ServiceEvent.REGISTERED) {
                System.out.println("+++ FIA: ICE File Import Driver STARTED");
                context = serviceEvent.getServiceReference().getBundle().getBundleContext();

                ImageExport imageexport = null;
                ServiceReference imageexportRef = null;

                try {
                    ServiceReference[] refs = context.getServiceReferences(ImageExport.class.getName(),"(ServiceName=*)");
                    // getServiceReferences returns null, not an empty array, when nothing matches,
                    // so both cases are checked.
                    if (refs == null || refs.length == 0) {
                        System.out.println("Unable to obtain reference of ImageExport. Exiting.");
                        return;
                    }
                    // Takes the event's own reference, and getService marks the service as in
                    // use by this context.
                    imageexportRef = serviceEvent.getServiceReference();
                    imageexport = (ImageExport)context.getService(imageexportRef);
                    
                } catch (InvalidSyntaxException ise) {
                    System.out.println("Unable to obtain reference of ImageExport. Exiting.");
                    return;
                }
                
                ImageCaptureDriver driver = new ImportDriver(imageexport);
                Hashtable dict = new Hashtable();
                // The Driver-Name property lets consumers tell the registered ImageCaptureDriver
                // services apart.
                dict.put("Driver-Name", driver.getDriverName());
                ServiceRegistration registration = context.registerService(ImageCaptureDriver.class.getName(), driver, dict);
                synchronized (published) {
                    published.add(new Object[] {registration, context, imageexportRef});
                }
                System.out.println("+++ FIA: ICE File Import COMPLETED");
            }            
        }
    }
    
}
