/*
 * Stand-in for the imaging library's LookupTableJAI: the output levels, by index, that error
 * diffusion may choose for a pixel.
 */
package javax.media.jai;

public class LookupTableJAI {
    final byte[] data;

    public LookupTableJAI(byte[] data) {
        this.data = data;
    }
}
