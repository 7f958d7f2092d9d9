/*
 * Starts the runtime bundle from the build's class folder inside an embedded Felix framework and
 * checks what its start leaves on disk: the helper jar, an executable launcher and a .lastmodified
 * marker under .oracle_capture/oit. Before the bundle starts, system properties point the home
 * folder or a user data location at a temporary directory.
 */
package oracle.dc.oitexport;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

class SelfExtractTest {

    /** The runtime bundle, started in a framework, unpacks its helper archive into the user's capture folder. */
    @Test
    void bundleStartUnpacksHelperArchive(@TempDir Path home) throws Exception {
        System.setProperty("user.home", home.toString());
        new File(home.toFile(), ".oracle_capture").mkdir();
        startBundle(home);
        File oit = home.resolve(".oracle_capture/oit").toFile();
        assertTrue(new File(oit, "captureoitexport.jar").isFile());
        assertTrue(new File(oit, "CaptureOITExport64").canExecute());
        assertTrue(new File(oit, ".lastmodified").exists());
    }

    /** A user data location of its own, whose capture folder does not exist yet, gets the folder and the archive. */
    @Test
    void bundleStartUnpacksIntoNewUserDataLocation(@TempDir Path home) throws Exception {
        System.setProperty("oracle.odc.client_user_data_location", home.resolve("data").toString());
        try {
            startBundle(home);
        } finally {
            // Cleared in finally so the location does not carry over into later tests in the same
            // JVM.
            System.clearProperty("oracle.odc.client_user_data_location");
        }
        assertTrue(new File(home.toFile(), "data/.oracle_capture/oit/captureoitexport.jar").isFile());
    }

    private static void startBundle(Path home) throws Exception {
        Map<String, Object> config = new HashMap<String, Object>();
        config.put(Constants.FRAMEWORK_STORAGE, home.resolve("felix").toString());
        // With the application class loader as bundle parent and every package boot-delegated, the
        // bundle loads its imports from the test's class path.
        config.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_APP);
        config.put(Constants.FRAMEWORK_BOOTDELEGATION, "*");
        Felix felix = new Felix(config);
        felix.start();
        try {
            // A reference: location makes the framework use the class folder in place instead of
            // copying it; starting the bundle is the step the assertions expect to unpack the
            // archive.
            Bundle bundle = felix.getBundleContext().installBundle("reference:file:" + new File("target/classes").getAbsolutePath());
            bundle.start();
        } finally {
            // Stopping in finally ends the framework even when install or start fails; the wait is
            // capped at ten seconds.
            felix.stop();
            felix.waitForStop(10000);
        }
    }
}
