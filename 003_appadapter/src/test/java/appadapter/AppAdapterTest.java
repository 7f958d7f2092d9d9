package appadapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zendatra.data.Workspace;
import zendatra.provider.Providers;
import zendatra.server.ServerMain;
import zendatra.shared.MetaFieldUtils;
import zendatra.shared.SharedObjects;

/** The install and start-up filters as the server start runs them, and setFAOptionalValues over HTTP. */
class AppAdapterTest
{
	static ServerMain server;

	@BeforeAll
	static void start() throws Exception
	{
		Properties settings = new Properties();
		settings.put("HttpServerPort", "0");
		settings.put("JdbcConnectionString", "jdbc:h2:mem:appadapter;MODE=Oracle;DB_CLOSE_DELAY=-1");
		server = ServerMain.start(settings);
	}

	static String call(String user, String query) throws Exception
	{
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + "/idcplg?" + query))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":pw").getBytes())).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
	}

	@Test
	void installCreatesTableAndMetadataFields() throws Exception
	{
		Workspace ws = (Workspace) Providers.getProvider("SystemDatabase").getProvider();
		assertEquals(2, ws.getColumnList("FADocClass").length);
		assertTrue(MetaFieldUtils.hasDocMetaDef("xafApplication"));
		assertTrue(MetaFieldUtils.hasDocMetaDef("xbusinessObjectValue5"));
	}

	@Test
	void startupSetsDefaultSearchUrl()
	{
		assertEquals("http://127.0.0.1:" + server.getPort() + "/idcplg/_p/min/af/trigger-FAProfile"
				+ "?IdcService=GET_SEARCH_RESULTS_FORCELOGIN&ResultTemplate=FA_LIST",
				SharedObjects.getEnvironmentValue("MA_SEARCH_URL"));
	}

	@Test
	void requestLocaleIsStoredOnce() throws Exception
	{
		String first = call("dana", "IdcService=FA_SET_OPTIONAL_VALUES&locale=de_DE");
		assertTrue(first.contains("\"dUserLocale\": \"Deutsch\"") && first.contains("\"copyAll\": \"true\""), first);
		String second = call("dana", "IdcService=FA_SET_OPTIONAL_VALUES&locale=de_DE");
		assertFalse(second.contains("copyAll"), second);
	}

	@Test
	void unknownLocaleChangesNothing() throws Exception
	{
		String body = call("erin", "IdcService=FA_SET_OPTIONAL_VALUES&locale=xx");
		assertTrue(body.contains("\"StatusCode\": \"0\"") && !body.contains("dUserLocale"), body);
	}
}
