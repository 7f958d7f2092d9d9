/*
 * Drives the smart content services of a running server end to end through HTTP form posts, then
 * checks what they store through the server's own queries and what reaches the search engine. The
 * static setup makes a test CA and a server certificate with keytool, starts the search engine on
 * a plain and a TLS port, starts the image classifier, and starts the server pointed at both. The
 * tests share static state and run in a fixed order: test 1 sets the classifier URL and stores the
 * library folder's GUID, which tests 2 and 6 check into. Test 6 points tagging at a dead port and
 * test 7 stops the engine, so both must stay last.
 */
package com.oracle.smartcontent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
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
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.json.Json;
import javax.json.JsonObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import imageclassifier.ImageClassifierServer;
import searchengine.SearchEngineServer;
import zendatra.common.LocaleUtils;
import zendatra.data.DataBinder;
import zendatra.data.ResultSet;
import zendatra.data.WorkspaceUtils;
import zendatra.server.ServerMain;
import zendatra.server.SubjectManager;

/**
 * The smart content jobs through the running server, against the search-engine stand-in (HTTPS with a CA made
 * here, as OS_CERT_PATH expects) and the image-classification stand-in.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SmartContentServerTest
{
	/**
	 * One directory shared by every test; it holds the keystores, the server's vault and app data,
	 * and each file that checkin names, since its path is resolved here.
	 */
	@TempDir
	static Path dir;
	/**
	 * Both services start on port 0, so the OS picks free ports; the settings and helpers read
	 * them back through getPort and getTlsPort.
	 */
	static SearchEngineServer engine = new SearchEngineServer();
	static ImageClassifierServer classifier = new ImageClassifierServer();
	static ServerMain server;
	/**
	 * Set by test 1 and read by tests 2 and 6, which check files into this folder, so they depend
	 * on test 1 running first.
	 */
	static String library;

	@BeforeAll
	static void start() throws Exception
	{
		// One password serves both keystores and is passed again to startTls.
		String pw = "changeit";
		// The bc:c extension marks this key as a certificate authority, so the certificate it
		// signs later can chain to it.
		keytool("-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-dname", "CN=test-ca", "-ext", "bc:c", "-validity", "2", "-keystore", "ca.p12", "-storepass", pw);
		keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2", "-keystore", "server.p12", "-storepass", pw);
		keytool("-certreq", "-alias", "server", "-keystore", "server.p12", "-storepass", pw, "-file", "server.csr");
		keytool("-gencert", "-alias", "ca", "-keystore", "ca.p12", "-storepass", pw, "-infile", "server.csr", "-outfile", "server.crt", "-ext", "san=ip:127.0.0.1", "-validity", "2");
		// Exported as PEM to ca.pem, the file that OS_CERT_PATH names.
		keytool("-exportcert", "-alias", "ca", "-keystore", "ca.p12", "-storepass", pw, "-rfc", "-file", "ca.pem");
		// The CA goes into server.p12 first: keytool can only import the signed reply under the
		// server alias once it can build the chain up to the issuer.
		keytool("-importcert", "-alias", "ca", "-keystore", "server.p12", "-storepass", pw, "-file", "ca.pem", "-noprompt");
		keytool("-importcert", "-alias", "server", "-keystore", "server.p12", "-storepass", pw, "-file", "server.crt");
		// The plain port serves the engine() helper and ES_CONNECTION_STRINGS; the TLS port serves
		// OS_CONNECTION_STRINGS.
		engine.start(0);
		engine.startTls(0, dir.resolve("server.p12").toFile(), pw.toCharArray());
		classifier.start(0);
		Properties settings = new Properties();
		// Port 0 lets the server pick one; call() reads it back with server.getPort().
		settings.put("HttpServerPort", "0");
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections for as long as
		// the JVM runs.
		settings.put("JdbcConnectionString", "jdbc:h2:mem:smartcontent;MODE=Oracle;DB_CLOSE_DELAY=-1");
		settings.put("VaultDir", dir.resolve("vault").toString());
		settings.put("AppDataDir", dir.resolve("appdata").toString());
		settings.put("IndexerAutoWorkInterval", "1");
		settings.put("SearchIndexerEngineName", "OPENSEARCH");
		// The handler key carries the engine name set just above as its prefix.
		settings.put("OPENSEARCH:IndexerExecutionHandler", "zendatra.elasticsearch.indexer.ElasticSearchIndexerHandler");
		settings.put("ActiveIndex", "os1");
		settings.put("ES_CONNECTION_STRINGS", "127.0.0.1:" + engine.getPort());
		settings.put("OS_CONNECTION_STRINGS", "127.0.0.1:" + engine.getTlsPort());
		settings.put("OS_CERT_PATH", dir.resolve("ca.pem").toString());
		server = ServerMain.start(settings);
	}

	@AfterAll
	static void stop()
	{
		// The server stops first, while the two services it calls are still running.
		server.stop();
		engine.stop();
		classifier.stop();
	}

	/**
	 * Runs the JDK's own keytool, found under java.home, in the temp directory so relative file
	 * names land there; stderr is merged into stdout and read to the end before waitFor, and a
	 * non-zero exit fails with that output as the message.
	 */
	static void keytool(String... args) throws Exception
	{
		// Three extra slots: one for the executable and two for the -storetype PKCS12 pair added
		// to every command.
		String[] command = new String[args.length + 3];
		command[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
		System.arraycopy(args, 0, command, 1, args.length);
		command[args.length + 1] = "-storetype";
		command[args.length + 2] = "PKCS12";
		Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
	}

	/**
	 * Takes alternating name and value arguments; only values are URL-encoded. For example,
	 * call("IdcService", "GET_SMARTCONTENT_CONFIG") posts IdcService=GET_SMARTCONTENT_CONFIG as
	 * sysadmin and parses the reply body as a JSON object.
	 */
	static JsonObject call(String... pairs) throws Exception
	{
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2)
		{
			// An odd number of arguments makes pairs[i + 1] run past the array.
			form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
		}
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + "/idcplg"))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("sysadmin:pw".getBytes()))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
		String body = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
		return Json.createReader(new StringReader(body)).readObject();
	}

	static String local(JsonObject answer, String key)
	{
		// Null when LocalData has no such key.
		return answer.getJsonObject("LocalData").getString(key, null);
	}

	/**
	 * Reads only the first row of a result set, taking the column at the position of the field
	 * name in its "fields" array; a field that isn't listed gives index -1 and the read throws.
	 */
	static String value(JsonObject answer, String set, String field)
	{
		JsonObject rs = answer.getJsonObject("ResultSets").getJsonObject(set);
		return rs.getJsonArray("rows").getJsonArray(0).getString(rs.getJsonArray("fields").indexOf(Json.createValue(field)));
	}

	/**
	 * A plain GET on the engine's non-TLS port, used to read indexed documents directly.
	 */
	static JsonObject engine(String path) throws Exception
	{
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + engine.getPort() + path)).build();
		return Json.createReader(new StringReader(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body())).readObject();
	}

	/**
	 * Calls value once, then up to 300 more times at 100 ms intervals (about 30 s) until done
	 * accepts it; the assertion then fails with the last value as its message, or else that value
	 * is returned.
	 */
	static <T> T await(Callable<T> value, java.util.function.Predicate<T> done) throws Exception
	{
		T last = value.call();
		for (int i = 0; i < 300 && !done.test(last); i++)
		{
			Thread.sleep(100);
			last = value.call();
		}
		assertTrue(done.test(last), String.valueOf(last));
		return last;
	}

	/** The rows of a query of the component, through the server's system workspace. */
	static String rows(String query, String... pairs) throws Exception
	{
		DataBinder binder = new DataBinder();
		for (int i = 0; i < pairs.length; i += 2)
		{
			binder.putLocal(pairs[i], pairs[i + 1]);
		}
		ResultSet rs = WorkspaceUtils.getWorkspace("system").createResultSet(query, binder);
		StringBuilder out = new StringBuilder();
		for (rs.first(); rs.isRowPresent(); rs.next())
		{
			for (int i = 0; i < rs.getNumFields(); i++)
			{
				// Fields are joined with "|" and each row ends with a newline, so a query with no
				// rows gives "", which the await predicates and the empty-tags assertion depend
				// on.
				out.append(rs.getStringValue(i)).append(i + 1 < rs.getNumFields() ? "|" : "\n");
			}
		}
		return out.toString();
	}

	/**
	 * Sends the fixed check-in fields plus the extra pairs appended after them, and fails unless
	 * StatusCode is "0"; callers read dID from the answer.
	 */
	static JsonObject checkin(String name, String file, String... more) throws Exception
	{
		String[] pairs = {"IdcService", "CHECKIN_UNIVERSAL", "dDocName", name, "dDocTitle", name, "dDocType", "Document",
				"dSecurityGroup", "Public", "primaryFile", file, "primaryFile:path", dir.resolve(file).toString()};
		String[] all = java.util.Arrays.copyOf(pairs, pairs.length + more.length);
		System.arraycopy(more, 0, all, pairs.length, more.length);
		JsonObject answer = call(all);
		assertEquals("0", local(answer, "StatusCode"), answer.toString());
		return answer;
	}

	static void image(String file, Color colour) throws Exception
	{
		// A 200 by 100 image filled with one colour, written as PNG into the shared directory.
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, 200, 100);
		g.dispose();
		ImageIO.write(img, "png", dir.resolve(file).toFile());
	}

	@Test
	@Order(1)
	void configureSmartContentAndItsSources() throws Exception
	{
		String url = "http://127.0.0.1:" + classifier.getPort();
		// Points tagging at the classifier and then reads the configuration back to confirm the
		// URL was stored.
		call("IdcService", "UPDATE_SMARTCONTENT_CONFIG", "DataBaseURL", url, "DataBaseTenancy", "t1", "DataBaseName", "db1",
				"DataBaseCredentialKey", "smartcontent.tagging");
		JsonObject config = call("IdcService", "GET_SMARTCONTENT_CONFIG");
		assertTrue(config.getJsonObject("ResultSets").toString().contains(url), config.toString());
		JsonObject test = call("IdcService", "TEST_SMARTCONTENT_CONFIG", "TestConfig", "true", "DataBaseURL", url,
				"DataBaseTenancy", "t1", "DataBaseName", "db1", "DataBaseCredentialKey", "smartcontent.tagging");
		assertEquals("Valid Configuration", local(test, "TestSuccessMessage"));
		// The folder is made a library with smart tagging enabled, and the source starts out
		// enabled.
		library = local(call("IdcService", "FLD_CREATE_FOLDER", "fFolderName", "Photos", "fIsLibrary", "1",
				"fIsSmartTaggingEnabled", "1", "dDocType", "Document", "dSecurityGroup", "Public"), "fFolderGUID");
		assertEquals("1", local(call("IdcService", "IS_SMARTCONTENT_SOURCE_ENABLED", "fServiceType", "TAGGING", "fSourceGUID", library), "fIsServiceEnabled"));
		assertEquals("0", local(call("IdcService", "SET_SMARTCONTENT_SOURCE", "fServiceType", "TAGGING", "fSourceGUID", library, "fIsServiceEnabled", "0"), "StatusCode"));
		assertEquals("0", local(call("IdcService", "IS_SMARTCONTENT_SOURCE_ENABLED", "fServiceType", "TAGGING", "fSourceGUID", library), "fIsServiceEnabled"));
		// Tagging is turned back on because test 2 needs this library to tag its check-in.
		call("IdcService", "SET_SMARTCONTENT_SOURCE", "fServiceType", "TAGGING", "fSourceGUID", library, "fIsServiceEnabled", "1");
		// A folder made without fIsLibrary cannot be a tagging source.
		String plainFolder = local(call("IdcService", "FLD_CREATE_FOLDER", "fFolderName", "Notes"), "fFolderGUID");
		JsonObject refused = call("IdcService", "SET_SMARTCONTENT_SOURCE", "fServiceType", "TAGGING", "fSourceGUID", plainFolder, "fIsServiceEnabled", "1");
		assertTrue(local(refused, "StatusMessage").contains("is not a library"), refused.toString());
	}

	@Test
	@Order(2)
	void checkedInImageIsTagged() throws Exception
	{
		image("sunset.png", new Color(220, 30, 20));
		// The "parent" field puts the document into the library, which is what brings it to
		// tagging.
		String dID = local(checkin("SUNSET", "sunset.png", "parent", "fFolderGUID:" + library), "dID");
		// saveTags inserts the tags one row at a time and only then writes DocMeta, so its row marks the end
		await(() -> rows("QDocMetaTags", "dID", dID), m -> !m.isEmpty());
		String tags = rows("QDocTags", "dID", dID);
		// "red|" matches only a value followed by another field in the same row.
		assertTrue(tags.contains("red|") && tags.contains("landscape|"), tags);
		assertTrue(rows("QDocMetaTags", "dID", dID).contains("red"));
	}

	@Test
	@Order(3)
	void genAIResourcesAreSetUp() throws Exception
	{
		JsonObject answer = call("IdcService", "UPDATE_AICHAT_CONFIG", "CompartmentID", "ocid1.compartment.test", "LLMModel", "cohere.command-a-03-2025");
		// The answer is a redirect whose URL ends with the status message.
		assertTrue(local(answer, "RedirectUrl").endsWith("StatusMessage=Success"), answer.toString());
		String config = call("IdcService", "GET_AICHAT_CONFIG").getJsonObject("ResultSets").toString();
		// The result sets' JSON must hold a RAGSetupComplete row whose value is true, and must
		// name the embedding pipeline.
		assertTrue(config.contains("[\"RAGSetupComplete\",\"true\"") && config.contains("wcc-oci-embedding-pipeline"), config);
	}

	@Test
	@Order(4)
	void indexedDocumentGetsEmbeddings() throws Exception
	{
		Files.writeString(dir.resolve("travel.txt"), "Travel costs are refunded within 30 days. Hotels are booked by the travel office.");
		checkin("TRAVEL", "travel.txt");
		// Polls the index until the document is found and its source already has the truncated
		// text, which can arrive after the document itself.
		JsonObject doc = await(() -> engine("/os1_public/_doc/TRAVEL"), d -> d.getBoolean("found") && d.getJsonObject("_source").containsKey("data_truncated"));
		// The stored text carries one trailing space after the checked-in text.
		assertEquals("Travel costs are refunded within 30 days. Hotels are booked by the travel office. ",
				doc.getJsonObject("_source").getString("data_truncated"));
	}

	@Test
	@Order(5)
	void questionIsAnsweredWithSourcesInAConversation() throws Exception
	{
		// The new conversation's id comes from the first row of the "conversation" result set.
		String conversation = value(call("IdcService", "CREATE_CONVERSATION", "name", "expenses"), "conversation", "conversation_id");
		JsonObject answer = call("IdcService", "GET_SEARCH_RESULTS", "QueryText", "refunded", "prompt", "When are travel costs refunded?",
				"conversation_id", conversation);
		assertEquals("Travel costs are refunded within 30 days.", value(answer, "answer", "result"), answer.toString());
		assertEquals("TRAVEL", value(answer, "SearchResults", "dDocName"));
		assertEquals("true", value(call("IdcService", "DELETE_CONVERSATION", "conversationId", conversation), "conversation", "status"));
		// Once deleted, the same id is refused with "not found".
		JsonObject gone = call("IdcService", "GET_SEARCH_RESULTS", "QueryText", "refunded", "prompt", "And hotels?", "conversation_id", conversation);
		assertTrue(local(gone, "StatusMessage").contains("not found"), gone.toString());
	}

	@Test
	@Order(6)
	void unreachableServiceLeavesTheEntryToRetry() throws Exception
	{
		// Tagging now points at port 1 on loopback, where the check-in's tagging call cannot
		// connect.
		call("IdcService", "UPDATE_SMARTCONTENT_CONFIG", "DataBaseURL", "http://127.0.0.1:1");
		image("sea.png", new Color(20, 40, 200));
		String dID = local(checkin("SEA", "sea.png", "parent", "fFolderGUID:" + library), "dID");
		// The query is given a dUpdatedDate one hour after now, in ODBC form.
		String later = LocaleUtils.formatODBC(new Date(System.currentTimeMillis() + 3600000));
		String retry = await(() -> rows("ReadSmartContentQRetryAssets", "dStatus", "RETRY", "dUpdatedDate", later, "dService", "TAGGING"), r -> !r.isEmpty());
		// The retry row starts with the document's id and name, the Checkin action, the TAGGING
		// service and the RETRY status.
		assertTrue(retry.startsWith(dID + "|SEA|Checkin|TAGGING|1|RETRY"), retry);
		// No tags are stored for a document whose tagging failed.
		assertEquals("", rows("QDocTags", "dID", dID));
	}

	@Test
	@Order(7)
	void conversationThatCannotBeCreatedIsAnError() throws Exception
	{
		// The engine stays down for the rest of the class; forceRefresh makes the server reload
		// its search configuration, and CREATE_CONVERSATION must then fail with a negative
		// StatusCode.
		engine.stop();
		SubjectManager.forceRefresh("opensearchconfig");
		JsonObject answer = call("IdcService", "CREATE_CONVERSATION", "name", "expenses");
		assertTrue(local(answer, "StatusCode").startsWith("-"), answer.toString());
	}
}
