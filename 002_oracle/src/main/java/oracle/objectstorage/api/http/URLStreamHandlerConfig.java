/*
 * The URL stream handlers a session builds its http and https URLs with.
 */
package oracle.objectstorage.api.http;

import java.net.URLStreamHandler;

public class URLStreamHandlerConfig {
    private final URLStreamHandler http;
    private final URLStreamHandler https;

    public URLStreamHandlerConfig(URLStreamHandler http, URLStreamHandler https) {
        this.http = http;
        this.https = https;
    }

    public URLStreamHandler getHttpURLStreamHandler() {
        return http;
    }

    public URLStreamHandler getHttpsURLStreamHandler() {
        return https;
    }
}
