/*
 * Concrete capability exception for a value outside what the capability accepts; it has no state
 * of its own, and its constructors only relay the message and result to CapabilityException.
 */
package oracle.jotwain;

/**
 * Thrown when the value set for the capability is not of the acceptable range . check the Single Item Container / Range / 
 * Enumurated Values for acceptable types for the capability 
 */
public class CapabilityExceptionBadValue extends CapabilityException
{
	/**
	 * 
	 * Creates a new exception with no detail message.
	 *
	 */
	public CapabilityExceptionBadValue()
	{
			
	}
	
	/**
	 * Creates a new exception with the specified detail message.
	 * @param msg msg Error Message
	 */
	public CapabilityExceptionBadValue(String msg)
	{
		super(msg);
	}
	
	/**
	 * Creates a new exception with the specified detail message and Operation Result 
	 * @param res OperationResult  
	 * @param msg Error Message
	 */
	public CapabilityExceptionBadValue(OperationResult res, String msg)
	{
		// The result may be null and is kept by OperationException.
		super(res, msg);
	}
}
