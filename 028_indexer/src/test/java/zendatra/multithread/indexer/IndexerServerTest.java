package zendatra.multithread.indexer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Predicate;

import searchengine.SearchEngineServer;
import zendatra.server.ServerMain;

/** Starts a search-engine stand-in and the server with the multi-thread indexer for one engine. */
class IndexerServerTest
{
	static ServerMain server;
	static SearchEngineServer engine = new SearchEngineServer();
	static Path dir;

	static void start(String engineName, String collection, Properties more) throws Exception
	{
		engine.start(0);
		dir = Files.createTempDirectory("mti");
		Properties settings = new Properties();
		settings.put("HttpServerPort", "0");
		// Naming the database after the engine keeps each test class on its own in-memory
		// database, which DB_CLOSE_DELAY=-1 keeps alive between connections.
		settings.put("JdbcConnectionString", "jdbc:h2:mem:" + engineName + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
		settings.put("SearchIndexerEngineName", engineName);
		settings.put("ActiveIndex", collection);
		settings.put("VaultDir", dir.resolve("vault").toString());
		settings.put("AppDataDir", dir.resolve("data").toString());
		settings.put("OitDir", "../stubs/textexport");
		settings.put("ES_CONNECTION_STRINGS", "127.0.0.1:" + engine.getPort());
		settings.put("ElasticsearchSecured", "0");
		settings.put("OS_CONNECTION_STRINGS", "127.0.0.1:" + engine.getPort());
		settings.put("OpenSearchSecured", "0");
		// Added last so the caller's values override these, as the OpenSearch test does for its
		// TLS port.
		settings.putAll(more);
		server = ServerMain.start(settings);
	}

	static String call(String service, String... params) throws Exception
	{
		StringBuilder form = new StringBuilder("IdcService=" + service);
		// params are name/value pairs; only the values are URL-encoded.
		for (int i = 0; i < params.length; i += 2)
		{
			form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		}
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + "/idcplg"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
	}

	/** Checks in a text file as a new item of the Public group. */
	static String checkin(String dDocName, String title, String text) throws Exception
	{
		Path file = Files.writeString(dir.resolve(dDocName + ".txt"), text);
		String body = call("CHECKIN_UNIVERSAL", "dDocName", dDocName, "dDocTitle", title, "dDocType", "Document",
				"dSecurityGroup", "Public", "primaryFile", file.getFileName().toString(), "primaryFile:path", file.toString());
		assertTrue(body.contains("\"StatusCode\": \"0\""), body);
		return body;
	}

	/** The search engine's answer to GET path, once test accepts it (within 30 seconds). */
	static String await(String path, Predicate<String> test) throws Exception
	{
		String body = "";
		// Sleeps 300 ms after each rejected answer until the 30-second deadline; the last body
		// goes into the failure message.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(300))
		{
			HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + engine.getPort() + path)).build();
			body = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
			if (test.test(body))
			{
				return body;
			}
		}
		throw new AssertionError("not reached: " + path + " " + body);
	}
}
