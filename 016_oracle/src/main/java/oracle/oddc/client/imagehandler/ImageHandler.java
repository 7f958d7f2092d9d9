package oracle.oddc.client.imagehandler;

import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFDirectory;
import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codec.TIFFField;

import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BandedSampleModel;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedImageAdapter;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.TransposeDescriptor;

import org.w3c.dom.Element;

/**
 * Class to open and work with TIFF and other image formats.
 */

public class ImageHandler {


	/** TIFF tags used to help interpret the image file */
	private static final int TAG_IMAGEWIDTH = 256;
	private static final int TAG_IMAGEHEIGHT = 257;
	private static final int TAG_BITSPERSAMPLE = 258;
	private static final int TAG_COMPRESSION = 259;
	private static final int TAG_PHOTOMETRIC = 262;
	private static final int TAG_SAMPLESPERPIXAL = 277;
	private static final int TAG_XDPI = 282;
	private static final int TAG_YDPI = 283;
	private static final int TAG_RESOLUTION_UNIT = 296;
	private static final int TAG_ARTIST = 315;
	private static final int TAG_JPEG_INTERCHANGE_FORMAT = 513;

	private static final int TIFF_PHOTOMETRIC_WHITE_IS_ZERO = 0;
	private static final int TIFF_RESOLUTION_INCHES = 2;

	private static final int COMPRESSION_OLD_JPEG = 0x06;
	private static final int COMPRESSION_NEW_JPEG = 0x07;

	private static final int COMPRESSION_NONE = 0x01;
	private static final int COMPRESSION_CCITT = 0x02;  // Modified Huffman RLE
	private static final int COMPRESSION_GROUP3 = 0x03;
	private static final int COMPRESSION_GROUP4 = 0x04;
	private static final int COMPRESSION_LZW = 0x05;
	private static final int COMPRESSION_JPEG = 0x06;
	private static final int COMPRESSION_PACKBITS = 0x8005;

	/** Codecs used by this image handler */
	private static final String CODECNAME_TIFF = "tiff";
	private static final String CODECNAME_JPEG = "jpeg";
	private static final String CODECNAME_PNG = "png";

	/** name of image file handlec by this image handler */
	private String imageFilename;

	/**
	 * FileSeekableStream used to open the image and for stream based operations
	 * getJpegDPI().
	 */
	@SuppressWarnings("restriction")
	private FileSeekableStream fileStream;

	/**
	 * Name of the codec used to open the image file as a rendered Image
	 */
	@SuppressWarnings("restriction")
	private String codecName;

	/**
	 * The values used to open the image file as a rendered Image
	 */
	private ImageInputSettings imageInputSettings;

	/**
	 * decoder used to open the image file as a rendered Image
	 */
	@SuppressWarnings("restriction")
	private ImageDecoder decoder;

	/**
	 * Enum class to represent the acceptable formats for this class
	 */
	public enum ImageFormat {
		TIFF,
		JPEG;

		private static final long serialVersionUID = 1L;
	};

	/**
	 * private member used to track the number of pages of the open image.
	 */

	private int numPages = 0;

	private BufferedImage currentImage = null;

	private int currentPage = 0;

	/**
	 * The remaining private members store image properties
	 */

	private String format;

	private String author;

	private String compression;

	private Integer colorBitDepth;

	private Long imageWidth;

	private Long imageHeight;

	private Long xDPI;

	private Long yDPI;

	private Integer photoMetricInterpretation;

	private Integer bitsPerSample;

	private String[][] tiffTags;

	/**
	 * Constructor
	 */
	public ImageHandler() {
	}

	// GETTERS

	public String getAuthor() {
		return author;
	}

	public Integer getBitsPerSample() {
		return bitsPerSample;
	}


	public Integer getColorBitDepth() {
		return colorBitDepth;
	}

	public String getCompression() {
		return compression;
	}

	public String getFormat() {
		return format;
	}

	public Long getImageWidth() {
		return imageWidth;
	}

	public Long getImageHeight() {
		return imageHeight;
	}

	public Integer getPhotoMetricInterpretation() {
		return photoMetricInterpretation;
	}

	public String[][] getTiffTags() {
		return tiffTags;
	}

	public Long getXDPI() {
		return xDPI;
	}

	public Long getYDPI() {
		return yDPI;
	}

	public boolean isTiffFormat() {
          if (codecName.equals(CODECNAME_TIFF)) {
            return true;
          }
          return false;
        }
	/**
	 * Returns the stream the open image was read from.
	 */
	public FileSeekableStream getFileStream() {
		return fileStream;
	}


	/**
	 * Utility method to rotate the image and save it to disk.
	 *
	 * @param filename
	 *            full path name of the file to open and save.
	 * @param degreesRotation
	 *            number of degrees (90 multiples) to rotate image.
	 */
	public static void rotateAndSave(String filename, double degreesRotation)
			throws IOException {

		if (degreesRotation == 0.0) {
			return;
		}

		ImageHandler handler = new ImageHandler();
		try {
			BufferedImage bi = handler.openImage(filename);
			// close the open image file so we can save to the same file.
			handler.closeFileStream();
			bi = handler.rotateImage(degreesRotation);
			handler.saveImage(bi, filename);
		}

		finally {
			handler.closeImage();
		}
	}

	/**
	 * load the image specified
	 *
	 * @param imageFilename
	 *            full path name of the file to open.
	 * @return BufferedImage
	 */
	public BufferedImage openImage(String imageFilename) throws IOException {
		File imageFile = new File(imageFilename);
		return openImage(imageFile);
	}

