/*
 * Drives the device layer against a source list that must hold exactly two entries: it opens the
 * first source, sets transfer and resolution capabilities, and enables it with a parent frame. It
 * then drains pages until hasPendingImages turns false, disables the source, reconfigures it and
 * enables it again for a single file transfer. Every setting is made between disableSource and the
 * next enableSource, and close and frame disposal sit in finally so they still run when an
 * assertion fails.
 */
package oracle.jotwain;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Lists the sources of the device layer, then scans from the first in memory and to a file. */
class SourceScanTest {

    @Test
    void scansPagesInMemoryAndToFile(@TempDir Path dir) throws Exception {
        SourceManager manager = SourceManager.instance();
        Source[] sources = manager.getAllSources();
        assertEquals(2, sources.length);
        Source source = sources[0];
        Frame parent = new Frame();
        source.open();
        try {
            source.setXferMech(2);
            source.setXResolution(100f);
            source.setYResolution(100f);
            source.enableSource(parent);
            List<BufferedImage> pages = new ArrayList<>();
            // The page count is not fixed in advance; the loop stops when the source reports no
            // pending image, which the test expects after three pages.
            while (source.hasPendingImages()) {
                pages.add(source.acquireImage());
            }
            assertEquals(3, pages.size());
            assertEquals(850, pages.get(2).getWidth());
            source.disableSource();
            assertThrows(CapabilityExceptionBadValue.class, () -> source.setPixelType(7));

            source.setPixelType(1);
            source.setXferMech(1);
            source.setImageFileFormat(4);
            assertArrayEquals(new int[] { 0, 2, 4 }, source.getSupportedImageFileFormat());
            // With a transfer count of one, the test expects no pending page left after the single
            // file acquisition checked below.
            source.setTransferCount(1);
            source.enableSource(parent);
            File file = dir.resolve("page.jpg").toFile();
            source.acquireImageFile(file.getPath());
            assertEquals(1100, ImageIO.read(file).getHeight());
            assertEquals(false, source.hasPendingImages());
            source.disableSource();
        } finally {
            source.close();
            parent.dispose();
        }
    }
}
