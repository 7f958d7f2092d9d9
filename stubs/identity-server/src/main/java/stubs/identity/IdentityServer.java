// Stand-in for the identity cloud service that the identity integration calls, on 127.0.0.1:
// - POST /oauth2/v1/token (client Basic authorization, form body) with grant_type client_credentials,
//   password (username, password) or urn:ietf:params:oauth:grant-type:jwt-bearer (an RS256 assertion
//   whose issuer is the client, signed with the key of the certificate registered for that client, whose
//   x5t#S256 header is that certificate's SHA-256 thumbprint and whose subject is a known user). The answer
//   is {access_token, token_type, expires_in[, refresh_token when the scope asks offline_access]}; a refusal
//   is 401 invalid_client or 400 invalid_grant / unsupported_grant_type.
// - GET /admin/v1/Apps, /admin/v1/Groups, /admin/v1/Users?filter=... with "Authorization: Bearer <token>"
//   of a client-credentials token: the resources matching every clause `attribute eq "value"` of the
//   filter (clauses joined by " and "; a dotted attribute walks into objects and arrays; an attribute
//   "urn:...:Name:path" looks up path under the extension object "urn:...:Name").
// The directory (apps, groups, users) is a JSON file: the file named by -Didentity.data, else the
// class-path resource identity-data.json. An app with "clientSecret" is a client; its "certificate"
// (base64 X.509) checks its assertions. Secrets, passwords and certificates are never answered.
// - POST /oauth2/v1/introspect (client Basic authorization, form token=...): {active, sub, scope, exp,
//   token_type} of a token it issued that has not expired, else {active: false} (how a resource server
//   such as the process-automation stand-in checks the bearer tokens it is given).
// Port: -Didentity.port (default 16210; 0 = a free port).
package stubs.identity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonString;
import javax.json.JsonValue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class IdentityServer
{
	public static final String JWT_GRANT = "urn:ietf:params:oauth:grant-type:jwt-bearer";
	public static final String ADMIN_SCOPE = "urn:opc:idm:__myscopes__";
	static final int EXPIRES_IN = 3600;
	static final Pattern CLAUSE = Pattern.compile("\\s*(\\S+)\\s+eq\\s+\"((?:[^\"\\\\]|\\\\.)*)\"\\s*(and\\b|$)");

	/** An issued token: who it was issued to, whether that is a client (client-credentials), its scope. */
	record Token(String subject, boolean isClient, String scope, long expiresAt)
	{
	}

	protected JsonObject m_directory;
	protected Map<String, Token> m_tokens = new ConcurrentHashMap<>();
	protected HttpServer m_server;

	public static void main(String[] args) throws Exception
	{
		IdentityServer server = start(Integer.getInteger("identity.port", 16210), System.getProperty("identity.data"));
		System.out.println("Identity stand-in on http://127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}

	/** Starts the stand-in on 127.0.0.1:port with the directory of dataFile (null: the class-path resource). */
	public static IdentityServer start(int port, String dataFile) throws IOException
	{
		IdentityServer server = new IdentityServer();
		try (InputStream in = dataFile != null ? Files.newInputStream(Path.of(dataFile))
				: IdentityServer.class.getClassLoader().getResourceAsStream("identity-data.json"))
		{
			server.m_directory = Json.createReader(in).readObject();
		}
		server.m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.m_server.createContext("/oauth2/v1/token", server::token);
		server.m_server.createContext("/admin/v1/", server::search);
		server.m_server.createContext("/oauth2/v1/introspect", server::introspect);
		server.m_server.setExecutor(Executors.newCachedThreadPool());
		server.m_server.start();
		return server;
	}

	public int getPort()
	{
		return m_server.getAddress().getPort();
	}

	public void stop()
	{
		m_server.stop(0);
	}

	void token(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		JsonObject client = authenticateClient(exchange.getRequestHeaders().getFirst("Authorization"));
		if (!exchange.getRequestMethod().equals("POST") || client == null)
		{
			send(exchange, 401, error("invalid_client", "client authentication failed"));
			return;
		}
		String clientName = client.getString("name");
		String scope = form.getOrDefault("scope", "");
		String grant = form.getOrDefault("grant_type", "");
		String subject;
		switch (grant)
		{
			case "client_credentials" -> subject = clientName;
			case "password" ->
			{
				JsonObject user = find("users", "userName", form.get("username"));
				subject = user != null && user.getString("password", "").equals(form.get("password")) ? user.getString("userName") : null;
			}
			case JWT_GRANT -> subject = checkAssertion(form.get("assertion"), client);
			default ->
			{
				send(exchange, 400, error("unsupported_grant_type", grant));
				return;
			}
		}
		if (subject == null)
		{
			send(exchange, 400, error("invalid_grant", "the grant is not valid for client " + clientName));
			return;
		}
		JsonObjectBuilder reply = Json.createObjectBuilder().add("access_token", issue(subject, grant.equals("client_credentials"), scope))
				.add("token_type", "Bearer").add("expires_in", EXPIRES_IN);
		if (List.of(scope.split(" ")).contains("offline_access") && !grant.equals("client_credentials"))
		{
			reply.add("refresh_token", UUID.randomUUID().toString());
		}
		send(exchange, 200, reply.build());
	}

	String issue(String subject, boolean isClient, String scope)
	{
		String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
		m_tokens.put(token, new Token(subject, isClient, scope, System.currentTimeMillis() + EXPIRES_IN * 1000L));
		return token;
	}

	/** The client app whose name and secret are in the Basic authorization, else null. */
	JsonObject authenticateClient(String authorization)
	{
		if (authorization == null || !authorization.startsWith("Basic "))
		{
			return null;
		}
		String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = pair.indexOf(':');
		JsonObject app = colon < 0 ? null : find("apps", "name", pair.substring(0, colon));
		return app != null && app.containsKey("clientSecret") && app.getString("clientSecret").equals(pair.substring(colon + 1)) ? app : null;
	}

	/** The assertion's subject when it is a valid RS256 user assertion of this client, else null. */
	String checkAssertion(String assertion, JsonObject client)
	{
		String[] parts = assertion == null ? new String[0] : assertion.split("\\.");
		if (parts.length != 3 || !client.containsKey("certificate"))
		{
			return null;
		}
		try
		{
			Base64.Decoder b64url = Base64.getUrlDecoder();
			JsonObject header = Json.createReader(new StringReader(new String(b64url.decode(parts[0]), StandardCharsets.UTF_8))).readObject();
			JsonObject claims = Json.createReader(new StringReader(new String(b64url.decode(parts[1]), StandardCharsets.UTF_8))).readObject();
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
					new ByteArrayInputStream(Base64.getDecoder().decode(client.getString("certificate"))));
			String thumbprint = Base64.getUrlEncoder().withoutPadding().encodeToString(
					MessageDigest.getInstance("SHA-256").digest(cert.getEncoded()));
			Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(cert.getPublicKey());
			verifier.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
			long now = System.currentTimeMillis() / 1000;
			boolean valid = "RS256".equals(header.getString("alg", null)) && thumbprint.equals(header.getString("x5t#S256", null))
					&& verifier.verify(b64url.decode(parts[2])) && client.getString("name").equals(claims.getString("iss", null))
					&& claims.getJsonNumber("exp").longValue() > now && claims.getJsonNumber("nbf").longValue() <= now + 60;
			JsonObject user = valid ? find("users", "userName", claims.getString("sub", null)) : null;
			return user == null ? null : user.getString("userName");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	void search(HttpExchange exchange) throws IOException
	{
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		Token token = authorization == null || !authorization.startsWith("Bearer ") ? null : m_tokens.get(authorization.substring(7).trim());
		if (token == null || !token.isClient() || token.expiresAt() < System.currentTimeMillis()
				|| !List.of(token.scope().split(" ")).contains(ADMIN_SCOPE))
		{
			send(exchange, 401, error("invalid_token", "a client token with scope " + ADMIN_SCOPE + " is needed"));
			return;
		}
		String kind = Map.of("Apps", "apps", "Groups", "groups", "Users", "users")
				.get(exchange.getRequestURI().getPath().substring("/admin/v1/".length()));
		String filter = parseForm(exchange.getRequestURI().getRawQuery()).getOrDefault("filter", "");
		List<String[]> clauses = new ArrayList<>();
		Matcher m = CLAUSE.matcher(filter);
		int end = 0;
		while (end < filter.length() && m.find(end) && m.start() == end)
		{
			clauses.add(new String[] {m.group(1), m.group(2).replaceAll("\\\\(.)", "$1")});
			end = m.end();
		}
		if (kind == null || end < filter.trim().length())
		{
			send(exchange, 400, error("invalid_request", "unknown resource or filter not understood: " + filter));
			return;
		}
		JsonArrayBuilder found = Json.createArrayBuilder();
		int count = 0;
		for (JsonValue value : m_directory.getJsonArray(kind))
		{
			JsonObject resource = value.asJsonObject();
			if (clauses.stream().allMatch(c -> matches(resource, c[0], c[1])))
			{
				JsonObjectBuilder shown = Json.createObjectBuilder(resource);
				List.of("clientSecret", "password", "certificate").forEach(shown::remove);
				found.add(shown);
				count++;
			}
		}
		send(exchange, 200, Json.createObjectBuilder().add("schemas", Json.createArrayBuilder().add("urn:ietf:params:scim:api:messages:2.0:ListResponse"))
				.add("totalResults", count).add("Resources", found).build());
	}

	/** Whether any value reached by the attribute path equals the value. */
	static boolean matches(JsonObject resource, String attribute, String expected)
	{
		List<JsonValue> current = new ArrayList<>(List.of(resource));
		String path = attribute;
		if (attribute.startsWith("urn:"))
		{
			int colon = attribute.lastIndexOf(':');
			JsonValue extension = resource.get(attribute.substring(0, colon));
			current = extension == null ? List.of() : new ArrayList<>(List.of(extension));
			path = attribute.substring(colon + 1);
		}
		for (String name : path.split("\\."))
		{
			List<JsonValue> next = new ArrayList<>();
			for (JsonValue v : current)
			{
				List<JsonValue> items = v instanceof JsonArray array ? array : List.of(v);
				for (JsonValue item : items)
				{
					if (item instanceof JsonObject obj && obj.containsKey(name))
					{
						JsonValue child = obj.get(name);
						next.addAll(child instanceof JsonArray array ? array : List.of(child));
					}
				}
			}
			current = next;
		}
		return current.stream().anyMatch(v -> v instanceof JsonString s && s.getString().equals(expected));
	}

	JsonObject find(String kind, String key, String value)
	{
		for (JsonValue v : m_directory.getJsonArray(kind))
		{
			if (value != null && value.equals(v.asJsonObject().getString(key, null)))
			{
				return v.asJsonObject();
			}
		}
		return null;
	}

	static Map<String, String> parseForm(String encoded)
	{
		Map<String, String> form = new HashMap<>();
		if (encoded != null && !encoded.isEmpty())
		{
			for (String pair : encoded.split("&"))
			{
				int eq = pair.indexOf('=');
				form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	static JsonObject error(String code, String description)
	{
		return Json.createObjectBuilder().add("error", code).add("error_description", description).build();
	}

	static void send(HttpExchange exchange, int status, JsonObject body) throws IOException
	{
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	void introspect(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		if (!exchange.getRequestMethod().equals("POST") || authenticateClient(exchange.getRequestHeaders().getFirst("Authorization")) == null)
		{
			send(exchange, 401, error("invalid_client", "client authentication failed"));
			return;
		}
		Token token = m_tokens.get(form.getOrDefault("token", ""));
		JsonObjectBuilder reply = Json.createObjectBuilder().add("active", token != null && token.expiresAt() > System.currentTimeMillis());
		if (token != null && token.expiresAt() > System.currentTimeMillis())
		{
			reply.add("sub", token.subject()).add("scope", token.scope()).add("exp", token.expiresAt() / 1000).add("token_type", "Bearer");
		}
		send(exchange, 200, reply.build());
	}
}
