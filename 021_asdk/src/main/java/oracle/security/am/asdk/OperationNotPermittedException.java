/*
 * Thrown when the Access Server refuses an operation to the calling agent.
 */
package oracle.security.am.asdk;

public class OperationNotPermittedException extends AccessException {

    private static final long serialVersionUID = 1L;

    public OperationNotPermittedException(String key) {
        super(key);
    }
}
