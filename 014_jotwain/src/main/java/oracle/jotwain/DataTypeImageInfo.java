/*
 * Holds the numeric description of an image (resolution, size, per-sample bit depths, layout,
 * pixel type and compression), all zero on construction; it is passed with the byte buffer to the
 * native buffered memory transfer.
 */
package oracle.jotwain;

/**
 * To hold information about the image about to be transferred.
 *
 */
public class DataTypeImageInfo extends DataType
{
	float xResolution;
	float yResolution;
	long imageWidth;
	long imageLength;
	int bitsPerSample[];
	int bitsPerPixel;
	int planar;
	int pixelType;
	int compression;
	int samplesPerPixel;
	
	/**
	 * Creates a data type for holding information about the image about to be
	 * transferred, with all values set to 0.
	 */
	public DataTypeImageInfo()
	{
		bitsPerSample = new int[8];
		xResolution = 0;
		yResolution = 0;
		imageWidth = 0;
		imageLength = 0;
		samplesPerPixel = 0;
		for(int i=0 ; i < 8 ; i++)
			bitsPerSample[i] = 0;
		planar = 0;
		pixelType = 0;
		compression = 0;
		bitsPerPixel = 0;  
	}
}
