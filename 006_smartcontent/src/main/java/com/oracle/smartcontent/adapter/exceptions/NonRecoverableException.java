/*
 * Checked exception of a call to an outside AI service that will not succeed when retried (a refused or unreadable answer).
 */
package com.oracle.smartcontent.adapter.exceptions;

public class NonRecoverableException extends Exception {

  public NonRecoverableException(String message) {
    super(message);
  }
}
