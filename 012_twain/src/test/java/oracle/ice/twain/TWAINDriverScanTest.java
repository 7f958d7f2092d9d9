/*
 * Boots an embedded Felix framework whose system bundle runs the TWAIN activator and the engine
 * implementation, then drives scans from the engine service through the TWAIN driver's virtual
 * feeder. One listener names each page file before capture and collects it afterwards, so a single
 * list counts pages over both runs: first without setting a transfer mode, then in file mode. The
 * frame is the parent window of each capture and is disposed before the framework stops.
 */
package oracle.ice.twain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ice.core.ImageCaptureAdapter;
import ice.core.ImageCaptureEngine;
import ice.core.ImageCaptureEngine.ImageFormat;
import ice.core.ImageCaptureEngine.SourceCapability;
import ice.core.ImageCaptureEngine.TransferMode;
import ice.core.ImageCaptureEvent;
import ice.driver.ImageCaptureDriver;
import ice.impl.OSGIICEImpl;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;
import oracle.ice.twain.osgi.TWAINActivator;
import org.apache.felix.framework.Felix;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/** The TWAIN bundle and the engine start in an embedded framework; the engine scans through the driver. */
class TWAINDriverScanTest {

    @Test
    void engineScansThroughTheTwainDriverInMemoryAndToFiles(@TempDir Path dir) throws Exception {
        Map<String, Object> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_STORAGE, dir.resolve("felix").toString());
        // Activators listed here start with the system bundle, so both services are registered
        // without installing any bundle files.
        config.put("felix.systembundle.activators", List.of(new TWAINActivator(), new OSGIICEImpl()));
        Felix felix = new Felix(config);
        felix.start();
        Frame parent = new Frame();
        try {
            BundleContext context = felix.getBundleContext();
            ImageCaptureEngine engine = (ImageCaptureEngine) context.getService(
                    context.getServiceReference(ImageCaptureEngine.class.getName()));
            ImageCaptureDriver driver = engine.getCaptureDrivers().get("TWAIN Driver");
            assertEquals(Set.of("Virtual Feeder Scanner", "Virtual Flatbed Scanner"), driver.getCaptureSources().keySet());

            engine.reserveSource(driver, driver.getCaptureSources().get("Virtual Feeder Scanner"));
            // The feeder reports 200 dpi; both axes are lowered to 100, so the page sizes checked
            // below are in 100-dpi pixels.
            assertEquals(200f, engine.getSourceCapability(SourceCapability.xResolution).getValue());
            engine.setSourceCapability(SourceCapability.xResolution, 100f);
            engine.setSourceCapability(SourceCapability.yResolution, 100f);
            List<File> pages = new ArrayList<>();
            engine.addImageCaptureListener(new ImageCaptureAdapter() {
                @Override
                public void preCaptureImage(ImageCaptureEvent event) {
                    // The index is the number of pages already captured, so the first run writes
                    // page0 to page2 and the second run writes page3 to page5.
                    event.setImageFileName(dir.resolve("page" + pages.size() + ".jpg").toString());
                }

                @Override
                public void postCaptureImage(ImageCaptureEvent event) {
                    pages.add(new File(event.getImageFileName()));
                }
            });
            engine.setImageFormat(ImageFormat.jpegColor);
            engine.captureImages(parent);
            assertEquals(3, pages.size());
            // 850 pixels at 100 dpi is a width of 8.5 inches for the third page.
            assertEquals(850, ImageIO.read(pages.get(2)).getWidth());

            engine.setTransferMode(TransferMode.File);
            engine.captureImages(parent);
            // The list is shared, so the second run's three pages bring it to six; 1100 pixels at
            // 100 dpi is 11 inches of height.
            assertEquals(6, pages.size());
            assertEquals(1100, ImageIO.read(pages.get(5)).getHeight());
            engine.unreserveSource();
        } finally {
            parent.dispose();
            felix.stop();
            felix.waitForStop(5000);
        }
    }
}
