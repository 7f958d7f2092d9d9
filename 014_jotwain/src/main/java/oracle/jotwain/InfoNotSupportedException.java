/*
 * Carries the DataTypeInfo of the unsupported request alongside the message; it extends
 * JOTWAINException directly rather than OperationException, so it has no OperationResult.
 */
package oracle.jotwain;

/**
 * This exception is thrown when atleast one of the requested Info. id(s)
 * is not supported by the DSC.
 * Information is retained about the specific info. id(s) not supported.
 * 
 */
public class InfoNotSupportedException extends JOTWAINException
{
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so the info is dropped when the exception is serialized and is null after
     * deserialization.
     */
    private transient DataTypeInfo info;

    /**
     * Creates a new exception with the specified detail message. 
     *  
     * @param info DataTypeInfo for the information requested.
     * @param message error message or <code>null</code> if no message
     * provided.
     */
    public InfoNotSupportedException(
	    final DataTypeInfo info, final String message)
    {
	super(message);
	this.info = info;
    }

    /**
     * Creates a new exception with no detail message.
     *  
     * @param info DataTypeInfo for the information requested.
     */
    public InfoNotSupportedException(final DataTypeInfo info)
    {
	// Leaves the message null while still storing the info.
	this(info, null);
    }

    /**
     * Creates a new exception with the specified detail message.
     * 
     * @param message error message or <code>null</code> if no message
     * provided.
     */
    public InfoNotSupportedException(final String message)
    {
	// The message-only and no-argument forms leave info null.
	super(message);
    }
    
    /**
     * Creates a new exception with no detail message.
     */
    public InfoNotSupportedException()
    {
	
    }
}
