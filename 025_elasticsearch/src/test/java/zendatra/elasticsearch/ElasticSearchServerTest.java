/*
 * Starts a search engine server on a free port, then the main server with an in-memory H2
 * database, a temporary vault and ES_CONNECTION_STRINGS pointing at that engine. Both are stopped
 * after all tests. Tests call the server's services through GET query strings and then query the
 * engine directly over HTTP. They look in the index named by the ActiveIndex property, an
 * underscore and the lower-case group, polling until indexing catches up. The health test stops
 * the engine and restarts it on the same port, so the configured connection string stays valid.
 */
package zendatra.elasticsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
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
import java.util.function.BooleanSupplier;

import javax.json.Json;
import javax.json.JsonObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import searchengine.SearchEngineServer;
import zendatra.elasticsearch.client.ElasticSearchConnectionClient;
import zendatra.elasticsearch.health.ElasticSearchHealthAlert;
import zendatra.elasticsearch.health.ElasticSearchHealthMonitor;
import zendatra.server.ServerMain;
import zendatra.server.alert.AlertUtils;
import zendatra.shared.ActiveIndexState;

/** The search component's jobs through the running server, against the search-engine stand-in. */
class ElasticSearchServerTest
{
	/**
	 * Shared by all tests; it holds the vault and the files of every check-in.
	 */
	@TempDir
	static Path dir;
	/**
	 * Started before the server, so its port can go into the connection string.
	 */
	static SearchEngineServer engine = new SearchEngineServer();
	static ServerMain server;

	@BeforeAll
	static void start() throws Exception
	{
		engine.start(0);
		Properties settings = new Properties();
		settings.put("HttpServerPort", "0");
		settings.put("JdbcConnectionString", "jdbc:h2:mem:elasticsearch;MODE=Oracle;DB_CLOSE_DELAY=-1");
		settings.put("ES_CONNECTION_STRINGS", "127.0.0.1:" + engine.getPort());
		settings.put("VaultDir", dir.resolve("vault").toString());
		settings.put("IndexerAutoWorkInterval", "1");
		server = ServerMain.start(settings);
	}

	@AfterAll
	static void stop()
	{
		// The server stops first, while the engine it talks to is still running.
		server.stop();
		engine.stop();
	}

