/*
 * Drives a scanning session and saves each captured page as a TIFF or JPEG file. A caller reserves
 * a source through a driver, which records the active driver and source, and then calls
 * captureImages. That method runs a fixed sequence of driver hooks and listener events for each
 * page, all sharing one ImageCaptureEvent. The event carries the cancel flag, the image, the file
 * name and the format between the engine, the driver and the listeners. Pages the driver neither
 * saved nor wrote itself are converted with JAI and written by saveImageFile. Most public methods
 * throw sourceNotReserved until reserveSource has set the active source.
 */
package ice.impl;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codec.TIFFField;

import ice.core.ICEDefaultSettings;
import ice.core.ICEException;
import ice.core.ImageCaptureEngine;
import ice.core.ImageCaptureEvent;
import ice.core.ImageCaptureListener;
import ice.core.ImageCaptureSource;
import ice.core.ImageCaptureSourceCapability;
import ice.driver.ImageCaptureDriver;
import ice.driver.ImageCaptureDriverException;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.color.ColorSpace;
import java.awt.image.BandedSampleModel;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.SampleModel;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.imageio.IIOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.PlanarImage;

import org.w3c.dom.Node;

/**
 * Subclasses only have to supply construction; every ImageCaptureEngine operation is carried out
 * here by delegating to the active ImageCaptureDriver. The list of listeners is owned by this
 * instance and is notified in the order of registration.
 */
public abstract class AbstractICEImpl implements ImageCaptureEngine {

	/**
	 * These are the standard TIFF tag numbers for PhotometricInterpretation, XResolution,
	 * YResolution and ResolutionUnit. They are written as extra fields by saveImageFile, along
	 * with the unit value for inches and the photometric value used for Group 4 output.
	 */
	private static final int TIFF_TAG_PHOTOMETRICINTERPRETATION = 262;
	private static final int TIFF_TAG_X_RESOLUTION = 282;
	private static final int TIFF_TAG_Y_RESOLUTION = 283;
	private static final int TIFF_TAG_RESOLUTION_UNIT = 296;
	private static final int TIFF_RESOLUTION_INCHES = 2;
	private static final int TIFF_PHOTOMETRIC_WHITE_IS_ZERO = 0;
	/** Manage list of listeners **/
	private List<ImageCaptureListener> imageCaptureListeners;
	/**
	 * A null value means no source is reserved. Every guarded method checks this field before it
	 * touches activeDriver.
	 */
	private ImageCaptureSource activeSource;
	/** Capture driver current in use **/
	private ImageCaptureDriver activeDriver;
	/**
	 * This starts as tiffG4. captureImages overwrites it with whatever format the driver leaves on
	 * the event after beginCapture, and then copies it back onto the event at the start of every
	 * page.
	 */
	private ImageCaptureEngine.ImageFormat imageFormat;
	/** A mapping of Capture Drivers for retrieval **/
	Map<String, ImageCaptureDriver> drivers;
	/**
	 * The transfer mode to be used for the source. The default value is Memory
	 */
	private ImageCaptureEngine.TransferMode transferMode;
	/**
	 * Working variables for log level, etc.
	 */
  private Level logLevel = Level.OFF;
  private String logFile = null;
  /**
   * The maximum source file sixe to be captured		
   */
  private long maxSourceFileLength;

  /**
   * The sixe unit to be captured		
   */
  private int sourceFileLengthUnit;
  
  
  /**
	 * ImageCaptureEngine values, with default initialization
	 */
	public AbstractICEImpl() {
		// These defaults apply until a source is reserved. The setters for format and transfer
		// mode refuse changes until then.
		imageFormat = ImageCaptureEngine.ImageFormat.tiffG4;
		transferMode = ImageCaptureEngine.TransferMode.Memory;
		this.imageCaptureListeners = new ArrayList<ImageCaptureListener>();
		this.drivers = new HashMap<String, ImageCaptureDriver>();
	}

	/**
	 * Add an ImageCaptureListener to the list of listeners
	 * 
	 * @param listener
	 */
	public synchronized void addImageCaptureListener(ImageCaptureListener listener) {
		// Nothing checks for duplicates, so a listener added twice is notified twice per event.
		this.imageCaptureListeners.add(listener);
	}

	/**
	 * Remove an ImageCaptureListener from the list
	 * 
	 * @param listener
	 */
	public synchronized void removeImageCaptureListener(ImageCaptureListener listener) {
		// This removes only the first matching entry. A listener added twice needs two calls.
		this.imageCaptureListeners.remove(listener);
	}

