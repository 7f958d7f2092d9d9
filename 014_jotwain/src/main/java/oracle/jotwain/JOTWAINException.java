/*
 * Root checked exception for this package; OperationException, InvalidStateException and
 * InfoNotSupportedException all extend it, so one catch covers them.
 */
package oracle.jotwain;

/**
 * This class will serve as Base Class for all Exception in JOTWAIN
 */
public class JOTWAINException extends Exception
{
	/**
	 * Creates a new exception with no detail message.
	 *
	 */
	public JOTWAINException()
	{
			
	}
	
	/**
	 * Creates a new exception with the specified detail message
	 * @param msg Error Message
	 */
	public JOTWAINException(String msg)
	{
		super(msg);
	}
}
