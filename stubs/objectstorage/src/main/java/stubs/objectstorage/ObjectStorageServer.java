/*
 * Stand-in for the cloud object-storage REST service that the client of part 002 talks to. It
 * listens on 127.0.0.1 and keeps its data on disk through ObjectStore. It answers:
 *   GET /n/                                  the namespace, as a JSON string
 *   GET|HEAD /n/{ns}                         namespace metadata
 *   GET|POST /n/{ns}/b/                      list buckets (limit, page -> opc-next-page) / create one
 *   GET|HEAD|POST|DELETE /n/{ns}/b/{b}       a bucket (POST updates it; DELETE needs it empty)
 *   GET /n/{ns}/b/{b}/o                      list objects (prefix, start, startAfter, end, limit, delimiter)
 *   PUT|GET|HEAD|DELETE /n/{ns}/b/{b}/o/{o}  an object (Content-MD5 checked; Range and If-Match on GET)
 *   POST /n/{ns}/b/{b}/u                     start a multipart upload
 *   PUT|POST|DELETE /n/{ns}/b/{b}/u/{o}      upload a part (uploadId, uploadPartNum) / commit / abort
 *   POST /n/{ns}/b/{b}/actions/{copyObject|renameObject|updateObjectStorageTier|restoreObjects}
 *   GET|DELETE /workRequests/{id}            the work request of a copy (copies finish at once)
 * Errors are JSON {"code": ..., "message": ...}. When started with a public key, every request
 * must carry an HTTP signature (rsa-sha256) that the key verifies, else 401 NotAuthenticated.
 *
 * Start: java -cp ... stubs.objectstorage.ObjectStorageServer [port] [data directory]
 * (or the settings objectstorage.port, objectstorage.dir, objectstorage.namespace and
 * objectstorage.publicKey, a PEM file, as system properties).
 */
package stubs.objectstorage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonStructure;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.objectstorage.ObjectStore.ServiceError;

public class ObjectStorageServer {

    private final ObjectStore store;
    private final String namespace;
    private final PublicKey publicKey;
    private final Map<String, JsonObject> workRequests = new ConcurrentHashMap<>();
    private HttpServer server;

    public ObjectStorageServer(Path dataDirectory, String namespace, PublicKey publicKey) throws IOException {
        this.store = new ObjectStore(dataDirectory);
        this.namespace = namespace;
        this.publicKey = publicKey;
    }

    /** Starts listening on 127.0.0.1 (port 0: any free port) and returns the port. */
    public int start(int port) throws IOException {
        // Binds only to the loopback address and speaks plain HTTP, whereas the real service is
        // reached over HTTPS at public regional endpoints.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("objectstorage.port", "8090"));
        Path dir = Paths.get(args.length > 1 ? args[1] : System.getProperty("objectstorage.dir", "objectstorage-data"));
        String keyFile = System.getProperty("objectstorage.publicKey");
        PublicKey key = keyFile == null ? null : readPublicKey(new String(Files.readAllBytes(Paths.get(keyFile)), StandardCharsets.US_ASCII));
        ObjectStorageServer server = new ObjectStorageServer(dir, System.getProperty("objectstorage.namespace", "localns"), key);
        port = server.start(port);
        System.out.println("Object storage stand-in on http://127.0.0.1:" + port + " namespace " + server.namespace
            + ", data in " + dir.toAbsolutePath() + (key == null ? "" : ", signatures checked"));
    }

