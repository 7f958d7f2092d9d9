/*
 * Stand-in for the cloud object-storage service (part of stub-objectstorage): the data it keeps.
 * Buckets, objects and multipart uploads live on disk under one root directory:
 *   {root}/{bucket}/bucket.json                   the bucket's properties
 *   {root}/{bucket}/o/{encoded name}              an object's bytes, with its properties in {encoded name}%meta
 *   {root}/{bucket}/u/{uploadId}/upload.json      a multipart upload, with its parts part-{n}(.json)
 * Object names are URL-encoded into file names, so any name (with '/' too) is one file, and no
 * encoded name can end in "%meta".
 */
package stubs.objectstorage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Stream;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonValue;

public class ObjectStore {

    /** A refusal of the service: HTTP status, error code and message. */
    public static class ServiceError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        ServiceError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final Path root;

    public ObjectStore(Path root) throws IOException {
        this.root = Files.createDirectories(root);
    }

    // ---------------------------------------------------------------- buckets

    private Path bucketDir(String bucket) throws ServiceError {
        Path dir = root.resolve(encode(bucket));
        if (!Files.isRegularFile(dir.resolve("bucket.json"))) {
            throw new ServiceError(404, "BucketNotFound", "Either the bucket named '" + bucket + "' does not exist in the namespace or you are not authorized to access it");
        }
        return dir;
    }

    public synchronized JsonObject createBucket(String namespace, JsonObject details) throws IOException, ServiceError {
        String name = details.getString("name", null);
        if (name == null || name.isEmpty()) {
            throw new ServiceError(400, "InvalidParameter", "The bucket name is missing");
        }
        Path dir = root.resolve(encode(name));
        if (Files.exists(dir.resolve("bucket.json"))) {
            throw new ServiceError(409, "BucketAlreadyExists", "Either the bucket '" + name + "' already exists or you are not authorized to create it");
        }
        // createdBy is always a fixed text here and id a random text, while the real service
        // records the creating user's OCID and gives the bucket an OCID of its own.
        JsonObjectBuilder bucket = Json.createObjectBuilder(details)
            .add("namespace", namespace)
            .add("createdBy", "stand-in")
            .add("timeCreated", Instant.now().toString())
            .add("etag", UUID.randomUUID().toString())
            .add("id", "bucket-" + UUID.randomUUID());
        if (!details.containsKey("storageTier")) {
            bucket.add("storageTier", "Standard");
        }
        if (!details.containsKey("publicAccessType")) {
            bucket.add("publicAccessType", "NoPublicAccess");
        }
        Files.createDirectories(dir.resolve("o"));
        Files.createDirectories(dir.resolve("u"));
        JsonObject json = bucket.build();
        write(dir.resolve("bucket.json"), json);
        return json;
    }

    public synchronized JsonObject getBucket(String bucket) throws IOException, ServiceError {
        Path dir = bucketDir(bucket);
        // approximateCount and approximateSize are counted exactly on every GET by scanning the
        // object files, while the real GetBucket returns them, as estimates, only when its fields
        // parameter asks for them.
        long count = 0;
        long size = 0;
        for (Path p : objectFiles(dir)) {
            count++;
            size += Files.size(p);
        }
        return Json.createObjectBuilder(read(dir.resolve("bucket.json")))
            .add("approximateCount", count).add("approximateSize", size).build();
    }

    public synchronized JsonObject updateBucket(String bucket, JsonObject details) throws IOException, ServiceError {
        Path dir = bucketDir(bucket);
        JsonObjectBuilder updated = Json.createObjectBuilder(read(dir.resolve("bucket.json")));
        for (Map.Entry<String, JsonValue> e : details.entrySet()) {
            if (!e.getKey().equals("name") && !e.getKey().equals("namespace")) {
                updated.add(e.getKey(), e.getValue());
            }
        }
        JsonObject json = updated.add("etag", UUID.randomUUID().toString()).build();
        write(dir.resolve("bucket.json"), json);
        return json;
    }

