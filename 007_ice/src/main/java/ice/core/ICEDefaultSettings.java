/*
 * Holds engine-wide default capture settings: bit depth, horizontal and vertical DPI, and color
 * type, each paired with a flag that says whether that default is enforced. Every field is a boxed
 * type that stays null until its setter is called, so a reader can tell an unset value from an
 * explicit one. The getters return exactly what was last set.
 */
package ice.core;

import java.io.Serializable;

public class ICEDefaultSettings implements Serializable
{
    // the default number of bits-per-pixel handled by the engine.
    private Integer bitDepth;

    // whether the bitDepth should be enforced.
    private Boolean bitDepthEnforced;

    // the default xDPI used by the engine.
    private Integer xdpi;

    // whether the xDPI should be enforced.
    private Boolean xdpiEnforced;

    // the default ydpi used by the engine.
    private Integer ydpi;

    // whether the ydpi should be enforced.
    private Boolean ydpiEnforced;

    // the default color type of the image.
    private ImageCaptureEngine.ColorType colorType;

    // the enforce default color type setting.
    private Boolean colorTypeEnforced;

    /**
     * A fixed serial version keeps previously serialized instances readable after compatible
     * changes. A field that is absent from the stream deserializes as null.
     */
    private static final long serialVersionUID = 1L;

    public void setBitDepth(Integer bitDepth) {
        this.bitDepth = bitDepth;
    }

    public Integer getBitDepth() {
        return bitDepth;
    }

    public void setBitDepthEnforced(Boolean bitDepthEnforced) {
        this.bitDepthEnforced = bitDepthEnforced;
    }

    public Boolean getBitDepthEnforced() {
        // Auto-unboxing this result, as in if (getBitDepthEnforced()), throws NullPointerException
        // while the flag has never been set. The same holds for the other enforced flags.
        return bitDepthEnforced;
    }

    public void setXdpi(Integer xdpi) {
        this.xdpi = xdpi;
    }

    public Integer getXdpi() {
        return xdpi;
    }

    public void setXdpiEnforced(Boolean xdpiEnforced) {
        this.xdpiEnforced = xdpiEnforced;
    }

    public Boolean getXdpiEnforced() {
        return xdpiEnforced;
    }

    public void setYdpi(Integer ydpi) {
        this.ydpi = ydpi;
    }

    public Integer getYdpi() {
        return ydpi;
    }

    public void setYdpiEnforced(Boolean ydpiEnforced) {
        this.ydpiEnforced = ydpiEnforced;
    }

    public Boolean getYdpiEnforced() {
        return ydpiEnforced;
    }

    public void setColorType(ImageCaptureEngine.ColorType colorType) {
        this.colorType = colorType;
    }

    public ImageCaptureEngine.ColorType getColorType() {
        return colorType;
    }

    public void setColorTypeEnforced(Boolean colorEnforced) {
        this.colorTypeEnforced = colorEnforced;
    }

    public Boolean getColorTypeEnforced() {
        return colorTypeEnforced;
    }
}
