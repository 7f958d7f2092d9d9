/*
 * On bundle start, copies the top-level files of the bundle's oitredist.zip resource into a
 * .oracle_capture/oit folder under the user home, or under an override location. The bundle's
 * Bnd-LastModified value is stored as the modification time of a .lastmodified marker file, and a
 * later start with the same value skips extraction. On non-Windows systems it then sets the
 * executable flag on the capture-export program that matches the JVM's data model. Failures inside
 * extraction are printed and never reach the framework.
 */
package oracle.dc.oitexport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class SelfExtract implements BundleActivator {
    final static int BUFFER = 2048;

    private static final Logger logger = 
      Logger.getLogger(SelfExtract.class.getName());

    /**
     * The marker is written only after every step has run, so an interrupted extraction is
     * repeated on the next start.
     */
    private void extract(URL jarUrl, long lastModified) {
        ZipInputStream zis = null;
        try {
            String userhomedir = System.getProperty("user.home");
            if (userhomedir == null) {
                logger.severe("Unable to get user.home");
                throw new Exception("Unable to get user.home");
            }

            String clientUserDataLocation = System.getProperty("oracle.odc.client_user_data_location");
            // An empty override is ignored, so the user home is used.
            if (clientUserDataLocation != null && clientUserDataLocation.isEmpty() == false) {
                userhomedir = clientUserDataLocation;
            }

            String oitredistdirpath = userhomedir+"/.oracle_capture/oit";
            File oitredistfile = new File(oitredistdirpath);
            if (oitredistfile.exists() == false) {
                // mkdirs also creates .oracle_capture when it does not exist yet.
                oitredistfile.mkdirs();
            }
            File lastModifiedFile = new File(oitredistfile, ".lastmodified");
            // With no Bnd-LastModified header the value is 0, so a marker whose time is 0 also
            // counts as current.
            if (lastModifiedFile.exists() && lastModifiedFile.lastModified() == lastModified) {
                return;
            } else {
                logger.info("Extracting OutsideIn runtime...");
            }

            BufferedOutputStream dest = null;
            InputStream is = jarUrl.openStream();
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry entry = null;
            while((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                // Entries inside subfolders are skipped, so only files at the archive root are
                // written.
                if (entry.getName().indexOf('/') > -1) {
                    continue;
                }
                int count;
                byte data[] = new byte[BUFFER];
                FileOutputStream fos = null;
                File destFile = new File(oitredistdirpath, entry.getName());
                fos = new FileOutputStream(destFile);
                try {
                    dest = new BufferedOutputStream(fos, BUFFER);
                    // read returns -1 at the end of the current entry, not the whole archive, so each
                    // entry gets its own copy loop.
                    while ((count = zis.read(data, 0, BUFFER))
                                    != -1) {
                       dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                } finally {
                    fos.close();
                }
                // Each extracted file keeps the time recorded in the archive.
                destFile.setLastModified(entry.getTime());
            }
            zis.close();
            logger.info("OutsideIn runtime extraction complete.");

            //set capture-export app executable flag
            boolean isWindows = System.getProperty("os.name").toUpperCase().startsWith("WINDOWS");
            if (isWindows == false) {
                String appName = null;
                // Only the value "32" selects the 32-bit program; any other value selects the
                // 64-bit one.
                if (System.getProperty("sun.arch.data.model").equals("32")) {
                   appName = "CaptureOITExport32";
                } else {
                   appName = "CaptureOITExport64";
                }
                File executable = new File(oitredistfile, appName);
                if (executable.setExecutable(true) == false) {
                   logger.severe("Error setting executable flag on "+appName);
                }
            }

            if (lastModifiedFile.exists() == false) {
                lastModifiedFile.createNewFile();
            }
            lastModifiedFile.setLastModified(lastModified);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
          try {
            if (zis != null) {
                zis.close();
            }
          } catch (IOException ioe) {
            ioe.printStackTrace();
          }
        }
    }

    @Override
    public void start(BundleContext context) throws Exception {
        URL jarUrl = context.getBundle().getResource("/oitredist.zip");
        // A present but non-numeric header makes parseLong throw out of start, before extract
        // runs.
        String lastModifiedString = context.getBundle().getHeaders().get("Bnd-LastModified");
        long lastModified = 0;
        if (lastModifiedString != null) {
            lastModified = Long.parseLong(lastModifiedString);
        }
        extract(jarUrl, lastModified);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
    }
}
