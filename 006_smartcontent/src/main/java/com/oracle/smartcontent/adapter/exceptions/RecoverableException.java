/*
 * Checked exception of a call to an outside AI service that may succeed when retried (connection, timeout).
 */
package com.oracle.smartcontent.adapter.exceptions;

public class RecoverableException extends Exception {

  public RecoverableException(String message) {
    super(message);
  }
}
