/*
 * Wraps a byte array, null until it is assigned, that TWAINWrapper's buffered memory transfer
 * passes to native code as image data.
 */
package oracle.jotwain;

/**
 * Array of bytes used in Image Transfer 
 */
public class DataTypeByteArray extends DataType 
{
	byte[] array; //array of byte values

    /**
     * 
     * Creates Byte Array with value Null 
     *
     */
    public DataTypeByteArray()
	{
		array = null;
	}
}
