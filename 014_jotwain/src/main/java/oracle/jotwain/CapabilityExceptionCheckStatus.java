/*
 * Catch-all capability exception for statuses the other subclasses do not cover; like its
 * siblings, it has no state and only forwards the message and result to CapabilityException.
 */
package oracle.jotwain;

/**
 * Thrown when Check Status Catch All for all other Status 
 */
public class CapabilityExceptionCheckStatus extends CapabilityException 
{
	/**
	 * 
	 * Creates a new exception with no detail message.
	 *
	 */
	public CapabilityExceptionCheckStatus()
	{
			
	}
	
	/**
	 * Creates a new exception with the specified detail message.
	 * @param msg msg Error Message
	 */
	public CapabilityExceptionCheckStatus(String msg)
	{
		super(msg);
	}
	
	/**
	 * Creates a new exception with the specified detail message and Operation Result 
	 * @param res OperationResult  
	 * @param msg Error Message
	 */
	public CapabilityExceptionCheckStatus(OperationResult res, String msg)
	{
		// A null result is accepted and stored as it is.
		super(res, msg);
	}
}
