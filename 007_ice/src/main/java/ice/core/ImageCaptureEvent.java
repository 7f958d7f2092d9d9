/*
 * Carries the state of one image capture between the engine, its driver and its listeners. That
 * state covers the captured image and file names, recognition results such as MICR, barcodes and
 * patch code, image settings, split source files and a cancel flag. The event is a mutable set of
 * fields with plain setters and getters, so any party that holds it can read what an earlier step
 * stored and can overwrite it. The constructor fixes the originating engine, and serialization
 * skips the image and the engine reference.
 */
package ice.core;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.EventObject;
import java.util.List;

/**
 * Payload for image capture events triggered by the ICE.
 */
public class ImageCaptureEvent extends EventObject {
    /**
     * Starts at 0 rather than null, so unboxing getImageCount is safe on a fresh event; calling
     * setImageCount(null) removes that guarantee.
     */
    private Integer imageCount = 0;
    private String imageFileName;
    private String sourceFileName;
    /**
     * Because these fields are transient, a deserialized event returns null from getImage and
     * getSource.
     */
    private transient BufferedImage image;
    private transient ImageCaptureEngine source;
    private ImageCaptureEngine.ImageFormat imageFormat;

    private String micrValue;           // the micr value.
    private String[] barcodes;          // the barcode values.
    private Integer patchCode;          // the patch code.
    /**
     * A fresh event reports 200 by 200 DPI and zero brightness and contrast until a setter
     * replaces these values.
     */
    private Integer xdpi = 200;         // the horizontal image resolution.
    private Integer ydpi = 200;         // the vertical image resolution.
    private Integer brightness = 0;     // the image brightness.
    private Integer contrast = 0;       // the image contrast
    private boolean logicalBreak;       // whether a logical break was detected for the captured source file.
    /**
     * Null until setSourceFiles is called. The list is stored by reference, not copied, so later
     * changes made through either holder are visible to the other.
     */
    private List<File> sourceFiles;     // the result of more than one source file (striping/splitting)

    private String[] printerString;
    
    // whether the image processing is to be canceled.
    private boolean cancel;

    // the parent window for the image capture engine.
    private Window parentWindow;

    private static final long serialVersionUID = 1L;

    /**
     * Defines the image capture event passed to registered listeners.
     * @param source The image capture engine that passed the event.
     */
    public ImageCaptureEvent(Object source) {
        // EventObject rejects a null source with IllegalArgumentException, so an event can never
        // be built without an engine.
        super(source);

        // The cast throws ClassCastException when the source is not an ImageCaptureEngine, so only
        // engines can construct these events.
        this.source = (ImageCaptureEngine) source;
    }

    /**
     * Sets the ImageFileName property.
     *
     * @param imageFileName The value for the property.
     */
    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    /**
     * Gets the ImageFileName property.
     *
     * @return The value of the property.
     */
    public String getImageFileName() {
        return imageFileName;
    }

    /**
     * Sets the Image property.
     *
     * @param image The value for the property.
     */
    public void setImage(BufferedImage image) {
        this.image = image;
    }

    /**
     * Gets the Image property.
     *
     * @return The value for the property.
     */
    public BufferedImage getImage() {
        return image;
    }

    /**
     * Gets the engine object that initiated the event.
     *
     * @return The image capture object that dispatched the event.
     */
    public ImageCaptureEngine getSource() {
        // Overrides EventObject.getSource with a narrower return type and returns the field cast
        // in the constructor, so callers need no cast.
        return source;
    }

    /**
     * Determines whether the image capture event is to be canceled.
     *
     * @return True if the event is to be canceled; otherwise, false.
     */
    public boolean isCancel() {
        return cancel;
    }

    /**
     * Interrupts or cancels the image capture process.
     *
     * @param cancel Whether the event is to be canceled.
     */
    public void setCancel(boolean cancel) {
        // This only stores the flag; nothing in this class acts on it, so any effect comes from
        // whichever party reads isCancel afterwards.
        this.cancel = cancel;
    }

    /**
     * Sets the micr value.
     * @param micrValue The micr value.
     */
    public void setMicrValue(String micrValue) {
        this.micrValue = micrValue;
    }

    /**
     * Gets the micr value.
     * @return The micr value.
     */
    public String getMicrValue() {
        return this.micrValue;
    }
    
    /**
     * Sets the image count
     */
    public void setImageCount(Integer imageCount) {
        this.imageCount = imageCount;
    }
    
    /**
     * Gets the current image count.
     * @return The image count.
     */
    public Integer getImageCount() {
        return this.imageCount;
    }
    
