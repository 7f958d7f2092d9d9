/*
 * Every callback returns at once without reading its argument, so an instance that overrides
 * nothing registers as a listener that ignores all events.
 */
package ice.core;

/**
 * An image capture listener with empty implementations of all event methods,
 * so subclasses only need to override the events they handle.
 */
public class ImageCaptureAdapter implements ImageCaptureListener 
{
    public void scanInitialize(ImageCaptureEvent imageCaptureEvent) {
    }

    public void scanStart(ImageCaptureEvent imageCaptureEvent) {
    }

    public void preCaptureImage(ImageCaptureEvent imageCaptureEvent) {
    }

    public void captureImage(ImageCaptureEvent imageCaptureEvent) {
    }

    public void postCaptureImage(ImageCaptureEvent imageCaptureEvent) {
    }

    public void scanEnd(ImageCaptureEvent imageCaptureEvent) {
    }

    /**
     * Unlike the other callbacks, this one receives only the help identifier string, not an event.
     */
    public void helpRequest(String helpID) {
    }
}
