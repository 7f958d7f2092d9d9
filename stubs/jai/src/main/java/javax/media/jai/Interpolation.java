/*
 * Stand-in for the imaging library's Interpolation: names how a geometric operation samples the
 * source, nearest neighbour or bilinear.
 */
package javax.media.jai;

public class Interpolation {
    public static final int INTERP_NEAREST = 0;

    final int type;

    private Interpolation(int type) {
        this.type = type;
    }

    public static Interpolation getInstance(int type) {
        return new Interpolation(type);
    }
}