	/**
	 * Loads the specified image into a buffered image. What formats does this
	 * reader support? Put another way: what formats does the JAI
	 * ImageCodec class recognize? BMP, FPX, GIF, JPEG, PNG, PNM, TIFF, WBMP
	 * Note: there is a problem with opening some baseline JPEG format files.
	 * These JPEG files may contain 4 band data as opposed to 3 bands.
	 *          
	 * @param imageFile
	 *            File object of the file to open.
	 * @return BufferedImage, or null if no decoder recognizes the file
	 */
	@SuppressWarnings("restriction")
	public BufferedImage openImage(File imageFile) throws IOException {
		// close any open image.
		closeImage();

		this.imageFilename = imageFile.getAbsolutePath();
		fileStream = new FileSeekableStream(this.imageFilename );

		String[] codecs = ImageCodec.getDecoderNames(fileStream);
		if (codecs == null || codecs.length == 0) {
			return null;
		}

		// Get name of codec used to decode this image file.
		ImageCodec codec = ImageCodec.getCodec(codecs[0]);
		this.codecName = codec.getFormatName();
                this.format = this.codecName.toUpperCase();

		/* Workaround JAI problems for some baseline jpegs */
		String decoderName = codecName;

		// ====================================================================
		// Check if the image is Tiff and get the properties
		// ====================================================================

		if (this.codecName.equals(CODECNAME_TIFF)) {
			// When we writeout, use same compression.
			this.imageInputSettings = new TiffInputSettings(this.codecName);

			// Load the TIF image directory
			// (see 3-16 TIFF 6.0, Baseline Fields).
			// and set the properties on this object for the image
			TIFFDirectory sourceIFD = new TIFFDirectory(fileStream, 0);

			// Store the fields in TiffInputSettings object
			((TiffInputSettings) this.imageInputSettings).setFields(sourceIFD
					.getFields());

			// Set the author
			if (sourceIFD.isTagPresent(TAG_ARTIST)) {
				TIFFField fieldArtist = sourceIFD.getField(TAG_ARTIST);
				this.author = fieldArtist.getAsString(0);
			}

			// Set the compression
			TIFFField compressionField = sourceIFD.getField(TAG_COMPRESSION);
			int sourceCompression = compressionField != null ? compressionField.getAsInt(0) : COMPRESSION_NONE;
			((TiffInputSettings) this.imageInputSettings)
					.setCompression(sourceCompression);

			if (sourceCompression == COMPRESSION_NONE) {
				this.compression = "Uncompressed";

			} else if (sourceCompression == COMPRESSION_CCITT) {
				this.compression = "CCITT 1D";

			} else if (sourceCompression == COMPRESSION_GROUP3) {
				this.compression = "Group 3 Fax";

			} else if (sourceCompression == COMPRESSION_GROUP4) {
				this.compression = "Group 4 Fax";

			} else if (sourceCompression == COMPRESSION_LZW) {
				this.compression = "LZW";

			} else if (sourceCompression == COMPRESSION_JPEG) {
				this.compression = "JPEG";

			} else if (sourceCompression == COMPRESSION_PACKBITS) {
				this.compression = "PackBits";

			}

			// Set the color bit depth
			if ((sourceIFD.isTagPresent(TAG_SAMPLESPERPIXAL))
					&& (sourceIFD.isTagPresent(TAG_BITSPERSAMPLE))) {
				TIFFField fieldSamples = sourceIFD
						.getField(TAG_SAMPLESPERPIXAL);
				TIFFField fieldBits = sourceIFD.getField(TAG_BITSPERSAMPLE);
				int samples = fieldSamples.getAsInt(0);
				int bits = fieldBits.getAsInt(0);
				this.colorBitDepth = samples * bits;
			}

			// Image width
			TIFFField fieldWidth = sourceIFD.getField(TAG_IMAGEWIDTH);
			this.imageWidth = fieldWidth.getAsLong(0);

			// Image height
			TIFFField fieldHeight = sourceIFD.getField(TAG_IMAGEHEIGHT);
			this.imageHeight = fieldHeight.getAsLong(0);

			// X-DPI
			if (sourceIFD.isTagPresent(TAG_XDPI)) {
				TIFFField fieldXdpi = sourceIFD.getField(TAG_XDPI);
				long[] xdpiRational = fieldXdpi.getAsRational(0);
				xDPI = xdpiRational[0] / xdpiRational[1];
			}

			// Y-DPI
			if (sourceIFD.isTagPresent(TAG_YDPI)) {
				TIFFField fieldYdpi = sourceIFD.getField(TAG_YDPI);
				long[] ydpiRational = fieldYdpi.getAsRational(0);
				yDPI = ydpiRational[0] / ydpiRational[1];
			}

			// Photo Metric Interpretation
			if (sourceIFD.isTagPresent(TAG_PHOTOMETRIC)) {
				TIFFField fieldPhotometric = sourceIFD.getField(TAG_PHOTOMETRIC);
				this.photoMetricInterpretation = fieldPhotometric.getAsInt(0);
			}

			// Bits Per Sample
			if (sourceIFD.isTagPresent(TAG_BITSPERSAMPLE)) {
				TIFFField fieldBits = sourceIFD.getField(TAG_BITSPERSAMPLE);
				this.bitsPerSample = fieldBits.getAsInt(0);
			}
			
			// Get all TIFF Tags
			TIFFField[] allFields = sourceIFD.getFields();
			readAllTiffTags(allFields);

			/* set the JPEG decoder for this Tiff */
			if (sourceCompression == COMPRESSION_JPEG) {
				decoderName = CODECNAME_JPEG;
				TIFFField jpegFormat = sourceIFD
						.getField(TAG_JPEG_INTERCHANGE_FORMAT);
				long jpegOffset = jpegFormat.getAsLong(0);
				fileStream.seek(jpegOffset);
			}

		}

		// Decode regardless of the format
		decoder = ImageCodec.createImageDecoder(decoderName, fileStream, null);

		numPages = decoder.getNumPages();
		RenderedImage image = decoder.decodeAsRenderedImage();
		this.currentImage = new RenderedImageAdapter(image).getAsBufferedImage();

		if (codecName.equals(CODECNAME_JPEG)) {
			this.compression = "JPEG";
			this.colorBitDepth = this.currentImage.getColorModel()
					.getPixelSize();
			this.imageWidth = (long) this.currentImage.getWidth();
			this.imageHeight = (long) this.currentImage.getHeight();
			getJpegDPI();
		} else if (codecName.equals(CODECNAME_PNG)) {
			getPngDPI();
		}

		return this.currentImage;
	}

