/*
 * Listens for OSGi service events. Once a CaptureExportService named OITCaptureExportService is
 * registered, it publishes an ImageExportImpl wrapping a CaptureExportService as an ImageExport
 * service named OITNative. start adds the listener without a filter, so serviceChanged sees every
 * service event and filters the events itself; stop does nothing.
 */
package oracle.dc.imageexport.oit;

import java.util.Properties;

import oracle.captureexportservice.CaptureExportService;
import oracle.dc.imageexport.ImageExport;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

public class OITBundleActivator implements BundleActivator, ServiceListener {
	
	public OITBundleActivator() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		context.addServiceListener(this); 
		System.out.println("+++ OITBA: oracle.dc.imageexport.oit started");
	}
	
	
	@Override
	public void stop(BundleContext context) throws Exception {
		
	}


	@Override
	public void serviceChanged(ServiceEvent serviceEvent) {
		// Only REGISTERED events whose ServiceName property equals OITCaptureExportService,
		// ignoring case, pass; each such registration triggers another ImageExport registration.
		if(serviceEvent.getServiceReference().getProperty("ServiceName") != null &&
				serviceEvent.getServiceReference().getProperty("ServiceName").toString().equalsIgnoreCase("OITCaptureExportService") == true &&
				serviceEvent.getType() == ServiceEvent.REGISTERED) {
			System.out.println("+++ OITBA: Registering ImageExport (OITNative) service STARTED.");
			// The new service is registered through the context of the bundle that registered the
			// export service.
			BundleContext context = serviceEvent.getServiceReference().getBundle().getBundleContext();
			try {
				// The presence filter matches any CaptureExportService that has a ServiceName
				// property, while the wrapped service and the use_oilink_impl flag are both
				// taken from the event's own reference.
				ServiceReference[] refs = context.getServiceReferences(
						CaptureExportService.class.getName(),
	                "(ServiceName=" + "*" + ")");

				if(refs != null) {
					CaptureExportService skeletonservice = (CaptureExportService)context.getService(serviceEvent.getServiceReference());

					boolean use_oilink_impl=false;
	
					// check if the use_oilink_impl property of the registered service is true
					if (serviceEvent.getServiceReference().getProperty("use_oilink_impl")!= null &&
							Boolean.parseBoolean(""+serviceEvent.getServiceReference().getProperty("use_oilink_impl"))){
						use_oilink_impl=true;
					} 	
					System.out.println("--- OITBA: use_oilink Flag = "+use_oilink_impl);
					Properties props = new Properties();
					props.put("ServiceName", "OITNative");
					context.registerService(ImageExport.class.getName(), new ImageExportImpl(skeletonservice,use_oilink_impl), props);
				} else {
					System.out.println("Unable to obtain reference of service");
				}
				
			} catch (InvalidSyntaxException e) {
				e.printStackTrace();
			}
		    System.out.println("+++ OITBA: Registering ImageExport (OITNative) service COMPLETED ");	
		}
	}
}
