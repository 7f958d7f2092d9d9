/*
 * An HTTP status: the named constants are the ones the client tests with ==, and fromStatusCode
 * gives the same instance for their codes and a new one for any other code, so a reply always has
 * a status.
 */
package oracle.objectstorage.api.http;

import java.util.HashMap;

public final class Status {

    /**
     * Must stay above the constants: static fields initialise in textual order, so if it came
     * after them known() would find KNOWN still null.
     */
    private static final java.util.Map<Integer, Status> KNOWN = new HashMap<>();

    public static final Status OK = known(200, "OK");
    public static final Status PARTIAL_CONTENT = known(206, "Partial Content");
    public static final Status BAD_REQUEST = known(400, "Bad Request");
    public static final Status UNAUTHORIZED = known(401, "Unauthorized");
    public static final Status FORBIDDEN = known(403, "Forbidden");
    public static final Status NOT_FOUND = known(404, "Not Found");
    public static final Status REQUEST_TIMEOUT = known(408, "Request Timeout");
    public static final Status CONFLICT = known(409, "Conflict");
    public static final Status TOO_MANY_REQUESTS = known(429, "Too Many Requests");
    public static final Status INTERNAL_SERVER_ERROR = known(500, "Internal Server Error");
    public static final Status BAD_GATEWAY = known(502, "Bad Gateway");
    public static final Status SERVICE_UNAVAILABLE = known(503, "Service Unavailable");
    public static final Status GATEWAY_TIMEOUT = known(504, "Gateway Timeout");

    private final int statusCode;
    private final String reasonPhrase;

    /**
     * Private, so every instance comes from known or fromStatusCode.
     */
    private Status(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    /**
     * Registers each constant under its code so fromStatusCode hands back this same instance,
     * which keeps == tests against OK, NOT_FOUND and the rest true.
     */
    private static Status known(int code, String reason) {
        Status status = new Status(code, reason);
        KNOWN.put(code, status);
        return status;
    }

    public static Status fromStatusCode(int statusCode) {
        Status status = KNOWN.get(statusCode);
        // An unlisted code such as 418 yields a new Status with reason "HTTP 418" on each call; no
        // equals is defined, so two such results are not equal and none of them matches a
        // constant.
        return status != null ? status : new Status(statusCode, "HTTP " + statusCode);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    @Override
    public String toString() {
        // For example "404 Not Found", or "418 HTTP 418" for a code with no constant.
        return statusCode + " " + reasonPhrase;
    }
}