	/**
	 * Read the all the TIff tags and store in cached object
	 */

	private void readAllTiffTags(TIFFField[] allFields) {
            this.tiffTags = new String[allFields.length][2];
            for (int i = 0; i < allFields.length; i++) {
              TIFFField field = allFields[i];
              int type = field.getType();
              int count = field.getCount();
              String fieldValue = null;
              for (int j = 0; j < count; j++) {
                String value = null;
                switch (type) {
                case (TIFFField.TIFF_BYTE):
                case (TIFFField.TIFF_LONG):
                case (TIFFField.TIFF_SBYTE):
                case (TIFFField.TIFF_SHORT):
                case (TIFFField.TIFF_SLONG):
                case (TIFFField.TIFF_SSHORT):
                case (TIFFField.TIFF_UNDEFINED):
                  long longValue = field.getAsLong(j);
                  value = Long.toString(longValue);
                  break;
                case (TIFFField.TIFF_ASCII):
                  value = field.getAsString(j);
                  break;
                case (TIFFField.TIFF_RATIONAL):
                case (TIFFField.TIFF_SRATIONAL):
                  long[] rationalValue = field.getAsRational(j);
                  value = Long.toString(rationalValue[0]) + ";"
                          + Long.toString(rationalValue[1]);
                  break;
                case (TIFFField.TIFF_FLOAT):
                case (TIFFField.TIFF_DOUBLE):
                  double doubleValue = field.getAsDouble(j);
                  value = Double.toString(doubleValue);
                  break;
                }
                if (fieldValue == null) {
                  fieldValue = value;
                } else {
                  fieldValue = fieldValue + ", " + value;
                }

                this.tiffTags[i][0] = Integer.toString(field.getTag());
                this.tiffTags[i][1] = fieldValue;
              }
            }
	}

