package valvoza;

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
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.Properties;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import stubs.identity.IdentityServer;
import stubs.processautomation.ProcessAutomationServer;
import valvoza.background.enums.BackgroundTaskType;
import valvoza.background.tasks.ProcessTrackingTask;
import valvoza.background.tasks.PurgeStatusInfoTask;
import zendatra.server.ServerMain;

/**
 * The process-automation component's jobs through the running server, the identity stand-in (tokens) and the
 * process-automation stand-in, in the order an administrator and the users meet them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ValvoZaServerTest
{
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive when no connection is open. This lets
	 * statusRow's short-lived connections see the rows the server wrote through the same URL.
	 */
	static final String DB = "jdbc:h2:mem:valvoza;MODE=Oracle;DB_CLOSE_DELAY=-1";
	static IdentityServer identity;
	static ProcessAutomationServer processes;
	static ServerMain server;
	static Path dir;
	/**
	 * This is the first column of the first RegisteredProcesses row, read in test 2 and passed as
	 * ScriptArg1 in test 6.
	 */
	static String prid;
	static String instanceId;
	/**
	 * Test 3 waits until 11 s after this instant before it checks in.
	 */
	static long startedAt;

	@BeforeAll
	static void start(@TempDir Path tempDir) throws Exception
	{
		dir = tempDir;
		// Each server is given port 0, and every URL after this reads the actual port back with
		// getPort.
		identity = IdentityServer.start(0, null);
		processes = ProcessAutomationServer.start(0, "http://127.0.0.1:" + identity.getPort());
		Properties settings = new Properties();
		settings.put("HttpServerPort", "0");
		settings.put("JdbcConnectionString", DB);
		settings.put("ProviderDir", dir.resolve("providers").toString());
		settings.put("VaultDir", dir.resolve("vault").toString());
		settings.put("IDCSEndpoint", "http://127.0.0.1:" + identity.getPort());
		server = ServerMain.start(settings);
		startedAt = System.currentTimeMillis();
	}

	@AfterAll
	static void stop()
	{
		server.stop();
		processes.stop();
		identity.stop();
	}

	/** The service's answer (a POST of the form values, name/value pairs) as the user. */
	static JsonObject call(String user, String... form) throws Exception
	{
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2)
		{
			// Even indexes are names and odd indexes are values; only the values are URL-encoded.
			// For example, ("a", "b c") becomes a=b+c. An odd number of form strings throws at
			// form[i + 1].
			body.append(i > 0 ? "&" : "").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
		}
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + "/idcplg"))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":pw").getBytes()))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
		// The whole body is parsed as one JSON object, so a response that is not a JSON object
		// makes the test fail with an exception.
		return Json.createReader(new StringReader(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body())).readObject();
	}

	static String local(JsonObject answer, String key)
	{
		// This gives null when LocalData has no such key or its value is not a string.
		return answer.getJsonObject("LocalData").getString(key, null);
	}

	static JsonArray rows(JsonObject answer, String resultSet)
	{
		return answer.getJsonObject("ResultSets").getJsonObject(resultSet).getJsonArray("rows");
	}

	/** A call to the process-automation stand-in as jdoe (a token of the identity stand-in). */
	static JsonObject asJdoe(String method, String path, String json) throws Exception
	{
		// A fresh password-grant token for jdoe is fetched on every call, with the client
		// credentials sent as Basic auth.
		HttpRequest tokenRequest = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + identity.getPort() + "/oauth2/v1/token"))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("ZendatraServer:server-secret-1".getBytes()))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("grant_type=password&username=jdoe&password=jdoe-password-1&scope=urn:processautomation:all")).build();
		String token = Json.createReader(new StringReader(HttpClient.newHttpClient().send(tokenRequest, HttpResponse.BodyHandlers.ofString()).body()))
				.readObject().getString("access_token");
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + processes.getPort() + path))
				.header("Authorization", "Bearer " + token).header("Content-Type", "application/json")
				.method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)).build();
		return Json.createReader(new StringReader(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body())).readObject();
	}

	/** The status, outcome and instance ID of the process started for the content item dID. */
	static String[] statusRow(String dID) throws Exception
	{
		// Integer.parseInt makes a non-numeric dID throw before it reaches the SQL text. The
		// columns come back as index 0 status, 1 outcome, 2 instance ID and 3 event ID.
		try (Connection c = DriverManager.getConnection(DB, "sa", ""); ResultSet rs = c.createStatement().executeQuery(
				"SELECT dStatus, dOutcome, dPrInstanceID, dEventID FROM ValvoZaInfo WHERE dID = " + Integer.parseInt(dID)))
		{
			// null means the content item has no status row.
			return rs.next() ? new String[] {rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)} : null;
		}
	}

	/** Waits (the queue task runs every 10 s) until the content item's process is started. */
	static String[] awaitStarted(String dID) throws Exception
	{
		// Polls at most 60 times, 500 ms apart, which is about 30 s. If no row has appeared by
		// then, the caller gets null.
		for (int i = 0; i < 60 && statusRow(dID) == null; i++)
		{
			Thread.sleep(500);
		}
		return statusRow(dID);
	}

	@Test
	@Order(1)
	void configurationPointsAtTheProcessServerAndTheConnectionWorks() throws Exception
	{
		String endpoint = "http://127.0.0.1:" + processes.getPort();
		assertEquals("0", local(call("sysadmin", "IdcService", "PA_UPDATE_CONFIGURATIONS", "process.connection.provider.endpoint", endpoint,
				"process.connection.idcs.endpoint", "http://127.0.0.1:" + identity.getPort()), "StatusCode"));
		JsonArray config = rows(call("sysadmin", "IdcService", "PA_GET_CONFIGURATIONS"), "ProcessConfig");
		// A configuration row is [type, key, value], so the endpoint that was just saved must come
		// back as a string entry.
		assertTrue(config.toString().contains("[\"string\",\"process.connection.provider.endpoint\",\"" + endpoint + "\""), config.toString());
		assertEquals("true", local(call("sysadmin", "IdcService", "PA_TEST_PROVIDER_CONNECTION"), "isValidConnection"));
	}

	@Test
	@Order(2)
	void processesAreListedAndOneIsRegisteredForAProfileWithItsPayloadMapping() throws Exception
	{
		JsonObject form = call("sysadmin", "IdcService", "PA_GET_FORM_DATA_TO_REGISTER");
		assertTrue(rows(form, "AllProcesses").toString().contains("\"DocumentApproval\",\"Document approval\",\"ReviewDocument\""));
		// A trigger row is [type id, profile, profile name], and type 1 is the profile trigger
		// used at registration.
		assertTrue(rows(form, "AllTriggers").toString().contains("[\"1\",\"InvoiceProfile\",\"Invoices\"]"));
		assertEquals("0", local(call("sysadmin", "IdcService", "PA_REGISTER_PROCESS", "applicationName", "DocumentApproval",
				"processName", "ReviewDocument", "triggerType", "1", "triggerName", "InvoiceProfile"), "StatusCode"));
		JsonArray registered = rows(call("sysadmin", "IdcService", "PA_GET_REGISTERED_PROCESSES"), "RegisteredProcesses");
		// The first row is taken because only this one process is registered; test 8 depends on
		// that count of 1.
		prid = registered.getJsonArray(0).getString(0);
		assertTrue(registered.toString().contains("\"DocumentApproval~ReviewDocument~1.0\""));
		// Each fN_field names a payload input and fN_choice names the metadata field that feeds
		// it. The choice @literal takes the value from fN_literal instead.
		assertEquals("0", local(call("sysadmin", "IdcService", "PA_UPDATE_METADATA_PAYLOAD_DEFINITION", "PRID", prid,
				"f0_field", "docName", "f0_choice", "dDocName", "f1_field", "docTitle", "f1_choice", "dDocTitle",
				"f2_field", "docAuthor", "f2_choice", "dUser", "f3_field", "priority", "f3_choice", "@literal", "f3_literal", "high"), "StatusCode"));
		String payload = rows(call("sysadmin", "IdcService", "PA_GET_METADATA_PAYLOAD_DEFINITION", "PRID", prid), "paPayload").toString();
		// A literal is listed with a leading @, so the literal high shows up as @high.
		assertTrue(payload.contains("[\"docName\",\"string\",\"dDocName\"]") && payload.contains("[\"priority\",\"string\",\"@high\"]"), payload);
	}

	@Test
	@Order(3)
	void aCheckInOnTheProfileStartsTheProcessWithTheMappedPayload() throws Exception
	{
		// The tracking task first runs at a random second within 10 s of the start: check in after that run, so the
		// status read below is still the one the queue task wrote.
		Thread.sleep(Math.max(0, startedAt + 11000 - System.currentTimeMillis()));
		Path file = Files.writeString(dir.resolve("invoice.txt"), "invoice 42");
		// alice checks in, so dUser, which is mapped to docAuthor, becomes alice.
		JsonObject checkin = call("alice", "IdcService", "CHECKIN_UNIVERSAL", "dDocName", "INV42", "dDocTitle", "Invoice 42", "dDocType", "Document",
				"dSecurityGroup", "Public", "xIdcProfile", "Invoice", "primaryFile", "invoice.txt", "primaryFile:path", file.toString());
		// The queue task starts the process asynchronously, so the row is polled for. Its state
		// stays NEW until a tracking run.
		String[] status = awaitStarted(local(checkin, "dID"));
		assertEquals("NEW", status[0]);
		instanceId = status[2];
		JsonObject data = asJdoe("GET", "/instances/" + instanceId, null).getJsonObject("dataObject");
		assertEquals("INV42|Invoice 42|alice|high", String.join("|", data.getString("docName"), data.getString("docTitle"),
				data.getString("docAuthor"), data.getString("priority")));
	}

	@Test
	@Order(4)
	void trackingRecordsTheStateAndTheLastOutcome() throws Exception
	{
		// The dID is looked up again by name because test 3 does not keep it.
		String dID = local(call("alice", "IdcService", "DOC_INFO_BY_NAME", "dDocName", "INV42"), "dID");
		// The tracking task runs directly on the test thread instead of waiting for its schedule.
		new ProcessTrackingTask(BackgroundTaskType.PROCESS_TRACKING_TASK).run();
		assertEquals("ACTIVE", statusRow(dID)[0]);
		// Row 1 of ProcessTasks is the review task, as test 5 shows, and column 0 is its task ID.
		String taskId = rows(call("sysadmin", "IdcService", "PA_GET_PROCESS_AUDIT", "dID", dID), "ProcessTasks").getJsonArray(1).getString(0);
		assertEquals("COMPLETED", asJdoe("PUT", "/tasks/" + taskId, "{\"action\":\"APPROVE\"}").getString("state"));
		new ProcessTrackingTask(BackgroundTaskType.PROCESS_TRACKING_TASK).run();
		// Only a tracking run after the approval copies COMPLETED and the APPROVE outcome into the
		// status row.
		assertEquals("COMPLETED APPROVE", statusRow(dID)[0] + " " + statusRow(dID)[1]);
	}

	@Test
	@Order(5)
	void theAuditShowsTheInstanceAndItsTasks() throws Exception
	{
		JsonObject audit = call("sysadmin", "IdcService", "PA_GET_PROCESS_AUDIT", "processInstanceID", instanceId);
		// SubmittedBy is processadmin, not alice, who checked the item in.
		assertEquals("ReviewDocument COMPLETED processadmin", local(audit, "ProcessName") + " " + local(audit, "ProcessStatus") + " " + local(audit, "SubmittedBy"));
		JsonArray tasks = rows(audit, "ProcessTasks");
		// There are three task rows, and their columns 1, 2, 5, 7 and 8 are name, type, assignee,
		// state and outcome.
		assertEquals(3, tasks.size());
		JsonArray review = tasks.getJsonArray(1);
		assertEquals("Review USER_TASK jdoe COMPLETED APPROVE",
				String.join(" ", review.getString(1), review.getString(2), review.getString(5), review.getString(7), review.getString(8)));
		assertEquals("END_EVENT", tasks.getJsonArray(2).getString(2));
	}

	@Test
	@Order(6)
	void eachScriptFunctionAnswers() throws Exception
	{
		String dID = local(call("alice", "IdcService", "DOC_INFO_BY_NAME", "dDocName", "INV42"), "dID");
		// Column 3 is the event ID of the check-in, which the status script functions take as
		// their argument.
		String checkinEvent = statusRow(dID)[3];
		JsonObject status = call("alice", "IdcService", "EVALUATE_SCRIPT_FUNCTION", "ScriptFunction", "paRetrieveProcessStatus", "ScriptArg1", checkinEvent);
		// paRetrieveProcessStatus returns the status in ScriptResult and also sets paOutcome and
		// paProcessInstanceID.
		assertEquals("COMPLETED APPROVE " + instanceId, local(status, "ScriptResult") + " " + local(status, "paOutcome") + " " + local(status, "paProcessInstanceID"));
		assertEquals("true", local(call("alice", "IdcService", "EVALUATE_SCRIPT_FUNCTION", "ScriptFunction", "paIsProcessCompleted", "ScriptArg1", checkinEvent), "ScriptResult"));
		assertEquals("true", local(call("alice", "IdcService", "EVALUATE_SCRIPT_FUNCTION", "ScriptFunction", "testProcess", "ScriptArg1", "x"), "ScriptResult"));
		assertEquals("No registered process has the ID PR404.", local(call("alice", "IdcService", "EVALUATE_SCRIPT_FUNCTION", "ScriptFunction", "paInvokeProcess",
				"ScriptArg1", "PR404"), "StatusMessage"));
		// ScriptResult is the event ID of the new start. The start is asynchronous, so
		// paIsProcessActive is polled until its StatusCode is 0, at most 60 times, 500 ms apart.
		String event = local(call("alice", "IdcService", "EVALUATE_SCRIPT_FUNCTION", "ScriptFunction", "paInvokeProcess", "ScriptArg1", prid,
				"dID", dID, "dDocName", "INV42"), "ScriptResult");
		for (int i = 0; i < 60 && !"0".equals(local(call("alice", "IdcService", "EVALUATE_SCRIPT_FUNCTION", "ScriptFunction", "paIsProcessActive", "ScriptArg1", event), "StatusCode")); i++)
		{
			Thread.sleep(500);
		}
		assertEquals("true", local(call("alice", "IdcService", "EVALUATE_SCRIPT_FUNCTION", "ScriptFunction", "paIsProcessActive", "ScriptArg1", event), "ScriptResult"));
		// The new instance has had no tracking run or approval, so it is active and not completed.
		assertEquals("false", local(call("alice", "IdcService", "EVALUATE_SCRIPT_FUNCTION", "ScriptFunction", "paIsProcessCompleted", "ScriptArg1", event), "ScriptResult"));
	}

	@Test
	@Order(7)
	void oldStatusRowsArePurged() throws Exception
	{
		String dID = local(call("alice", "IdcService", "DOC_INFO_BY_NAME", "dDocName", "INV42"), "dID");
		// A purge window of 0 days makes the test expect the INV42 status row to be removed.
		assertEquals("0", local(call("sysadmin", "IdcService", "PA_UPDATE_CONFIGURATIONS", "process.background.purge.status.info.time.window.in.days", "0"), "StatusCode"));
		Thread.sleep(20);
		new PurgeStatusInfoTask(BackgroundTaskType.PURGE_STATUS_INFO_TASK).run();
		assertEquals(null, statusRow(dID));
	}

	@Test
	@Order(8)
	void emptyRequiredValuesAreRefused() throws Exception
	{
		JsonObject refused = call("sysadmin", "IdcService", "PA_REGISTER_PROCESS", "applicationName", "", "processName", "ReviewDocument");
		assertEquals("-1 !csPARequiredFieldNotFound,Application Name", local(refused, "StatusCode") + " " + local(refused, "StatusMessageKey"));
		// The refused call added no registration, so the count stays at the one made in test 2.
		assertEquals(1, rows(call("sysadmin", "IdcService", "PA_GET_REGISTERED_PROCESSES"), "RegisteredProcesses").size());
		JsonObject script = call("alice", "IdcService", "EVALUATE_SCRIPT_FUNCTION", "ScriptFunction", "paIsProcessActive", "ScriptArg1", "");
		// An empty event ID makes the script function fail with StatusCode -1.
		assertEquals("-1", local(script, "StatusCode"));
	}
}