    /** Reads a "PUBLIC KEY" PEM (X.509 SubjectPublicKeyInfo) of an RSA key. */
    public static PublicKey readPublicKey(String pem) throws GeneralSecurityException {
        String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        Headers out = exchange.getResponseHeaders();
        out.set("opc-request-id", UUID.randomUUID().toString());
        try {
            checkSignature(exchange);
            route(exchange);
        } catch (ServiceError e) {
            sendError(exchange, e.status, e.code, e.getMessage());
        } catch (RuntimeException e) {
            sendError(exchange, 500, "InternalServerError", e.toString());
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws IOException, ServiceError {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/workRequests/")) {
            workRequest(exchange, method, ObjectStore.decode(path.substring("/workRequests/".length())));
            return;
        }
        if (path.equals("/n/") || path.equals("/n")) {
            expect(method, "GET");
            sendJson(exchange, 200, Json.createArrayBuilder().add(namespace).build().get(0).toString());
            return;
        }
        if (!path.startsWith("/n/")) {
            throw new ServiceError(404, "NotFound", "No such path " + path);
        }
        String[] parts = path.substring(3).split("/", 4); // ns, "b", bucket, rest
        if (!parts[0].equals(namespace)) {
            throw new ServiceError(404, "NamespaceNotFound", "Namespace '" + parts[0] + "' not found");
        }
        if (parts.length == 1) {
            expect(method, "GET", "HEAD");
            sendJson(exchange, 200, Json.createObjectBuilder().add("namespace", namespace).build().toString());
            return;
        }
        if (!parts[1].equals("b")) {
            throw new ServiceError(404, "NotFound", "No such path " + path);
        }
        String bucket = parts.length > 2 ? ObjectStore.decode(parts[2]) : "";
        if (bucket.isEmpty()) {
            buckets(exchange, method, query);
        } else if (parts.length == 3) {
            bucket(exchange, method, bucket);
        } else {
            String rest = parts[3];
            int slash = rest.indexOf('/');
            String kind = slash < 0 ? rest : rest.substring(0, slash);
            String name = slash < 0 ? null : URLDecoder.decode(rest.substring(slash + 1).replace("+", "%2B"), StandardCharsets.UTF_8);
            if (kind.equals("o") && name == null) {
                expect(method, "GET");
                listObjects(exchange, bucket, query);
            } else if (kind.equals("o")) {
                object(exchange, method, bucket, name);
            } else if (kind.equals("u")) {
                multipart(exchange, method, bucket, name, query);
            } else if (kind.equals("actions") && name != null) {
                expect(method, "POST");
                action(exchange, bucket, name, readJson(exchange));
            } else {
                throw new ServiceError(404, "NotFound", "No such path " + path);
            }
        }
    }

    private static void expect(String method, String... allowed) throws ServiceError {
        if (!List.of(allowed).contains(method)) {
            throw new ServiceError(405, "MethodNotAllowed", method + " is not allowed here");
        }
    }

    // ---------------------------------------------------------------- buckets

    private void buckets(HttpExchange exchange, String method, Map<String, String> query) throws IOException, ServiceError {
        expect(method, "GET", "POST");
        if (method.equals("POST")) {
            // The real CreateBucket requires a compartmentId in the body as well as a name; this
            // stub needs only the name and keeps a compartmentId only if one is sent.
            JsonObject bucket = store.createBucket(namespace, readJson(exchange));
            exchange.getResponseHeaders().set("etag", bucket.getString("etag"));
            sendJson(exchange, 200, bucket.toString());
            return;
        }
        int limit = Integer.parseInt(query.getOrDefault("limit", "1000"));
        // The real ListBuckets requires a compartmentId query parameter and lists only that
        // compartment's buckets; this stub ignores it and lists every bucket under its data
        // directory.
        List<JsonObject> buckets = store.listBuckets(query.get("page"));
        JsonArrayBuilder list = Json.createArrayBuilder();
        for (JsonObject b : buckets.subList(0, Math.min(limit, buckets.size()))) {
            list.add(Json.createObjectBuilder().add("namespace", namespace).add("name", b.getString("name"))
                .add("compartmentId", b.getString("compartmentId", "")).add("createdBy", b.getString("createdBy"))
                .add("timeCreated", b.getString("timeCreated")).add("etag", b.getString("etag")));
        }
        if (buckets.size() > limit) {
            exchange.getResponseHeaders().set("opc-next-page", buckets.get(limit).getString("name"));
        }
        sendJson(exchange, 200, list.build().toString());
    }

    private void bucket(HttpExchange exchange, String method, String bucket) throws IOException, ServiceError {
        expect(method, "GET", "HEAD", "POST", "DELETE");
        switch (method) {
            case "DELETE":
                store.deleteBucket(bucket);
                send(exchange, 204, null);
                return;
            case "POST":
                sendJson(exchange, 200, store.updateBucket(bucket, readJson(exchange)).toString());
                return;
            default:
                JsonObject json = store.getBucket(bucket);
                exchange.getResponseHeaders().set("etag", json.getString("etag"));
                sendJson(exchange, 200, method.equals("HEAD") ? null : json.toString());
        }
    }

    // ---------------------------------------------------------------- objects

    private void listObjects(HttpExchange exchange, String bucket, Map<String, String> query) throws IOException, ServiceError {
        // Any fields query parameter is ignored, so each summary always carries name, size, md5,
        // etag, timeCreated and storageTier, while the real ListObjects returns only names unless
        // fields asks for more.
        JsonObject listing = store.listObjects(bucket, query.get("prefix"), query.get("start"), query.get("startAfter"),
            query.get("end"), Integer.parseInt(query.getOrDefault("limit", "1000")), query.get("delimiter"));
        sendJson(exchange, 200, listing.toString());
    }

    private void object(HttpExchange exchange, String method, String bucket, String name) throws IOException, ServiceError {
        expect(method, "PUT", "GET", "HEAD", "DELETE");
        Headers in = exchange.getRequestHeaders();
        Headers out = exchange.getResponseHeaders();
        // If-Match and If-None-Match are not checked on PUT or DELETE here, while the real
        // PutObject and DeleteObject refuse a request whose condition fails with 412.
        switch (method) {
            case "PUT": {
                JsonObject object = store.putObject(bucket, name, exchange.getRequestBody(), in.getFirst("content-md5"), flat(in));
                out.set("etag", object.getString("etag"));
                out.set("opc-content-md5", object.getString("content-md5"));
                out.set("last-modified", httpDate(object.getString("timeCreated")));
                send(exchange, 200, null);
                return;
            }
            case "DELETE":
                store.deleteObject(bucket, name);
                send(exchange, 204, null);
                return;
            default:
                getObject(exchange, method, bucket, name);
        }
    }

    private void getObject(HttpExchange exchange, String method, String bucket, String name) throws IOException, ServiceError {
        JsonObject object = store.getObject(bucket, name);
        Headers out = exchange.getResponseHeaders();
        for (Map.Entry<String, javax.json.JsonValue> e : object.entrySet()) {
            if (e.getKey().contains("-") && !e.getKey().equals("content-md5") || e.getKey().equals("etag")) {
                out.set(e.getKey(), ((javax.json.JsonString) e.getValue()).getString());
            }
        }
        if (object.containsKey("content-md5")) {
            out.set("content-md5", object.getString("content-md5"));
        }
        if (object.containsKey("time-of-archival")) {
            out.set("time-of-archival", httpDate(object.getString("time-of-archival")));
        }
        out.set("last-modified", httpDate(object.getString("timeCreated")));
        long size = object.getJsonNumber("size").longValue();
        if (method.equals("HEAD")) {
            out.set("content-length", Long.toString(size));
            send(exchange, 200, null);
            return;
        }
        if (!store.isReadable(object)) {
            throw new ServiceError(409, "NotRestored", "The object '" + name + "' is archived; restore it before reading it");
        }
        String ifMatch = exchange.getRequestHeaders().getFirst("if-match");
        if (ifMatch != null && !ifMatch.equals(object.getString("etag"))) {
            throw new ServiceError(412, "IfMatchFailed", "The etag of '" + name + "' does not match " + ifMatch);
        }
        long start = 0;
        long end = size - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("range");
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", 2);
            if (ends[0].isEmpty()) {
                start = Math.max(0, size - Long.parseLong(ends[1]));
            } else {
                start = Long.parseLong(ends[0]);
                end = ends[1].isEmpty() ? end : Math.min(end, Long.parseLong(ends[1]));
            }
            if (start >= size || start > end) {
                out.set("content-range", "bytes */" + size);
                throw new ServiceError(416, "InvalidRange", "The range " + range + " is outside the object's " + size + " bytes");
            }
            out.set("content-range", "bytes " + start + "-" + end + "/" + size);
            out.remove("content-md5");
            status = 206;
        }
        exchange.sendResponseHeaders(status, end - start + 1 == 0 ? -1 : end - start + 1);
        try (InputStream data = Files.newInputStream(store.objectData(bucket, name)); OutputStream body = exchange.getResponseBody()) {
            data.skipNBytes(start);
            long left = end - start + 1;
            byte[] buffer = new byte[64 * 1024];
            while (left > 0) {
                int n = data.read(buffer, 0, (int) Math.min(buffer.length, left));
                body.write(buffer, 0, n);
                left -= n;
            }
        }
    }