    public synchronized void deleteBucket(String bucket) throws IOException, ServiceError {
        Path dir = bucketDir(bucket);
        if (!objectFiles(dir).isEmpty() || !listDirs(dir.resolve("u")).isEmpty()) {
            throw new ServiceError(409, "BucketNotEmpty", "Bucket named '" + bucket + "' is not empty. Delete all objects first.");
        }
        deleteTree(dir);
    }

    /** Bucket summaries by name, from start on. */
    public synchronized List<JsonObject> listBuckets(String start) throws IOException {
        List<JsonObject> buckets = new ArrayList<>();
        for (Path dir : listDirs(root)) {
            Path file = dir.resolve("bucket.json");
            if (Files.isRegularFile(file)) {
                JsonObject b = read(file);
                if (start == null || b.getString("name").compareTo(start) >= 0) {
                    buckets.add(b);
                }
            }
        }
        buckets.sort(Comparator.comparing(b -> b.getString("name")));
        return buckets;
    }

    // ---------------------------------------------------------------- objects

    private Path objectFile(String bucket, String name) throws ServiceError {
        return bucketDir(bucket).resolve("o").resolve(encode(name));
    }

    /** The properties of an object (headers, md5, size); 404 when there is none. */
    public synchronized JsonObject getObject(String bucket, String name) throws IOException, ServiceError {
        Path file = objectFile(bucket, name);
        if (!Files.isRegularFile(file)) {
            throw new ServiceError(404, "ObjectNotFound", "The object '" + name + "' was not found in the bucket '" + bucket + "'");
        }
        return read(sidecar(file));
    }

    public Path objectData(String bucket, String name) throws ServiceError {
        return objectFile(bucket, name);
    }

    /**
     * Stores an object from a stream; a given Content-MD5 (Base64) must match what arrived.
     * headers are the properties kept with it (content-type, storage-tier, opc-meta-*, ...).
     */
    public JsonObject putObject(String bucket, String name, InputStream in, String contentMd5, Map<String, String> headers)
        throws IOException, ServiceError {
        Path dir = bucketDir(bucket);
        Path tmp = Files.createTempFile(dir, "upload", ".tmp");
        try {
            byte[] md5 = copy(in, tmp);
            String md5Base64 = Base64.getEncoder().encodeToString(md5);
            if (contentMd5 != null && !contentMd5.equals(md5Base64)) {
                throw new ServiceError(400, "UnmatchedContentMD5", "The computed MD5 of the request body (" + md5Base64
                    + ") does not match the Content-MD5 header (" + contentMd5 + ")");
            }
            JsonObjectBuilder props = properties(headers).add("content-md5", md5Base64);
            return store(bucket, name, tmp, props);
        } finally {
            Files.deleteIfExists(tmp);
        }
    }

    private synchronized JsonObject store(String bucket, String name, Path data, JsonObjectBuilder props)
        throws IOException, ServiceError {
        Path file = objectFile(bucket, name);
        props.add("name", name)
            .add("size", Files.size(data))
            .add("etag", UUID.randomUUID().toString())
            .add("timeCreated", Instant.now().toString());
        JsonObject json = props.build();
        Files.move(data, file, StandardCopyOption.REPLACE_EXISTING);
        write(sidecar(file), json);
        return json;
    }

    private static JsonObjectBuilder properties(Map<String, String> headers) {
        JsonObjectBuilder props = Json.createObjectBuilder();
        String tier = "Standard";
        for (Map.Entry<String, String> h : headers.entrySet()) {
            String key = h.getKey().toLowerCase();
            if (key.startsWith("opc-meta-") || key.startsWith("content-") && !key.equals("content-length")
                && !key.equals("content-md5")) {
                props.add(key, h.getValue());
            } else if (key.equals("storage-tier")) {
                tier = h.getValue();
            }
        }
        props.add("storage-tier", tier);
        if (tier.equals("Archive")) {
            props.add("archival-state", "Archived");
        }
        return props;
    }

    public synchronized void deleteObject(String bucket, String name) throws IOException, ServiceError {
        Path file = objectFile(bucket, name);
        getObject(bucket, name);
        Files.delete(file);
        Files.deleteIfExists(sidecar(file));
    }

