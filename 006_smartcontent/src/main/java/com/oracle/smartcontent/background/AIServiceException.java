/*
 * Checked exception of a background task processor of the AI queue.
 */
package com.oracle.smartcontent.background;

public class AIServiceException extends Exception {
}
