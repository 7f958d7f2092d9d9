/*
 * The reply to a request: status, headers (several values of one header joined with commas) and
 * the error text; a JSON error text {"code": ..., "message": ...} gives the service's error code
 * and message.
 */
package oracle.objectstorage.api.reply;

import java.io.StringReader;
import java.util.List;

import javax.json.Json;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonValue;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.header.Header;
import oracle.objectstorage.api.header.Map;
import oracle.objectstorage.api.http.Status;

/**
 * Builds the reply from a raw header map, a status code and the error text. The error is parsed in
 * the constructor, so getOCIErrorCode and getOCIErrorMessage are ready as soon as the object
 * exists.
 */
public class Reply implements IReply {

    /**
     * This is the package's own header Map, not java.util.Map. It is looked up both by Header
     * constant and by plain name, and getHeaders hands out this same instance.
     */
    private final Map headers = new Map();
    private final Status status;
    private final String message;
    private final IReply.Context context;
    /**
     * Both stay null unless the message is a JSON object whose "code" and "message" members are
     * strings.
     */
    private String errorCode;
    private String errorMessage;

    public Reply(java.util.Map<String, ?> headers, int statusCode, String message, IReply.Context context) {
        for (java.util.Map.Entry<String, ?> e : headers.entrySet()) {
            Object value = e.getValue();
            // Several values of one header are joined in order. For example ["a", "b"] becomes
            // "a,b", and an empty list becomes "". A null value is stored as null.
            if (value instanceof List) {
                StringBuilder joined = new StringBuilder();
                for (Object v : (List<?>) value) {
                    joined.append(joined.length() == 0 ? "" : ",").append(v);
                }
                value = joined;
            }
            this.headers.put(e.getKey(), value == null ? null : value.toString());
        }
        this.status = Status.fromStatusCode(statusCode);
        this.message = message;
        this.context = context;
        // Must run after message is assigned, because parseError reads that field.
        parseError();
    }

    /**
     * Headers from another reply are already single strings, so the List joining does not apply
     * here. The error fields are parsed again from that reply's message.
     */
    public Reply(IReply reply) {
        this(reply.getHeaders(), reply.getStatus().getStatusCode(), reply.getMessage(), reply.getContext());
    }

    private void parseError() {
        // Only text that starts with "{" once trimmed is parsed. Plain text such as "Not Found"
        // returns at once and leaves both error fields null.
        if (message == null || !message.trim().startsWith("{")) {
            return;
        }
        try {
            JsonObject error = Json.createReader(new StringReader(message)).readObject();
            errorCode = string(error, "code");
            errorMessage = string(error, "message");
        } catch (JsonException | ClassCastException e) {
            // not the service's JSON error: the text stays the message
        }
    }

    private static String string(JsonObject object, String key) {
        JsonValue value = object.get(key);
        // A member that is not a JSON string, such as "code": 404, gives null rather than its
        // text.
        return value instanceof javax.json.JsonString ? ((javax.json.JsonString) value).getString() : null;
    }

    @Override
    public boolean isSuccessful() {
        // Only 2xx counts as success. For example, 204 is successful and 304 is not.
        return status.getStatusCode() >= 200 && status.getStatusCode() < 300;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public String getHeader(Header header) {
        return headers.get(header);
    }

    @Override
    public String getHeader(String key) {
        return headers.get(key);
    }

    @Override
    public java.util.Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getRequestId() {
        return headers.get(Header.opcRequestId);
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getOCIErrorCode() {
        return errorCode;
    }

    @Override
    public String getOCIErrorMessage() {
        return errorMessage;
    }

    @Override
    public IReply.Context getContext() {
        return context;
    }

    @Override
    public String toString() {
        // The message is appended only when present, so a reply without error text ends after the
        // headers.
        return getClass().getSimpleName() + " " + status + " " + headers + (message == null ? "" : " " + message);
    }
}
