/*
 * Signals a protocol failure as an OperationException; every constructor passes its arguments
 * straight to OperationException, so the result and message are stored there as for any
 * OperationException.
 */
package oracle.jotwain;

/**
 * Exception class for bad protocol.
 *
 */
public class BadProtocolException extends OperationException
{
	/**
	 * Creates a new exception with the specified detail message and result code.
	 * 
	 * @param operationResult operation result or <code>null</code> if no result
	 *                        provided.
	 * @param message error message or <code>null</code> if no message provided.
	 */
	public BadProtocolException(final OperationResult operationResult,
			final String message) 
	{
		// Both arguments may be null, and the no-argument form below leaves both unset.
		super(operationResult, message);
	}

	/**
	 * Creates a new exception with the specified detail message.
	 * 
	 * @param message error message or <code>null</code> if no message provided.
	 */
	public BadProtocolException(final String message) 
	{
		super(message);
	}

	/**
	 * Creates a new exception with no detail message.
	 */
	public BadProtocolException() 
	{
		
	}
}
