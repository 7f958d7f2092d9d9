/*
 * A log message of a work request.
 */
package oracle.objectstorage.api.beans;

/**
 * Holds a message and its timestamp as unparsed text. Both start null and change only through the
 * setters.
 */
public class WorkRequestLogEntry {
    private String message;
    private String timestamp;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
