/*
 * OperationException subclass for a missing-media failure; it adds no state, and each constructor
 * forwards to the matching OperationException constructor, which stores the result and message.
 */
package oracle.jotwain;

/**
 * Exception Class for no media, which inturn extends from the operation exception
 */
public class NoMediaException extends OperationException
{
	 /**
     * Creates a new exception with the specified detail message and result code.
     * 
     * @param operationResult operation result or <code>null</code> if no result
     * provided.
     * @param message error message or <code>null</code> if no message
     * provided.
     */
    public NoMediaException (
	    final OperationResult operationResult, final String message) 
    {
	// Either argument may be null; a null result stays null in OperationException.
	super(operationResult, message);
    }
    
    /**
     * Creates a new exception with the specified detail message.
     * 
     * @param message error message or <code>null</code> if no message
     * provided.
     */
    public NoMediaException (
	    final String message) 
    {
	    super(message);
    }
    
    /**
     * Creates a new exception with no detail message.
     */
    public NoMediaException()  
    {
	
    }
}
