/*
 * Wraps one handle value as a long, set by the package-private constructor.
 */
package oracle.jotwain;

/**
 * Generic Handle Type for Windows OS 
 */
class DataTypeHandle extends DataType
{
	long handle;

	/**
	 * Creates a new Handle for windows
	 * @param pHandle Handle Id
	 */
	DataTypeHandle(long pHandle)
	{
		handle = pHandle;
	}
	
}