	/**
	 * Set the format for scanned output files. If you do not set this value the default
	 * format is TIFF G4
	 * 
	 * @param imageFormat
	 *            - image format for scanned output files
	 * @throws ICEException 
	 */
	public void setImageFormat(ImageFormat imageFormat) throws ICEException {
		// The format can only be changed while a source is reserved. The value is then used for
		// every page of the next capture unless the driver replaces it in beginCapture.
		if (this.activeSource == null)
			throw new ICEException(ICEException.ExceptionType.sourceNotReserved);
		
		this.imageFormat = imageFormat;
	}

	/**
	 * Get the format used for scanned output files.
	 * 
	 * @return imageFormat - image format for scanned output files
	 * @throws ICEException 
	 */
	public ImageCaptureEngine.ImageFormat getImageFormat() throws ICEException {
		if (this.activeSource == null)
			throw new ICEException(ICEException.ExceptionType.sourceNotReserved);
		
		return imageFormat;
	}

	/**
	 * Configure the settings for the image capture source
	 * 
	 * @param parent
	 *            - JDialog or JFrame used as the parent window for any dialogs that need to be displayed
	 * @throws ImageCaptureDriverException 
	 */
	public void configureSource(Window parent) throws ImageCaptureDriverException {
		// This needs a prior reserveSource, because activeDriver is otherwise null. The engine
		// passes itself so that the driver can call back into it.
		this.activeDriver.configureSource(parent, this);
	}

	/**
	 * Reserve the specific image source to be used - this method does not set any extended capabilities for the source,
	 * it only reserves the source settings NOTE: Reserving a source, sets up any extended capabilities the source
	 * supports. The capability values will be set to their default values.
	 * 
	 * @param driver
	 *            - the image capture driver this source is associated with
	 * @param source
	 *            - the source to be reserved
	 * @throws ImageCaptureDriverException 
	 */
	public void reserveSource(ImageCaptureDriver driver, ImageCaptureSource source) throws ImageCaptureDriverException {
		reserveSource(driver, source, null);
	}

	/**
	 * Reserve the specific image source to be used - this method does set the extended capabilities for the source, it
	 * sets the settings to what is contained in the configuration parameter. NOTE: Reserving a source, sets up any
	 * extended capabilities the source supports. The capability values will either be loaded from the byte array that is
	 * passed in as the configuration parameter.
	 * 
	 * @param driver
	 *            - the image capture driver this source is associated with
	 * @param source
	 *            - the source to be reserved
	 * @param configuration
	 *            - the configuration data to be used on the source
	 * @throws ImageCaptureDriverException 
	 */
	public void reserveSource(ImageCaptureDriver driver, ImageCaptureSource source, byte[] configuration) throws ImageCaptureDriverException {
		reserveSource(driver, source, configuration, null);
	}

	/**
	 * Reserve the specific image source to be used - this method does set the extended capabilities for the source, it
	 * sets the settings to what are contained in the configuration parameter. NOTE: Reserving a source, sets up any
	 * extended capabilities the source supports. The capability values will either be loaded from the byte array that is
	 * passed in as the configuration parameter or the default settings object if passed in.
	 * 
	 * @param driver
	 *            - the image capture driver this source is associated with
	 * @param source
	 *            - the source to be reserved
	 * @param configuration
	 *            - the configuration data to be used on the source
	 * @param defaultSettings
	 *            - the default property settings used for the capabilities on the source
	 * @throws ImageCaptureDriverException 
	 */
	public void reserveSource(ImageCaptureDriver driver, ImageCaptureSource source, byte[] configuration, ICEDefaultSettings defaultSettings) throws ImageCaptureDriverException {
		// The driver and source are recorded before the driver is asked to reserve. The driver
		// then loads the configuration bytes, and only after that applies the default settings.
		// Either argument may be null; it is handed to the driver as it is.
		this.activeDriver = driver;
		this.activeSource = source;
		activeDriver.reserveSource(this, source);
		activeDriver.initSourceSettings(configuration);
		activeDriver.initDefaultSettings(defaultSettings);
	}

	/**
	 * Unreserve the specific image source to be used - this method does save the current capability settings of the
	 * source.
	 * 
	 * @return - byte array representing the capatility settings for the active image source
	 * @throws ImageCaptureDriverException 
	 */
	public byte[] unreserveSource() throws ImageCaptureDriverException {
		byte[] config = null;

		// The settings are read before the driver releases the source, so the bytes returned
		// describe the source as it was at release. The method returns null when no driver was
		// ever set.
		if (this.activeDriver != null) {
			config = this.activeDriver.getSourceSettings();
			this.activeDriver.unreserveSource();
		}

		// Only activeSource is cleared, which is what makes the guarded methods throw again.
		// activeDriver keeps its reference.
		this.activeSource = null;
		return config;
	}

