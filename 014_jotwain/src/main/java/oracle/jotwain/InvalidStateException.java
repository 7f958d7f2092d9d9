/*
 * JOTWAINException thrown for a wrong controller state, as SourceManager does before setup or
 * source selection.
 */
package oracle.jotwain;

public class InvalidStateException extends JOTWAINException
{
	/**
	 * Creates a new exception with no detail message.
	 *
	 */
	public InvalidStateException()
	{
			
	}
	
	/**
	 * Constructs an InvalidStateException with the specified detail 
	 * message. 
	 * 
	 * @param msg msg Error Message
	 */
	public InvalidStateException(String msg)
	{
		super(msg);
	}
}