    /**
     * One page of objects (sorted by name) that start with prefix, from start (or after
     * startAfter) to before end; with a delimiter, names that go on past it after the prefix are
     * summed up in prefixes.
     */
    public synchronized JsonObject listObjects(String bucket, String prefix, String start, String startAfter, String end,
        int limit, String delimiter) throws IOException, ServiceError {
        Path dir = bucketDir(bucket);
        TreeMap<String, JsonObject> objects = new TreeMap<>();
        for (Path p : objectFiles(dir)) {
            JsonObject o = read(sidecar(p));
            objects.put(o.getString("name"), o);
        }
        javax.json.JsonArrayBuilder list = Json.createArrayBuilder();
        java.util.Set<String> prefixes = new java.util.TreeSet<>();
        int n = 0;
        String next = null;
        for (JsonObject o : objects.values()) {
            String name = o.getString("name");
            if ((prefix != null && !name.startsWith(prefix)) || (start != null && name.compareTo(start) < 0)
                || (startAfter != null && name.compareTo(startAfter) <= 0) || (end != null && name.compareTo(end) >= 0)) {
                continue;
            }
            int cut = delimiter == null ? -1 : name.indexOf(delimiter, prefix == null ? 0 : prefix.length());
            if (cut >= 0) {
                prefixes.add(name.substring(0, cut + delimiter.length()));
                continue;
            }
            // Any limit is honoured here, including one above 1000, while the real ListObjects
            // returns at most 1000 objects per page.
            if (n == limit) {
                next = name;
                break;
            }
            n++;
            JsonObjectBuilder summary = Json.createObjectBuilder().add("name", name).add("size", o.getJsonNumber("size"))
                .add("md5", o.getString("content-md5", o.getString("opc-multipart-md5", "")))
                .add("etag", o.getString("etag")).add("timeCreated", o.getString("timeCreated"))
                .add("storageTier", o.getString("storage-tier"));
            if (o.containsKey("archival-state")) {
                summary.add("archivalState", o.getString("archival-state"));
            }
            list.add(summary);
        }
        JsonObjectBuilder listing = Json.createObjectBuilder().add("objects", list)
            .add("prefixes", Json.createArrayBuilder(prefixes));
        if (next != null) {
            listing.add("nextStartWith", next);
        }
        return listing.build();
    }

    public synchronized void copyObject(String bucket, String name, String toBucket, String toName)
        throws IOException, ServiceError {
        JsonObject source = getObject(bucket, name);
        Path dir = bucketDir(toBucket);
        Path tmp = Files.createTempFile(dir, "copy", ".tmp");
        Files.copy(objectFile(bucket, name), tmp, StandardCopyOption.REPLACE_EXISTING);
        store(toBucket, toName, tmp, Json.createObjectBuilder(source));
    }

    public synchronized void renameObject(String bucket, String name, String newName) throws IOException, ServiceError {
        JsonObject source = getObject(bucket, name);
        if (name.equals(newName)) {
            return;
        }
        Path from = objectFile(bucket, name);
        Path to = objectFile(bucket, newName);
        JsonObject json = Json.createObjectBuilder(source).add("name", newName).build();
        Files.move(from, to, StandardCopyOption.REPLACE_EXISTING);
        Files.delete(sidecar(from));
        write(sidecar(to), json);
    }

    /** Standard, InfrequentAccess or Archive; an object moved to Archive is archived, one moved out of it is not. */
    public synchronized void updateStorageTier(String bucket, String name, String tier) throws IOException, ServiceError {
        if (!List.of("Standard", "InfrequentAccess", "Archive").contains(tier)) {
            throw new ServiceError(400, "InvalidStorageTier", "The storage tier '" + tier + "' is not valid");
        }
        JsonObjectBuilder props = Json.createObjectBuilder(getObject(bucket, name)).add("storage-tier", tier);
        if (tier.equals("Archive")) {
            props.add("archival-state", "Archived");
        } else {
            props.remove("archival-state").remove("time-of-archival");
        }
        write(sidecar(objectFile(bucket, name)), props.build());
    }

