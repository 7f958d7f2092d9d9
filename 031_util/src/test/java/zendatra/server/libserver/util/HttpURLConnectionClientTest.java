/*
 * Serves fixed bodies from a JDK HttpServer on loopback and checks what HttpURLConnectionClient
 * returns. getUrlConnection opens a connection in either proxy mode, and getResponseStreamAsString
 * returns the body, decoded as UTF-8, for a 200 and for a 404 alike.
 */
package zendatra.server.libserver.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class HttpURLConnectionClientTest {

    @Test
    void readsBodyOfSuccessAndOfErrorResponse() throws Exception {
        // Port 0 lets the system pick a free port, and the port is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/object");
            // The é takes two bytes in UTF-8, so the check on the body fails if it is decoded with
            // a single-byte charset. The length sent is the byte count, not the character count.
            byte[] body = (found ? "contents \u00e9" : "no such object").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            HttpURLConnection ok = HttpURLConnectionClient.getUrlConnection(
                    new URL(base + "/object"), HttpURLConnectionClient.CONNECTION_PROXY.DIRECT_NO_PROXY, null);
            assertEquals("contents \u00e9", HttpURLConnectionClient.getResponseStreamAsString(ok));

            HttpURLConnection missing = HttpURLConnectionClient.getUrlConnection(
                    new URL(base + "/other"), HttpURLConnectionClient.CONNECTION_PROXY.SYSTEM_DEFAULT, null);
            // HttpURLConnection.getInputStream throws for a 404, so getting this text back shows
            // the helper reads the error body instead of failing.
            assertEquals("no such object", HttpURLConnectionClient.getResponseStreamAsString(missing));
            assertEquals(404, missing.getResponseCode());
        } finally {
            // A delay of 0 stops the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }
}
