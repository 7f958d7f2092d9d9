/*
 * Stand-in for the imaging library's RenderedImageAdapter: any rendered image as a PlanarImage.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

public class RenderedImageAdapter {
    private final PlanarImage image;

    public RenderedImageAdapter(RenderedImage image) {
        this.image = PlanarImage.wrapRenderedImage(image);
    }

    public BufferedImage getAsBufferedImage() {
        return image.getAsBufferedImage();
    }
}