    /**
     * Makes an archived object readable for the given hours; the stand-in has no thaw delay, so
     * the object is restored at once. time-of-archival says when it goes back to the archive.
     */
    public synchronized void restoreObject(String bucket, String name, int hours) throws IOException, ServiceError {
        // The real RestoreObjects leaves the object in the Restoring state for a while before it
        // can be read; this stub never sets Restoring.
        JsonObject object = getObject(bucket, name);
        if (!"Archive".equals(object.getString("storage-tier"))) {
            throw new ServiceError(400, "NotArchivedObject", "The object '" + name + "' is not archived");
        }
        JsonObject restored = Json.createObjectBuilder(object).add("archival-state", "Restored")
            .add("time-of-archival", Instant.now().plusSeconds(3600L * hours).toString()).build();
        write(sidecar(objectFile(bucket, name)), restored);
    }

    /** An archived object whose restoration has run out is archived again. */
    public synchronized boolean isReadable(JsonObject object) {
        String state = object.getString("archival-state", null);
        return state == null || state.equals("Restored")
            && Instant.parse(object.getString("time-of-archival")).isAfter(Instant.now());
    }

    // ---------------------------------------------------------------- multipart uploads

    private Path uploadDir(String bucket, String name, String uploadId) throws IOException, ServiceError {
        Path dir = bucketDir(bucket).resolve("u").resolve(encode(uploadId == null ? "" : uploadId));
        if (uploadId == null || !Files.isRegularFile(dir.resolve("upload.json"))
            || !read(dir.resolve("upload.json")).getString("object").equals(name)) {
            throw new ServiceError(404, "NoSuchUpload", "The upload '" + uploadId + "' of object '" + name + "' does not exist");
        }
        return dir;
    }

    public synchronized JsonObject createMultipartUpload(String namespace, String bucket, JsonObject details)
        throws IOException, ServiceError {
        String uploadId = UUID.randomUUID().toString();
        Path dir = Files.createDirectories(bucketDir(bucket).resolve("u").resolve(uploadId));
        JsonObject upload = Json.createObjectBuilder().add("namespace", namespace).add("bucket", bucket)
            .add("object", details.getString("object")).add("uploadId", uploadId)
            .add("timeCreated", Instant.now().toString()).add("details", details).build();
        write(dir.resolve("upload.json"), upload);
        return Json.createObjectBuilder(upload).remove("details").build();
    }

    public JsonObject putPart(String bucket, String name, String uploadId, int partNum, InputStream in, String contentMd5)
        throws IOException, ServiceError {
        if (partNum < 1 || partNum > 10000) {
            throw new ServiceError(400, "InvalidParameter", "The part number must be between 1 and 10000");
        }
        Path dir = uploadDir(bucket, name, uploadId);
        Path tmp = Files.createTempFile(dir, "part", ".tmp");
        try {
            String md5 = Base64.getEncoder().encodeToString(copy(in, tmp));
            if (contentMd5 != null && !contentMd5.equals(md5)) {
                throw new ServiceError(400, "UnmatchedContentMD5", "The computed MD5 of the part (" + md5
                    + ") does not match the Content-MD5 header (" + contentMd5 + ")");
            }
            JsonObject part = Json.createObjectBuilder().add("partNumber", partNum).add("etag", UUID.randomUUID().toString())
                .add("md5", md5).add("size", Files.size(tmp)).build();
            synchronized (this) {
                Files.move(tmp, dir.resolve("part-" + partNum), StandardCopyOption.REPLACE_EXISTING);
                write(dir.resolve("part-" + partNum + ".json"), part);
            }
            return part;
        } finally {
            Files.deleteIfExists(tmp);
        }
    }

