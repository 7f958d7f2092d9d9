package zendatra.multithread.indexer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The multi-thread indexer with the OpenSearch engine, from the server's start, over HTTPS with a CA made here
 * (its PEM file in OS_CERT_PATH).
 */
class OpenSearchIndexingTest extends IndexerServerTest
{
	@BeforeAll
	static void startServer() throws Exception
	{
		Path certs = Files.createTempDirectory("osca");
		String pw = "changeit";
		// "bc:c" marks this key as a CA so it can sign the server certificate; every certificate
		// here is valid for two days.
		keytool(certs, "-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-dname", "CN=test-ca", "-ext", "bc:c", "-validity", "2", "-keystore", "ca.p12", "-storepass", pw);
		keytool(certs, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2", "-keystore", "server.p12", "-storepass", pw);
		keytool(certs, "-certreq", "-alias", "server", "-keystore", "server.p12", "-storepass", pw, "-file", "server.csr");
		// The IP subject alternative name lets hostname checks pass for connections to 127.0.0.1.
		keytool(certs, "-gencert", "-alias", "ca", "-keystore", "ca.p12", "-storepass", pw, "-infile", "server.csr", "-outfile", "server.crt", "-ext", "san=ip:127.0.0.1", "-validity", "2");
		keytool(certs, "-exportcert", "-alias", "ca", "-keystore", "ca.p12", "-storepass", pw, "-rfc", "-file", "ca.pem");
		// The CA goes into the server keystore first because keytool only accepts the signed reply
		// when its issuer is already known.
		keytool(certs, "-importcert", "-alias", "ca", "-keystore", "server.p12", "-storepass", pw, "-file", "ca.pem", "-noprompt");
		keytool(certs, "-importcert", "-alias", "server", "-keystore", "server.p12", "-storepass", pw, "-file", "server.crt");
		engine.startTls(0, certs.resolve("server.p12").toFile(), pw.toCharArray());
		Properties https = new Properties();
		https.put("OS_CONNECTION_STRINGS", "127.0.0.1:" + engine.getTlsPort());
		https.put("OpenSearchSecured", "1");
		https.put("OS_CERT_PATH", certs.resolve("ca.pem").toString());
		start("OPENSEARCH", "os1", https);
	}

	static void keytool(Path certs, String... args) throws Exception
	{
		// Three slots beyond args: the keytool path first and "-storetype PKCS12" last, added to
		// every command.
		String[] command = new String[args.length + 3];
		command[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
		System.arraycopy(args, 0, command, 1, args.length);
		command[args.length + 1] = "-storetype";
		command[args.length + 2] = "PKCS12";
		Process p = new ProcessBuilder(command).directory(certs.toFile()).redirectErrorStream(true).start();
		// The merged output is read to the end before waitFor, so keytool cannot stall on a full
		// pipe, and it is shown if the exit code is not 0.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
	}

	@Test
	void documentIsIndexedAndDeleted() throws Exception
	{
		checkin("OSDOC1", "Travel policy", "economy class for short flights");
		String doc = await("/os1_public/_doc/OSDOC1", b -> b.contains("\"found\":true"));
		assertTrue(doc.contains("economy class for short flights") && doc.contains("Travel policy"), doc);
		assertTrue(call("DELETE_DOC", "dDocName", "OSDOC1").contains("\"StatusCode\": \"0\""));
		await("/os1_public/_doc/OSDOC1", b -> b.contains("\"found\":false"));
	}
}