	/**
	 * Helper routine that finds the DPI of the loaded imaged by looking into
	 * the jpeg. Several jpeg formats exist, the most popular of which we are
	 * looking for is the Jfif format. Other formats use metadata to transport
	 * basic properties that are used by readers to display the image correctly.
	 */
	private void getJpegDPI() {
		long origPointer = -1;
		byte[] data = new byte[12];
		byte[] APP0_ID = new byte[] { // JFIF APP0 ID
		0x4A, 0x46, 0x49, 0x46, 0x0 };

		try {
			// Save the current location so we can restore at the
			// end of this method
			origPointer = fileStream.getFilePointer();

			// Seek to begining of file stream and check to see if we
			// have had a valid JPeg

			fileStream.seek(0);
			int b1 = fileStream.read() & 0xff;
			int b2 = fileStream.read() & 0xff;

			if (b1 != 0xff || b2 != 0xd8) {
				return;
			}

			/**
			 * There is a chance that the resolution we want is not the
			 * firstmarker. This will get 2nd markers if needed.
			 *
			 */

			while (true) {
				// The JPEG is in good order. Check the first marker
				if (fileStream.read(data, 0, 4) != 4) {
					return;
				}

				int marker = getShortBigEndian(data, 0);
				int size = getShortBigEndian(data, 2);
				if ((marker & 0xff00) != 0xff00) {
					return;
				}

				// Check if it is the APP0 marker
				if (marker == 0xffe0) {
					// Make sure the APP0 data field is long enough
					if (size < 14) {
						return;
					}

					if (fileStream.read(data, 0, 12) != 12) {
						return;
					}

					if (equals(APP0_ID, 0, data, 0, 5)) {
						if (data[7] == 1) // dpi
						{
							xDPI = (long) getShortBigEndian(data, 8);
							yDPI = (long) getShortBigEndian(data, 10);
						} else if (data[7] == 2) // dpcm (per cm)
						{
							int x = getShortBigEndian(data, 8);
							int y = getShortBigEndian(data, 10);
							xDPI = (long) (x * 2.54f);
							yDPI = (long) (y * 2.54f);
						}
					}

					fileStream.skip(size - 14);
				} else {
					// Skip the payload of any other segment
					fileStream.skip(size - 2);
				} // endif marker == 0xffe0
			} // endwhile
		} // end try
		catch (IOException ex) {
			ex.printStackTrace();
		} // End IOException
		finally {
			try {
				fileStream.seek(origPointer);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Helper routine that finds the DPI of the loaded PNG by looking for the
	 * "pHYs" chunk. This field is optional. If not all available it is
	 * typically because xDPI and yxDPI are equal and unknown.
	 *
	 * Leaves xDPI and yDPI unchanged if unable to determine them.
	 */
	private void getPngDPI() {
		long origPointer = -1;

		try {
			// Save the current location so we can restore at the
			// end of this method
			origPointer = fileStream.getFilePointer();

			// Seek to begining of file stream and check to see if we
			// have had a valid PNG

			fileStream.seek(0);

			final byte PNG_SIG[] = {(byte) '\211','P','N','G','\r','\n','\032','\n'};
		    final byte PHYS_SIG[] = {'p', 'H', 'Y', 's'};
		    final byte IEND_SIG[] = {'I', 'E', 'N', 'D'};

		    // File starts with a 8 byte signature
		    byte[] buffer = new byte[8];
		    if (fileStream.read(buffer) < buffer.length) {
		        return;
		    }
		    if (!java.util.Arrays.equals(buffer, PNG_SIG)) {
		        return;
		    }

		    buffer = new byte[4];
		    while (true) {
		    	int dataSize = fileStream.readInt();

		        if (fileStream.read(buffer) < buffer.length) {
		            return;
		        }

		        if (java.util.Arrays.equals(buffer, PHYS_SIG)) {
		            xDPI = (long) fileStream.readInt();
		            yDPI = (long) fileStream.readInt();
		            byte units = fileStream.readByte();
		            if (units == 1) { // meter
		                // Convert from meter to inch
		                xDPI = (long) Math.round(xDPI * 0.0254f);
		                yDPI = (long) Math.round(yDPI * 0.0254f);
		            }
		            break;
		        }
		        if (java.util.Arrays.equals(buffer, IEND_SIG)) {
		            break;
		        }

		        // Skip data and CRC
		        fileStream.skip(dataSize + 4);
		    }
		} // end try
		catch (IOException ex) {
			ex.printStackTrace();
		} // End IOException
		finally {
			try {
				fileStream.seek(origPointer);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Helper routine for getJpegDPI()
	 */
	private int getShortBigEndian(byte a[], int offs) {
		return ((a[offs] & 0xff) << 8) | (a[offs + 1] & 0xff);
	}

	/**
	 * Helper routine for getJpegDPI()
	 */
	private boolean equals(byte a1[], int offs1, byte a2[], int offs2, int num) {
		while (num-- > 0) {
			if (a1[offs1++] != a2[offs2++]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Rotate the image currently open for this Image Handler
	 * @param degreesRotation degrees to rotate image.
	 */
	public BufferedImage rotateImage(double degreesRotation) {

		if (degreesRotation == 90.0 || degreesRotation == 180.0 || degreesRotation == 270.0) {

			ParameterBlock pb = new ParameterBlock();
			pb.addSource(this.currentImage);

			if (degreesRotation == 90.0) {
				pb.add(TransposeDescriptor.ROTATE_90);
			}

			else if (degreesRotation == 180.0) {
				pb.add(TransposeDescriptor.ROTATE_180);
			}

			else if (degreesRotation == 270.0) {
				pb.add(TransposeDescriptor.ROTATE_270);
			}

			RenderedOp op = JAI.create("transpose", pb);
			this.currentImage = op.getAsBufferedImage();
			
			// Swap xDPI and yDPI if necessary
			if (degreesRotation == 90.0 || degreesRotation == 270.0) {
				Long temp = xDPI;
				xDPI = yDPI;
				yDPI = temp;
			}
		}

		return this.currentImage;
	}

	/**
	 * close the open FileStream.
	 */
	protected void closeFileStream() {

		if (this.fileStream != null) {
			try {
				this.fileStream.close();
			} catch (IOException ex) {
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
						null, ex);
			}
			this.fileStream = null;
		}
		this.decoder = null; // dispose of any pre-read page information
	}


	/**
	 * Closes the open image and closes the file stream.
	 */
	public void closeImage() {

		// close the file stream and
		// alway set decoder to null;

		this.currentImage = null;
		closeFileStream();
		this.imageFilename = null;
		this.imageInputSettings = null;
		this.codecName = null;
		this.numPages = 0;
		this.currentPage = 0;
		this.format = null;
		this.author = null;
		this.compression = null;
		this.colorBitDepth = null;
		this.imageWidth = null;
		this.imageHeight = null;
		this.xDPI = null;
		this.yDPI = null;
		this.photoMetricInterpretation = null;
		this.bitsPerSample = null;
		this.tiffTags = null;
	}

	/**
	 * Utility method used to map a codec name understood by JAI to one of
	 * the image format constants available in this class.
	 *
	 * @param imageFormatName
	 *            Codec name.
	 * @return Mapped ImageFormat, or null if not supported
	 */
	protected ImageFormat getImageFormat(String imageFormatName) {

		if (imageFormatName.equals(CODECNAME_JPEG)) {
			return ImageFormat.JPEG;
		} else if (imageFormatName.equals(CODECNAME_TIFF)) {
			return ImageFormat.TIFF;
		}
		return null;
	}

	/**
	 * Utility method used to normalized the image type constants available in
	 * this class to one of the codec names understood by JAI.
	 *
	 * @param imageFormat
	 *            One of the formats supported.
	 * @return Mapped codec name
	 */
	protected String getCodecName(ImageFormat imageFormat) {

		if (imageFormat == ImageFormat.JPEG) {
			return CODECNAME_JPEG;
		} else if (imageFormat == ImageFormat.TIFF) {
			return CODECNAME_TIFF;
		}
		return null;
	}

	/**
	 * Validates the ImageFormat and ImageOutputSettings passed for the save operation.
	 *
	 * @param imageFormat
	 *            One of the formats supported.
	 * @param imageOutputSettings
	 *            The settings used to save the image.
	 * @return boolean True for valid; otherwise false.
	 */
        private boolean validImageOutputSettings(ImageFormat imageFormat,
			ImageOutputSettings imageOutputSettings) {

		if (imageOutputSettings != null) {
			if (imageFormat == ImageFormat.TIFF
					&& !(imageOutputSettings instanceof TiffOutputSettings)
					|| imageFormat == ImageFormat.JPEG
					&& !(imageOutputSettings instanceof JpegOutputSettings)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Save the image back to the file system using the current
	 * image codec.
	 *
	 * @param image
	 *            BufferedImage to save.
	 * @param withFilename
	 *            Name of file to save the image.
	 */
	public void saveImage(BufferedImage image, String withFilename) throws IOException {

		this.saveImage(image, withFilename, this.getImageFormat(codecName), null);
	}

	/**
	 * Save the image back to the file system using the indicated image codec.
	 *
	 * @param image
	 *            BufferedImage to save.
	 * @param withFilename
	 *            Name of file to save the image.
	 * @param imageFormat
	 *            ImageFormat to use.
	 * @param outputSettings
	 *            ImageOutputSettings to use to save the settings along with the image.
	 */
	public void saveImage(BufferedImage image, String withFilename,
			ImageFormat imageFormat, ImageOutputSettings outputSettings) throws IOException {

		FileOutputStream fos = null;
		ImageOutputStream ios = null;

		try {
			ImageCodec codec = ImageCodec.getCodec(this
					.getCodecName(imageFormat));

			if (codec == null) {
				return;
			}

			if (!validImageOutputSettings(imageFormat, outputSettings)) {
				throw new IOException("ImageFormat/ImageOutputSettings mismatch.");
			}
			fos = new FileOutputStream(withFilename);

			/**
			 * The image may have to be converted to a JAI image with a color
			 * model and color space that can be written for the requested
			 * output settings.
			 */

			// FORMAT, XDPI, YDPI, BITDEPTH are non-null if passed.
			PlanarImage pi = null;
			ImageFormat saveFormat = imageFormat;
			BufferedImage saveImage = image;

			/**
			 * If an ImageOutputSettings object was passed, then we know we
			 * need to apply any settings to the image. We may not need to pass
			 * any XDPI or YDPI information it it was not specified. For nulls
			 * we assume that the original image passed has all the desired
			 * settings, so nulls typically indicate no change from the original
			 * image.
			 */
			if (outputSettings != null) {

				pi = convertIfNeeded(image, outputSettings);
				if (pi != null) {
					saveImage = pi.getAsBufferedImage();
				} else {
					// Check if we have to save a JPEG image as a TIFF image
					ColorModel cm = saveImage.getColorModel();
					if (cm.getPixelSize() == 1) {
						saveFormat = ImageFormat.TIFF;
						codec = ImageCodec.getCodec("TIFF");
						if (outputSettings instanceof JpegOutputSettings) {
							TiffOutputSettings tiffOutputSettings = new TiffOutputSettings();
							tiffOutputSettings.setXdpi(outputSettings.getXdpi());
							tiffOutputSettings.setYdpi(outputSettings.getYdpi());
							// Change to 1-Bit
							// We must set this because the object passed does
							// not include the 1-Bit information
							tiffOutputSettings.setBitDepth(1);
							outputSettings = tiffOutputSettings;
						}
					}
				}
			}

			/*
			 * JPEG images are written through ImageIO so the DPI can be set
			 * in the JFIF metadata.
			 */
			if (saveFormat.equals(ImageFormat.JPEG)) {

				ImageWriter writer = ImageIO
						.getImageWritersByFormatName("jpeg").next();

				JPEGImageWriteParam jpegParams = (JPEGImageWriteParam) writer
						.getDefaultWriteParam();
				ImageTypeSpecifier type = new ImageTypeSpecifier(saveImage);

				IIOMetadata data = writer.getDefaultImageMetadata(type,
						jpegParams);

				jpegParams.setCompressionMode(JPEGImageWriteParam.MODE_EXPLICIT); // Jpeg
																					// compression
				jpegParams.setCompressionQuality(0.85f);

				/* grab the tree in order to manipulate the DPI values. */
				Element tree = (Element) data
						.getAsTree("javax_imageio_jpeg_image_1.0");
				Element jfif = (Element) tree.getElementsByTagName("app0JFIF")
						.item(0);

				if (outputSettings != null) {
					int xdpi = outputSettings.getXdpi();
					int ydpi = outputSettings.getYdpi();
					if (xdpi != 0 && ydpi != 0) {
						jfif.setAttribute("Xdensity", Integer.toString(xdpi));
						jfif.setAttribute("Ydensity", Integer.toString(ydpi));
					}
				} else {
					// Without output settings, use the DPI of the current
					// image if it is known.
					int xdpi = xDPI != null ? xDPI.intValue() : 0;
					int ydpi = yDPI != null ? yDPI.intValue() : 0;
					if (xdpi != 0 && ydpi != 0) {
						jfif.setAttribute("Xdensity", Integer.toString(xdpi));
						jfif.setAttribute("Ydensity", Integer.toString(ydpi));
					}
				}

				// set dpi unit of measure to dpi
				jfif.setAttribute("resUnits", "1");

				// update the metadata
				data.setFromTree("javax_imageio_jpeg_image_1.0", tree);

				/* write it */
				ios = ImageIO.createImageOutputStream(fos);
				writer.setOutput(ios);
				writer.write(null, new IIOImage(saveImage, null, data),
						jpegParams);

			} else {

				TIFFEncodeParam param = null;
				if (saveFormat.equals(ImageFormat.TIFF)) {
					param = initializeTIFFParameters(saveImage, (TiffOutputSettings)outputSettings);
				}

				ImageEncoder encoder = ImageCodec.createImageEncoder(
						codec.getFormatName(), fos, param);
				encoder.encode(saveImage);
			}

		} finally {
			if (ios != null) {
				ios.close();
			}

			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Create a new PlanarImage, supported by JAI if the image needs to be
	 * saved out; otherwise return null
	 *
	 * @param image
	 *            Image to process
	 * @param outputSettings
	 *            ImageOutputSettings to use to process
	 * @return A new PlanarImage if color conversion has been done, else null.
	 */
	private PlanarImage convertIfNeeded(BufferedImage image,
			ImageOutputSettings outputSettings) {

		PlanarImage pi = null;
		ColorModel cm = image.getColorModel();
		Integer outputPixelDepth = outputSettings.getBitDepth();

		boolean converted = false;

		/**
		 * When writing out a TIFF, JAI will only support 1, 3, or 4 bands for R
		 * GB images. Color source images that have an IndexColorModel will be
		 * interpreted as having 4 bands and throw an JAI run-time error unless
		 * the IndexColorModel is converted to an RGB color model. This code
		 * checks if the image color model is an IndexColorModel.
		 *
		 */
		if (cm instanceof IndexColorModel && cm.getPixelSize() > 1 ) {
			pi = convertIndexColorModelToRGB(image);
			converted = true;
			cm = pi.getColorModel();
		}

		/*
		 * If the image being saved is color and the desired ImageOutputSettings
		 * bit depth is 24, then the alpha channel is removed from the image.
		 *
		 * Note: if we have an IndexColorModel with transparency and the
		 * desired ImageOutputSettings bit depth is 24, the resultant color
		 * model when converted to RGB has an alpha channel. This could have
		 * problems when writing images in JAI, since 4 channel RGB images are
		 * not yet supported in writing .tiffs. If the incoming image contains a
		 * transparent pixel in the IndexColorModel, you may have to either 1.)
		 * "flatten" the image background color into RGB and change the pixel to
		 * be a non-zero alpha channel value, 2.) make the color model opaque,
		 * or 3.) change the desired ImageOutputSettings to 32-bit.
		 *
		 */
		if (outputPixelDepth == 24 && cm.getPixelSize() > 1
				&& cm.getNumComponents() == 4) {
			double[][] matrix4CompTo3 = { { 1.0, 0.0, 0.0, 0.0, 0.0 },
					{ 0.0, 1.0, 0.0, 0.0, 0.0 }, { 0.0, 0.0, 1.0, 0.0, 0.0 } };

			ParameterBlock pb = new ParameterBlock();
			pb.addSource(pi != null ? pi : image);
			pb.add(matrix4CompTo3);

			pi = JAI.create("BandCombine", pb, null);

			cm = pi.getColorModel();
			converted = true;
		}

		/**
		 * If the image being saved is color and the desired ImageOutputSettings
		 * bit depth is < 24, then the image is saved in gray scale.
		 */
		if (outputPixelDepth < 24 && cm.getPixelSize() > 1
				&& ColorSpace.TYPE_GRAY != cm.getColorSpace().getType()) {

			double[][] matrix3Comp = { { 0.3, 0.59, 0.11, 0.0 } };

			double[][] matrix4Comp = { { 0.3, 0.59, 0.11, 0.0, 0.0 } };

			ParameterBlock pb = new ParameterBlock();
			pb.addSource(pi != null ? pi : image);
			if (cm.getNumComponents() == 4) {
				pb.add(matrix4Comp);
			} else {
				pb.add(matrix3Comp);
			}

			pi = JAI.create("BandCombine", pb, null);

			cm = pi.getColorModel();
			converted = true;
		}

		/*
		 * If the desired ImageOutputSettings bit depth is 1 (for black and
		 * white), then the image is reduced to black and white using
		 * Floyd-Steinberg error diffusion.
		 */
		if (outputPixelDepth == 1 && cm.getPixelSize() > 1) {

			ParameterBlock pb = new ParameterBlock();
			pb.addSource(pi != null ? pi : image);

			LookupTableJAI lut = new LookupTableJAI(new byte[] { (byte) 0,
					(byte) 255 });
			pb.add(lut);

			pb.add(KernelJAI.ERROR_FILTER_FLOYD_STEINBERG);

			ImageLayout layout = new ImageLayout();
			// Create an IndexColorModel.
			byte map[] = new byte[] { (byte) 0, (byte) 255 };

			cm = new IndexColorModel(1, 2, map, map, map);

			layout.setColorModel(cm);
			RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT,
					layout);
			pi = JAI.create("errordiffusion", pb, hints);
			converted = true;
		}

		return pi;
	}

	/**
	 * create a PlanarImage from a BufferedImage
	 */
	private PlanarImage createPlanarImage(BufferedImage image) {

		ParameterBlock pb = new ParameterBlock();
		pb.add(image);
		return JAI.create("AWTImage", pb);

	}

	/**
	 * Initialize the TIFFEncodeParam object for TIFF encoder.

	 * @param image
	 *            The image to store in this TIFF
	 * @param outputSettings
	 *            The ImageOutput Settings to use
	 */
	private TIFFEncodeParam initializeTIFFParameters(BufferedImage image, TiffOutputSettings outputSettings) {
		// When we save out a TIFF, then there are 2 possibilities:
		//
		// 1. We have a TiffInputSettings havinng TIFF field information from the original
		//    source image and no ImageOutputSettings, in which case we just replicate the
		//    conversion process by modifying the TIFF fields as needed by the TIFF tags
		//    including the TAG_XDPI and TAG_YDPI indicating the dpi for the image vertically
		//    and horizontally.
		//
		// 2. We don't a TiffInputSettings object, or ImageOutputSettings were passed, and
		//    assume that the TIFF field information is contained in the ImageOutputSettings,
		//    in which case the TIFF tags TAG_XDPI and
		//    TAG_YDPI indicating the dpi for the image vertically and horizontally are
		//    set in the parameters that are read by JAI writer using TiffOutputSettings.

		TIFFEncodeParam tiffParameters = new TIFFEncodeParam();

		if (outputSettings == null && this.imageInputSettings != null && this.imageInputSettings instanceof TiffInputSettings ) {
			tiffParameters = this.createTiffEncodeParam((TiffInputSettings) this.imageInputSettings);
		} else {
			// Without input TIFF settings, or with output settings, the compression is chosen
			// simply based on the bitDepth
			int pixelSize = image.getColorModel().getPixelSize();
			if(pixelSize == 1) {
				tiffParameters.setCompression(COMPRESSION_GROUP4);
			} else if(pixelSize < 24) {
				tiffParameters.setCompression(COMPRESSION_PACKBITS);
			} else {
				tiffParameters.setCompression(COMPRESSION_NEW_JPEG);
			}

			// No TIFF field information from an original file is used, so the new
			// TIFF will have the TIFF tags associated with any ImageOutputSettings
			if ( outputSettings != null) {

				//set the output information in the TIFF fields.
				ArrayList<TIFFField> tiffFields = new ArrayList<TIFFField>();

				// if we have x and y dpi set that up
				// but don't guess either if one is missing
				if(outputSettings.getXdpi()!=null && outputSettings.getYdpi()!=null) {
					// Set the resolution to be in inches
					long[][] tiffXResolution = { { outputSettings.getXdpi(), 1 } };
					long[][] tiffYResolution = { { outputSettings.getYdpi(), 1 } };
					tiffFields.add(new TIFFField(TAG_XDPI,
							TIFFField.TIFF_RATIONAL, 1, tiffXResolution));
					tiffFields.add(new TIFFField(TAG_YDPI,
							TIFFField.TIFF_RATIONAL, 1, tiffYResolution));
					tiffFields.add(new TIFFField(TAG_RESOLUTION_UNIT,
							TIFFField.TIFF_SHORT, 1,
							new char[] { TIFF_RESOLUTION_INCHES }));
				}

				// set up the photometric interpretation for black and white
				// to minimize issues with image inverse
				if(pixelSize == 1)
					tiffFields.add(new TIFFField(TAG_PHOTOMETRIC,
							TIFFField.TIFF_SHORT, 1,
							new char[] { TIFF_PHOTOMETRIC_WHITE_IS_ZERO }));
				tiffParameters.setExtraFields(tiffFields
						.toArray(new TIFFField[tiffFields.size()]));
			}
		}

		tiffParameters.setLittleEndian(true);

		tiffParameters.setWriteTiled(false);
		if (tiffParameters.getCompression() == COMPRESSION_GROUP4
				|| tiffParameters.getCompression() == COMPRESSION_GROUP3) {
			// Set the TIFF Strip Size to be the size of the entire image
			int imageWidth = image.getWidth();
			int imageHeight = image.getHeight();
			tiffParameters.setTileSize(imageWidth, imageHeight);
		}

		return tiffParameters;
	}

	/**
	 *  Create a copy of the TIFFEncodeParam object that can we can update for
	 *  re-encoding for the modifications made during the processing of the image
	 *
	 * @param tiffInputSettings
	 */
	private TIFFEncodeParam createTiffEncodeParam (TiffInputSettings tiffInputSettings) {
            TIFFEncodeParam copy = new TIFFEncodeParam();

            // Create a copy of the TIFFEncodeParam from the original image
            int sourceCompression = tiffInputSettings.getCompression();
            if (sourceCompression == COMPRESSION_OLD_JPEG) {
              sourceCompression = COMPRESSION_NEW_JPEG;
            } else if (sourceCompression == COMPRESSION_LZW) {
              // LZW cannot be written by the encoder; write uncompressed
              sourceCompression = COMPRESSION_NONE;
            }
            copy.setCompression(sourceCompression);

            TIFFField[] extraFields = null;
            if (this.xDPI != null && this.yDPI != null && tiffInputSettings.getFields() != null) {
              // First copy over every tifffield in the tiffInputSettings except the
              // TAG_XDPI, TAG_YDPI and TAG_RESOLUTION_UNIT, so that these tags are
              // not written twice.

              ArrayList<TIFFField> tiffFields = new ArrayList<TIFFField>();

              TIFFField[] arrFields = tiffInputSettings.getFields();
              for (int idx = 0; idx < arrFields.length; idx++) {
                TIFFField field = arrFields[idx];
                int tag = field.getTag();
                if (tag != TAG_XDPI && tag != TAG_YDPI && tag != TAG_RESOLUTION_UNIT) {
                  tiffFields.add(field);
                }
              }

              // The DPI that we have for this image should replace the earlier saved
              // TAG_XDPI, TAG_YDPI and TAG_RESOLUTION_UNIT values.

              long[][] tiffXResolution = { { this.xDPI, 1 } };
              long[][] tiffYResolution = { { this.yDPI, 1 } };

              tiffFields.add(new TIFFField(TAG_XDPI,
                      TIFFField.TIFF_RATIONAL, 1, tiffXResolution));
              tiffFields.add(new TIFFField(TAG_YDPI,
                      TIFFField.TIFF_RATIONAL, 1, tiffYResolution));
              tiffFields.add(new TIFFField(TAG_RESOLUTION_UNIT,
                      TIFFField.TIFF_SHORT, 1,
                      new char[] { TIFF_RESOLUTION_INCHES }));

              extraFields = tiffFields.toArray(new TIFFField[tiffFields.size()]);
            } else {
              extraFields = tiffInputSettings.getFields();
            }

            copy.setExtraFields(extraFields);
			return copy;
	}

	/**
	 * Used to convert a RenderedImage to BuffereImage so it can be displayed.
	 *
	 * @param img
	 *            RenderedImage for the image.
	 * @return BufferedImage bufferedImage ready for display.
	 */
	public static BufferedImage convertToBufferedImage(RenderedImage img) {
		if (img instanceof BufferedImage) {
			return (BufferedImage) img;
		}

		ColorModel cm = img.getColorModel();
		int width = img.getWidth();
		int height = img.getHeight();
		WritableRaster raster = cm.createCompatibleWritableRaster(width, height);
		boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();

		Hashtable<Object, Object> properties = new Hashtable<Object, Object>();
		String[] keys = img.getPropertyNames();
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				properties.put(keys[i], img.getProperty(keys[i]));
			}
		}

		BufferedImage result = new BufferedImage(cm, raster,
				isAlphaPremultiplied, properties);
		img.copyData(raster);
		return result;
	}

	// ============================================================================
	// Multi-page tiff handling stuff
	// ============================================================================
	/**
	 * Get the fully qualified name of the image file open.
	 */
	public String getImageFilename() {
		return this.imageFilename;
	}

	/**
	 * Get the total number pages for this image. If the image handler does not
	 * have a image open, then this method retuns 0
	 *
	 * @return Number representing number of pages in the image; zero for no
	 *         image open.
	 */
	public int getNumPages() {
		return this.numPages;
	}

	/**
	 * Gets the specified page for a multi page image. Page 0 is the first
	 * page.
	 *
	 * @param pageNumber
	 *            The page number to get
	 * @return BufferedImage image representation of the page.
	 * @throws IOException
	 */
	public BufferedImage getPage(int pageNumber) throws IOException {

		BufferedImage image = null;

		// validate that we have a multi-page image and a decoder.
		if (pageNumber > -1 && pageNumber < this.numPages && this.decoder != null) {
			if (pageNumber == this.currentPage && this.currentImage != null) {
				return this.currentImage;
			}

			this.currentPage = pageNumber;
			RenderedImage ri = null;

			if (this.numPages > 1) { // Multi-page image
				ri = this.decoder.decodeAsRenderedImage(pageNumber);
			} else { // Single page image
				ri = this.decoder.decodeAsRenderedImage();
			}

			if (ri != null) {
				image = new RenderedImageAdapter(ri).getAsBufferedImage();
				this.currentImage = image;
			}

		}
		return image;
	}

	/**
	 * Workaround method for JAI color model bug. It occurs with certain IndexColorModes,
	 * when the color model is converted to RGB and the MultiPixelPackedSampleModel
	 * disappears.
	 *
	 * @param sourceImage
	 *            RenderedImage to convert
	 * @return a new PlanarImage representing the converted image.
	 */
	private PlanarImage convertIndexColorModelToRGB(RenderedImage sourceImage) {

		ColorModel sourceColorModel = sourceImage.getColorModel();
		int dataType = sourceColorModel.getPixelSize() <= 8 ? DataBuffer.TYPE_BYTE : DataBuffer.TYPE_USHORT;

		// Create an image layout.
		int w = sourceImage.getWidth();
		int h = sourceImage.getHeight();
		BandedSampleModel sm = new BandedSampleModel(dataType, w, h, 3); // Bands
																			// = 3

		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		ImageLayout layout = new ImageLayout(0, 0, w, h);
		layout.setSampleModel(sm);
		layout.setColorModel(new ComponentColorModel(cs, false, false,
				Transparency.OPAQUE, dataType));

		// RenderingHints stores image and tile parameters.
		RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);

		ParameterBlock pb = new ParameterBlock();
		pb.addSource(sourceImage);
		return JAI.create("format", pb, hints);
	}


	/**
	 * Return an image that is adjusted for the xDPI and/or yDPI of the image
	 * to make the vertical and horizontal measurements appear equal. The
	 * actual image we store may have the same, different, or no DPI.
	 * 
	 * @returns BufferedImage
	 */
	public BufferedImage getImageAdjustedForDpi () {
            // The image may have different DPI measurements for width and height. 
            // We want to scale as necessary to make the scaling reflect the greater scaling
            // of the 2.

		BufferedImage adjustedImage = this.currentImage;
		if ( this.currentImage != null && this.xDPI != null && xDPI > 0 && this.yDPI != null && yDPI > 0 && !xDPI.equals(yDPI)) {

                    // Initally:
                    //   Set the target width to the current image width
                    //   Set the target height to the current image height

                    int targetWidth = this.currentImage.getWidth();
                    int targetHeight = this.currentImage.getHeight();

                    if ( xDPI > yDPI) {
                            // increase the vertical size as necessary
                            // multiply by factor indicating desired increase

                            targetHeight = (int)((double)targetHeight * ((double) xDPI / yDPI));

                    } else {
                            // increase the horizontal size as necessary
                            // multiply by factor indicating desired increase

                            targetWidth = (int)((double)targetWidth * ((double) yDPI / xDPI));
                    }

                    // Set the check  the DefaultScreen configuration
                    // to optimize the img for the graphics card later
                    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
                    GraphicsDevice gd = ge.getDefaultScreenDevice();
                    adjustedImage =
                      gd.getDefaultConfiguration().createCompatibleImage(targetWidth, 
                                             targetHeight, 
                                             this.currentImage.getColorModel().getTransparency());

                    // next, scaled the image to get an improvedImage
                    //      set up the interpolation      

                    Graphics2D g = (Graphics2D) adjustedImage.getGraphics();            
                    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    g.drawImage(this.currentImage, 0, 0, targetWidth, targetHeight, null);
                    g.dispose();              
		}
		return adjustedImage;
	}

}
