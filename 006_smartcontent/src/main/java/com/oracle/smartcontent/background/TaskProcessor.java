/*
 * Contract for a background task whose single run returns a boolean.
 */
package com.oracle.smartcontent.background;

public interface TaskProcessor {
    boolean execute() throws AIServiceException;

    static final String IDC_VERSION_INFO = "releaseInfo=dev,releaseRevision=$Rev: 172419 $";
}
