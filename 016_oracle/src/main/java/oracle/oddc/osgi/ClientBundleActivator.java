/*
 * Stores the BundleContext that the OSGi framework hands to start in a static field, so code
 * anywhere in the bundle can look up, obtain and release the BundleDownloadService without a
 * context of its own. The expected sequence is getBundleDownloadServiceReference, then
 * getBundleDownloadService with that reference, then unGetBundleDownloadServiceReference with the
 * same reference when finished.
 */
package oracle.oddc.osgi;

import oracle.capture.rmcservices.BundleDownloadService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Keeps the client bundle's context and gives static access to the bundle download service
 * through it.
 */
public class ClientBundleActivator implements BundleActivator
{

    /**
     * Shared by every static method and null until start runs, so calling any lookup before that
     * throws NullPointerException.
     */
    private static BundleContext clientBundleContext;

    // ///////////////////////////////////////////////////////////////////////////////
    // Methods
    // ///////////////////////////////////////////////////////////////////////////////

    public void start(BundleContext bundleContext)
    {
        clientBundleContext = bundleContext;
    }

    public void stop(BundleContext bundleContext)
    {
        return;
    }

    /*
     * BundleContext access
     */
    public static BundleContext getBundleContext()
    {
        return clientBundleContext;
    }

    public static ServiceReference getBundleDownloadServiceReference()
    {
        // Looks the service up by its interface name; OSGi returns null when no service is
        // registered under that name.
        return clientBundleContext.getServiceReference(BundleDownloadService.class.getName());
    }

    public static void unGetBundleDownloadServiceReference(ServiceReference ref)
    {
        clientBundleContext.ungetService(ref);
    }

    public static BundleDownloadService getBundleDownloadService(ServiceReference ref)
    {

        return (BundleDownloadService) clientBundleContext.getService(ref);
    }

}
