/*
 * The response to one request: status, headers (lower-case names), the body stream, the error
 * text of a failed request and the MD5 of the request body that was sent.
 */
package oracle.objectstorage.api.request.processor;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public interface IResponse {
    int getStatus();

    Map<String, List<Object>> getHeaders();

    InputStream getInputStream();

    /** The body of a response with status 400 or more, else null. */
    String getErrorContent();

    void close();

    Future<String> getFutureMd5();
}
