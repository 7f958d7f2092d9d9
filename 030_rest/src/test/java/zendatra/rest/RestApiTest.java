/*
 * Runs the REST API end to end over real HTTP against one server that is started once for the
 * whole class, on an in-memory H2 database in Oracle mode and a fresh temporary vault directory.
 * The call helper builds every request: Basic credentials for the given user with password "pw",
 * under the base path /documents/wcc/api/v1.1/. The get, checkin and newItem helpers are built on
 * call. All tests share one server and one database, so tests that create items give each item its
 * own dDocName. One test changes a shared environment value and resets it afterwards.
 */
package zendatra.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zendatra.server.ServerMain;
import zendatra.shared.SharedObjects;

/** The REST API jobs through the running server. */
class RestApiTest
{
	/**
	 * Set once by start; call reads the bound port from it for every request.
	 */
	static ServerMain server;

	@BeforeAll
	static void start() throws Exception
	{
		Properties settings = new Properties();
		// Port 0 lets the operating system choose a free port, which is why call asks getPort
		// instead of using a fixed number.
		settings.put("HttpServerPort", "0");
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive for the whole JVM, even after
		// every connection has closed, so items persist between requests.
		settings.put("JdbcConnectionString", "jdbc:h2:mem:rest;MODE=Oracle;DB_CLOSE_DELAY=-1");
		settings.put("VaultDir", Files.createTempDirectory("vault").toString());
		server = ServerMain.start(settings);
	}

	@AfterAll
	static void stop()
	{
		server.stop();
	}

