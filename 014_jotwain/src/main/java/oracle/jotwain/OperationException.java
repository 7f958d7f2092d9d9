/*
 * Checked exception for a failed operation that can carry the OperationResult of the call;
 * TWAINWrapper throws it with the result filled in.
 */
package oracle.jotwain;

/**
 * Exception class used for failed operations.
 * It can hold an Operation Result, and is the base class for specific
 * exception classes like Bad protocol Exception.
 */

public class OperationException extends JOTWAINException
{
	/**
	 * Null unless the two-argument constructor was used; the status-fetch failure in TWAINWrapper
	 * throws without one.
	 */
	OperationResult result;
	
	/**
	 * Creates a new exception with no detail message.
	 *
	 */
	public OperationException()
	{
			
	}
	
	/**
	 * Creates a new exception with the specified detail message.
	 * @param msg Error Message
	 */
	public OperationException(String msg)
	{
		super(msg);
	}
	
	/**
	 * Creates a new exception with the specified detail message
	 * and an attached Operation Result Container
	 * @param res Operation Result Container
	 * @param msg Error Message
	 */
	public OperationException(OperationResult res, String msg)
	{
		super(msg);
		result = res;
	}
}
