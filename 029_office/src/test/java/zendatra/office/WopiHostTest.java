/*
 * Runs the WOPI host end to end in one JVM: start() brings up the discovery server and then the
 * content server pointed at its discovery URL, with an in-memory database and a temporary vault.
 * Tests check items in through the /idcplg service endpoint with Basic authentication, take the
 * access token that OFFICE_ONLINE_VIEW returns, and then make the editor's callbacks to
 * /documents/wcc/office/wopi/files/ with proof headers that the discovery server signs. All tests
 * share the static server, client and vault, so each one checks in under its own dDocName.
 */
package zendatra.office;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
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

import javax.json.Json;
import javax.json.JsonObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wopidiscovery.WopiDiscoveryServer;
import zendatra.data.DataBinder;
import zendatra.server.ServerMain;
import zendatra.shared.SharedObjects;

/** The WOPI host from the server's start, the editor played by the test (signing with the discovery stand-in's key). */
class WopiHostTest
{
	static WopiDiscoveryServer discovery;
	static ServerMain server;
	static HttpClient http = HttpClient.newHttpClient();
	static Path vault;

	@BeforeAll
	static void start() throws Exception
	{
		vault = Files.createTempDirectory("office-vault");
		// The proof key file goes in the vault and is set before either server is created.
		System.setProperty("wopi.proof.key.file", vault.resolve("proof-keys.bin").toString());
		discovery = new WopiDiscoveryServer();
		// Port 0 lets the system choose a free port, so getDiscoveryUrl() must be read after
		// start.
		discovery.start(0);
		Properties settings = new Properties();
		// A free port as well; every URL below asks server.getPort() for it.
		settings.put("HttpServerPort", "0");
		// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database for the JVM's life even when no
		// connection is open; MODE=Oracle makes H2 accept Oracle SQL.
		settings.put("JdbcConnectionString", "jdbc:h2:mem:office;MODE=Oracle;DB_CLOSE_DELAY=-1");
		settings.put("VaultDir", vault.toString());
		settings.put("wcc.wopi.discovery.url", discovery.getDiscoveryUrl());
		server = ServerMain.start(settings);
		// the discovery's binder is published before its officeOnline_ values; the preload view actions come last
		for (int i = 0; i < 100 && SharedObjects.getObject("WOPI", "officeOnlinePreloadView") == null; i++)
		{
			// Waits at most 100 × 100 ms, about 10 seconds; on timeout start() still returns and
			// the tests fail on their own assertions.
			Thread.sleep(100);
		}
	}

	static JsonObject service(String query) throws Exception
	{
		return reply(query).getJsonObject("LocalData");
	}

	static JsonObject reply(String query) throws Exception
	{
		// Every service call is made as alice unless a test names another user.
		return reply("alice", query);
	}