    /**
     * Joins the named parts (by part number, each with the etag it was given) into the object. Its
     * multipart MD5 is the Base64 MD5 of the parts' MD5s, then "-" and the number of parts.
     */
    public synchronized JsonObject commitMultipartUpload(String bucket, String name, String uploadId, JsonObject commit)
        throws IOException, ServiceError {
        // The real CommitMultipartUpload also takes partsToExclude; this stub reads only
        // partsToCommit.
        Path dir = uploadDir(bucket, name, uploadId);
        TreeMap<Integer, String> parts = new TreeMap<>();
        for (JsonValue v : commit.getJsonArray("partsToCommit")) {
            JsonObject p = (JsonObject) v;
            parts.put(p.getInt("partNum"), p.getString("etag"));
        }
        if (parts.isEmpty()) {
            throw new ServiceError(400, "InvalidParameter", "No parts to commit");
        }
        MessageDigest md5s = md5();
        Path tmp = Files.createTempFile(dir, "commit", ".tmp");
        try (OutputStream out = Files.newOutputStream(tmp)) {
            for (Map.Entry<Integer, String> p : parts.entrySet()) {
                Path partFile = dir.resolve("part-" + p.getKey());
                if (!Files.isRegularFile(partFile) || !read(dir.resolve("part-" + p.getKey() + ".json")).getString("etag").equals(p.getValue())) {
                    throw new ServiceError(400, "InvalidUploadPart", "Part " + p.getKey() + " with etag " + p.getValue() + " was not uploaded");
                }
                md5s.update(Base64.getDecoder().decode(read(dir.resolve("part-" + p.getKey() + ".json")).getString("md5")));
                Files.copy(partFile, out);
            }
        }
        JsonObject details = read(dir.resolve("upload.json")).getJsonObject("details");
        Map<String, String> headers = new TreeMap<>();
        for (Map.Entry<String, JsonValue> e : details.entrySet()) {
            if (e.getValue() instanceof javax.json.JsonString) {
                headers.put(e.getKey().replaceAll("([A-Z])", "-$1").toLowerCase(),
                    ((javax.json.JsonString) e.getValue()).getString());
            }
        }
        if (details.containsKey("metadata")) {
            for (Map.Entry<String, JsonValue> e : details.getJsonObject("metadata").entrySet()) {
                headers.put(e.getKey().startsWith("opc-meta-") ? e.getKey() : "opc-meta-" + e.getKey(),
                    ((javax.json.JsonString) e.getValue()).getString());
            }
        }
        headers.remove("object");
        JsonObjectBuilder props = properties(headers)
            .add("opc-multipart-md5", Base64.getEncoder().encodeToString(md5s.digest()) + "-" + parts.size());
        JsonObject stored = store(bucket, name, tmp, props);
        deleteTree(dir);
        return stored;
    }

    public synchronized void abortMultipartUpload(String bucket, String name, String uploadId) throws IOException, ServiceError {
        deleteTree(uploadDir(bucket, name, uploadId));
    }

    // ---------------------------------------------------------------- files

    static String encode(String name) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8).replace("*", "%2A");
    }

    static String decode(String name) {
        return URLDecoder.decode(name, StandardCharsets.UTF_8);
    }

    private static Path sidecar(Path file) {
        return file.resolveSibling(file.getFileName() + "%meta");
    }

    private static List<Path> objectFiles(Path bucketDir) throws IOException {
        List<Path> files = new ArrayList<>();
        try (DirectoryStream<Path> dir = Files.newDirectoryStream(bucketDir.resolve("o"), p -> !p.toString().endsWith("%meta"))) {
            dir.forEach(files::add);
        }
        return files;
    }

    private static List<Path> listDirs(Path dir) throws IOException {
        List<Path> dirs = new ArrayList<>();
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(dir, Files::isDirectory)) {
            entries.forEach(dirs::add);
        }
        return dirs;
    }

    private static void deleteTree(Path dir) throws IOException {
        try (Stream<Path> paths = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(p);
            }
        }
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Copies in to file and returns the MD5 of what was copied. */
    private static byte[] copy(InputStream in, Path file) throws IOException {
        MessageDigest md5 = md5();
        try (OutputStream out = new DigestOutputStream(Files.newOutputStream(file), md5)) {
            in.transferTo(out);
        }
        return md5.digest();
    }

    static JsonObject read(Path file) throws IOException {
        return Json.createReader(new StringReader(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))).readObject();
    }

    private static void write(Path file, JsonObject json) throws IOException {
        Files.write(file, json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
