/*
 * Concrete capability exception for a capability the source does not support; it adds no fields,
 * and its constructors forward to CapabilityException unchanged.
 */
package oracle.jotwain;

/**
 * Thrown when The DSC does not support the capability, need to check Value Container 
 */
public class CapabilityExceptionCapUnsupported extends CapabilityException 
{
	/**
	 * 
	 * Creates a new exception with no detail message.
	 *
	 */
	public CapabilityExceptionCapUnsupported()
	{
			
	}
	
	/**
	 * Creates a new exception with the specified detail message.
	 * @param msg msg Error Message
	 */
	public CapabilityExceptionCapUnsupported(String msg)
	{
		super(msg);
	}
	
	/**
	 * Creates a new exception with the specified detail message and Operation Result 
	 * @param res OperationResult  
	 * @param msg Error Message
	 */
	public CapabilityExceptionCapUnsupported(OperationResult res, String msg)
	{
		// Forwarding keeps the OperationResult stored in OperationException.
		super(res, msg);
	}
}
