/*
 * Stand-in for the imaging library's PlanarImage: here an image held in memory as a
 * BufferedImage, so it is a RenderedImage that ImageIO and Java2D take as it is.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

public class PlanarImage extends BufferedImage {

    PlanarImage(ColorModel cm, WritableRaster raster) {
        super(cm, raster, cm.isAlphaPremultiplied(), null);
    }

    PlanarImage(BufferedImage image) {
        this(image.getColorModel(), image.getRaster());
    }

    /** Copies the pixels of any rendered image whose origin is 0,0 into a PlanarImage. */
    public static PlanarImage wrapRenderedImage(RenderedImage image) {
        if (image instanceof PlanarImage)
            return (PlanarImage) image;
        if (image instanceof BufferedImage)
            return new PlanarImage((BufferedImage) image);
        ColorModel cm = image.getColorModel();
        WritableRaster raster = cm.createCompatibleWritableRaster(image.getWidth(), image.getHeight());
        image.copyData(raster);
        return new PlanarImage(cm, raster);
    }

    public BufferedImage getAsBufferedImage() {
        return new BufferedImage(getColorModel(), getRaster(), isAlphaPremultiplied(), null);
    }
}
