/*
 * The state of one SourceCapability on the reserved source, as a driver reports it: whether the
 * source supports it, whether it can be read and written, and its current value, whose type is
 * the capability's data type.
 */
package ice.core;

public class ImageCaptureSourceCapability {
    private Object value;
    private boolean supported;
    private boolean readable;
    private boolean writeable;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isSupported() {
        return supported;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    public void setWriteable(boolean writeable) {
        this.writeable = writeable;
    }
}
