/*
 * When the OSGi bundle starts, creates a TWAINDriver and registers it as an ImageCaptureDriver
 * service, tagged with the driver's reported name.
 */
package oracle.ice.twain.osgi;

import ice.driver.ImageCaptureDriver;

import java.util.Hashtable;
import java.util.logging.Logger;

import oracle.ice.twain.TWAINDriver;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class TWAINActivator implements BundleActivator
{
	private static final Logger logger = Logger.getLogger(TWAINDriver.class.getName());
	
	@Override
	public void start(BundleContext bundleContext)
	{
		logger.info("TWAIN driver starting");
		
		ImageCaptureDriver driver = new TWAINDriver();
		// Service properties passed to registerService; Driver-Name holds the name the driver
		// itself reports.
		Hashtable dict = new Hashtable();
		dict.put("Driver-Name",driver.getDriverName());
	    bundleContext.registerService(ImageCaptureDriver.class.getName(), driver, dict);
	    
	    logger.info("TWAIN driver started");
	}

	/**
	 * Does nothing; OSGi unregisters a bundle's services itself when the bundle stops.
	 */
	@Override
	public void stop(BundleContext context)
	{
		
	}
}
