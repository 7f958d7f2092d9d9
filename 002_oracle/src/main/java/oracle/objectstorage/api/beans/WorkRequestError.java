/*
 * An error a work request met.
 */
package oracle.objectstorage.api.beans;

/**
 * All three fields are plain text that start null and change only through the setters. The
 * timestamp is not parsed, so sorting errors by time needs parsing first.
 */
public class WorkRequestError {
    private String code;
    private String message;
    private String timestamp;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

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
