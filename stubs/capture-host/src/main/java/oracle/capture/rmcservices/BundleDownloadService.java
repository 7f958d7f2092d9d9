/*
 * Stand-in for the application launcher's OSGi service that downloads extension bundles into the
 * launcher's bundle folder.
 */
package oracle.capture.rmcservices;

import java.io.File;

import oracle.oddc.bundlemanagerjersey.BundleEntity;

public interface BundleDownloadService {
	/** symbolicNameAndVersion is "symbolicName_version". */
	boolean isBundleInstalled(String symbolicNameAndVersion);

	void queueBundleForDownload(BundleEntity bundle, File targetFolder);

	/** Downloads the queued bundles; returns when all are done. */
	void downloadAndWait();
}
