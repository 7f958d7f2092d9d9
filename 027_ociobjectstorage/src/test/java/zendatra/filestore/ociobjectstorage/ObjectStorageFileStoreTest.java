/*
 * Runs the object-storage file store through the server's HTTP services against a local
 * object-storage stub. One stub and one server are started for the class. A regions file points
 * region local-1 at the stub and local-2 at port 1, where the connection test expects no answer.
 * Tests share the server, the buckets and the vault, so object counts are compared with a count
 * taken at the start of each test. Polling loops rely on the one-second migration and indexer
 * intervals set at start.
 */
package zendatra.filestore.ociobjectstorage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import stubs.objectstorage.ObjectStorageServer;
import zendatra.server.ServerMain;
import zendatra.shared.SharedObjects;

/** The object-storage file store of the server, against the object-storage stand-in, over HTTP. */
class ObjectStorageFileStoreTest
{
	static ObjectStorageServer storage;
	static ServerMain server;
	static Path dir;
	static String storageUrl;
	/**
	 * Filled from a fixed seed (7) in start(), so the 300,000 bytes are the same on every run and
	 * range reads can be checked against copyOfRange.
	 */
	static byte[] content = new byte[300_000];

	@BeforeAll
	static void start() throws Exception
	{
		dir = Files.createTempDirectory("oci");
		// The stub keeps buckets under dir/storage with namespace localns. Each object is a file
		// in storage/<bucket>/o, and a "/" in an object name appears there as %2F.
		storage = new ObjectStorageServer(dir.resolve("storage"), "localns", null);
		storageUrl = "http://127.0.0.1:" + storage.start(0);
		// The system property points the object-storage client at the regions file written here.
		System.setProperty("objectstorage.regions.config", Files.writeString(dir.resolve("regions.json"),
				"[{\"regionIdentifier\":\"local-1\",\"regionKey\":\"LCL\",\"realmKey\":\"oc1\",\"realmDomainComponent\":\"localhost\","
				+ "\"endpoint\":\"" + storageUrl + "\"},{\"regionIdentifier\":\"local-2\",\"regionKey\":\"LC2\",\"realmKey\":\"oc1\","
				+ "\"realmDomainComponent\":\"localhost\",\"endpoint\":\"http://127.0.0.1:1\"}]").toString());
		Properties settings = new Properties();
		settings.put("HttpServerPort", "0");
		settings.put("JdbcConnectionString", "jdbc:h2:mem:oci;MODE=Oracle;DB_CLOSE_DELAY=-1");
		// All four server folders go under the temporary directory; cached() relies on the
		// VaultDir layout.
		for (String folder : new String[] {"AppDataDir", "ProviderDir", "VaultDir", "VaultTempDir"})
		{
			settings.put(folder, dir.resolve(folder).toString());
		}
		// An interval of 1 lets the migration timer and the indexer cycle run often enough for the
		// 100 × 100 ms polling loops.
		settings.put("OciMigrationCheckInterval", "1");
		settings.put("IndexerAutoWorkInterval", "1");
		server = ServerMain.start(settings);
		new java.util.Random(7).nextBytes(content);
		String[] config = {"IdcService", "OCI_UPDATE_CONFIG_PARAMETERS", "OCIObjectStorageRegionName", "local-1",
				"OCIObjectStorageTenancyOCID", "ocid1.tenancy..t", "OCIObjectStorageUserOCID", "ocid1.user..u",
				"OCIObjectStoragePublicKeyFP", "c6:dd:d2:e3:b4:9a:92:74:00:18:aa:15:b8:e4:5a:19",
				"OCIObjectStorageCompartmentOCID", "ocid1.compartment..c", "OCIObjectStorageDefaultBucket", "revisions",
				"OCIObjectStorageTempObjectDefaultBucket", "chunks", "IgnoreRedirect", "true", "OverrideConfig", "true"};
		call("sysadmin", config);
		// the buckets are made with the configuration saved by the first call
		assertEquals("0", local(call("sysadmin", config), "StatusCode"));
	}

	@AfterAll
	static void stop()
	{
		server.stop();
		storage.stop();
	}