    // ---------------------------------------------------------------- multipart uploads

    private void multipart(HttpExchange exchange, String method, String bucket, String name, Map<String, String> query)
        throws IOException, ServiceError {
        Headers out = exchange.getResponseHeaders();
        String uploadId = query.get("uploadId");
        if (name == null) {
            // Only POST is served on /u here. The real service also answers GET there with the
            // bucket's multipart uploads, and GET on /u/{object} with an upload's parts; this stub
            // refuses both with 405.
            expect(method, "POST");
            sendJson(exchange, 200, store.createMultipartUpload(namespace, bucket, readJson(exchange)).toString());
            return;
        }
        expect(method, "PUT", "POST", "DELETE");
        switch (method) {
            case "PUT": {
                JsonObject part = store.putPart(bucket, name, uploadId, Integer.parseInt(query.getOrDefault("uploadPartNum", "0")),
                    exchange.getRequestBody(), exchange.getRequestHeaders().getFirst("content-md5"));
                out.set("etag", part.getString("etag"));
                out.set("opc-content-md5", part.getString("md5"));
                send(exchange, 200, null);
                return;
            }
            case "POST": {
                JsonObject object = store.commitMultipartUpload(bucket, name, uploadId, readJson(exchange));
                out.set("etag", object.getString("etag"));
                out.set("opc-multipart-md5", object.getString("opc-multipart-md5"));
                send(exchange, 200, null);
                return;
            }
            default:
                store.abortMultipartUpload(bucket, name, uploadId);
                send(exchange, 204, null);
        }
    }

