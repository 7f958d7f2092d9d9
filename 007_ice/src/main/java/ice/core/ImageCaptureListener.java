/*
 * Declares the callbacks that an engine's observers receive: one ImageCaptureEvent for each
 * capture stage from scanInitialize through scanEnd, plus a help request identified only by a
 * string.
 */
package ice.core;

import java.util.EventListener;

/**
 * Receives image capture event notifications from the image capture engine.
 */
public interface ImageCaptureListener extends EventListener {
    void scanInitialize(ImageCaptureEvent imageCaptureEvent);

    void scanStart(ImageCaptureEvent imageCaptureEvent);

    void preCaptureImage(ImageCaptureEvent imageCaptureEvent);

    void captureImage(ImageCaptureEvent imageCaptureEvent);

    void postCaptureImage(ImageCaptureEvent imageCaptureEvent);

    void scanEnd(ImageCaptureEvent imageCaptureEvent);

    void helpRequest(String helpID);
}
