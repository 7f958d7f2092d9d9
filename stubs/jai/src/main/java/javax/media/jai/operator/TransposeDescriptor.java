/*
 * Stand-in for the imaging library's "transpose" operation constants: clockwise turns in degrees.
 */
package javax.media.jai.operator;

public class TransposeDescriptor {
    public static final Integer ROTATE_90 = 90;
    public static final Integer ROTATE_180 = 180;
    public static final Integer ROTATE_270 = 270;
}
