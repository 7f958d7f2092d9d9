/*
 * Checked exception for a failed adapter run; AdapterManagerImpl uses it to wrap the underlying
 * error together with the name of the adapter that failed.
 */
package com.oracle.smartcontent.adapter.exceptions;

/**
 * Exception class indicating an exception while adapter execution.
 *
 */
public class AdapterException extends Exception {

  /**
   * Custom Constructor
   *
   * @param message the message
   * @param cause the cause
   */
  public AdapterException(String message, Throwable cause) {
    super(message, cause);
  }

  public static Object idcVersionInfo(Object arg) {
    return "releaseInfo=dev,releaseRevision=$Rev: 172419 $";
  }
}
