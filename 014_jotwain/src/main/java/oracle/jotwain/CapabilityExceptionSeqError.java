/*
 * Capability exception for an operation made out of the required order; it holds nothing itself
 * and passes its arguments up to CapabilityException.
 */
package oracle.jotwain;

/**
 * Thrown when the TWAIN operation is not called in the series. 
 */
public class CapabilityExceptionSeqError extends CapabilityException
{
	/**
	 * 
	 * Creates a new exception with no detail message.
	 *
	 */
	public CapabilityExceptionSeqError()
	{
			
	}
	
	/**
	 * Creates a new exception with the specified detail message.
	 * @param msg msg Error Message
	 */
	public CapabilityExceptionSeqError(String msg)
	{
		// Passing only a message leaves the OperationResult null.
		super(msg);
	}
	
	/**
	 * Creates a new exception with the specified detail message and Operation Result 
	 * @param res OperationResult  
	 * @param msg Error Message
	 */
	public CapabilityExceptionSeqError(OperationResult res, String msg)
	{
		super(res, msg);
	}
}
