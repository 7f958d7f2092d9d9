/*
 * Stand-in for the document-conversion engine's OutsideInException: a conversion that failed or
 * a file the engine cannot render.
 */
package com.oracle.outsidein;

public class OutsideInException extends Exception {
    private static final long serialVersionUID = 1L;

    public OutsideInException(String message) {
        super(message);
    }

    public OutsideInException(String message, Throwable cause) {
        super(message, cause);
    }
}
