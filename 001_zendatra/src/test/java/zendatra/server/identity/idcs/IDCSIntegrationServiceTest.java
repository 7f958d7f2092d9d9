/*
 * Integration tests that start an IdentityServer from the stubs package and a ServerMain pointed
 * at it, once for the whole class, then drive the identity features over HTTP and check the
 * response body as text. The identity server is started first because the server's IDCSEndpoint
 * setting is built from its port. Requests go through send, either as service calls under /idcplg
 * via call or as REST paths. One test also reads the in-memory database directly. All tests share
 * one server and database, so relayed codes and synced users persist between tests, and the two
 * code tests use different state values.
 */
package zendatra.server.identity.idcs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.identity.IdentityServer;
import zendatra.server.ServerMain;
import zendatra.server.identity.idcs.requests.ServiceCredentialTokenRequest;

/**
 * The identity component's services, its user provider and its REST calls, through the running server and
 * the identity stand-in.
 */
class IDCSIntegrationServiceTest
{
	/**
	 * DB_CLOSE_DELAY=-1 keeps the named H2 in-memory database for the life of the JVM, so the
	 * test's own DriverManager connection sees the same Users table the server wrote to.
	 */
	static final String DB = "jdbc:h2:mem:identity;MODE=Oracle;DB_CLOSE_DELAY=-1";
	static IdentityServer identity;
	static ServerMain server;

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception
	{
		// Port 0 is passed here, and the real port is read back with getPort for the IDCSEndpoint
		// setting and for the expected idcsUrl.
		identity = IdentityServer.start(0, null);
		Properties settings = new Properties();
		// Port 0 here too; send builds every URL from server.getPort().
		settings.put("HttpServerPort", "0");
		settings.put("JdbcConnectionString", DB);
		// The provider directory sits under the JUnit temporary directory, which JUnit creates for
		// this class and deletes afterwards.
		settings.put("ProviderDir", dir.resolve("providers").toString());
		settings.put("IDCSEndpoint", "http://127.0.0.1:" + identity.getPort());
		settings.put("IDCSPrimaryAudience", "127.0.0.1:16200");
		// ReportingApp is the user that the client-app sign-in test calls as.
		settings.put("IDCSRegisteredIntegrationClients", "ReportingApp");
		server = ServerMain.start(settings);
	}

	@AfterAll
	static void stop()
	{
		server.stop();
		identity.stop();
	}

	static String call(String user, String query) throws Exception
	{
		return send(user, "/idcplg?" + query, null);
	}

