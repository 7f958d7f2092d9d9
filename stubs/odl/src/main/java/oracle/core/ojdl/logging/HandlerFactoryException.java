/*
 * Stand-in for the logging framework's HandlerFactoryException: a handler factory could not build
 * its handler.
 */
package oracle.core.ojdl.logging;

public class HandlerFactoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public HandlerFactoryException(Throwable cause) {
		super(cause);
	}
}
