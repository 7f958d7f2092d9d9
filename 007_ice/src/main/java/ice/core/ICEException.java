/*
 * Reports engine-level failures as a checked exception. Its message is built from the fixed code
 * and description of an ExceptionType, and callers can read that type back to branch on the kind
 * of failure.
 */
package ice.core;

/**
 * Defines the exception thrown by the Image Capture Engine.
 */
public class ICEException extends Exception {
    public enum ExceptionType {
        sourceNotReserved(90100, "An image source has not been reserved"),
        sourceAlreadyReserved(90101, "There is already a source reserved"),
        driverNotFound(90102, "The specified driver could not be located"),
        imageSave(90103, "The image could not be saved");

        private int errorCode;
        private String errorDesc;

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorDesc() {
            return errorDesc;
        }

        ExceptionType(int errorCode, String errorDesc) {
            this.errorCode = errorCode;
            this.errorDesc = errorDesc;
        }
    }

    private ExceptionType exceptionType;

    public ICEException(ExceptionType exceptionType) {
        // For sourceNotReserved the message becomes "90100 - An image source has not been
        // reserved".
        super(exceptionType.getErrorCode() + " - " + exceptionType.getErrorDesc());
        this.exceptionType = exceptionType;
    }

    public ICEException(ExceptionType exceptionType, Throwable cause) {
        this(exceptionType);
        // initCause succeeds here because the chained constructor passes only a message and leaves
        // the cause unset. A second initCause call would throw IllegalStateException.
        initCause(cause);
    }

    public ExceptionType getExceptionType() {
        return exceptionType;
    }

}
