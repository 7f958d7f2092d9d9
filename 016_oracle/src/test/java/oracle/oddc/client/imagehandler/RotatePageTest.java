/*
 * Checks the image handler's rotate and save paths on small 1-bit TIFF pages in a temporary
 * directory. The first test writes its input directly through an ImageIO TIFF writer with CCITT
 * T.6 compression, so the handler plays no part in making it. The second writes a page with
 * saveImage at one resolution and copies it at another.
 */
package oracle.oddc.client.imagehandler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rotating a page rewrites its image file turned clockwise, keeping its TIFF compression; a save with output settings applies them. */
class RotatePageTest {
    @TempDir
    File dir;

    @Test
    void rotateAndSaveTurnsAGroup4Page() throws Exception {
        BufferedImage page = new BufferedImage(30, 20, BufferedImage.TYPE_BYTE_BINARY);
        // One set pixel in the top-left corner marks where the image ends up after turning.
        page.getRaster().setSample(0, 0, 0, 1);
        File file = new File(dir, "page.tif");
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionType("CCITT T.6");
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(page, null, null), param);
        }

        ImageHandler.rotateAndSave(file.getPath(), 90.0);

        ImageHandler handler = new ImageHandler();
        BufferedImage turned = handler.openImage(file);
        // A 30 by 20 page turned 90 degrees becomes 20 wide and 30 high.
        assertEquals(20, turned.getWidth());
        assertEquals(30, turned.getHeight());
        // the pixel at the top left corner is now at the top right
        assertEquals(1, turned.getRaster().getSample(19, 0, 0));
        assertEquals(0, turned.getRaster().getSample(0, 0, 0));
        // The compression read back from the rewritten file must still be the one the CCITT T.6
        // writer produced.
        assertEquals("Group 4 Fax", handler.getCompression());
        handler.closeImage();
    }

    @Test
    void savingAnOpenedTiffTakesTheDpiOfItsOutputSettings() throws Exception {
        BufferedImage page = new BufferedImage(30, 20, BufferedImage.TYPE_BYTE_BINARY);
        File file = new File(dir, "page.tif");
        File copy = new File(dir, "copy.tif");
        new ImageHandler().saveImage(page, file.getPath(), ImageHandler.ImageFormat.TIFF, dpi(200));

        ImageHandler handler = new ImageHandler();
        handler.saveImage(handler.openImage(file), copy.getPath(), ImageHandler.ImageFormat.TIFF, dpi(300));
        handler.closeImage();

        handler.openImage(copy);
        // The copy reads back 300, not the 200 stored in the source file, so the output settings
        // win over the opened image's resolution.
        assertEquals(300L, handler.getXDPI());
        handler.closeImage();
    }

    private static TiffOutputSettings dpi(int dpi) {
        TiffOutputSettings settings = new TiffOutputSettings();
        settings.setXdpi(dpi);
        settings.setYdpi(dpi);
        settings.setBitDepth(1);
        return settings;
    }
}
