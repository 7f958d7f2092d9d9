/*
 * Checked exception that ODDCClientSession declares only on loadPickLists and loadPickListItems,
 * beside CaptureException.
 */
package oracle.oddc.client.services;

public class PickListDriverException extends Exception {

	public PickListDriverException(Throwable cause) {
		super(cause);
	}

	public PickListDriverException(String message, Throwable cause) {
		super(message, cause);
	}

	public PickListDriverException(String message) {
		super(message);
	}

	public PickListDriverException() {
		super();
	}

}