    // ---------------------------------------------------------------- actions and work requests

    private void action(HttpExchange exchange, String bucket, String action, JsonObject details) throws IOException, ServiceError {
        switch (action) {
            case "copyObject":
                copy(exchange, bucket, details);
                return;
            case "renameObject":
                // The real RenameObject also honours the srcObjIfMatchETag, newObjIfMatchETag and
                // newObjIfNoneMatchETag conditions; this stub reads only sourceName and newName.
                store.renameObject(bucket, details.getString("sourceName"), details.getString("newName"));
                break;
            case "updateObjectStorageTier":
                store.updateStorageTier(bucket, details.getString("objectName"), details.getString("storageTier"));
                break;
            case "restoreObjects":
                store.restoreObject(bucket, details.getString("objectName"), details.getInt("hours", 24));
                break;
            default:
                throw new ServiceError(404, "NotFound", "No action " + action);
        }
        send(exchange, 200, null);
    }

    /** Copies at once; the work request says whether the copy completed or failed. */
    private void copy(HttpExchange exchange, String bucket, JsonObject details) throws IOException, ServiceError {
        // The real CopyObject runs asynchronously, with its work request passing through ACCEPTED
        // and IN_PROGRESS, and it requires a destinationRegion that may name another region. Here
        // the work request is already finished before the 202 goes out, and destinationRegion is
        // never read.
        String source = details.getString("sourceObjectName");
        store.getObject(bucket, source);
        String now = Instant.now().toString();
        JsonObjectBuilder request = Json.createObjectBuilder().add("id", "wr-" + UUID.randomUUID())
            .add("operationType", "COPY_OBJECT").add("timeAccepted", now).add("timeStarted", now);
        try {
            if (!namespace.equals(details.getString("destinationNamespace", namespace))) {
                throw new ServiceError(404, "NamespaceNotFound", "Namespace '" + details.getString("destinationNamespace") + "' not found");
            }
            store.copyObject(bucket, source, details.getString("destinationBucket"),
                details.getString("destinationObjectName", source));
            request.add("status", "COMPLETED").add("percentComplete", 100.0);
        } catch (ServiceError e) {
            request.add("status", "FAILED").add("percentComplete", 0.0).add("error", e.code + ": " + e.getMessage());
        }
        JsonObject workRequest = request.add("timeFinished", Instant.now().toString()).build();
        workRequests.put(workRequest.getString("id"), workRequest);
        exchange.getResponseHeaders().set("opc-work-request-id", workRequest.getString("id"));
        send(exchange, 202, null);
    }