	/** A GET, or with a form a POST, of the path as the user (null: anonymous). */
	static String send(String user, String path, String form) throws Exception
	{
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + path));
		if (user != null)
		{
			// Every user signs in with password pw, e.g. jdoe sends Basic with the Base64 of
			// jdoe:pw.
			request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":pw").getBytes()));
		}
		if (form != null)
		{
			// With no form the builder keeps its default method, GET.
			request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
		}
		// Only the body is returned, whatever the status code, so each test judges the outcome
		// from the body text.
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	@Test
	void signedInUserGetsTokenBySignedAssertion() throws Exception
	{
		String body = call("jdoe", "IdcService=GENERATE_OAUTH_TOKEN");
		// Service responses put a space after each colon and send expiresIn as the string "3600",
		// unlike the compact REST JSON.
		assertTrue(body.contains("\"StatusCode\": \"0\"") && body.contains("\"accessToken\": \"") && body.contains("\"refreshToken\": \"")
				&& body.contains("\"tokenType\": \"Bearer\"") && body.contains("\"expiresIn\": \"3600\""), body);
	}

	@Test
	void userUnknownToIdentityServiceGetsNoToken() throws Exception
	{
		String body = call("mallory", "IdcService=GENERATE_OAUTH_TOKEN");
		assertTrue(body.contains("\"StatusMessage\": \"Unable to get an OAuth token for the user mallory.\"") && !body.contains("accessToken"), body);
		// With no user, no Authorization header is sent, so the request is anonymous.
		assertTrue(call(null, "IdcService=GENERATE_OAUTH_TOKEN").contains("only given to a signed-in user"));
	}

	@Test
	void serverGetsClientToken() throws Exception
	{
		// This calls the request class directly, without HTTP.
		assertNotNull(new ServiceCredentialTokenRequest().getToken().getAccessToken());
	}

	@Test
	void applicationIsLookedUpByScope() throws Exception
	{
		String body = call("jdoe", "IdcService=GET_IDCS_APPLICATION&dAppName=desktop");
		assertTrue(body.contains("\"clientId\": \"DesktopClient\"") && body.contains("\"appName\": \"desktop\"")
				&& body.contains("\"redirectUris\": \"http://127.0.0.1:16299/desktop/callback\"")
				&& body.contains("\"scope\": \"127.0.0.1:16200/wcc:opc:all\""), body);
		assertTrue(call("jdoe", "IdcService=GET_IDCS_APPLICATION&dAppName=mobile").contains("IDCSApplication.mobile.ClientID not configured"));
	}

	@Test
	void codeIsRelayedOnceByState() throws Exception
	{
		assertTrue(call("jdoe", "IdcService=SET_OAUTH_CODE&code=c-42&state=s-1").contains("\"StatusCode\": \"0\""));
		// The GET is made anonymously, with only the state to find the code.
		assertTrue(call(null, "IdcService=GET_OAUTH_CODE&state=s-1").contains("\"code\": \"c-42\""));
		// A second read of the same state fails, so a code is handed out once.
		assertTrue(call(null, "IdcService=GET_OAUTH_CODE&state=s-1").contains("Code not found by state=s-1"));
	}

	@Test
	void clientAppsOfTheGroupBecomeUsers() throws Exception
	{
		assertTrue(call("sysadmin", "IdcService=SYNC_IDCS_CLIENT_APPS").contains("\"StatusCode\": \"0\""));
		// Both resources close at the end of the block; the columns are read by position,
		// dFullName first.
		try (Connection c = DriverManager.getConnection(DB, "sa", "");
				ResultSet rs = c.createStatement().executeQuery("SELECT dFullName, dEmail FROM Users WHERE dName = 'IntegrationApp'"))
		{
			assertTrue(rs.next());
			assertEquals("Integration app", rs.getString(1));
			assertEquals("IntegrationApp", rs.getString(2));
		}
	}

	@Test
	void clientAppSignsInWithItsGroupsAsRolesAndAccounts() throws Exception
	{
		String body = call("ReportingApp", "IdcService=GET_IDCS_APPLICATION&dAppName=desktop");
		assertTrue(body.contains("\"UserRoles\": \"contributor,sysmanager,admin,refineryadmin,rmaadmin,pcmadmin,ermadmin,guest\"")
				&& body.contains("\"UserAccounts\": \"Finance,#all,#none\""), body);
	}

	@Test
	void tokenOverRest() throws Exception
	{
		String body = send("jdoe", "/documents/wcc/api/v1.1/token", null);
		// The regex allows hyphens only in refreshToken and expects expiresIn as a bare number.
		assertTrue(body.matches("\\{\"accessToken\":\"\\w+\",\"refreshToken\":\"[\\w-]+\",\"tokenType\":\"Bearer\",\"expiresIn\":3600}"), body);
	}

	@Test
	void applicationAndCodeOverRest() throws Exception
	{
		String rest = "/documents/wcc/api/v1.1/applications/";
		// links is serialized as null, and idcsUrl equals the configured IDCSEndpoint.
		assertEquals("{\"appName\":\"desktop\",\"clientId\":\"DesktopClient\",\"redirectUri\":\"http://127.0.0.1:16299/desktop/callback\","
				+ "\"scope\":\"127.0.0.1:16200/wcc:opc:all\",\"idcsUrl\":\"http://127.0.0.1:" + identity.getPort() + "\",\"links\":null}",
				send("jdoe", rest + "desktop", null));
		// The POST answers with both values, state first, then code.
		assertEquals("{\"state\":\"r-1\",\"code\":\"c-9\"}", send("jdoe", rest + "code", "code=c-9&state=r-1"));
		assertEquals("{\"state\":\"r-1\",\"code\":\"c-9\"}", send(null, rest + "code?state=r-1", null));
	}
}
