/*
 * Describes one strip of a memory transfer (compression, row size, columns, rows, offsets and
 * bytes written), with all numbers 0 and an empty DataTypeMemory to start.
 */
package oracle.jotwain;

/**
 * To hold the Memory Image for a portion of the image. 
 */
public class DataTypeImageMemXfer extends DataType
{
	int compression;
	long bytesPerRow;
	long columns;
	long rows;
	long xOffset;
	long yOffset;
	long bytesWritten;
	DataTypeMemory memory; // DataType Memory
	
	/**
	 * Creates a new memory image for Xfer with values of ixnumbers set to 0. 
	 * Memory Area is initialized with new instance of Data Type Memory
	 */
	public DataTypeImageMemXfer()
	{
		compression = 0;
		bytesPerRow = 0;
		columns = 0;
		rows = 0;
		xOffset = 0;
		yOffset = 0;
		bytesWritten = 0;
		memory = new DataTypeMemory();
	}
}
