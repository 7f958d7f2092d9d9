/*
 * Holds one unsigned 16-bit count, stored as a char and starting at 0.
 */
package oracle.jotwain;

class DataTypePendingXfers extends DataType
{
	char count;
	
	DataTypePendingXfers()
	{
		count = 0;
	}
}