    /**
     * Sets the barcode values framing the document.
     * @param barcodes The barcodes.
     */
    public void setBarcodes(String[] barcodes) {
        // The array is kept by reference, so editing it after this call also changes what
        // getBarcodes returns.
        this.barcodes = barcodes;
    }
    
    /**
     * Gets the barcodes framing the document.
     * @return The barcodes framing the document.
     */
    public String[] getBarcodes() {
        return this.barcodes;
    }
    
    /**
     * Sets the PatchCode property.
     * @param patchCode The Patch Code.
     */
    public void setPatchCode(Integer patchCode) {
        // Boxed and null until set, so a missing patch code reads as null rather than 0.
        this.patchCode = patchCode;
    }
    
    /**
     * Gets the the PatchCode property.
     * @return The PatchCode property.
     */
    public Integer getPatchCode() {
        return this.patchCode;
    }
    
    /**
     * Gets the current image format being targetted by the capture engine.
     * @return The current image format being targetted by the capture engine.
     */
    public ImageCaptureEngine.ImageFormat getImageFormat() {
        // Null until setImageFormat is called; nothing in this class copies the format from the
        // engine.
        return imageFormat;
    }

    /**
     * Sets the image format to be processed.
     * @param imageFormat The new image format.
     */
    public void setImageFormat(ImageCaptureEngine.ImageFormat imageFormat) {
        this.imageFormat = imageFormat;
    }
    
    /**
     * Gets the Xdpi property.
     * @return The Xdpi property.
     */
    public Integer getXdpi() {
        return this.xdpi;
    }
    
    /**
     * Sets the Xdpi property.
     * @param xdpi The new Xdpi property value.
     */
    public void setXdpi(Integer xdpi) {
        this.xdpi = xdpi;
    }
    
    /**
     * Gets the Ydpi property.
     * @return The Ydpi property.
     */
    public Integer getYdpi() {
        return this.ydpi;
    }
    
    /**
     * Sets the Ydpi property.
     * @param ydpi The new Ydpi property value.
     */
    public void setYdpi(Integer ydpi) {
        this.ydpi = ydpi;
    }
    
    /**
     * Gets the Brightness property.
     * @return The Brightness property.
     */
    public Integer getBrightness() {
        return this.brightness;
    }
    
    /**
     * Sets the Brightness property.
     * @param brightness The new Brightness property value.
     */
    public void setBrightness(Integer brightness) {
        this.brightness = brightness;
    }
    
    /**
     * Gets the Contrast property.
     * @return The Contrast property.
     */
    public Integer getContrast() {
        return this.contrast;
    }
    
    /**
     * Sets the Contrast property.
     * @param contrast The new Contrast property value.
     */
    public void setContrast(Integer contrast) {
        this.contrast = contrast;
    }
    
    /**
     * Sets the Logical Break property.
     *
     * @param logicalBreak Whether a logical break was detected.
     */
    public void setLogicalBreak(boolean logicalBreak) {
        // Unlike the boxed fields, this and the cancel flag are primitives that default to false.
        this.logicalBreak = logicalBreak;
    }

    /**
     * Gets the Logical Break property.
     *
     * @return Whether a logical break was detected.
     */
    public boolean isLogicalBreak() {
        return this.logicalBreak;
    }

    /**
     * Sets the source files.
     * @param sourceFiles The list of source files.
     */
    public void setSourceFiles(List<File> sourceFiles) {
        this.sourceFiles = sourceFiles;
    }
    
    /**
     * Gets the source file/s result of the capture.
     * 
     * @return The list of source files.
     */
    public List<File> getSourceFiles() {
        return this.sourceFiles;
    }
    
    /**
     * Gets the SourceFileName property.
     *
     * @return the value of the property.
     */
    public String getSourceFileName() {
        return this.sourceFileName;
    }

    /**
     * Sets the SourceFileName property.
     *
     * @param sourceFileName the value for the property.
     */
    public void setSourceFileName(String sourceFileName) {
        this.sourceFileName = sourceFileName;
    }

    /**
     * Gets the parent window hosting the capture engine.
     *
     * @return the parent window for the capture engine.
     */
    public Window getParentWindow() {
        return parentWindow;
    }

    /**
     * Sets the parent window for the capture engine.
     *
     * @param parentWindow a reference to the parent window.
     */
    public void setParentWindow(Window parentWindow) {
        this.parentWindow = parentWindow;
    }

    /**
     * Sets the printer string argument received from the scanner.
     *
     * @param printerString the printer string argument.
     */
    public void setPrinterString(String[] printerString) {
        // Stored by reference, like the barcodes, and null until set.
        this.printerString = printerString;
    }

    /**
     * Gets the printer string argument received from the scanner.
     *
     * @return the printer string argument.
     */
    public String[] getPrinterString() {
        return printerString;
    }
}
