// Stand-in for the browser office editor's discovery endpoint: serves on 127.0.0.1 (GET /hosting/discovery)
// the discovery XML of the apps it edits (Word, Excel, PowerPoint), each action (view, edit, editnew) with
// the extensions it opens and its editor page URL with placeholders, and the editor's proof keys (current
// and old RSA keys, kept in a key file so that they survive a restart). As the editor signs its callbacks
// to the host, proofHeaders signs a callback with the current key. The editor pages themselves are not
// rebuilt.
//   java -cp stubs/wopi-discovery/target/classes wopidiscovery.WopiDiscoveryServer [port]   serves discovery
//   java -cp stubs/wopi-discovery/target/classes wopidiscovery.WopiDiscoveryServer sign TOKEN URL   prints proof headers
// The key file is the system property wopi.proof.key.file (default wopi-proof-keys.bin in the temporary folder).
package wopidiscovery;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WopiDiscoveryServer
{
	/** .NET ticks (100 ns since year 1) at the Unix epoch */
	static final long EPOCH_TICKS = 621355968000000000L;

	/** app -> action -> extensions */
	static final Map<String, Map<String, List<String>>> APPS = new LinkedHashMap<>();
	static
	{
		APPS.put("Word", Map.of("view", List.of("docx", "doc", "odt"), "edit", List.of("docx", "odt"), "editnew", List.of("docx")));
		APPS.put("Excel", Map.of("view", List.of("xlsx", "xls", "ods"), "edit", List.of("xlsx", "ods"), "editnew", List.of("xlsx")));
		APPS.put("PowerPoint", Map.of("view", List.of("pptx", "ppt", "odp"), "edit", List.of("pptx", "odp"), "editnew", List.of("pptx")));
	}

	protected HttpServer m_server;
	protected KeyPair m_key;
	protected KeyPair m_oldKey;

	public WopiDiscoveryServer() throws IOException, GeneralSecurityException
	{
		loadKeys();
	}

	public static void main(String[] args) throws Exception
	{
		WopiDiscoveryServer server = new WopiDiscoveryServer();
		if (args.length == 3 && args[0].equals("sign"))
		{
			server.proofHeaders(args[1], args[2]).forEach((name, value) -> System.out.println(name + ": " + value));
			return;
		}
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 16280);
		System.out.println("Serving " + server.getDiscoveryUrl());
	}

	/** Serves discovery on 127.0.0.1:port (0: a free port). */
	public void start(int port) throws IOException
	{
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		m_server.createContext("/hosting/discovery", this::discovery);
		m_server.start();
	}

	public String getDiscoveryUrl()
	{
		return "http://127.0.0.1:" + m_server.getAddress().getPort() + "/hosting/discovery";
	}

	protected void discovery(HttpExchange exchange) throws IOException
	{
		byte[] body = (exchange.getRequestMethod().equals("GET") ? discoveryXml() : "").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(exchange.getRequestMethod().equals("GET") ? 200 : 405, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	/** The discovery document; editor pages are below this server's own address. */
	public String discoveryXml()
	{
		String base = "http://127.0.0.1:" + m_server.getAddress().getPort();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<wopi-discovery>\n<net-zone name=\"external-http\">\n");
		APPS.forEach((app, actions) -> {
			String page = base + "/" + app.toLowerCase();
			xml.append("<app name=\"").append(app).append("\" favIconUrl=\"").append(page).append("/favicon.ico\">\n");
			actions.forEach((action, extensions) -> extensions.forEach(ext -> xml.append("<action name=\"").append(action)
					.append("\" ext=\"").append(ext).append("\" default=\"").append(action.equals("view"))
					.append("\" urlsrc=\"").append(page).append("/").append(action)
					.append(".aspx?&lt;ui=UI_LLCC&amp;&gt;&lt;rs=DC_LLCC&amp;&gt;&lt;hid=HOST_SESSION_ID&amp;&gt;\"/>\n")));
			xml.append("</app>\n");
		});
		xml.append("</net-zone>\n<proof-key ").append(keyAttributes("", m_key)).append(keyAttributes("old", m_oldKey)).append("/>\n");
		return xml.append("</wopi-discovery>\n").toString();
	}

	static String keyAttributes(String prefix, KeyPair key)
	{
		RSAPublicKey pub = (RSAPublicKey) key.getPublic();
		Base64.Encoder b64 = Base64.getEncoder();
		return prefix + "value=\"" + b64.encodeToString(pub.getEncoded()) + "\" " + prefix + "modulus=\""
				+ b64.encodeToString(unsigned(pub.getModulus())) + "\" " + prefix + "exponent=\""
				+ b64.encodeToString(unsigned(pub.getPublicExponent())) + "\" ";
	}

	static byte[] unsigned(BigInteger n)
	{
		byte[] bytes = n.toByteArray();
		return bytes[0] == 0 && bytes.length > 1 ? java.util.Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
	}

	/**
	 * The proof headers the editor sends with a callback to url with the access token: X-WOPI-TimeStamp
	 * (now, in .NET ticks), X-WOPI-Proof (signed with the current key) and X-WOPI-ProofOld (the old key).
	 */
	public Map<String, String> proofHeaders(String token, String url) throws GeneralSecurityException
	{
		long ticks = System.currentTimeMillis() * 10000 + EPOCH_TICKS;
		byte[] tokenBytes = token.getBytes(StandardCharsets.UTF_8);
		byte[] urlBytes = url.toUpperCase().getBytes(StandardCharsets.UTF_8);
		byte[] data = ByteBuffer.allocate(4 + tokenBytes.length + 4 + urlBytes.length + 12).putInt(tokenBytes.length).put(tokenBytes)
				.putInt(urlBytes.length).put(urlBytes).putInt(8).putLong(ticks).array();
		Map<String, String> headers = new LinkedHashMap<>();
		headers.put("X-WOPI-TimeStamp", String.valueOf(ticks));
		headers.put("X-WOPI-Proof", sign(m_key, data));
		headers.put("X-WOPI-ProofOld", sign(m_oldKey, data));
		return headers;
	}

	static String sign(KeyPair key, byte[] data) throws GeneralSecurityException
	{
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(key.getPrivate());
		signature.update(data);
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	/** Reads the current and old key pairs from the key file, made (and written) on the first start. */
	protected void loadKeys() throws IOException, GeneralSecurityException
	{
		File file = new File(System.getProperty("wopi.proof.key.file",
				new File(System.getProperty("java.io.tmpdir"), "wopi-proof-keys.bin").getPath()));
		if (!file.exists())
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file)))
			{
				for (KeyPair pair : new KeyPair[] {generator.generateKeyPair(), generator.generateKeyPair()})
				{
					for (byte[] encoded : new byte[][] {pair.getPublic().getEncoded(), pair.getPrivate().getEncoded()})
					{
						out.writeInt(encoded.length);
						out.write(encoded);
					}
				}
			}
		}
		KeyFactory rsa = KeyFactory.getInstance("RSA");
		try (DataInputStream in = new DataInputStream(new FileInputStream(file)))
		{
			m_key = new KeyPair(rsa.generatePublic(new X509EncodedKeySpec(read(in))), rsa.generatePrivate(new PKCS8EncodedKeySpec(read(in))));
			m_oldKey = new KeyPair(rsa.generatePublic(new X509EncodedKeySpec(read(in))), rsa.generatePrivate(new PKCS8EncodedKeySpec(read(in))));
		}
	}

	static byte[] read(DataInputStream in) throws IOException
	{
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return bytes;
	}
}
