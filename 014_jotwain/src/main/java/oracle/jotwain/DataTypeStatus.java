/*
 * TWAINWrapper.GetStatusOfTWAINOp passes one to the native call and returns its conditionCode as
 * an int.
 */
package oracle.jotwain;

/**
 * The condition code for a failed TWAIN operation.
 *
 */
class DataTypeStatus extends DataType
{
	char conditionCode;
	
	/**
	 * Create the status with condition code 0.
	 */
	DataTypeStatus()
	{
		conditionCode = 0;
	}
}
