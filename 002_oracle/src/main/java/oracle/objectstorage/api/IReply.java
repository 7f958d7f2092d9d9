/*
 * What every reply offers: the status and whether it is a success, the response headers, the
 * error text of a failed request with the service's error code and message parsed from it, and a
 * context that describes the exchange for logs.
 */
package oracle.objectstorage.api;

import java.util.Map;

import oracle.objectstorage.api.header.Header;
import oracle.objectstorage.api.http.Status;

public interface IReply {

    /** Describes the request and its response. */
    interface Context {
        String buildDetailedMessage();
    }

    boolean isSuccessful();

    Status getStatus();

    String getHeader(Header header);

    String getHeader(String key);

    Map<String, String> getHeaders();

    String getRequestId();

    String getMessage();

    String getOCIErrorCode();

    String getOCIErrorMessage();

    Context getContext();
}
