/*
 * Stand-in for the imaging library's KernelJAI: a weight table with a key element, here only the
 * Floyd-Steinberg error filter that error diffusion spreads each pixel's error with.
 */
package javax.media.jai;

public class KernelJAI {
    /** 3 x 2 weights around the key element (1,0): 7/16 right, 3/16, 5/16 and 1/16 on the next row. */
    public static final KernelJAI ERROR_FILTER_FLOYD_STEINBERG =
            new KernelJAI(3, 2, 1, 0, new float[] {0, 0, 7 / 16f, 3 / 16f, 5 / 16f, 1 / 16f});

    final int width;
    final int height;
    final int xOrigin;
    final int yOrigin;
    final float[] data;

    KernelJAI(int width, int height, int xOrigin, int yOrigin, float[] data) {
        this.width = width;
        this.height = height;
        this.xOrigin = xOrigin;
        this.yOrigin = yOrigin;
        this.data = data;
    }
}
