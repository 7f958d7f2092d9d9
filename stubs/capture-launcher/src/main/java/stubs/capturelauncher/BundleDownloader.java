/*
 * Stand-in for the launcher's bundle download service (a host service, not rebuilt). A bundle counts
 * as installed when the framework holds one with that symbolic name and version. This launcher has
 * no bundle download server: a queued bundle is installed and started from
 * <target folder>/<symbolicName>_<version>.jar when that file is there, else it is reported missing.
 */
package stubs.capturelauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.capture.rmcservices.BundleDownloadService;
import oracle.oddc.bundlemanagerjersey.BundleEntity;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

class BundleDownloader implements BundleDownloadService {
    private static final Logger LOGGER = Logger.getLogger("oracle.rmc");
    private final BundleContext context;
    private final List<File> queue = new ArrayList<File>();

    BundleDownloader(BundleContext context) {
        this.context = context;
    }

    @Override
    public boolean isBundleInstalled(String symbolicNameAndVersion) {
        for (Bundle bundle : context.getBundles()) {
            if (symbolicNameAndVersion.equals(bundle.getSymbolicName() + "_" + bundle.getVersion())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void queueBundleForDownload(BundleEntity bundle, File targetFolder) {
        queue.add(new File(targetFolder, bundle.getBundleSymbolicName() + "_" + bundle.getBundleVersion() + ".jar"));
    }

    @Override
    public synchronized void downloadAndWait() {
        for (File jar : queue) {
            if (!jar.isFile()) {
                LOGGER.warning("Bundle not available (no download server): " + jar);
                continue;
            }
            try {
                context.installBundle(jar.toURI().toString()).start();
            } catch (BundleException e) {
                LOGGER.warning("Bundle " + jar + ": " + e);
            }
        }
        queue.clear();
    }
}
