/*
 * Stand-in for the imaging library's RenderedOp: the result of JAI.create, computed at once.
 */
package javax.media.jai;

public class RenderedOp extends PlanarImage {
    RenderedOp(PlanarImage result) {
        super(result.getColorModel(), result.getRaster());
    }
}
