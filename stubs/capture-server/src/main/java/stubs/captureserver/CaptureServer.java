/*
 * Stand-in for the capture server that the capture client (016_oracle) signs in to and works with.
 * Starts the HTTP server on 127.0.0.1 only:
 *   java stubs.captureserver.CaptureServer [port] [data folder]
 * port: first argument, else system property capture.port, else 8080; data folder: second
 * argument, else system property capture.data, else ./capture-data. The client's server URL is
 * then http://127.0.0.1:<port>/ (sign-in and paths: see CaptureResource and the seed file
 * capture-seed.xml among the resources).
 */
package stubs.captureserver;

import java.io.File;
import java.net.URI;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;

import com.sun.net.httpserver.HttpServer;

public final class CaptureServer {

    private CaptureServer() {
    }

    /** Starts the server on 127.0.0.1:port with its data in the folder; stop it with stop(0). */
    public static HttpServer start(int port, File dataFolder) throws Exception {
        ResourceConfig config = new ResourceConfig().register(new CaptureResource(new Store(dataFolder)));
        return JdkHttpServerFactory.createHttpServer(URI.create("http://127.0.0.1:" + port + "/"), config);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("capture.port", "8080"));
        File data = new File(args.length > 1 ? args[1] : System.getProperty("capture.data", "capture-data"));
        HttpServer server = start(port, data);
        System.out.println("Capture server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/ with data in " + data.getAbsolutePath());
    }
}
