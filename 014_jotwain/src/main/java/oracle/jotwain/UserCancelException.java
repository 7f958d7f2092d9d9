/*
 * OperationException subclass for a cancelled operation; unlike its siblings, it has no
 * constructor taking an OperationResult, so none of its constructors sets a result.
 */
package oracle.jotwain;

/**
 * Exception for user Cancel, which is an error 
 */
public class UserCancelException extends OperationException
{
	/**
	 * Creates a new exception with no detail message.
	 *
	 */
	public UserCancelException()
	{
			
	}
	
	/**
	 * Creates a new exception with the specified detail message.
	 * @param msg Error Message
	 */
	public UserCancelException(String msg)
	{
		super(msg);
	}
}
