/*
 * Stand-in for the imaging library's JAI operation registry: the operations the parts run
 * ("AWTImage", "BandCombine", "errordiffusion", "format", "Rotate", "transpose"), each computed at once on
 * BufferedImages with Java2D.
 */
package javax.media.jai;

import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;

public final class JAI {
    public static final RenderingHints.Key KEY_IMAGE_LAYOUT = new RenderingHints.Key(1) {
        @Override
        public boolean isCompatibleValue(Object value) {
            return value instanceof ImageLayout;
        }
    };

    private JAI() {
    }

    public static RenderedOp create(String operation, ParameterBlock pb) {
        return create(operation, pb, null);
    }

    public static RenderedOp create(String operation, ParameterBlock pb, RenderingHints hints) {
        return new RenderedOp(run(operation, pb, hints));
    }

    private static PlanarImage run(String operation, ParameterBlock pb, RenderingHints hints) {
        ImageLayout layout = hints == null ? null : (ImageLayout) hints.get(KEY_IMAGE_LAYOUT);
        switch (operation.toLowerCase()) {
        case "awtimage":
            return awtImage((Image) pb.getObjectParameter(0));
        case "bandcombine":
            return bandCombine(source(pb), (double[][]) pb.getObjectParameter(0));
        case "errordiffusion":
            return errorDiffusion(source(pb), (LookupTableJAI) pb.getObjectParameter(0),
                    (KernelJAI) pb.getObjectParameter(1), layout);
        case "format":
            return format(source(pb), layout);
        case "rotate":
            return rotate(source(pb), pb.getFloatParameter(0), pb.getFloatParameter(1),
                    pb.getFloatParameter(2), (Interpolation) pb.getObjectParameter(3));
        case "transpose":
            return transpose(source(pb), (Integer) pb.getObjectParameter(0));
        default:
            throw new IllegalArgumentException("Operation not supported: " + operation);
        }
    }

    private static PlanarImage source(ParameterBlock pb) {
        return PlanarImage.wrapRenderedImage((java.awt.image.RenderedImage) pb.getSource(0));
    }

    private static PlanarImage awtImage(Image image) {
        if (image instanceof BufferedImage)
            return new PlanarImage((BufferedImage) image);
        BufferedImage copy = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        copy.createGraphics().drawImage(image, 0, 0, null);
        return new PlanarImage(copy);
    }

    /** Each output band is a weighted sum of the source bands plus the row's last entry, clamped to a byte. */
    private static PlanarImage bandCombine(PlanarImage src, double[][] matrix) {
        // Output is always 8-bit, with one band for a one-row matrix and three otherwise, unlike
        // the library, which gives one band per matrix row in the source's data type.
        int type = matrix.length == 1 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_3BYTE_BGR;
        BufferedImage dst = new BufferedImage(src.getWidth(), src.getHeight(), type);
        Raster in = src.getRaster();
        WritableRaster out = dst.getRaster();
        int bands = in.getNumBands();
        double[] pixel = new double[bands];
        double[] result = new double[matrix.length];
        for (int y = 0; y < src.getHeight(); y++) {
            for (int x = 0; x < src.getWidth(); x++) {
                in.getPixel(x, y, pixel);
                for (int b = 0; b < matrix.length; b++) {
                    double sum = matrix[b][bands];
                    for (int i = 0; i < bands; i++)
                        sum += matrix[b][i] * pixel[i];
                    result[b] = Math.max(0, Math.min(255, Math.round(sum)));
                }
                out.setPixel(x, y, result);
            }
        }
        return new PlanarImage(dst);
    }