    private void workRequest(HttpExchange exchange, String method, String id) throws IOException, ServiceError {
        expect(method, "GET", "DELETE");
        JsonObject workRequest = workRequests.get(id);
        if (workRequest == null) {
            throw new ServiceError(404, "WorkRequestNotFound", "No work request " + id);
        }
        if (method.equals("DELETE")) {
            // The real service cancels a work request on DELETE; here the stored request keeps its
            // COMPLETED or FAILED status and only the 202 is sent.
            send(exchange, 202, null);
        } else {
            sendJson(exchange, 200, workRequest.toString());
        }
    }

    // ---------------------------------------------------------------- signatures

    /**
     * With a public key set, checks the authorization header: the signing string is made of the
     * listed headers ("(request-target)" being "method path?query") and must verify.
     */
    private void checkSignature(HttpExchange exchange) throws ServiceError {
        // Without a configured key every request is served unsigned, whereas the real service
        // answers an unsigned API call with 401 NotAuthenticated unless it reads a public bucket
        // or uses a pre-authenticated request.
        if (publicKey == null) {
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("authorization");
        Map<String, String> fields = new HashMap<>();
        if (authorization != null && authorization.startsWith("Signature ")) {
            for (String field : authorization.substring(10).split(",")) {
                int eq = field.indexOf('=');
                fields.put(field.substring(0, eq).trim(), field.substring(eq + 1).trim().replace("\"", ""));
            }
        }
        if (!fields.containsKey("headers") || !fields.containsKey("signature")) {
            throw new ServiceError(401, "NotAuthenticated", "The request carries no signature");
        }
        StringBuilder signingString = new StringBuilder();
        // Any list of signed headers is accepted and the date header's age is never checked,
        // whereas the real service requires headers such as date, host and (request-target) to be
        // signed and refuses a date far from its own clock.
        for (String name : fields.get("headers").split(" ")) {
            String value = name.equals("(request-target)")
                ? exchange.getRequestMethod().toLowerCase() + " " + exchange.getRequestURI().getRawPath()
                    + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery())
                : exchange.getRequestHeaders().getFirst(name);
            signingString.append(signingString.length() == 0 ? "" : "\n").append(name).append(": ").append(value);
        }
        try {
            Signature rsa = Signature.getInstance("SHA256withRSA");
            rsa.initVerify(publicKey);
            rsa.update(signingString.toString().getBytes(StandardCharsets.UTF_8));
            if (rsa.verify(Base64.getDecoder().decode(fields.get("signature")))) {
                return;
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // an unreadable signature is refused like a wrong one
        }
        throw new ServiceError(401, "NotAuthenticated", "The signature of key " + fields.get("keyId") + " does not verify");
    }

    // ---------------------------------------------------------------- HTTP helpers

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(ObjectStore.decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : ObjectStore.decode(pair.substring(eq + 1)));
            }
        }
        return query;
    }

    private static Map<String, String> flat(Headers headers) {
        Map<String, String> flat = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> h : headers.entrySet()) {
            flat.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        return flat;
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException, ServiceError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        try {
            JsonStructure json = Json.createReader(new StringReader(body.toString(StandardCharsets.UTF_8))).read();
            return (JsonObject) json;
        } catch (RuntimeException e) {
            throw new ServiceError(400, "InvalidParameter", "The body is not a JSON object: " + e.getMessage());
        }
    }

    private static String httpDate(String instant) {
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.parse(instant).atOffset(ZoneOffset.UTC));
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("content-type", "application/json");
        send(exchange, status, json);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (exchange.getRequestMethod().equals("HEAD") || status == 204) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static void sendError(HttpExchange exchange, int status, String code, String message) throws IOException {
        exchange.getResponseHeaders().remove("content-length");
        sendJson(exchange, status, Json.createObjectBuilder().add("code", code).add("message", message).build().toString());
    }
}
