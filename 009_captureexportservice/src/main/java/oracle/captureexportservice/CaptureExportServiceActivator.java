/*
 * Registers one CaptureExportService implementation with the OSGi framework once the native OIT
 * export bundle, the image export bundle and the import driver bundle are all active. start only
 * subscribes this object to bundle events, and every later event re-runs the readiness scan. The
 * first scan that finds all three active registers the service and latches a static flag, so
 * registration happens once. An active 64-bit native bundle selects the OILink implementation,
 * otherwise the OIT one is used; both get the same directory under the user's home.
 */
package oracle.captureexportservice;

import java.io.File;
import java.util.Properties;

import oracle.captureexportservice.oilink.OILinkCaptureExportService;
import oracle.captureexportservice.oit.OITCaptureExportService;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

public class CaptureExportServiceActivator implements BundleActivator, BundleListener {
  
  /**
   * Set once all three required bundles are seen active; after that the readiness scan is skipped
   * and always reports false, which limits registration to one per class load.
   */
  private static boolean isOitNativeBundleStarted = false;
  /**
   * Set during the scan when the active native bundle is the Windows x86-64 one; bundleChanged
   * reads it to pick the OILink implementation.
   */
  private static boolean isOit64Bit = false;

  /**
   * This bundle's own context, kept by start so the scan and the registration use it.
   */
  private BundleContext bundleContext;

  public void start(BundleContext context) throws Exception {
      bundleContext = context;
      // Lets register Bundle Listener
      context.addBundleListener(this);
      
      System.out.println("+++ CESA: oracle.dc.captureexportservice Started");
  }

  public void stop(BundleContext context) throws Exception {
  }

  @Override
  public void bundleChanged(BundleEvent bundleEvent) {
    bundleEvent.getType();
    // The context is this bundle's own, kept by start, whichever bundle raised the event.
    BundleContext context = bundleContext;
    if (isNativeOITExportBundleActive(context)) {
        try {
            System.out.println("+++ CESA: Registering CaptureExportService Service STARTED ");
            String userhomedir = System.getProperty("user.home");
            if (userhomedir == null) {
                System.out.println("Unable to get user.home");
                return;
            }
            // For example, a home of /home/u gives /home/u/.oracle_capture/oit on Unix.
            String exepath = userhomedir + File.separator + ".oracle_capture" + File.separator + "oit";

            Properties props = new Properties();
            props.put("ServiceName", "OITCaptureExportService");
            
            if (isOit64Bit) {
                // Lets make sure that we use OILINK implemenation
                System.out.println("--- CESA: Registering OILink Capture Export Service Implementation ");
                props.put("use_oilink_impl", "true");
                context.registerService(CaptureExportService.class.getName(), new OILinkCaptureExportService(exepath,
                                                                                                         exepath), props);    
            } else {
                System.out.println("--- CESA: Registering OIT Capture Export Service Implementation ");
                context.registerService(CaptureExportService.class.getName(), new OITCaptureExportService(exepath,
                                                                                                          exepath), props);    
            }
            
            
        } catch (Exception exe) {
            // Registration failures are only printed; the static flag is already set, so no later
            // event retries.
            exe.printStackTrace(System.out);
        }
        System.out.println("+++ CESA: Registering CaptureExportService Service COMPLETED");
    }
  }

  private boolean isNativeOITExportBundleActive(BundleContext context) {
    boolean localFlag = false;
    if(!isOitNativeBundleStarted) {
        int flagCount = 0;
        for (Bundle bundle : context.getBundles()) {
            if (bundle.getSymbolicName().startsWith("oracle.dc.oitexport.native")) {
                // Only the ACTIVE state counts, so installed or resolved bundles do not.
                if (bundle.getState() == Bundle.ACTIVE) {
                    flagCount++;
                    if (bundle.getSymbolicName().equalsIgnoreCase("oracle.dc.oitexport.native-win-x86-64")) {
                        isOit64Bit = true;
                    }
                }
            }
            if (bundle.getSymbolicName().equalsIgnoreCase("oracle.dc.imageexport.oit")) {
                if (bundle.getState() == Bundle.ACTIVE) {
                    flagCount++;
                }
            }
            if (bundle.getSymbolicName().equalsIgnoreCase("oracle.ice.importdriver")) {
                if (bundle.getState() == Bundle.ACTIVE) {
                    flagCount++;
                }
            }
            // The count carries across bundles within one scan, and the loop stops as soon as it
            // reaches three.
            if (flagCount == 3) {
                System.out.println("--- CESA: All Flags Cleared, Ready to register Capture Export Service.");
                isOitNativeBundleStarted = true;
                localFlag = true;
                break;
            }
        }
    }
    return localFlag;
  }
  
}
