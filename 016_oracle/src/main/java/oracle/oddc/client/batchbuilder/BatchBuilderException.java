/*
 * Checked exception for batch-creation failures; its four constructors pass a message, a cause,
 * both or neither straight to Exception.
 */
package oracle.oddc.client.batchbuilder;

/**
 * {@code BatchBuilderException} indicates that the exception occurred when
 * creating a batch.
 * 
 */
public class BatchBuilderException extends Exception {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	public BatchBuilderException(Throwable cause) {
		super(cause);
	}

	public BatchBuilderException(String message, Throwable cause) {
		super(message, cause);
	}

	public BatchBuilderException(String message) {
		super(message);
	}

	public BatchBuilderException() {
	}
}
