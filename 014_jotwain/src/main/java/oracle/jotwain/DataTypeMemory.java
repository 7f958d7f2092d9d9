/*
 * Holds a flags word, a length and a byte buffer, starting at 0, 0 and null; DataTypeImageMemXfer
 * embeds one.
 */
package oracle.jotwain;

public class DataTypeMemory extends DataType
{
	long flags;
	long length;
	byte[] theMem;
	
	/**
	 * Creates a new memory with flags ,length and Memory all kept to 0 / null
	 */
	public DataTypeMemory()
	{
	  flags = 0;
	  length = 0;
	  theMem = null;
	}
}
