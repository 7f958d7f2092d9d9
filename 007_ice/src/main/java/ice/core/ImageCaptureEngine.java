/*
 * Declares the contract for an engine that reserves one source at a time from an
 * ImageCaptureDriver, configures it, captures images from it and notifies registered listeners as
 * a capture proceeds. Source settings travel as opaque byte arrays: unreserveSource returns them,
 * and a later reserveSource overload takes them back, optionally with ICEDefaultSettings supplying
 * engine defaults. Capabilities are addressed through SourceCapability constants, whose declared
 * data types say which boxed type a value should have. The nested enums also define the color
 * types, the output image formats and the two ways a driver hands images back.
 */
package ice.core;

import ice.driver.ImageCaptureDriver;
import ice.driver.ImageCaptureDriverException;

import java.awt.Window;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * This defines the interface for the ICE, image capture engine. This engine is 
 * chiefly responsible for controlling functionality provided by a reserved  
 * image capture source and persisting the captured images.
 */
public interface ImageCaptureEngine 
{
    /**
     * This represents the type of the image color.
     */
    public enum ColorType {
        /**
         * Gives an explicit "no preference" value that is distinct from a null reference, such as
         * an ICEDefaultSettings color type that was never set.
         */
        NotSpecified,           // the color type has not been specified.
        BlackAndWhite,          // black and white.
        Gray,                   // gray scale.
        Color                   // color.
    }

    /**
     * This defines enums that represent the various image format supported by the ICE.
     */
    public enum ImageFormat {
        /**
         * The formatID values run from 1 to 11 in declaration order, so each one currently equals
         * ordinal() + 1. The formatID is a literal, so it stays the same if constants are
         * reordered or inserted, while the ordinal does not.
         */
        tiffG4                      (1, "TIF", "Tagged Image File Format - Group 4"),
        /**
         * Several formats share an extension: three use TIF and two use JPG, so an extension alone
         * cannot identify a format.
         */
        tiffJpegGray                (2, "TIF", "Tagged Image File Format with embedded grayscale Jpeg"),
        tiffJpegColor               (3, "TIF", "Tagged Image File Format with embedded color Jpeg"),
        jpegGray                    (4, "JPG", "Joint Photographic Experts Group - Grayscale"),
        jpegColor                   (5, "JPG", "Joint Photographic Experts Group - Color"),
        gif                         (6, "GIF", "Graphic Interchange Format"),
        bmp                         (7, "BMP", "Windows Bitmap File"),
        png                         (8, "PNG", "Portable Network Graphics"),
        jbig                        (9, "JBG", "Joint Bi-level Image experts Group"),
        jpeg2000                    (10, "J2K", "JPEG 2000"),
        pdf                         (11, "PDF", "Portable Document Format");

        private int formatID;
        private String formatDesc;
        private String extension;

        /**
         * Arguments arrive as ID, then extension, then description, which differs from the order
         * the fields are declared in; every constant above follows the argument order.
         */
        ImageFormat(int formatID, String extension, String formatDesc) {
            this.formatID = formatID;
            this.extension = extension;
            this.formatDesc = formatDesc;
        }

        /**
         * This is unique across the eleven constants, so searching values() for a matching
         * formatID finds at most one format.
         */
        public int getFormatID() {
            return this.formatID;
        }

        public String getFormatDesc() {
            return this.formatDesc;
        }

        public String getExtension() {
            return this.extension;
        }

        /**
         * For tiffG4 this returns "(TIF) - Tagged Image File Format - Group 4". Because that
         * differs from name(), passing this text to valueOf throws IllegalArgumentException; only
         * name() round-trips through valueOf.
         */
        @Override
        public String toString() {
            return "(" + this.extension + ") - " + this.formatDesc;
        }
    }

    /**
     * This defines the two ways by which a captured image can be transferred from an image capture
     * driver to the ICE: {@code File} and {@code Memory}.
     */
    public enum TransferMode {
        Memory,                // the image is transferred in memory.
        File                   // the image is saved to file by driver.
    }

