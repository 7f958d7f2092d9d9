/*
 * Stand-in for the imaging library's ImageLayout: the bounds, sample model and colour model an
 * operation's result should take, passed in the rendering hints under JAI.KEY_IMAGE_LAYOUT.
 */
package javax.media.jai;

import java.awt.image.ColorModel;
import java.awt.image.SampleModel;

public class ImageLayout {
    SampleModel sampleModel;
    ColorModel colorModel;

    public ImageLayout() {
    }

    /** The bounds are taken from the source image when the layout is applied. */
    public ImageLayout(int minX, int minY, int width, int height) {
    }

    public void setSampleModel(SampleModel sampleModel) {
        this.sampleModel = sampleModel;
    }

    public void setColorModel(ColorModel colorModel) {
        this.colorModel = colorModel;
    }
}
