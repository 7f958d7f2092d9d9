/*
 * Signs a request: gives the headers (date, authorization, ...) to add to it before it is sent.
 */
package oracle.objectstorage.api.bmcauth.signing;

import java.net.URI;
import java.util.List;
import java.util.Map;

import zendatra.server.libserver.util.HttpURLConnectionClient;

public interface RequestSigner {
    Map<String, String> signRequest(URI uri, String method, Map<String, List<Object>> headers, Object body,
        HttpURLConnectionClient.CONNECTION_PROXY proxyType, Map<String, Object> proxyOptions);
}