	static JsonObject reply(String user, String query) throws Exception
	{
		// The password is always "pw"; the user named here is the one CheckFileInfo later returns
		// as UserId.
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + "/idcplg?" + query))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":pw").getBytes())).build();
		return Json.createReader(new StringReader(http.send(request, HttpResponse.BodyHandlers.ofString()).body())).readObject();
	}

	/** Checks in a new item with the content; its access token for the editor. */
	static String checkin(String dDocName, String content) throws Exception
	{
		// The content is written into the vault, and its path, URL-encoded, is passed as
		// primaryFile:path; the item's file name comes from primaryFile, report.docx.
		Path file = Files.writeString(vault.resolve(dDocName + ".docx"), content);
		String params = "&dDocName=" + dDocName + "&dDocTitle=Report&dDocType=Document&dSecurityGroup=Public&primaryFile=report.docx&primaryFile:path=";
		assertEquals("0", service("IdcService=CHECKIN_UNIVERSAL" + params + URLEncoder.encode(file.toString(), StandardCharsets.UTF_8)).getString("StatusCode"));
		// The token comes from the view action on the latest revision and is passed to every
		// callback of the test.
		return service("IdcService=OFFICE_ONLINE_VIEW&RevisionSelectionMethod=Latest&action=view&dDocName=" + dDocName).getString("accessToken");
	}

	/** A callback of the editor, signed; headers in name, value pairs. */
	static HttpResponse<byte[]> wopi(String method, String path, String token, byte[] body, String... headers) throws Exception
	{
		// The token travels in the query string, and this exact string is also the URL that gets
		// signed.
		String url = "http://127.0.0.1:" + server.getPort() + "/documents/wcc/office/wopi/files/" + path + "?access_token=" + token;
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).method(method,
				body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
		// The proof is made over the same token and URL that are sent; a proof over any other URL
		// is refused, as callbackWithAProofOfAnotherUrlIsRefused shows.
		discovery.proofHeaders(token, url).forEach(request::header);
		// Headers are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < headers.length; i += 2)
		{
			request.header(headers[i], headers[i + 1]);
		}
		return http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	static JsonObject checkFileInfo(String dDocName, String token) throws Exception
	{
		// A GET on files/<name> without /contents is CheckFileInfo, which answers with a JSON
		// object.
		HttpResponse<byte[]> response = wopi("GET", dDocName, token, null);
		assertEquals(200, response.statusCode());
		return Json.createReader(new StringReader(new String(response.body(), StandardCharsets.UTF_8))).readObject();
	}

	@Test
	void discoveryIsLoadedAtTheStart()
	{
		DataBinder binder = (DataBinder) SharedObjects.getObject("WOPI", "discoveryBinder");
		assertNotNull(binder.getResultSet("WOPIActions"));
		assertTrue(SharedObjects.getEnvironmentValue("officeOnline_edit").contains("docx"));
		assertNotNull(binder.getLocal("modulus"));
	}

	@Test
	void actionUrlCarriesWopiSrcAndToken() throws Exception
	{
		checkin("ACTION1", "a");
		JsonObject local = service("IdcService=OFFICE_ONLINE_VIEW&RevisionSelectionMethod=Latest&action=edit&dDocName=ACTION1");
		// The expected WOPISrc uses https although the server is reached over http.
		String src = URLEncoder.encode("https://127.0.0.1:" + server.getPort() + "/documents/wcc/office/wopi/files/ACTION1", StandardCharsets.UTF_8);
		// The expected URL is the discovery's word/edit.aspx action with ui and rs filled with
		// en-US, hid with alice, then the encoded WOPISrc.
		assertEquals(discovery.getDiscoveryUrl().replace("hosting/discovery", "word/edit.aspx?ui=en-US&rs=en-US&hid=alice&WOPISrc=") + src,
				local.getString("actionURL"));
		assertFalse(local.getString("accessToken").isEmpty());
	}

	@Test
	void checkFileInfoGivesTheFileProperties() throws Exception
	{
		JsonObject info = checkFileInfo("INFO1", checkin("INFO1", "hello"));
		assertEquals("report.docx", info.getString("BaseFileName"));
		// 5 is the byte length of "hello".
		assertEquals(5, info.getInt("Size"));
		assertEquals("alice", info.getString("UserId"));
		assertEquals("1", info.getString("Version"));
		assertTrue(info.getBoolean("UserCanWrite"));
	}

	@Test
	void tokenOfAUserNamedWithHyphenAndDigits() throws Exception
	{
		checkin("INFO2", "hi");
		// The token text is "TYPE:guid|bob-2024-<expiration>"; the user runs to the last "-"
		// before 13 or more digits, so "2024", with only 4 digits, stays in the name.
		String token = reply("bob-2024", "IdcService=OFFICE_ONLINE_VIEW&RevisionSelectionMethod=Latest&action=view&dDocName=INFO2")
				.getJsonObject("LocalData").getString("accessToken");
		assertEquals("bob-2024", checkFileInfo("INFO2", token).getString("UserId"));
	}

	@Test
	void getFileGivesItsBytes() throws Exception
	{
		HttpResponse<byte[]> response = wopi("GET", "GET1/contents", checkin("GET1", "content of GET1"), null);
		assertEquals(200, response.statusCode());
		assertEquals("content of GET1", new String(response.body(), StandardCharsets.UTF_8));
	}

	@Test
	void locksAndAConflictingLock() throws Exception
	{
		String token = checkin("LOCK1", "x");
		// The lock starts as A; LOCK with B conflicts with 409 and returns the current lock A in
		// X-WOPI-Lock.
		assertEquals(200, wopi("POST", "LOCK1", token, null, "X-WOPI-Override", "LOCK", "X-WOPI-Lock", "A").statusCode());
		HttpResponse<byte[]> conflict = wopi("POST", "LOCK1", token, null, "X-WOPI-Override", "LOCK", "X-WOPI-Lock", "B");
		assertEquals(409, conflict.statusCode());
		assertEquals("A", conflict.headers().firstValue("X-WOPI-Lock").orElse(null));
		assertEquals(200, wopi("POST", "LOCK1", token, null, "X-WOPI-Override", "REFRESH_LOCK", "X-WOPI-Lock", "A").statusCode());
		// LOCK with X-WOPI-OldLock A changes the lock from A to C, so UNLOCK with A then fails and
		// UNLOCK with C succeeds.
		assertEquals(200, wopi("POST", "LOCK1", token, null, "X-WOPI-Override", "LOCK", "X-WOPI-OldLock", "A", "X-WOPI-Lock", "C").statusCode());
		assertEquals(409, wopi("POST", "LOCK1", token, null, "X-WOPI-Override", "UNLOCK", "X-WOPI-Lock", "A").statusCode());
		assertEquals(200, wopi("POST", "LOCK1", token, null, "X-WOPI-Override", "UNLOCK", "X-WOPI-Lock", "C").statusCode());
		// After the unlock there is no lock, so refreshing C conflicts.
		assertEquals(409, wopi("POST", "LOCK1", token, null, "X-WOPI-Override", "REFRESH_LOCK", "X-WOPI-Lock", "C").statusCode());
	}

	@Test
	void putFileSavesANewRevision() throws Exception
	{
		String token = checkin("PUT1", "version 1");
		// PUT without a lock is refused with 409; after LOCK L the same PUT with L succeeds and
		// makes revision 2.
		assertEquals(409, wopi("POST", "PUT1/contents", token, "version 2".getBytes(), "X-WOPI-Override", "PUT").statusCode());
		assertEquals(200, wopi("POST", "PUT1", token, null, "X-WOPI-Override", "LOCK", "X-WOPI-Lock", "L").statusCode());
		assertEquals(200, wopi("POST", "PUT1/contents", token, "version 2".getBytes(), "X-WOPI-Override", "PUT", "X-WOPI-Lock", "L").statusCode());
		assertEquals("version 2", new String(wopi("GET", "PUT1/contents", token, null).body(), StandardCharsets.UTF_8));
		assertEquals("2", checkFileInfo("PUT1", token).getString("Version"));
	}

	@Test
	void renameFile() throws Exception
	{
		String token = checkin("RENAME1", "r");
		// The requested name has no extension; the file keeps .docx, giving Budget.docx.
		assertEquals(200, wopi("POST", "RENAME1", token, null, "X-WOPI-Override", "RENAME_FILE", "X-WOPI-RequestedName", "Budget").statusCode());
		assertEquals("Budget.docx", checkFileInfo("RENAME1", token).getString("BaseFileName"));
	}

	@Test
	void callbackWithAProofOfAnotherUrlIsRefused() throws Exception
	{
		String token = checkin("PROOF1", "p");
		String url = "http://127.0.0.1:" + server.getPort() + "/documents/wcc/office/wopi/files/PROOF1?access_token=" + token;
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url));
		// The proof is signed over the URL for OTHER1 while the request goes to PROOF1.
		discovery.proofHeaders(token, url.replace("PROOF1", "OTHER1")).forEach(request::header);
		assertEquals(500, http.send(request.build(), HttpResponse.BodyHandlers.ofString()).statusCode());
	}

	@Test
	void badAccessTokenGives401() throws Exception
	{
		String token = checkin("TOKEN1", "t");
		// Dropping the first character spoils the Base64 text or its GCM tag, so decryptToken
		// returns null, the request is refused with error -21 and the reply is 401.
		assertEquals(401, wopi("GET", "TOKEN1", token.substring(1), null).statusCode());
	}

	@Test
	void newEmptyFileIsCreatedInAFolder() throws Exception
	{
		String folder = service("IdcService=FLD_CREATE_FOLDER&fFolderName=Plans&dDocType=Document&dSecurityGroup=Public").getString("fFolderGUID");
		// The parent is given as fFolderGUID:<guid> of the folder just made.
		String create = "IdcService=WOPI_CREATE_NEW_FILE&fFileName=Plan.docx&parent=fFolderGUID:" + folder;
		JsonObject reply = reply(create);
		assertEquals("0", reply.getJsonObject("LocalData").getString("StatusCode"));
		assertFalse(reply.getJsonObject("LocalData").getString("fFileGUID").isEmpty());
		// The dDocName is read from column 3 of the FileInfo result set's first row.
		String dDocName = reply.getJsonObject("ResultSets").getJsonObject("FileInfo").getJsonArray("rows").getJsonArray(0).getString(3);
		JsonObject info = reply("IdcService=DOC_INFO_BY_NAME&RevisionSelectionMethod=Latest&dDocName=" + dDocName).getJsonObject("ResultSets")
				.getJsonObject("DOC_INFO");
		// dFileSize is looked up by its index in the fields list; the new empty file has size 0.
		assertEquals("0", info.getJsonArray("rows").getJsonArray(0).getString(info.getJsonArray("fields").indexOf(Json.createValue("dFileSize"))));
		// A second create of Plan.docx in the same folder fails with -32.
		assertEquals("-32", service(create).getString("StatusCode"));
	}
}