	static String call(String query) throws Exception
	{
		// query is appended as is, so callers must encode values themselves. The raw body comes
		// back as text for string checks.
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + "/idcplg?" + query))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("sysadmin:pw".getBytes())).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
	}

	static JsonObject engine(String path) throws Exception
	{
		// Plain GET on the engine, whose reply must be a JSON object or readObject throws.
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + engine.getPort() + path)).build();
		String body = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
		return Json.createReader(new StringReader(body)).readObject();
	}

	static String checkin(String title, String group, String text) throws Exception
	{
		// The file is named after the title with spaces as underscores, for example Quarter Report
		// becomes Quarter_Report.txt.
		Path file = Files.writeString(dir.resolve(title.replace(' ', '_') + ".txt"), text);
		// No dDocName is sent, so the server assigns one.
		String body = call("IdcService=CHECKIN_UNIVERSAL&dDocType=Document&dSecurityGroup=" + group + "&dDocTitle="
				+ URLEncoder.encode(title, StandardCharsets.UTF_8) + "&primaryFile=a.txt&primaryFile:path="
				+ URLEncoder.encode(file.toString(), StandardCharsets.UTF_8));
		// Matches the exact reply text, so it depends on the server writing a colon and a space
		// before the value.
		assertTrue(body.contains("\"StatusCode\": \"0\""), body);
		// In (?s) mode the greedy .* crosses lines and picks the last dDocName in the body.
		// Without a match the whole body is returned.
		return body.replaceAll("(?s).*\"dDocName\": \"([^\"]+)\".*", "$1");
	}

	static void await(BooleanSupplier condition, String what) throws InterruptedException
	{
		// Checks up to 100 times, 100 ms apart, which is about ten seconds. The final assertion
		// then reports what when the condition still fails.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean(), what);
	}

	/** Whether the document is in the index of the group in the active collection. */
	static boolean found(String group, String id)
	{
		try
		{
			// Any failure, such as a missing index or a reply without found, counts as not found,
			// so await keeps polling.
			return engine("/" + ActiveIndexState.getActiveProperty("ActiveIndex") + "_" + group + "/_doc/" + id).getBoolean("found");
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** Whether a word search (a match on the text) in the group's index of the active collection finds the document. */
	static boolean wordSearchFinds(String group, String word, String id)
	{
		try
		{
			HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + engine.getPort() + "/"
					+ ActiveIndexState.getActiveProperty("ActiveIndex") + "_" + group + "/_search"))
					.POST(HttpRequest.BodyPublishers.ofString("{\"query\": {\"match\": {\"data\": \"" + word + "\"}}}")).build();
			// A plain text check: the id must appear in quotes somewhere in the search reply.
			return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body().contains("\"" + id + "\"");
		}
		catch (Exception e)
		{
			return false;
		}
	}

	@Test
	void connectsWhenTheConnectionStringsEndWithAComma()
	{
		// The open client is closed first, so init builds a new connection from the string with
		// its trailing comma.
		ElasticSearchConnectionClient.closeElasticSearchRestClientConnection();
		assertTrue(ElasticSearchConnectionClient.init("127.0.0.1:" + engine.getPort() + ",", null, null, null, null));
	}

	@Test
	void checkedInDocumentIsIndexedWithItsTextAndMetadata() throws Exception
	{
		String name = checkin("Quarter Report", "Public", "Revenue grew in the northern region");
		await(() -> found("public", name), "indexed");
		// The indexed source carries the file text in data, the title, and txt as the full-text
		// format.
		JsonObject source = engine("/" + ActiveIndexState.getActiveProperty("ActiveIndex") + "_public/_doc/" + name).getJsonObject("_source");
		assertEquals("Revenue grew in the northern region", source.getString("data"));
		assertEquals("Quarter Report", source.getString("dDocTitle"));
		assertEquals("txt", source.getString("dFullTextFormat"));
	}

	@Test
	void deletedDocumentLeavesTheIndex() throws Exception
	{
		String name = checkin("Old Memo", "Secure", "to be removed");
		// The check-in names the group Secure, while the index name uses it in lower case.
		await(() -> found("secure", name), "indexed");
		assertTrue(call("IdcService=DELETE_DOC&dDocName=" + name).contains("\"StatusCode\": \"0\""));
		await(() -> !found("secure", name), "removed from the index");
	}

	@Test
	void healthMonitorRaisesAndClearsItsAlert() throws Exception
	{
		String alert = ElasticSearchHealthAlert.CONNECTION_DOWN.m_alertId;
		int port = engine.getPort();
		engine.stop();
		// With checkNow, a running health thread is interrupted to check at once; otherwise a new
		// thread starts.
		ElasticSearchHealthMonitor.getInstance().startMonitoring(true);
		await(() -> AlertUtils.existsAlert(alert, 1), "alert raised");
		// Restarting on the same port is what lets the next check reach the engine and clear the
		// alert.
		engine.start(port);
		ElasticSearchHealthMonitor.getInstance().startMonitoring(true);
		await(() -> !AlertUtils.existsAlert(alert, 1), "alert cleared");
	}

	@Test
	void migrationCreatesTheCollectionAndReportsItsStatus() throws Exception
	{
		String name = checkin("Migrated Plan", "Public", "plan for the harbour cranes");
		// Waiting until the word search finds the item means it is in the active index before the
		// migration runs.
		await(() -> wordSearchFinds("public", "harbour", name), "found by a word search");
		String body = call("IdcService=ES_PERFORM_SEARCH_INDEX_MIGRATION");
		assertTrue(body.contains("\"StatusCode\": \"0\""), body);
		// The reply binder lists each index of the migrated collection with its shard and replica
		// counts.
		assertTrue(body.contains("\"ESIndices\": {\"fields\": [\"sNo\", \"dIndexName\", \"dShardCount\", \"dReplicaCount\"], "
				+ "\"rows\": [[\"1\", \"es2_public\", \"5\", \"1\"], [\"2\", \"es2_secure\", \"5\", \"1\"]]}"), body);
		JsonObject title = engine("/es2_public/_mapping").getJsonObject("es2_public").getJsonObject("mappings")
				.getJsonObject("properties").getJsonObject("dDocTitle");
		assertEquals("text", title.getString("type"));
		// After the migration, ActiveIndex names the migrated collection, so both lookups read the
		// new indexes.
		assertTrue(found("public", name), "the active collection is the migrated one");
		assertTrue(wordSearchFinds("public", "harbour", name), "a word search finds the migrated item");
		assertTrue(call("IdcService=ES_MIGRATION_STATUS").contains("\"Completed\""));
		// Once the migration is marked complete, a second request is refused with this message
		// key.
		assertTrue(call("IdcService=ES_PERFORM_SEARCH_INDEX_MIGRATION").contains("csElasticSearchMigrationCompleteError"));
	}
}
