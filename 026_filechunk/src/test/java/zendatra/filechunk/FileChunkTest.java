/*
 * Runs the file chunk feature end to end against one server started once for the class, on a port
 * of its own choosing, with an in-memory H2 database in Oracle mode and a temporary vault folder.
 * Each test stores chunks through UPLOAD_FILE_CHUNK or runs FileChunkCleanupJob over HTTP with
 * basic authentication. It then reads the FileChunks and Users tables straight through the system
 * workspace. The tests share the server and database, so each uses its own owner (carol, dave,
 * erin) to keep its rows and totals apart.
 */
package zendatra.filechunk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Base64;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;
import zendatra.server.ServerMain;

/** Chunk uploads within the user's quota, and the cleanup job, through the running server. */
class FileChunkTest
{
	static ServerMain server;
	static Path dir;

	@BeforeAll
	static void start() throws Exception
	{
		dir = Files.createTempDirectory("filechunk");
		Properties settings = new Properties();
		// Port 0 lets the server bind a free port; call() reads it back through getPort().
		settings.put("HttpServerPort", "0");
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so sql() sees
		// the rows the server wrote.
		settings.put("JdbcConnectionString", "jdbc:h2:mem:filechunk;MODE=Oracle;DB_CLOSE_DELAY=-1");
		// The upload handler places its filechunks folder under VaultDir, so stored chunk files
		// land in this temporary directory.
		settings.put("VaultDir", dir.toString());
		// With no padding, the cleanup test's chunk, only about 50 ms past its expiry, is already
		// due for removal.
		settings.put("FileStorageTemporaryObjectCleanupPaddingSeconds", "0");
		server = ServerMain.start(settings);
	}

	/**
	 * Sends a GET to /idcplg with the query as given and the user's basic credentials (password
	 * "pw"), and returns the reply body as text.
	 */
	static String call(String user, String query) throws Exception
	{
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + "/idcplg?" + query))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":pw").getBytes())).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
	}

	static String upload(String user, String name, String content, String more) throws Exception
	{
		// Writes the content to <name>.part in the temporary folder and passes that file's path as
		// primaryFile:path; more appends extra parameters such as "&chunkExpirationSeconds=0".
		Path file = Files.writeString(dir.resolve(name + ".part"), content);
		return call(user, "IdcService=UPLOAD_FILE_CHUNK&dObjectName=" + name + "&primaryFile:path=" + file + more);
	}

	static String sql(String select) throws Exception
	{
		// Joins the first one or two columns of each row as "a/b;", so the row (c1, 10) reads
		// "c1/10;" and one column reads "new;".
		Workspace ws = WorkspaceUtils.getWorkspace("system");
		ResultSet rs = ws.createResultSetSQL(select);
		StringBuilder rows = new StringBuilder();
		for (rs.first(); rs.isRowPresent(); rs.next())
		{
			rows.append(rs.getStringValue(0)).append(rs.getNumFields() > 1 ? "/" + rs.getStringValue(1) : "").append(";");
		}
		ws.releaseConnection();
		return rows.toString();
	}

	@Test
	void chunksAreRecordedWithinTheQuota() throws Exception
	{
		// Ten bytes on an empty account give the reply totals of 1 chunk and 10 bytes.
		String first = upload("carol", "c1", "0123456789", "");
		assertTrue(first.contains("\"dUserChunkTotalCount\": \"1\"") && first.contains("\"dUserChunkTotalSize\": \"10\""), first);
		// Lowering the quota to 15 makes the next ten-byte upload fail, because 10 used + 10 new =
		// 20 > 15.
		WorkspaceUtils.getWorkspace("system").executeSQL("UPDATE Users SET dUserChunkQuota = 15 WHERE dName = 'carol'");

		String refused = upload("carol", "c2", "0123456789", "");
		assertTrue(refused.contains("\"StatusCode\": \"-1\"") && refused.contains("would pass the quota of 15 bytes"), refused);
		// The refused upload left no row behind and did not change the user's totals.
		assertEquals("c1/10;", sql("SELECT dObjectName, dChunkSize FROM FileChunks WHERE dOwner = 'carol'"));
		assertEquals("1/10;", sql("SELECT dUserChunkTotalCount, dUserChunkTotalSize FROM Users WHERE dName = 'carol'"));
	}

	@Test
	void cleanupJobRemovesExpiredChunks() throws Exception
	{
		// Zero seconds makes "old" expire at its upload time, while "new" gets the default expiry.
		upload("dave", "old", "expired", "&chunkExpirationSeconds=0");
		upload("dave", "new", "kept", "");
		// The stored file's path comes from the row; sql() ends it with ";", which is removed
		// here.
		File oldFile = new File(sql("SELECT dChunkExternalLocation FROM FileChunks WHERE dObjectName = 'old'").replace(";", ""));
		assertTrue(oldFile.isFile());
		// The short wait puts the current time past the expiry of "old".
		Thread.sleep(50);

		// Runs the scheduled job at once by name; its reply names the task class that ran.
		String run = call("sysadmin", "IdcService=RUN_SCHEDULED_JOB&dSjName=FileChunkCleanupJob");
		assertTrue(run.contains("zendatra.filechunk.FileChunkCleanupTask"), run);
		assertEquals("new;", sql("SELECT dObjectName FROM FileChunks WHERE dOwner = 'dave'"));
		assertFalse(oldFile.exists());
		// Only "new" remains, so the totals fall to 1 chunk of 4 bytes ("kept").
		assertEquals("1/4;", sql("SELECT dUserChunkTotalCount, dUserChunkTotalSize FROM Users WHERE dName = 'dave'"));
	}

	@Test
	void cleanupJobEndsWhenAnExpiredChunkCannotBeDeleted() throws Exception
	{
		// Read back to the millisecond, this expiry never matches the delete, so the row stays expired.
		WorkspaceUtils.getWorkspace("system").executeSQL("INSERT INTO FileChunks (dOwner, dObjectName, dChunkExpiryDate, xStorageRule,"
				+ " dChunkStorageType, dChunkSize) VALUES ('erin', 'stuck', TIMESTAMP '2000-01-01 00:00:00.0005', 'default', 'FileStorage', 1)");
		try
		{
			// The preemptive ten-second limit makes the test fail, instead of hanging, if the job
			// keeps going back to the row that never gets deleted.
			String run = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> call("sysadmin", "IdcService=RUN_SCHEDULED_JOB&dSjName=FileChunkCleanupJob"));
			assertTrue(run.contains("zendatra.filechunk.FileChunkCleanupTask"), run);
		}
		finally
		{
			// The row is removed whatever the outcome, so later runs of the job in other tests do
			// not meet it.
			WorkspaceUtils.getWorkspace("system").executeSQL("DELETE FROM FileChunks WHERE dObjectName = 'stuck'");
		}
	}
}