    /**
     * This defines a set of parameters supported by most image capture sources.
     */
    public enum SourceCapability {
        /**
         * Each constant carries the boxed class its value should have. A caller of
         * setSourceCapability, which accepts any Object, can read that class through getDataType
         * to check or convert a value first.
         */
        adf(Boolean.class),
        duplex(Boolean.class),
        duplexEnabled(Boolean.class),
        paperDetectable(Boolean.class),
        showUI(Boolean.class),
        uiControllable(Boolean.class),
        /**
         * transferCount, brightness and contrast take Integer values. The other capabilities,
         * apart from the two resolutions, are Boolean flags.
         */
        transferCount(Integer.class),
        brightness(Integer.class),
        contrast(Integer.class),
        /**
         * Resolutions are Float here, whereas ICEDefaultSettings and ImageCaptureEvent hold DPI as
         * Integer. A value such as 200 must therefore be given as 200.0f to match this data type.
         */
        xResolution(Float.class),
        yResolution(Float.class),
        showUIOnly(Boolean.class);

        /**
         * This is a raw Class whose declared type is known only at run time, so a value is matched
         * against it with isInstance or equals rather than through generics.
         */
        private Class dataType;
        SourceCapability(Class dataType) {
            this.dataType = dataType;
        }

        /**
         * This is never null, because every constant passes a class literal to the constructor.
         */
        public Class getDataType() { return dataType; }
    }

    /**
     * Registers an image capture object to process event notifications from the ICE.
     *
     * @param listener The listener object to detect events.
     */
    void addImageCaptureListener(ImageCaptureListener listener);

    /**
     * Removes an image capture object from the collection of registered listures for ICE's events.
     *
     * @param listener The listener object to detect events.
     */
    void removeImageCaptureListener(ImageCaptureListener listener);

    /**
     * Sets the image format that engine is to target during image capture.
     *
     * @param imageFormat The image format to be loaded.
     * @throws ICEException Thrown if there is an error while setting the image format.
     */
    void setImageFormat(ImageFormat imageFormat) throws ICEException;

    /**
     * Gets the current image format being targetted by the engine.
     *
     * @return The currently loaded image format.
     * @throws ICEException Thrown if there is an error while getting the image format.
     */
    ImageFormat getImageFormat() throws ICEException;

    /**
     * Sets the maximum number of bytes before the engine splits the source file into multiple files.
     *
     * @param maxLength The maximum number of bytes that when hit will trigger a split.
     */
    void setMaxSourceFileLength(long maxLength);

    /**
     * Gets the maximum number of bytes for each source file captured.
     *
     * @return the The maximum number of bytes that when hit will trigger a split.
     */
    long getMaxSourceFileLength();

    /**
     * Sets the unit of measurement to use when determining the source file length.
     *
     * @param unit The unit of measurement to set.
     */
    void setSourceFileLengthUnit(int unit);

    /**
     * Gets the unit of measurement used in determining the source file length.
     *
     * @return the The unit of measurement being used.
     */
    public int getSourceFileLengthUnit();

    /**
     * Configures the currently reserved capture source.
     *
     * @param sourceParent The window that hosts the source when requesting configuration from the source.
     * @throws ImageCaptureDriverException Thrown if there an error while configuring the source.
     */
    void configureSource(Window sourceParent) throws ImageCaptureDriverException;

    /**
     * Reserves the specified source provided by a capture driver.
     *
     * @param driver The representation of the driver of the source to be reserved.
     * @param driverSource The representation of the source to be reserved.
     * @throws ImageCaptureDriverException Thrown if the source cannot be reserved.
     */
    void reserveSource(ImageCaptureDriver driver, ImageCaptureSource driverSource) throws ImageCaptureDriverException;

    /**
     * Reserves the specified source provided by a capture driver.
     *
     * @param driver The representation of the driver of the source to be reserved.
     * @param driverSource The representation of the source to be reserved.
     * @param settings The serialized form of a source's settings. The value of this parameter is what is returned
     * by the unreserveSource() method.
     * @throws ImageCaptureDriverException Thrown if the source cannot be reserved.
     */
    void reserveSource(ImageCaptureDriver driver, ImageCaptureSource driverSource, byte[] settings) throws ImageCaptureDriverException;

