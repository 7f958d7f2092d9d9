package zendatra.filestore.ociobjectstorage.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.objectstorage.api.beans.ObjectListing;
import oracle.objectstorage.api.bmcauth.util.Region;
import oracle.objectstorage.api.bmcauth.v1.SimpleAuthenticationDetailsProvider;
import oracle.objectstorage.api.header.Header;
import oracle.objectstorage.api.header.Map;
import oracle.objectstorage.api.post.IPostPreAuthenticatedRequestReply;
import stubs.objectstorage.ObjectStorageServer;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageAuthenticationFailureException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageUploadChecksumException;
import zendatra.filestore.ociobjectstorage.client.internal.DownloadResult;
import zendatra.filestore.ociobjectstorage.client.internal.UploadResult;
import zendatra.filestore.ociobjectstorage.client.util.MultipartSegmentSizeResolver;
import zendatra.filestore.ociobjectstorage.client.util.ObjectStorageDownloadUtilities;
import zendatra.filestore.ociobjectstorage.client.util.ObjectStorageGenericUtilities;
import zendatra.filestore.ociobjectstorage.client.util.ObjectStorageUploadUtilities;
import zendatra.server.libserver.util.LibraryServerIOUtilities;

/** The client's jobs against the object-storage stand-in, reached through the region setting. */
class ObjectStorageClientImplTest {

    @TempDir
    static Path dir;
    static ObjectStorageServer server;
    static ObjectStorageClientImpl client;
    static String region;
    static KeyPair key;

