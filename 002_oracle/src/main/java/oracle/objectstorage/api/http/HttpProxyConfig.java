/*
 * Host and port of the HTTP proxy a session sends through.
 */
package oracle.objectstorage.api.http;

public class HttpProxyConfig {
    private final String host;
    private final int port;

    public HttpProxyConfig(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