    /**
     * Maps each pixel of band 0 to the nearest level of the table and spreads the difference to
     * the pixels not yet visited with the kernel's weights. The result takes the layout's colour
     * model, whose indexes are the table's.
     */
    private static PlanarImage errorDiffusion(PlanarImage src, LookupTableJAI lut, KernelJAI kernel, ImageLayout layout) {
        int w = src.getWidth();
        int h = src.getHeight();
        // The layout's colour model is required here, so a call without hints throws
        // NullPointerException, where the library builds an indexed colour model from the table;
        // unlike the library, only band 0 is used.
        ColorModel cm = layout.colorModel;
        WritableRaster out = cm.createCompatibleWritableRaster(w, h);
        float[][] error = new float[kernel.height][w];
        Raster in = src.getRaster();
        // Samples wider than a byte are brought to the table's 0-255 scale.
        float scale = 255f / ((1 << in.getSampleModel().getSampleSize(0)) - 1);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float value = in.getSample(x, y, 0) * Math.min(1f, scale) + error[0][x];
                int best = 0;
                for (int i = 1; i < lut.data.length; i++) {
                    if (Math.abs(value - (lut.data[i] & 0xff)) < Math.abs(value - (lut.data[best] & 0xff)))
                        best = i;
                }
                out.setSample(x, y, 0, best);
                float diff = value - (lut.data[best] & 0xff);
                for (int ky = 0; ky < kernel.height; ky++) {
                    for (int kx = 0; kx < kernel.width; kx++) {
                        int tx = x + kx - kernel.xOrigin;
                        float weight = kernel.data[ky * kernel.width + kx];
                        if (weight != 0 && tx >= 0 && tx < w && (ky > kernel.yOrigin || kx > kernel.xOrigin))
                            error[ky - kernel.yOrigin][tx] += diff * weight;
                    }
                }
            }
            // The next row's errors move up; a fresh row enters at the bottom.
            for (int r = 0; r < error.length - 1; r++)
                error[r] = error[r + 1];
            error[error.length - 1] = new float[w];
        }
        return new PlanarImage(cm, out);
    }

    /** Redraws the source pixel by pixel into the layout's sample model and colour model. */
    private static PlanarImage format(PlanarImage src, ImageLayout layout) {
        // The layout is required and the operation's data-type parameter is ignored; pixels pass
        // through getRGB and setRGB colour conversion, where the library casts each sample to the
        // new type.
        WritableRaster raster = Raster.createWritableRaster(
                layout.sampleModel.createCompatibleSampleModel(src.getWidth(), src.getHeight()), null);
        PlanarImage dst = new PlanarImage(layout.colorModel, raster);
        for (int y = 0; y < src.getHeight(); y++)
            for (int x = 0; x < src.getWidth(); x++)
                dst.setRGB(x, y, src.getRGB(x, y));
        return dst;
    }

    /** Turns the image by angle radians about (x, y); the result is the bounding box of the turned image. */
    private static PlanarImage rotate(PlanarImage src, float x, float y, float angle, Interpolation interpolation) {
        AffineTransform turn = AffineTransform.getRotateInstance(angle, x, y);
        Rectangle2D bounds = turn.createTransformedShape(new Rectangle2D.Float(0, 0, src.getWidth(), src.getHeight())).getBounds2D();
        // Shifting the box to 0,0 differs from the library, whose result keeps the turned bounds,
        // so its minX and minY may be negative.
        AffineTransform toOrigin = AffineTransform.getTranslateInstance(-Math.round(bounds.getX()), -Math.round(bounds.getY()));
        toOrigin.concatenate(turn);
        int type = interpolation.type == Interpolation.INTERP_NEAREST
                ? AffineTransformOp.TYPE_NEAREST_NEIGHBOR : AffineTransformOp.TYPE_BILINEAR;
        ColorModel cm = src.getColorModel();
        WritableRaster raster = cm.createCompatibleWritableRaster(
                (int) Math.round(bounds.getWidth()), (int) Math.round(bounds.getHeight()));
        PlanarImage dst = new PlanarImage(cm, raster);
        new AffineTransformOp(toOrigin, type).filter(src, dst);
        return dst;
    }

    /** Turns the image clockwise by 90, 180 or 270 degrees, pixel by pixel. */
    private static PlanarImage transpose(PlanarImage src, int degrees) {
        int w = src.getWidth();
        int h = src.getHeight();
        ColorModel cm = src.getColorModel();
        WritableRaster out = degrees == 180 ? cm.createCompatibleWritableRaster(w, h) : cm.createCompatibleWritableRaster(h, w);
        Raster in = src.getRaster();
        Object pixel = null;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixel = in.getDataElements(x, y, pixel);
                // Any value other than 90 or 180 is turned as 270, including the flips the library
                // offers.
                if (degrees == 90)
                    out.setDataElements(h - 1 - y, x, pixel);
                else if (degrees == 180)
                    out.setDataElements(w - 1 - x, h - 1 - y, pixel);
                else
                    out.setDataElements(y, w - 1 - x, pixel);
            }
        }
        return new PlanarImage(cm, out);
    }
}