	/**
	 * Get array of supported image formats
	 * 
	 * @return
	 * @throws ICEException 
	 */
	public List<ImageCaptureEngine.ImageFormat> getSupportedFormats() throws ICEException {
		if (this.activeSource == null)
			throw new ICEException(ICEException.ExceptionType.sourceNotReserved);
		
		// The list is built afresh from every ImageFormat constant, keeping the declared enum
		// order. Only those the active driver reports as supported are kept, so the list can be
		// empty.
		ArrayList<ImageCaptureEngine.ImageFormat> supported = new ArrayList<ImageFormat>();
		ImageFormat[] formats = ImageCaptureEngine.ImageFormat.values();
		for (ImageFormat format : formats) {
			if (this.activeDriver.isImageFormatSupported(format))
				supported.add(format);
		}
		return supported;
	}

	/**
	 * Capture images until a source signals that the feeder is empty, an error occurs, the maximum source file length
	 * is exceeded, the imageCaptureRequestor signals the image capture to stop.
	 * 
	 * @param parent
	 *            - JDialog or JFrame used as the parent window for any dialogs that need to be displayed
	 * @throws ICEException 
	 * @throws ImageCaptureDriverException 
	 */
	public void captureImages(Window parent) throws ICEException, ImageCaptureDriverException {
		if (this.activeSource == null)
			throw new ICEException(ICEException.ExceptionType.sourceNotReserved);

		ImageCaptureEvent event = new ImageCaptureEvent(this);
		event.setParentWindow(parent);
		event.setImageFormat(this.imageFormat);
		
		// Need to turn source file length into bytes from KB (unit 1 means megabytes)
		long maxSourceFileBytes = this.maxSourceFileLength * 1024;
		// Any unit other than 1 leaves the value in kilobytes times 1024.
		if(this.sourceFileLengthUnit == 1)
			maxSourceFileBytes *= 1024;
		
		// The byte value is kept in a local, so the field keeps the configured value. For
		// example, 5 with unit 1 becomes 5 × 1024 × 1024 = 5242880.
		event.getSource().setMaxSourceFileLength(maxSourceFileBytes);

		// A cancel at any of these three early checks returns straight away. In that case neither
		// endCapture nor scanEnd is called.
		fireScanInitialize(event);
		if (event.isCancel() == true)
			return;

		activeDriver.beginCapture(event);
		if (event.isCancel() == true)
			return;

		// The driver may have set the file format
		this.imageFormat = event.getImageFormat();

		fireScanStart(event);
		if (event.isCancel() == true)
			return;

		// The source file list is wrapped read-only before the page loop, so the driver and
		// listeners can read it but cannot change it while pages are processed.
		if (event.getSourceFiles() != null) {
			event.setSourceFiles(Collections.unmodifiableList(event.getSourceFiles()));
		}

		// This counts only pages that reach postCaptureImage. Skipped oversized files and pages
		// that end the loop are not counted.
		int imageCounter = 0;
		Exception captureException = null;
		try {
			// Keep processing images until cancelled. The drivers preCaptureImage() method should set event.setCancel(true)
			// if the feeder is empty, max source file length is met, or the fireCaptureImage(), saveImageFile(), postCaptureImage(),
			// or firePostCaptureImage() cancelled the event.
			while (true) {
				if (event.isCancel() == true)
					break;

				// The fields of the previous page are cleared so that nothing carries over. The
				// format is reset to the session format, which means that a change a listener
				// makes to one page's format does not stick.
				event.setCancel(false);
				event.setImage(null);
				event.setImageFileName(null);
				event.setImageFormat(this.imageFormat);
				event.setSourceFileName(null);
				event.setLogicalBreak(false);
				event.setPrinterString(null);

				// Each stage is followed by a cancel check. The driver or any listener can stop
				// the session before the next hook runs, and the break then leads to endCapture
				// and scanEnd.
				activeDriver.preCaptureImage(event);
				if (event.isCancel() == true)
					break;

				firePreCaptureImage(event);
				if (event.isCancel() == true)
					break;

				activeDriver.captureImage(event);
				boolean imageFileSaved = false;

				if (event.isCancel() == true)
					break;

				// When no BufferedImage is returned, the driver must have written a file that
				// exists. A missing name or a missing file ends the loop instead of raising an
				// error.
				if (event.getImage() == null) {
					if (event.getImageFileName() == null)
						break;

					File curFile = new File(event.getImageFileName());
					imageFileSaved = curFile.exists();
					if (imageFileSaved == false)
						break;

					// Skip saved files that exceed the maximum source file length
					if (maxSourceFileBytes > 0 && curFile.length() > maxSourceFileBytes) {
						// Continuing skips the listener events, the save step and the counter for
						// this file, and goes on to the next page. A limit of zero or less turns
						// this check off.
						continue;
					}
				}

				// Set the imageFormat based on the first img to consider and then
				// rely on what is set in the fireCaptureImage event
				if (event.getImageFormat() == null) {
					// This guess runs only when the event's format is null, which happens only if
					// the session format is null or the driver cleared it. A 1-bit image becomes
					// tiffG4 and an 8-bit single-component image becomes jpegGray. Anything else,
					// such as 24-bit RGB, becomes jpegColor.
					BufferedImage image = event.getImage();
					if (image != null) {
						ImageFormat imgFormat = ImageFormat.jpegColor;

						ColorModel cm = image.getColorModel();
						if (cm != null) {
							int pixelSize = cm.getPixelSize();
							if(pixelSize == 1) {
								imgFormat = ImageFormat.tiffG4;
							}
							// this means that its gray scale - let's keep gray scale
							else if(pixelSize == 8 &&
									cm.getNumColorComponents() == 1)
									imgFormat = ImageFormat.jpegGray;
						}
						event.setImageFormat(imgFormat);
					}
				}

				fireCaptureImage(event);
				// Because of short-circuit evaluation, a file that already exists on disk is never
				// offered to the driver. When the driver's saveImageFile returns false, the engine
				// writes the image itself with the format the listeners left on the event.
				if (imageFileSaved == false && activeDriver.saveImageFile(event) == false)
					saveImageFile(event);

				activeDriver.postCaptureImage(event);
				imageCounter++;
				event.setImageCount(imageCounter);
				firePostCaptureImage(event);
			}
		} catch (Exception ex) {
			// The exception is held back rather than thrown at once, so that the driver still gets
			// endCapture.
			captureException = ex;
			// Don't rethrow the exception until after the driver endCapture() method is called
		} finally {
			try {
				// A failure in endCapture is only printed. It never replaces the exception
				// captured from the loop.
				activeDriver.endCapture(event);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The exception type is kept for the two declared exceptions. Anything else,
				// including runtime exceptions, is wrapped in an ImageCaptureDriverException with
				// the original as its cause.
				if (captureException != null) {
					if (captureException instanceof ICEException)
						throw (ICEException) captureException;
					if (captureException instanceof ImageCaptureDriverException)
						throw (ImageCaptureDriverException) captureException;
					throw new ImageCaptureDriverException(captureException.getMessage(), captureException);
				}
			}
		}

		// This is reached only when the loop ended without an exception.
		fireScanEnd(event);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ice.core.ImageCaptureEngine#getCaptureDrivers()
	 */
	public Map<String, ImageCaptureDriver> getCaptureDrivers() {
		// The live map is returned, not a copy, so callers add and remove drivers directly through
		// it.
		return this.drivers;
	}

	public void setLogLevel(Level logLevel) {
		this.logLevel = logLevel;		
	}

	public Level getLogLevel() {
		return this.logLevel;
	}

	public void setLogFile(String logFile) {
		this.logFile = logFile;
	}

	public String getLogFile() {
		return this.logFile;
	}
	
	/**
	 * Fire initialize event
	 * 
	 * @param event
	 *            containing all the event data
	 */
	private void fireScanInitialize(ImageCaptureEvent event) {
		// Initialize, start and preCapture stop at the first listener that cancels, so later
		// listeners never see the event. The captureImage, postCapture, scanEnd and help events
		// always reach every listener.
		for (ImageCaptureListener icl : this.imageCaptureListeners) {
			icl.scanInitialize(event);
			if (event.isCancel() == true)
				break;
		}
	}

	/**
	 * Fire scan start event
	 * 
	 * @param event
	 *            containing all the event data
	 */
	private void fireScanStart(ImageCaptureEvent event) {
		for (ImageCaptureListener icl : this.imageCaptureListeners) {
			icl.scanStart(event);
			if (event.isCancel() == true)
				break;
		}
	}

	/**
	 * Fire preCaptureImage event
	 * 
	 * @param event
	 *            containing all the event data
	 */
	private void firePreCaptureImage(ImageCaptureEvent event) {
		for (ImageCaptureListener icl : this.imageCaptureListeners) {
			icl.preCaptureImage(event);
			if (event.isCancel() == true)
				break;
		}
	}

	/**
	 * Fire captureImage event
	 * 
	 * @param event
	 *            containing all the event data
	 */
	private void fireCaptureImage(ImageCaptureEvent event) {
		for (ImageCaptureListener icl : this.imageCaptureListeners) {
			icl.captureImage(event);
		}
	}

	/**
	 * Fire postCaptureImage event
	 * 
	 * @param event
	 *            containing all the event data
	 */
	private void firePostCaptureImage(ImageCaptureEvent event) {
		for (ImageCaptureListener icl : this.imageCaptureListeners) {
			icl.postCaptureImage(event);
		}
	}

	/**
	 * Fire complete event
	 * 
	 * @param event
	 *            containing all the event data
	 */
	private void fireScanEnd(ImageCaptureEvent event) {
		for (ImageCaptureListener icl : this.imageCaptureListeners) {
			icl.scanEnd(event);
		}
	}

	/**
	 * Fire help request event to all listeners.
	 * 
	 * @param helpID help identifier
	 */
	public void fireHelpRequest(String helpID) {
		// The help identifier is passed through untouched to each listener in order of
		// registration.
		for (ImageCaptureListener icl : this.imageCaptureListeners) {
			icl.helpRequest(helpID);
		}
	}

	/**
	 * Returns the current settings for that specific capability.
	 * 
	 * @param capability
	 *            - the capability setting to be retrieved.
	 * @return the current sourceCapability setting for that capability.
	 * @throws ICEException 
	 * @see ImageCaptureSourceCapability
	 */
	public ImageCaptureSourceCapability getSourceCapability(ImageCaptureEngine.SourceCapability capability) throws ICEException {
		if (this.activeSource == null)
			throw new ICEException(ICEException.ExceptionType.sourceNotReserved);

		return activeDriver.getSourceCapability(capability);
	}
	
	/**
	 * Sets the current Settings for that specific SourceCapability. The value must be a capability setting applicable to
	 * the specific capability or an ImageCaptureDriverException will be thrown.
	 * 
	 * @param capability
	 *            - the capability to be updated
	 * @param value
	 *            - the value to be used - the value must match the type associated with the capability or an
	 *            ImageCaptureDriverException will be thrown.
	 * @see ImageCaptureSourceCapability
	 * @throws ICEException 
	 * @throws ImageCaptureDriverException 
	 * @see ImageCaptureEngine.SourceCapability#getDataType()
	 */
	public void setSourceCapability(ImageCaptureEngine.SourceCapability capability, Object value) throws ICEException, ImageCaptureDriverException {
		if (this.activeSource == null)
			throw new ICEException(ICEException.ExceptionType.sourceNotReserved);

		// Ensure that the value is not null and matches the capability datatype
		if (value != null && capability.getDataType() == value.getClass()) {
			// The data type must be exactly the value's class, so a subclass instance or a null
			// value is rejected. For example, if the capability's data type is Integer, then a
			// Long value fails.
			activeDriver.setSourceCapability(capability, value);
			return;
		}
		
		throw new ImageCaptureDriverException("Bad value sent to driver");
	}

	/**
	 * Change the incoming image to an RGB channel image if it is a IndexColorModel. 
	 * @param pi
	 * @return
	 */
    private PlanarImage convertIndexColorModelToRGB(final PlanarImage pi) {
  	
        // Getting source type, image size and size of transfer buffer.
        ColorModel sourceColorModel = pi.getColorModel();
        // Palettes of up to 8 bits per pixel produce byte bands, and wider ones produce
        // unsigned-short bands. The band depth then matches what the palette entries can hold.
        int dataType = (sourceColorModel.getPixelSize() <= 8) ? DataBuffer.TYPE_BYTE
                : DataBuffer.TYPE_USHORT;
                
        final int w = pi.getWidth();
        final int h = pi.getHeight();

        // Creating SampleModel and ColorModel for RGB image.
        final SampleModel sm = new BandedSampleModel(dataType, w, h, 3);
        // The target is a three-band, banded, opaque sRGB layout with the same size and origin as
        // the source.
        final ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
        final ImageLayout layout = new ImageLayout(0, 0, w, h);
        layout.setSampleModel(sm);
        layout.setColorModel(new ComponentColorModel(cs, // ColorSpace
                false, // hasAlpha
                false, // isAlphaPremiltiplied
                Transparency.OPAQUE, // Transparency
                dataType)); // TransferType

        // Initializing RenderingHints.
        final RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT,
                layout);

        // Setting up the parameters.
        final ParameterBlock pb = new ParameterBlock();
        // The layout is passed to the format operation as a rendering hint, so the result takes on
        // this sample model and color model. No other parameters are needed.
        pb.addSource(pi);

        // Create the color converted image.
        return JAI.create("format", pb, hints);
  }
	