	static HttpResponse<String> call(String user, String method, String path, String contentType, String body,
		String... headers) throws Exception
	{
		// A null body sends no body at all, as GET and DELETE need. The credentials for "alice",
		// for example, are the Base64 of "alice:pw".
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort()
				+ "/documents/wcc/api/v1.1/" + path)).method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":pw").getBytes()));
		if (contentType != null)
		{
			request.header("Content-Type", contentType);
		}
		// Extra headers come as name/value pairs, e.g. "Range", "bytes=2-5".
		if (headers.length > 0)
		{
			request.headers(headers);
		}
		// Each call uses a new client and reads the whole reply as a String.
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	static HttpResponse<String> get(String path, String... headers) throws Exception
	{
		return call("alice", "GET", path, null, null, headers);
	}

	/** Checks in a file with the metadata JSON, as a new item (path "files/data") or a revision. */
	static HttpResponse<String> checkin(String path, String metadata, String content) throws Exception
	{
		// A multipart body with boundary "b" and CRLF line ends, holding two parts: the metadata
		// JSON, then note.txt as text/plain. The closing "--b--" ends the body.
		String body = "--b\r\nContent-Disposition: form-data; name=\"metadataValues\"\r\n\r\n" + metadata
				+ "\r\n--b\r\nContent-Disposition: form-data; name=\"primaryFile\"; filename=\"note.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n" + content + "\r\n--b--\r\n";
		return call("alice", "POST", path, "multipart/form-data; boundary=b", body);
	}

	static void newItem(String dDocName, String content) throws Exception
	{
		// Asserting 201 here stops a test at a failed setup. The title "Note " + dDocName is what
		// the metadata and search tests look for.
		assertEquals(201, checkin("files/data", "{\"dDocName\":\"" + dDocName
				+ "\",\"dDocTitle\":\"Note " + dDocName + "\",\"dDocType\":\"Document\",\"dSecurityGroup\":\"Public\"}", content).statusCode());
	}

	@Test
	void checkinNewFileGivesItsLocation() throws Exception
	{
		// Without a dDocName the server assigns a name of DOC plus six digits, and that name
		// appears in the Location header.
		HttpResponse<String> response = checkin("files/data", "{\"dDocTitle\":\"Plan\",\"dDocType\":\"Document\",\"dSecurityGroup\":\"Public\"}", "x");
		assertEquals(201, response.statusCode());
		assertTrue(response.headers().firstValue("Location").orElse("").matches(".*/documents/wcc/api/v1.1/files/DOC\\d{6}"));
		// Without dDocTitle the same check-in is refused with 400.
		assertEquals(400, checkin("files/data", "{\"dDocType\":\"Document\",\"dSecurityGroup\":\"Public\"}", "x").statusCode());
	}

	@Test
	void metadataOfItem() throws Exception
	{
		newItem("META1", "abc");
		// The body is compared as an exact string, so key order and spacing in the JSON matter.
		String body = get("files/META1?fields=dDocName,dDocTitle,dRevLabel").body();
		assertEquals("{\"dDocName\":\"META1\",\"dDocTitle\":\"Note META1\",\"dRevLabel\":\"1\"}", body);
	}

	@Test
	void unknownFieldIsRefused() throws Exception
	{
		newItem("FIELD1", "abc");
		HttpResponse<String> response = get("files/FIELD1?fields=dDocTitle,dNoSuchField");
		assertEquals(400, response.statusCode());
		assertTrue(response.body().contains("dNoSuchField"), response.body());
	}

	@Test
	void downloadWholeAndByRange() throws Exception
	{
		newItem("DOWN1", "0123456789");
		assertEquals("0123456789", get("files/DOWN1/data").body());
		// Range ends are inclusive: bytes 2 to 5 of "0123456789" are "2345", four bytes.
		// Content-Range also reports the full length, 10.
		HttpResponse<String> part = get("files/DOWN1/data", "Range", "bytes=2-5");
		assertEquals(206, part.statusCode());
		assertEquals("2345", part.body());
		assertEquals("bytes 2-5/10", part.headers().firstValue("Content-Range").orElse(null));
	}

	@Test
	void updateMetadata() throws Exception
	{
		newItem("UPD1", "abc");
		assertEquals(204, call("alice", "PUT", "files/UPD1", "application/json", "{\"dDocTitle\":\"Renamed\"}").statusCode());
		assertEquals("{\"dDocTitle\":\"Renamed\"}", get("files/UPD1?fields=dDocTitle").body());
		// Stripping every non-digit from a reply like {"dID":12} leaves "12". This works only
		// because the field name dID holds no digits.
		String dID = get("files/UPD1?fields=dID").body().replaceAll("\\D", "");
		assertEquals(204, call("alice", "PUT", "files/.by.did/" + dID, "application/json", "{\"dDocAuthor\":\"bob\"}").statusCode());
		assertEquals("{\"dDocAuthor\":\"bob\"}", get("files/.by.did/" + dID + "?fields=dDocAuthor").body());
		HttpResponse<String> notADID = get("files/.by.did/abc");
		// A dID that is not a number must get status 404 and the very same body as the unknown
		// numeric dID 99999.
		assertEquals("404 " + get("files/.by.did/99999").body(), notADID.statusCode() + " " + notADID.body());
	}

	@Test
	void checkoutAndUndo() throws Exception
	{
		newItem("OUT1", "abc");
		assertEquals(204, call("bob", "POST", "files/OUT1/.checkout", null, null).statusCode());
		assertEquals("{\"dIsCheckedOut\":true,\"dCheckoutUser\":\"bob\"}", get("files/OUT1?fields=dIsCheckedOut,dCheckoutUser").body());
		// While bob holds the checkout, alice's attempt to check out conflicts with 409.
		assertEquals(409, call("alice", "POST", "files/OUT1/.checkout", null, null).statusCode());
		assertEquals(204, call("bob", "POST", "files/OUT1/.undocheckout", null, null).statusCode());
		assertEquals("{\"dIsCheckedOut\":false}", get("files/OUT1?fields=dIsCheckedOut").body());
	}

	@Test
	void newRevisionAndRevisionList() throws Exception
	{
		newItem("REV1", "first");
		// Posting to files/REV1/data adds revision 2. Reads return the latest revision unless
		// ?version names another.
		assertEquals(201, checkin("files/REV1/data", "{\"xComments\":\"second\"}", "second").statusCode());
		assertEquals("second", get("files/REV1/data").body());
		assertEquals("first", get("files/REV1/data?version=1").body());
		assertEquals("{\"xComments\":\"second\"}", get("files/REV1?fields=xComments").body());
		String versions = get("files/REV1/versions?fields=dRevLabel,dDocTitle").body();
		assertTrue(versions.startsWith("{\"dDocTitle\":\"Note REV1\",\"dRevLabel\":\"2\",\"revisions\":[{"), versions);
		// Splitting on the key gives one piece more than the number of times it occurs, so length
		// - 1 = 2 means two revisions are listed.
		assertEquals(2, versions.split("\"dRevisionID\"").length - 1, versions);
	}

	@Test
	void deleteRevisionThenDocument() throws Exception
	{
		newItem("DEL1", "first");
		checkin("files/DEL1/data", "{}", "second");
		// Deleting revision 2 leaves revision 1 as the latest, which is why the data read below
		// returns "first".
		assertEquals(204, call("alice", "DELETE", "files/DEL1?version=2", null, null).statusCode());
		HttpResponse<String> unknown = call("alice", "DELETE", "files/DEL1?version=9", null, null);
		assertEquals(404, unknown.statusCode());
		assertTrue(unknown.body().contains("\"errorCode\":-16"), unknown.body());
		assertEquals("first", get("files/DEL1/data").body());
		assertEquals(204, call("alice", "DELETE", "files/DEL1", null, null).statusCode());
		assertEquals(404, get("files/DEL1").statusCode());
	}

	@Test
	void copyRevisionAsNewItem() throws Exception
	{
		newItem("SRC1", "original");
		// The copy path names both the item and the dID of the source revision. The JSON body
		// gives the new item its name and title.
		HttpResponse<String> response = call("alice", "POST", "files/SRC1/.by.did/" + get("files/SRC1?fields=dID").body().replaceAll("\\D", "")
				+ "/.copy", "application/json", "{\"dDocName\":\"CPY1\",\"dDocTitle\":\"Copied\"}");
		assertTrue(response.headers().firstValue("Location").orElse("").endsWith("/files/CPY1"), response.body());
		assertEquals("original", get("files/CPY1/data").body());
		assertEquals("{\"dDocTitle\":\"Copied\"}", get("files/CPY1?fields=dDocTitle").body());
	}

	@Test
	void searchFindsByTitle() throws Exception
	{
		newItem("FINDME1", "abc");
		// The query is lower case while the title is "Note FINDME1", so the match has to ignore
		// case. No other title contains "findme", so exactly one result is expected.
		String body = get("files/search/items?q=note%20findme&fields=dDocName").body();
		assertTrue(body.contains("\"totalResults\":1") && body.contains("\"items\":[{\"dDocName\":\"FINDME1\"}]"), body);
	}

	@Test
	void genericInvokeRunsAnyService() throws Exception
	{
		newItem("GEN1", "abc");
		// The service name and its parameters go in one form-encoded POST body. A GET to the same
		// path is answered with 400.
		String body = call("alice", "POST", "system/services", "application/x-www-form-urlencoded",
				"IdcService=DOC_INFO_BY_NAME&dDocName=GEN1&RevisionSelectionMethod=Latest").body();
		assertTrue(body.contains("\"DOC_INFO\":[{\"dID\":") && body.contains("\"dDocTitle\":\"Note GEN1\""), body);
		assertEquals(400, get("system/services").statusCode());
		// The stand-in has no CHECKIN_CHUNKED_FILE service; its error answer holds the parsed result sets.
		String chunked = call("alice", "POST", "system/services", "application/x-www-form-urlencoded", "IdcService=CHECKIN_CHUNKED_FILE&resultSets="
				+ URLEncoder.encode("{\"Parts\":{\"fields\":[\"name\"],\"rows\":[[\"say \\\"hi\\\" \\u00e9\"]]}}", StandardCharsets.UTF_8)).body();
		assertTrue(chunked.contains("\"ResultSets\":{\"Parts\":[{\"name\":\"say \\\"hi\\\" \u00e9\"}]}"), chunked);
	}

	@Test
	void workflowListingsAndActions() throws Exception
	{
		newItem("WF1", "abc");
		String form = "application/x-www-form-urlencoded";
		// The order matters: create the workflow, add a step, make bob the step's user, add the
		// document, then start.
		assertEquals(201, call("alice", "POST", "workflows", form, "dWfName=Check1&dSecurityGroup=Public").statusCode());
		assertEquals(201, call("alice", "POST", "workflows/Check1/steps", form, "dWfStepName=Read").statusCode());
		assertEquals(204, call("alice", "POST", "workflows/Check1/steps/Read/aliases", form, "dAlias=bob&dAliasType=user").statusCode());
		assertEquals(204, call("alice", "POST", "workflows/Check1/documents", form, "dDocName=WF1").statusCode());
		assertEquals(204, call("alice", "POST", "workflows/Check1/.start", form, "").statusCode());
		assertTrue(get("workflows").body().contains("\"dWfName\":\"Check1\",\"dWfDescription\":null,\"dCompletionDate\":null,"
				+ "\"dSecurityGroup\":\"Public\",\"dWfStatus\":\"INPROCESS\""));
		assertTrue(call("bob", "GET", "workflows/.assignments", null, null).body().contains("\"dDocName\":\"WF1\""));
		assertTrue(get("files/.workinprogress?fields=dDocName").body().contains("\"items\":[{\"dDocName\":\"WF1\"}]"));
		assertTrue(get("files/WF1/workflow").body().startsWith("{\"dWfName\":\"Check1\",\"dWfStepID\":1,\"remainingStepUsers\":\"bob\""));
		// Alice is not a user of the current step, so her approval is refused with 403, while
		// bob's approval moves the document to DONE.
		assertEquals(403, call("alice", "POST", "files/WF1/workflow/.approve", null, null).statusCode());
		assertEquals(204, call("bob", "POST", "files/WF1/workflow/.approve", null, null).statusCode());
		assertTrue(get("workflows/Check1").body().contains("\"dDocName\":\"WF1\",\"dWfDocState\":\"DONE\""));
		assertEquals(204, call("alice", "POST", "workflows/Check1/.cancel", form, "").statusCode());
	}

	@Test
	void busyServerRefusesWith503() throws Exception
	{
		// With the limit at 0, any request is refused with 503.
		SharedObjects.putEnvironmentValue("MaxRequestThreadCount", "0");
		try
		{
			assertEquals(503, get("files/search/items").statusCode());
		}
		finally
		{
			// Reset in finally because the setting is shared by the running server, and a
			// left-over 0 would make every later test's requests fail.
			SharedObjects.putEnvironmentValue("MaxRequestThreadCount", "100");
		}
	}

	@Test
	void pageDisplayFields() throws Exception
	{
		String body = get("pages/displayFields?dpAction=CheckinNew").body();
		// isRequired is the string "1", not a JSON boolean.
		assertTrue(body.contains("{\"fieldName\":\"dDocTitle\",\"fieldCaption\":\"DocTitle\",\"fieldType\":\"Text\",\"isRequired\":\"1\""), body);
	}
}