    /**
     * Reserves the specified source provided by a capture driver.
     *
     * @param driver The representation of the driver of the source to be reserved.
     * @param driverSource The representation of the source to be reserved.
     * @param settings The serialized form of a source's settings. The value of this parameter is what is returned
     * by the unreserveSource() method.
     * @param defaultSettings The default engine settings.
     * @throws ImageCaptureDriverException Thrown if the source cannot be reserved.
     */
    void reserveSource(ImageCaptureDriver driver, ImageCaptureSource driverSource, byte[] settings, ICEDefaultSettings defaultSettings) throws ImageCaptureDriverException;

    /**
     * Unreserves the currently reserved source and returns its serialized settings.
     *
     * @return The serialized form of the source's settings. This data type returned is what should be passed as the
     * value of the settings parameter of the reserveSource() methods.
     * @throws ImageCaptureDriverException Thrown if the source cannot be unreserved.
     */
    byte[] unreserveSource() throws ImageCaptureDriverException;

    /**
     * Gets the image formats supported by the currently reserved image source.
     */
    List<ImageFormat> getSupportedFormats() throws ICEException;

    /**
     * Acquires and persists captured images.
     *
     * @param parent The window that will hosts message boxes displayed by the ICE.
     * @throws ICEException Thrown if an error occurs during the image capture.
     * @throws ImageCaptureDriverException Thrown if an error occurs during the image capture.
     */
    void captureImages(Window parent) throws ICEException, ImageCaptureDriverException;

    /**
     * Gets the collection of image capture drivers available.
     *
     * @return A map of the available image capture drivers.
     */
    Map<String, ImageCaptureDriver> getCaptureDrivers();

    /**
     * Gets the specified capability of the loaded image source.
     *
     * @param capability The image capture capability to retrieved.
     * @return The value of the capability retrieved.
     * @throws ICEException Thrown if an error occures during the capability retrieval.
     */
    ImageCaptureSourceCapability getSourceCapability(SourceCapability capability) throws ICEException;

    /**
     * Sets the specified capability of the loaded image source.
     *
     * @param capability The image capture capability to be set.
     * @param value The value to tie to the capability being set.
     * @throws ICEException Thrown if an error occures during the capability configuration.
     */
    void setSourceCapability(SourceCapability capability, Object value) throws ICEException, ImageCaptureDriverException;

    /**
     * Determines whether the capture source can be configured.
     *
     * @return True if source can be configured; otherwise, false.
     * @throws ICEException Thrown if an occures during the check.
     */
    boolean isSourceConfigurable() throws ICEException;

    /**
     * Invoked when help information is requested.
     *
     * @param helpID The id for the help resource being requested.
     */
    void fireHelpRequest(String helpID);

    /**
     * Sets the transfer mode the engine will use for receiving images from drivers.
     *
     * @param transferMode The transfer mode.
     * @throws ICEException Thrown if an error occurs while setting the property.
     */
    void setTransferMode(TransferMode transferMode) throws ICEException;

    /**
     * Gets the transfer mode the engine will use for receiving images from drivers.
     *
     * @return The transfer mode.
     * @throws ICEException Thrown if an error occurs while getting the property.
     */
    TransferMode getTransferMode() throws ICEException;

    /**
     * Sets the log level of the engine.
     *
     * @param logLevel The log level.
     */
    void setLogLevel(Level logLevel);

    /**
     * Gets the log level of the engine.
     *
     * @return The engine's log level.
     */
    Level getLogLevel();

    /**
     * Sets the path to the log file of the engine.
     *
     * @param logFile A valid path.
     */
    void setLogFile(String logFile);

    /**
     * Gets the path to the engine's log file.
     *
     * @return A valid path.
     */
    String getLogFile();

    /**
     * Gets the currently reserved image capture source.
     *
     * @return The currently reserved image capture source.
     */
    ImageCaptureSource getActiveSource();

    /**
     * Gets the currently reserved image capture driver.
     *
     * @return The currently reserved image capture driver.
     */
    ImageCaptureDriver getActiveDriver();
}
