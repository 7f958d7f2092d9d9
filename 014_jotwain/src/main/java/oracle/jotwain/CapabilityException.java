/*
 * Abstract OperationException base for capability failures; it adds no state and only relays its
 * constructor arguments, so one handler can catch all of its subclasses together.
 */
package oracle.jotwain;

/**
 * Abstract Exception thrown on unsupported operation
 */
public abstract class CapabilityException extends OperationException
{
	/**
	 * 
	 * Creates a new exception with no detail message.
	 *
	 */
	public CapabilityException()
	{
			
	}
	
	/**
	 * Creates a new exception with the specified detail message.
	 * @param msg msg Error Message
	 */
	public CapabilityException(String msg)
	{
		super(msg);
	}
	
	/**
	 * Creates a new exception with the specified detail message and Operation Result 
	 * @param res OperationResult  
	 * @param msg Error Message
	 */
	public CapabilityException(OperationResult res, String msg)
	{
		super(res,msg);
	}
}