	/**
	 * Remove the alpha channel from a JPEG Buffered Image
	 * @param img
	 * @param format
	 * @return
	 */
	private BufferedImage removeAlphaChannel(BufferedImage img, ImageFormat format){

		// Only the two JPEG formats are repaired. Every TIFF format gets the image back unchanged.
		if ( (!format.equals(ImageCaptureEngine.ImageFormat.jpegColor)) && 
			 (!format.equals(ImageCaptureEngine.ImageFormat.jpegGray)) ) return img;
		
		BufferedImage target = null;

		boolean repair = false;
		
		// check to see if the we are more than 8bit per pixel
		if(img.getSampleModel().getNumBands() > 0 && img.getSampleModel().getSampleSize(0) > 8)
			repair = true;
		
		// Check for alhpa channels
		if(img.getColorModel().hasAlpha())
			repair = true;
			
		// An image with 8-bit or smaller samples and no alpha is returned as the same object.
		// Otherwise a copy is made, for example for a 16-bit gray image or an ARGB image.
		if(!repair) return img;
		
		// Target image needs to be correct size & have no alpha channel
        target =
            new BufferedImage(img.getWidth(), img.getHeight(),
                BufferedImage.TYPE_INT_RGB);

        // Transfer image to new buffer with opaque background
        Graphics2D g = target.createGraphics();
        // The Src composite makes the fill replace pixels outright. The white background colour in
        // drawImage then fills any transparent pixels, so the RGB copy has no alpha.
        g.setComposite(AlphaComposite.Src);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.drawImage(img,0, 0, Color.WHITE, null);
        g.dispose();
        
        // Replace image
        return target;
	}
	

	
	/**
	 * Method to save Image to File
	 * 
	 * @param event
	 * @throws ICEException 
	 */
	private void saveImageFile(ImageCaptureEvent event) throws ICEException {
		// This expects the event to hold an image, a file name and a non-null format, because each
		// is dereferenced below. The image is wrapped as a PlanarImage and then passed through a
		// series of optional conversions in a fixed order. That order matters: gray conversion has
		// to come before the binary step, which dithers a single band.
		ParameterBlock pb = new ParameterBlock();

		// Remove the alpha channel from the jpeg image
		pb.add(removeAlphaChannel(event.getImage(), event.getImageFormat()));

		PlanarImage pi = JAI.create("AWTImage", pb);
		
		
		File outFile = new File(event.getImageFileName());
		FileOutputStream out = null;
		ImageOutputStream ios = null;
		try {
			// The output file is created or truncated here, before any conversion. A conversion
			// that fails later can therefore leave an empty or partial file.
			out = new FileOutputStream(outFile);
		} catch (FileNotFoundException ex) {
			throw new ICEException(ICEException.ExceptionType.imageSave, ex);
		}
		try {

		ImageEncoder encoder = null;
		ColorModel cm = pi.getColorModel();
		boolean converted = false;
		
		// Palette images wider than 1 bit are expanded to RGB first, so that the band math below
		// works on real color bands. A 1-bit palette image is left as it is for Group 4.
		if(cm instanceof IndexColorModel && cm.getPixelSize() > 1) {
			pi = convertIndexColorModelToRGB(pi);
			converted = true;
			cm = pi.getColorModel();
		}
		
		// Convert 4 channel images to 3 channel images
		// Not sure if this will help or hinder.
		if((event.getImageFormat() == ImageFormat.tiffJpegColor || 
			event.getImageFormat() == ImageFormat.jpegColor) &&
				cm.getPixelSize() > 1 && cm.getNumComponents() == 4) {

			// JAI BandCombine takes one row per output band, with one column per source band plus
			// a constant offset. This matrix copies bands 0–2 and drops the fourth band.
			double matrix4CompTo3[][] = {
					{1, 0, 0, 0, 0}, // red
					{0, 1, 0, 0, 0}, // green
					{0, 0, 1, 0, 0} // blue			
					};

			pb = new ParameterBlock();
			pb.addSource(pi);
			pb.add(matrix4CompTo3);
			pi = JAI.create("BandCombine", pb, null);
			cm = pi.getColorModel();
			converted = true;
		}

		// Convert the jpeg image to gray scale.
		if(event.getImageFormat() != ImageFormat.tiffJpegColor && 
				event.getImageFormat() != ImageFormat.jpegColor &&
				cm.getPixelSize() > 1 && ColorSpace.TYPE_GRAY != cm.getColorSpace().getType()) {

			// The weights 0.3, 0.59 and 0.11 give a single luminance band. The matrix has to match
			// the band count plus the offset column, which is why a separate 4-band version
			// exists, with a zero weight on the fourth band.
			double matrix3Comp[][] = {
					{0.3, 0.59, 0.11, 0.0} // just use gray
					};

			double matrix4Comp[][] = {
					{0.3, 0.59, 0.11, 0.0, 0.0} // just use gray
					};

			pb = new ParameterBlock();
			pb.addSource(pi);
			if (cm.getNumComponents() == 4)
				pb.add(matrix4Comp);
			else
				pb.add(matrix3Comp);
			pi = JAI.create("BandCombine", pb, null);
			cm = pi.getColorModel();
			converted = true;
		}
		
		// Convert the image to a binary image
		if (event.getImageFormat() == ImageFormat.tiffG4 && cm.getPixelSize() > 1) {
				// This step binarizes any image wider than 1 bit that is bound for Group 4. It
				// uses Floyd–Steinberg error diffusion against a two-entry table of 0 and 255, so
				// a gray input gives black and white pixels with dithered shading.
				pb = new ParameterBlock();
				pb.addSource(pi);
				LookupTableJAI lut = new LookupTableJAI(new byte[] { (byte) 0, (byte) 255 });
				pb.add(lut);
				pb.add(KernelJAI.ERROR_FILTER_FLOYD_STEINBERG);

				ImageLayout layout = new ImageLayout();
				byte map[] = {(byte) 0, (byte) 255 };
				// The 1-bit, two-entry palette hint makes the error diffusion output a true 1-bit
				// image, which the Group 4 encoder requires.
				cm = new IndexColorModel(1, 2, map, map, map);
				layout.setColorModel(cm);
				RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
				pi = JAI.create("errordiffusion", pb, hints);
		
				converted = true;			
		}	
		
		ImageFormat saveFormat = event.getImageFormat();
		// When no conversion ran, the real bit depth decides the save format. A 1-bit image is
		// always written as tiffG4, for example when jpegGray was requested. An image wider than 1
		// bit that still carries tiffG4 falls back to jpegColor.
		if(converted == false) {
			if (cm.getPixelSize() > 1) {
				if (saveFormat == ImageFormat.tiffG4)
					saveFormat = ImageFormat.jpegColor;
			} else
				saveFormat = ImageFormat.tiffG4;
		}

		// Save as TIFF image format
		if ((saveFormat == ImageFormat.tiffG4 ||
			saveFormat == ImageFormat.tiffJpegGray ||
			saveFormat == ImageFormat.tiffJpegColor)) {
			ArrayList<TIFFField> tiffFields = new ArrayList<TIFFField>();
			// The resolution is written as a rational of dpi over 1, with the unit in inches. For
			// example, 300 dpi is stored as 300/1.
			long tiffXResolution[][] = { { event.getXdpi().intValue(), 1 } };
			long tiffYResolution[][] = { { event.getYdpi().intValue(), 1 } };
			tiffFields.add(new TIFFField(TIFF_TAG_X_RESOLUTION, TIFFField.TIFF_RATIONAL, 1, tiffXResolution));
			tiffFields.add(new TIFFField(TIFF_TAG_Y_RESOLUTION, TIFFField.TIFF_RATIONAL, 1, tiffYResolution));
			tiffFields.add(new TIFFField(TIFF_TAG_RESOLUTION_UNIT, TIFFField.TIFF_SHORT, 1, new char[] { TIFF_RESOLUTION_INCHES }));

			// The photometric tag is added only for Group 4. The TIFF JPEG variants use the
			// encoder's default interpretation.
			if (saveFormat == ImageFormat.tiffG4)
				tiffFields.add(new TIFFField(TIFF_TAG_PHOTOMETRICINTERPRETATION, TIFFField.TIFF_SHORT, 1, new char[] { TIFF_PHOTOMETRIC_WHITE_IS_ZERO }));

			TIFFEncodeParam param = new TIFFEncodeParam();
			param.setLittleEndian(true);
			param.setExtraFields(tiffFields.toArray(new TIFFField[tiffFields.size()]));
			// Group 4 is written as strips rather than tiles, with the tile height set to the full
			// image height. Every other TIFF format is compressed with JPEG (TTN2) inside the
			// TIFF.
			if (saveFormat == ImageFormat.tiffG4) {
				param.setCompression(TIFFEncodeParam.COMPRESSION_GROUP4);
				param.setWriteTiled(false);
				param.setTileSize(0, pi.getHeight());
			} else
				param.setCompression(TIFFEncodeParam.COMPRESSION_JPEG_TTN2);
			
			encoder = ImageCodec.createImageEncoder("TIFF", out, param);
			try {
				encoder.encode(pi);
				out.close();
			} catch (IOException ex) {
				throw new ICEException(ICEException.ExceptionType.imageSave, ex);
			}
		}
		// Save as JPEG
		else if (saveFormat == ImageFormat.jpegGray || saveFormat == ImageFormat.jpegColor) {
			ImageWriter writer = null;
			IIOMetadata data = null;
			ImageWriteParam iwp = null;

			try {
				// The first JPEG writer registered with ImageIO is used. If none exists, next()
				// throws NoSuchElementException.
				writer = ImageIO.getImageWritersByFormatName("jpeg").next();
				ImageTypeSpecifier type = new ImageTypeSpecifier(pi);
				iwp = writer.getDefaultWriteParam();
				data = writer.getDefaultImageMetadata(type, iwp);
				// An explicit compression mode is required before the quality can be set. Here the
				// quality is a fixed 0.85.
				iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				iwp.setCompressionType("JPEG");
				iwp.setCompressionQuality(0.85f);

				// Set the DPI
				setDpi(data, event.getXdpi(), event.getYdpi());
				
			} catch (IIOException ex) {
				throw new ICEException(ICEException.ExceptionType.imageSave, ex);
			}

			try {
				// The ImageIO stream wraps the FileOutputStream that is already open. The stream is
				// closed in the finally block and the file in the method's own, and any error while
				// closing is ignored.
				ios = ImageIO.createImageOutputStream(out);
				writer.setOutput(ios);
				IIOMetadata streamMeta = writer.getDefaultStreamMetadata(iwp);
				IIOImage iioImage = new IIOImage(pi, null, data);
				writer.write(streamMeta, iioImage, iwp);
			} catch (IOException ex) {
				throw new ICEException(ICEException.ExceptionType.imageSave, ex);
			} finally {
				try {
					if (ios != null) ios.close();
				} catch (IOException ex) {
				}
			}
		}
		} finally {
			try {
				out.close();
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * returns info about if the active source can be configured i.e. if setup dialog exists for the source.
	 * 
	 * @return a boolean indicating if the source can be configured
	 * @throws ICEException 
	 */
	public boolean isSourceConfigurable() throws ICEException {
		if (this.activeSource == null)
			throw new ICEException(ICEException.ExceptionType.sourceNotReserved);

		// This is answered by the driver. The engine only checks that a source is reserved.
		return (activeDriver.isSourceConfigurable());
	}

	/**
	 * Query to see what transfer mode to use for the source.
	 * 
	 * @see TransferMode for available modes
	 * @return the transfer mode to be used
	 * @throws ICEException 
	 */
	public TransferMode getTransferMode() throws ICEException {
		if (this.activeSource == null)
			throw new ICEException(ICEException.ExceptionType.sourceNotReserved);

		return transferMode;
	}

	/**
	 * Set the transfer mode to be used for the source.
	 * 
	 * @param transferMode
	 *            The transfer mode to be used for the source. The default value is Memory
	 * @see TransferMode for available modes
	 * @throws ICEException 
	 */
	public void setTransferMode(TransferMode transferMode) throws ICEException {
		if (this.activeSource == null)
			throw new ICEException(ICEException.ExceptionType.sourceNotReserved);

		this.transferMode = transferMode;
	}

	/**
	 * getter method for the active source object
	 * 
	 * @return current active source
	 */
	public ImageCaptureSource getActiveSource() {
		return this.activeSource;
	}

	/**
	 * getter method for the active capture driver object
	 * 
	 * @return current active capture driver
	 */
	public ImageCaptureDriver getActiveDriver() {
		return this.activeDriver;
	}
	

	/**
	 * This builds a tree in the standard javax_imageio_1.0 format with a Dimension node that holds
	 * the horizontal and vertical pixel size. The tree is then merged into the writer's default
	 * metadata. mergeTree throws IIOInvalidTreeException if the writer rejects the tree.
	 */
	protected void setDpi(IIOMetadata meta, int xDpi, int yDpi) throws IIOInvalidTreeException {

        Node root = new IIOMetadataNode("javax_imageio_1.0");
        Node dimensionNode = new IIOMetadataNode("Dimension");
        root.appendChild(dimensionNode);
        // HorizontalPixelSize
        IIOMetadataNode horizPixelSize = new IIOMetadataNode("HorizontalPixelSize");
        // The value is 0.254 divided by the dpi in float arithmetic. For example, 300 dpi gives
        // about 0.000847. A dpi of 0 gives Infinity rather than an exception.
        float pixelSize = 0.254f/xDpi;
        horizPixelSize.setAttribute("value", Float.toString(pixelSize));
        dimensionNode.appendChild(horizPixelSize);

        IIOMetadataNode vertPixelSize = new IIOMetadataNode("VerticalPixelSize");
        pixelSize = 0.254f/yDpi;
        vertPixelSize.setAttribute("value", Float.toString(pixelSize));
        dimensionNode.appendChild(vertPixelSize);
        
        meta.mergeTree(  "javax_imageio_1.0", root );
	}

	/**
	 * Set the maximum length for a source file, in the source file length unit
	 * @param maxSourceFileLength
	 */
	public void setMaxSourceFileLength(long maxSourceFileLength) {
		// The value is stored in the unit chosen by setSourceFileLengthUnit and becomes bytes only
		// when captureImages runs.
		this.maxSourceFileLength = maxSourceFileLength;
	}

	/**
	 * Get the maximum length for a source file
	 * @return maxSourceFileLength
	 */
	public long getMaxSourceFileLength() {
		return this.maxSourceFileLength;
	}
	
	/**
	 * Set original source file length unit
	 * @param sourceFileLengthUnit
	 */
	public void setSourceFileLengthUnit(int sourceFileLengthUnit) {
		// Only the value 1 is treated specially by captureImages, where it means megabytes. Any
		// other value is taken to mean kilobytes.
		this.sourceFileLengthUnit =  sourceFileLengthUnit;
		
	}

	/**
	 * Get original source file length unit
	 * @return
	 */
	public int getSourceFileLengthUnit() {
		return this.sourceFileLengthUnit ;
	}
	
}