    @BeforeAll
    static void start() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        key = generator.generateKeyPair();
        server = new ObjectStorageServer(dir.resolve("data"), "testns", key.getPublic());
        int port = server.start(0);
        region = "local-" + port;
        Path regions = dir.resolve("regions-config.json");
        Files.writeString(regions, "[{\"realmKey\":\"oc1\",\"realmDomainComponent\":\"localhost\",\"regionKey\":\"LCL\","
            + "\"regionIdentifier\":\"" + region + "\",\"endpoint\":\"http://127.0.0.1:" + port + "\"}]");
        System.setProperty(Region.REGIONS_CONFIG_PROPERTY, regions.toString());
        client = newClient(key);
    }

    static ObjectStorageClientImpl newClient(KeyPair keyPair) throws Exception {
        String pem = "-----BEGIN PRIVATE KEY-----\n"
            + Base64.getMimeEncoder().encodeToString(keyPair.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n";
        SimpleAuthenticationDetailsProvider auth = SimpleAuthenticationDetailsProvider.builder().tenantId("tenancy")
            .userId("user").fingerprint("aa:bb").privateKeyPEMContents(pem).build();
        ObjectStorageClientConfig config = new ObjectStorageClientConfig();
        config.setCompartmentId("compartment");
        config.setMultipartSegmentSizeResolver(MultipartSegmentSizeResolver.getInstance("1/1"));
        return new ObjectStorageClientImpl(auth, region, config, "test");
    }

    @AfterAll
    static void stop() {
        client.closeSession();
        server.stop();
    }

    static File file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        return Files.write(dir.resolve(name), bytes).toFile();
    }

    static UploadResult upload(String bucket, String name, File file, String md5) {
        return ObjectStorageUploadUtilities.createObjectFromFile(client.getSession(), client.getConfig(),
            client.getConfig().getRetryStrategyPutPost(), bucket, name, "Standard", file, 0L, file.length(), md5, false, null, null);
    }

    static void bucket(String name) {
        if (!client.bucketExists(name)) {
            client.createBucket(name);
        }
    }

    @Test
    void createAndReadBucket() {
        assertEquals("testns", client.getNamespace());
        assertEquals("docs", client.createBucket("docs").getName());
        assertTrue(client.bucketExists("docs"));
        assertEquals("docs", client.getBucket("docs").getName());
        assertTrue(client.listBuckets().contains("docs"));
    }

    @Test
    void uploadSingleAndDownloadWholeAndByRange() throws Exception {
        bucket("single");
        File file = file("single.bin", 300_000);
        byte[] bytes = Files.readAllBytes(file.toPath());
        UploadResult uploaded = upload("single", "dir/a.bin", file, null);
        assertTrue(uploaded.isUploadSuccess());
        assertNotNull(uploaded.getETag());

        File whole = dir.resolve("whole.bin").toFile();
        DownloadResult result = ObjectStorageDownloadUtilities.writeObjectToFileInternal(client.getSession(), client.getConfig(),
            client.getConfig().getRetryStrategyHeadGet(), "single", "dir/a.bin", -1, -1, whole, null);
        assertArrayEquals(bytes, Files.readAllBytes(whole.toPath()));
        assertEquals(result.getContentMD5InBase64(), result.getComputedMD5InBase64());

        try (InputStream in = ObjectStorageDownloadUtilities.getObjectInputStream(client.getSession(), client.getConfig(),
            client.getConfig().getRetryStrategyHeadGet(), "single", "dir/a.bin", 1000, 5000, null)) {
            assertArrayEquals(Arrays.copyOfRange(bytes, 1000, 6000), in.readAllBytes());
        }
        assertEquals(300_000L, client.getObject("single", "dir/a.bin").getContentLength());
    }

    @Test
    void uploadMultipartAndDownloadByRangesInThreads() throws Exception {
        bucket("multi");
        File file = file("multi.bin", 2_500_000);
        UploadResult uploaded = ObjectStorageUploadUtilities.createObjectFromFileUsingMultipartMultiThreaded(client.getSession(),
            client.getConfig(), client.getConfig().getRetryStrategyPutPost(), "multi", "big.bin", "Standard", false, file,
            client.getThreadPool(), true, null, null, null);
        assertTrue(uploaded.getMultipartMD5InBase64().endsWith("-3"));

        File copy = dir.resolve("multi-copy.bin").toFile();
        ObjectStorageDownloadUtilities.writeObjectToFileMultiThreadedUsingRangeRequests(client.getSession(), client.getConfig(),
            client.getConfig().getRetryStrategyHeadGet(), "multi", "big.bin", copy, client.getThreadPool(), 700_000);
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    void listObjectsByPages() throws Exception {
        bucket("listed");
        File file = file("small.txt", 10);
        for (String name : List.of("a", "b", "c")) {
            upload("listed", name, file, null);
        }
        assertEquals(List.of("a", "b", "c"), client.listObjects("listed"));
        ObjectListing first = ObjectStorageGenericUtilities.listObjects(client.getSession(), client.getConfig(),
            client.getConfig().getRetryStrategyHeadGet(), "listed", 2, "name", null);
        assertEquals(2, first.getObjects().length);
        ObjectListing second = ObjectStorageGenericUtilities.listObjects(client.getSession(), client.getConfig(),
            client.getConfig().getRetryStrategyHeadGet(), "listed", 2, "name", first.getNextStartWith());
        assertEquals("c", second.getObjects()[0].getName());
    }

    @Test
    void copyToAnotherBucketAndRename() throws Exception {
        bucket("source");
        bucket("target");
        upload("source", "original", file("copied.txt", 100), null);
        String workRequestId = ObjectStorageGenericUtilities.asyncCopyObject(client.getSession(), client.getConfig(),
            client.getConfig().getRetryStrategyHeadGet(), null, "source", "original", null, null, "target", "copy");
        assertTrue(ObjectStorageGenericUtilities.getWorkRequest(client.getSession(), client.getConfig(),
            client.getConfig().getRetryStrategyHeadGet(), workRequestId).isStatusCompleted());
        assertTrue(client.objectExists("target", "copy"));

        ObjectStorageGenericUtilities.renameObject(client.getSession(), client.getConfig(),
            client.getConfig().getRetryStrategyHeadGet(), null, "target", "copy", "renamed");
        assertFalse(client.objectExists("target", "copy"));
        assertEquals(100L, client.getObject("target", "renamed").getContentLength());
    }

    @Test
    void archiveThenRestore() throws Exception {
        bucket("tiers");
        upload("tiers", "cold", file("cold.txt", 50), null);
        ObjectStorageGenericUtilities.updateObjectStorageTier(client.getSession(), client.getConfig(),
            client.getSession().getRetryStrategy(), null, "tiers", "cold", "Archive");
        assertEquals("Archived", ObjectStorageGenericUtilities.getObjectHeaders(client.getSession(), client.getConfig(),
            client.getSession().getRetryStrategy(), "tiers", "cold").get("archival-state"));
        ObjectStorageException notRestored = assertThrows(ObjectStorageException.class, () -> ObjectStorageDownloadUtilities
            .getObjectInputStream(client.getSession(), client.getConfig(), client.getConfig().getRetryStrategyHeadGet(),
                "tiers", "cold", -1, -1, null));
        assertEquals("NotRestored", notRestored.getOciErrorCode());

        ObjectStorageGenericUtilities.restoreObject(client.getSession(), client.getConfig(),
            client.getSession().getRetryStrategy(), null, "tiers", "cold", 2);
        try (InputStream in = ObjectStorageDownloadUtilities.getObjectInputStream(client.getSession(), client.getConfig(),
            client.getConfig().getRetryStrategyHeadGet(), "tiers", "cold", -1, -1, null)) {
            assertEquals(50, in.readAllBytes().length);
        }
        ObjectStorageException notArchived = assertThrows(ObjectStorageException.class, () -> ObjectStorageGenericUtilities
            .updateObjectStorageTier(client.getSession(), client.getConfig(), client.getSession().getRetryStrategy(), null,
                "tiers", "cold", "Frozen"));
        assertEquals("InvalidStorageTier", notArchived.getOciErrorCode());
    }

    @Test
    void deleteObjectsAndBucket() throws Exception {
        bucket("trash");
        File file = file("trash.txt", 20);
        upload("trash", "one", file, null);
        upload("trash", "two", file, null);
        client.deleteObject("trash", "one");
        assertFalse(client.objectExists("trash", "one"));
        assertEquals(1, client.deleteObjects("trash", List.of("two")).getObjectsSuccessfullyProcessed().size());
        client.deleteBucket("trash");
        assertFalse(client.bucketExists("trash"));
    }

    @Test
    void postToNamedPreAuthenticatedRequestGoesToIt() throws Exception {
        Map headers = new Map();
        headers.put(Header.contentType, "application/json");
        headers.put(Header.contentLength, "2");
        headers.put(Header.contentSha256, LibraryServerIOUtilities.getSHA256ChecksumBase64Encoded("{}".getBytes()));
        IPostPreAuthenticatedRequestReply reply = client.getSession().post().header(headers).namespace("testns").bucket("pars")
            .par("abc").data("{}").send();
        assertEquals("No such path /n/testns/b/pars/p/abc", reply.getOCIErrorMessage());
    }

    @Test
    void wrongMd5IsRefused() throws Exception {
        bucket("checked");
        File file = file("checked.txt", 30);
        assertThrows(ObjectStorageUploadChecksumException.class, () -> upload("checked", "bad", file, "AAAAAAAAAAAAAAAAAAAAAA=="));
        assertFalse(client.objectExists("checked", "bad"));
    }

    @Test
    void wrongKeyFailsAuthentication() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        assertThrows(ObjectStorageAuthenticationFailureException.class, () -> newClient(generator.generateKeyPair()));
    }
}