	/**
	 * Posts the pairs as a form with IsJson=1, reading them as name, value, name, value and
	 * encoding each value as UTF-8, then parses the reply as JSON.
	 */
	static JsonNode call(String user, String... pairs) throws Exception
	{
		StringBuilder form = new StringBuilder("IsJson=1");
		for (int i = 0; i < pairs.length; i += 2)
		{
			form.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
		}
		return new ObjectMapper().readTree(send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + "/idcplg"))
				.header("Authorization", auth(user)).POST(HttpRequest.BodyPublishers.ofString(form.toString()))).body());
	}

	static String auth(String user)
	{
		return "Basic " + Base64.getEncoder().encodeToString((user + ":pw").getBytes());
	}

	static HttpResponse<byte[]> send(HttpRequest.Builder request) throws Exception
	{
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	static String local(JsonNode reply, String key)
	{
		// A missing LocalData or key yields a missing node, so asText(null) returns null instead
		// of text.
		return reply.path("LocalData").path(key).asText(null);
	}

	/** The revision's file through the REST download, with the Range header when range is given. */
	static HttpResponse<byte[]> download(String dDocName, String range) throws Exception
	{
		// The REST download of the latest file of dDocName, always as alice.
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort()
				+ "/documents/wcc/api/v1.1/files/" + dDocName + "/data")).header("Authorization", auth("alice"));
		return send(range == null ? request : request.header("Range", range));
	}

	static JsonNode checkin(String dDocName, String storageRule, byte[] data) throws Exception
	{
		// Writes the data to <dDocName>.bin in the temporary folder and checks it in under the
		// given storage rule; the reply's LocalData carries the new dID.
		Path file = Files.write(dir.resolve(dDocName + ".bin"), data);
		return call("alice", "IdcService", "CHECKIN_UNIVERSAL", "dDocName", dDocName, "dDocTitle", dDocName, "dDocType", "Document",
				"dSecurityGroup", "Public", "xStorageRule", storageRule, "primaryFile", file.getFileName().toString(),
				"primaryFile:path", file.toString());
	}

	/** The local copy (vault path) of the revision's file. */
	static Path cached(String dDocName, String dID)
	{
		// The vault path is VaultDir/<lowercased dDocName>/<dID>.bin, so "OCI1" with dID 5 is
		// VaultDir/oci1/5.bin.
		return dir.resolve("VaultDir").resolve(dDocName.toLowerCase()).resolve(dID + ".bin");
	}

	static long objects() throws Exception
	{
		// Counts the objects of the revisions bucket, leaving out the %meta files;
		// try-with-resources closes the directory stream.
		try (Stream<Path> files = Files.list(dir.resolve("storage/revisions/o")))
		{
			return files.filter(f -> !f.toString().endsWith("%meta")).count();
		}
	}

	@Test
	void checkinReadWholeAndRangeThenDelete() throws Exception
	{
		// A count taken before the checkin keeps the check right whatever other tests left in the
		// bucket.
		long before = objects();
		String dID = local(checkin("OCI1", "OCIObjectStorage", content), "dID");
		assertEquals(before + 1, objects());
		assertArrayEquals(content, download("OCI1", null).body());
		// Deleting the local copy makes the ranged read below go to object storage.
		Files.delete(cached("OCI1", dID));
		// "bytes=1000-1099" is inclusive, 100 bytes, matching copyOfRange(1000, 1100), whose end
		// is exclusive; a partial reply has status 206.
		HttpResponse<byte[]> part = download("OCI1", "bytes=1000-1099");
		assertEquals(206, part.statusCode());
		assertArrayEquals(java.util.Arrays.copyOfRange(content, 1000, 1100), part.body());
		// The ranged read from storage put the local copy back in the vault.
		assertTrue(Files.exists(cached("OCI1", dID)));
		assertEquals("0", local(call("sysadmin", "IdcService", "DELETE_DOC", "dDocName", "OCI1"), "StatusCode"));
		// Deleting the document removed its object from the bucket.
		assertEquals(before, objects());
	}

	@Test
	void storageTierToArchiveAndRestore() throws Exception
	{
		// the Archive tier needs a rule of its own bucket that allows it
		assertEquals("0", local(call("sysadmin", "IdcService", "EDIT_STORAGE_RULE", "StorageRule", "OCIArchive", "StorageType", "OCIObjectStorage",
				"OCIObjectStorageCoreRenditionsBucket", "archive", "OCIObjectStorageArchiveTierSupport", "1"), "StatusCode"));
		// The revision goes to the OCIArchive rule made above, whose bucket allows the Archive
		// tier.
		String dID = local(checkin("OCI2", "OCIArchive", "archived".getBytes()), "dID");
		assertEquals("0", local(call("alice", "IdcService", "OCI_UPDATE_REV_STORAGE_TIER", "dID", dID, "StorageTier", "Archive"), "StatusCode"));
		// Column 3 of the first ObjectStorageInfo row carries the revision's tier.
		assertEquals("Archived", call("alice", "IdcService", "DOC_INFO", "dID", dID).at("/ResultSets/ObjectStorageInfo/rows/0/3").asText());
		// With no local copy the download must come from storage, which answers 400 while the
		// object is archived.
		Files.deleteIfExists(cached("OCI2", dID));
		assertEquals(400, download("OCI2", null).statusCode());
		// After a two-hour restore the same download returns the content.
		assertEquals("0", local(call("alice", "IdcService", "OCI_RESTORE_REV_FROM_ARCHIVE", "dID", dID, "hours", "2"), "StatusCode"));
		assertEquals("archived", new String(download("OCI2", null).body()));
	}

	@Test
	void newStorageRuleMovesTheFileToItsBucket() throws Exception
	{
		assertEquals("0", local(call("sysadmin", "IdcService", "EDIT_STORAGE_RULE", "StorageRule", "OCIMoved", "StorageType", "OCIObjectStorage",
				"OCIObjectStorageCoreRenditionsBucket", "moved"), "StatusCode"));
		// After the rule change the revisions bucket is back to its earlier count, so the object
		// left it rather than being copied.
		long before = objects();
		String dID = local(checkin("MV1", "OCIObjectStorage", "moved".getBytes()), "dID");
		assertEquals("0", local(call("alice", "IdcService", "UPDATE_DOCINFO", "dID", dID, "xStorageRule", "OCIMoved"), "StatusCode"));
		assertEquals(before, objects());
		// The moved bucket's folder holds two entries; unlike objects(), this listing does not
		// leave out %meta files.
		try (Stream<Path> files = Files.list(dir.resolve("storage/moved/o")))
		{
			assertEquals(2, files.count());
		}
		Files.deleteIfExists(cached("MV1", dID));
		assertEquals("moved", new String(download("MV1", null).body()));
	}

	@Test
	void copyOfRevisionSharesItsObject() throws Exception
	{
		String dID = local(checkin("CP1", "OCIObjectStorage", "shared".getBytes()), "dID");
		// Counted after the checkin, so only objects added by the copy would change it.
		long before = objects();
		JsonNode copy = call("alice", "IdcService", "COPY_REVISION", "dID", dID, "newDocName", "CP2", "dDocCreator", "alice",
				"dDocLastModifier", "alice");
		assertEquals("0", local(copy, "StatusCode"));
		// The copy added no object, yet CP2 reads the same bytes.
		assertEquals(before, objects());
		assertEquals("shared", new String(download("CP2", null).body()));
	}

	@Test
	void checkinObjectOfBucketAsBackgroundJob() throws Exception
	{
		// Puts an object straight into the stub under upload/report.txt; its etag goes into the
		// job parameters.
		HttpResponse<byte[]> put = send(HttpRequest.newBuilder(URI.create(storageUrl + "/n/localns/b/revisions/o/upload/report.txt"))
				.PUT(HttpRequest.BodyPublishers.ofString("staged report")));
		String job = "{\"dDocName\":\"OBJ1\",\"dDocType\":\"Document\",\"dSecurityGroup\":\"Public\",\"xStorageRule\":\"OCIObjectStorage\","
				+ "\"fFileName\":\"report.txt\",\"dObjectName\":\"upload/report.txt\",\"dBucketName\":\"revisions\",\"dObjectETag\":\""
				+ put.headers().firstValue("etag").get() + "\"}";
		String jobId = local(call("alice", "IdcService", "START_BACKGROUND_JOB", "jobType", "CheckinObject", "jobParameters", job), "jobId");
		String state = "";
		// Polls up to 100 times, 100 ms apart, until the job reports COMPLETED or FAILED; column 3
		// of the BackgroundJob row is the state.
		for (int i = 0; i < 100 && !state.equals("COMPLETED") && !state.equals("FAILED"); i++, Thread.sleep(100))
		{
			state = call("alice", "IdcService", "GET_BACKGROUND_JOB_STATUS", "jobId", jobId).at("/ResultSets/BackgroundJob/rows/0/3").asText();
		}
		assertEquals("COMPLETED", state);
		assertEquals("staged report", new String(download("OBJ1", null).body()));
		// The staged object no longer exists under its upload name.
		assertFalse(Files.exists(dir.resolve("storage/revisions/o/upload%2Freport.txt")));
	}

	@Test
	void failedCheckinOfBucketObjectPutsTheObjectBack() throws Exception
	{
		HttpResponse<byte[]> put = send(HttpRequest.newBuilder(URI.create(storageUrl + "/n/localns/b/revisions/o/upload/three.txt"))
				.PUT(HttpRequest.BodyPublishers.ofString("staged three")));
		// a title longer than its column fails the revision's row after the object was renamed
		JsonNode reply = call("alice", "IdcService", "CHECKIN_OBJECT", "dDocName", "OBJ3", "dDocTitle", "x".repeat(300), "dDocType", "Document",
				"dSecurityGroup", "Public", "xStorageRule", "OCIObjectStorage", "fFileName", "three.txt", "dObjectName", "upload/three.txt",
				"dBucketName", "revisions", "dObjectETag", put.headers().firstValue("etag").get());
		assertEquals("-1", local(reply, "StatusCode"));
		// The failed checkin left the staged object at its upload name.
		assertTrue(Files.exists(dir.resolve("storage/revisions/o/upload%2Fthree.txt")));
	}

	@Test
	void localCacheFilledAndCleaned() throws Exception
	{
		String dID = local(checkin("OCI3", "OCIObjectStorage", "cached".getBytes()), "dID");
		// A checkin to object storage leaves no local copy; the download below creates one.
		assertFalse(Files.exists(cached("OCI3", dID)));
		assertEquals("cached", new String(download("OCI3", null).body()));
		assertTrue(Files.exists(cached("OCI3", dID)));
		// the clean-up step of the server's indexer cycle, with the cache clean-up during indexing switched on
		SharedObjects.putEnvironmentValue("OCICleanUpCacheDuringIndexing", "1");
		// Waits up to 50 × 100 ms for an indexer cycle to clear the cache.
		for (int i = 0; i < 50 && Files.exists(cached("OCI3", dID)); i++)
		{
			Thread.sleep(100);
		}
		// The switch is turned off again so cached copies in the other tests stay in place.
		SharedObjects.putEnvironmentValue("OCICleanUpCacheDuringIndexing", "0");
		assertFalse(Files.exists(cached("OCI3", dID)));
		// With the cache cleared, the file is read from storage again.
		assertEquals("cached", new String(download("OCI3", null).body()));
	}

	@Test
	void dataMigratesToObjectStorage() throws Exception
	{
		String dID = local(checkin("FS1", "default", "on disk".getBytes()), "dID");
		long before = objects();
		call("sysadmin", "IdcService", "OCI_ADD_MIGRATION_JOB", "dMigrationJobName", "toOCI", "dSourceStorageRule", "default",
				"dTargetStorageRule", "OCIObjectStorage");
		String state = "";
		// Polls column 4 of the job row until the state is D, at most 100 times.
		for (int i = 0; i < 100 && !state.equals("D"); i++, Thread.sleep(100))
		{
			state = call("sysadmin", "IdcService", "OCI_GET_MIGRATION_JOB", "dMigrationJobName", "toOCI")
					.at("/ResultSets/OCIMigrationJob/rows/0/4").asText();
		}
		assertEquals("D", state);
		// The migration added one object for the revision that was on disk.
		assertEquals(before + 1, objects());
		// Clean-up removed the local copy; the download still returns the content from storage.
		assertFalse(Files.exists(cached("FS1", dID)));
		assertEquals("on disk", new String(download("FS1", null).body()));
	}

	@Test
	void migrationToUnknownStorageRuleIsRefused() throws Exception
	{
		// a vault-folder rule of their own, which the migration of rule default leaves alone
		assertEquals("0", local(call("sysadmin", "IdcService", "EDIT_STORAGE_RULE", "StorageRule", "Vault2", "StorageType", "FileSystem"), "StatusCode"));
		// Only Vault2 revisions are in this job, so the migration test's rule default is left
		// alone.
		String dID = local(checkin("KEEP1", "Vault2", "one".getBytes()), "dID");
		checkin("KEEP2", "Vault2", "two".getBytes());
		// An unknown storage rule is refused with status -16 when set on a single revision.
		assertEquals("-16", local(call("alice", "IdcService", "UPDATE_DOCINFO", "dID", dID, "xStorageRule", "NoSuchRule"), "StatusCode"));
		call("sysadmin", "IdcService", "OCI_ADD_MIGRATION_JOB", "dMigrationJobName", "toNowhere", "dSourceStorageRule", "Vault2",
				"dTargetStorageRule", "NoSuchRule");
		String state = "N";
		// Polls while the job is still in state N; it must end in P, paused on the unknown rule.
		for (int i = 0; i < 100 && state.equals("N"); i++, Thread.sleep(100))
		{
			state = call("sysadmin", "IdcService", "OCI_GET_MIGRATION_JOB", "dMigrationJobName", "toNowhere")
					.at("/ResultSets/OCIMigrationJob/rows/0/4").asText();
		}
		assertEquals("P", state);
		// The paused job left both files readable.
		assertEquals("one", new String(download("KEEP1", null).body()));
		assertEquals("two", new String(download("KEEP2", null).body()));
	}

	@Test
	void connectionTestWithGoodAndWrongSettings() throws Exception
	{
		// The connection test with every setting given and an empty private key path; a reply
		// naming the revisions bucket means the stub answered.
		String[] test = {"IdcService", "OCI_TEST_CONFIG_PARAMETERS", "TestConfig", "true", "OCIDocsTest", "false",
				"OCIObjectStorageRegionName", "local-1", "OCIObjectStorageTenancyOCID", "ocid1.tenancy..t", "OCIObjectStorageUserOCID",
				"ocid1.user..u", "OCIObjectStoragePublicKeyFP", "c6:dd:d2:e3:b4:9a:92:74:00:18:aa:15:b8:e4:5a:19",
				"OCIObjectStorageCompartmentOCID", "ocid1.compartment..c", "OCIObjectStoragePrivateKeyPath", ""};
		assertTrue(local(call("sysadmin", test), "TestSuccessMessage").matches("The object storage answered; .*revisions.*"));
		// the docs-test field is optional
		String[] withoutDocsTest = Stream.concat(Stream.of(test).limit(4), Stream.of(test).skip(6)).toArray(String[]::new);
		JsonNode reply = call("sysadmin", withoutDocsTest);
		assertEquals("0", local(reply, "StatusCode"), reply.toString());
		assertTrue(local(reply, "TestSuccessMessage").matches("The object storage answered; .*revisions.*"));
		// a region whose object storage does not answer
		test[7] = "local-2";
		assertEquals("Object Storage - Exception during client creation.", local(call("sysadmin", test), "TestSuccessMessage"));
	}

	@Test
	void missingBucketIsReported() throws Exception
	{
		// A bucket the stub does not have fails the checkin with status -16, and the message names
		// the bucket.
		JsonNode reply = call("alice", "IdcService", "CHECKIN_OBJECT", "dDocName", "OBJ2", "dDocType", "Document", "dSecurityGroup", "Public",
				"fFileName", "r.txt", "dObjectName", "upload/r.txt", "dBucketName", "nosuchbucket", "dObjectETag", "x");
		assertEquals("-16", local(reply, "StatusCode"));
		assertTrue(local(reply, "StatusMessage").contains("nosuchbucket"));
	}
}
