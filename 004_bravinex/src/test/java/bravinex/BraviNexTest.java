package bravinex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zendatra.server.ServerMain;

/** SCTR_EXECUTE_QUERY through the running server. */
class BraviNexTest
{
	static ServerMain server;

	@BeforeAll
	static void start() throws Exception
	{
		Properties settings = new Properties();
		settings.put("HttpServerPort", "0");
		settings.put("JdbcConnectionString", "jdbc:h2:mem:bravinex;MODE=Oracle;DB_CLOSE_DELAY=-1");
		server = ServerMain.start(settings);
	}

	static String call(String user, String query) throws Exception
	{
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + "/idcplg?" + query))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":pw").getBytes())).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
	}

	@Test
	void queryDefinitionReturnsItsRows() throws Exception
	{
		String body = call("carol", "IdcService=SCTR_EXECUTE_QUERY&QueryName=SctrUserList&dName=car%25");
		assertTrue(body.contains("\"StatusCode\": \"0\""), body);
		assertTrue(body.contains("\"SctrQueryResults\": {\"fields\": [\"dName\", \"dFullName\", \"dEmail\", \"dUserLocale\"], \"rows\": [[\"carol\""), body);
	}

	@Test
	void unknownQueryIsAnError() throws Exception
	{
		String body = call("carol", "IdcService=SCTR_EXECUTE_QUERY&QueryName=NoSuchQuery");
		assertTrue(body.contains("\"StatusCode\": \"-1\""), body);
		assertTrue(!body.contains("SctrQueryResults"), body);
	}
}
