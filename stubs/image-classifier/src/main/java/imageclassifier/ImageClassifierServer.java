// Stand-in for the image-classification REST service of a cloud database (not available here), on 127.0.0.1:
// POST /omlusers/tenants/{tenancy}/databases/{database}/api/oauth2/v1/token with {"grant_type":"password",
// "username","password"} answers {"accessToken": a JWT (HS256, key made at the start) whose payload holds sub and
// exp}; POST /omlmod/v1/cognitive-image/classification with "Authorization: Bearer <token>" and a multipart body
// (imageData: the image, topN: how many labels) answers {"scoringResults":[{"id":"0","classifications":[{"label",
// "probability"}]}]}, the labels computed from the image by ImageLabels. A wrong password is 401, a missing,
// forged or expired token 401, an image that ImageIO cannot read 400. The one user is -Dimageclassifier.user /
// -Dimageclassifier.password (default tagger / tagger-secret-1, the entry smartcontent.tagging of the
// credential-store stand-in). Start: java imageclassifier.ImageClassifierServer [port] (else 16230; 0: free).
package imageclassifier;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonReader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ImageClassifierServer
{
	protected final byte[] m_key = new byte[32];
	protected final String m_user = System.getProperty("imageclassifier.user", "tagger");
	protected final String m_password = System.getProperty("imageclassifier.password", "tagger-secret-1");
	protected HttpServer m_server;

	public static void main(String[] args) throws IOException
	{
		ImageClassifierServer server = new ImageClassifierServer();
		server.start(Integer.parseInt(args.length > 0 ? args[0] : "16230"));
		System.out.println("Image classifier on http://127.0.0.1:" + server.getPort());
	}

	public void start(int port) throws IOException
	{
		new SecureRandom().nextBytes(m_key);
		// The stub serves plain HTTP and listens only on the loopback address, unlike the cloud
		// service it imitates, which is reached over HTTPS, so a client pointed here needs an http
		// URL.
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		m_server.createContext("/", this::handle);
		m_server.setExecutor(Executors.newCachedThreadPool());
		m_server.start();
	}

	public int getPort()
	{
		return m_server.getAddress().getPort();
	}

	public void stop()
	{
		m_server.stop(0);
	}

	protected void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		int status = 200;
		JsonObject answer;
		try
		{
			if (!exchange.getRequestMethod().equals("POST"))
			{
				throw new ServiceError(405, "method not allowed");
			}
			if (path.matches("/omlusers/tenants/[^/]+/databases/[^/]+/api/oauth2/v1/token"))
			{
				answer = token(body);
			}
			else if (path.equals("/omlmod/v1/cognitive-image/classification"))
			{
				checkToken(exchange.getRequestHeaders().getFirst("Authorization"));
				answer = classify(exchange.getRequestHeaders().getFirst("Content-Type"), body);
			}
			else
			{
				throw new ServiceError(404, "no such resource " + path);
			}
		}
		catch (ServiceError e)
		{
			status = e.m_status;
			answer = Json.createObjectBuilder().add("errorMessage", e.getMessage()).build();
		}
		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody())
		{
			os.write(out);
		}
	}

	protected JsonObject token(byte[] body)
	{
		JsonObject request;
		try (JsonReader reader = Json.createReader(new StringReader(new String(body, StandardCharsets.UTF_8))))
		{
			request = reader.readObject();
		}
		catch (RuntimeException e)
		{
			throw new ServiceError(400, "the token request is not JSON");
		}
		if (!"password".equals(request.getString("grant_type", "")) || !m_user.equals(request.getString("username", ""))
				|| !MessageDigest.isEqual(m_password.getBytes(StandardCharsets.UTF_8), request.getString("password", "").getBytes(StandardCharsets.UTF_8)))
		{
			throw new ServiceError(401, "invalid user name or password");
		}
		Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
		String unsigned = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
				+ b64.encodeToString(Json.createObjectBuilder().add("sub", m_user)
						.add("exp", System.currentTimeMillis() / 1000 + 3600).build().toString().getBytes(StandardCharsets.UTF_8));
		return Json.createObjectBuilder().add("accessToken", unsigned + "." + b64.encodeToString(sign(unsigned))).build();
	}

	protected byte[] sign(String text)
	{
		try
		{
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(m_key, "HmacSHA256"));
			return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	protected void checkToken(String authorization)
	{
		String[] parts = authorization == null || !authorization.startsWith("Bearer ") ? new String[0] : authorization.substring(7).split("\\.");
		if (parts.length != 3 || !MessageDigest.isEqual(sign(parts[0] + "." + parts[1]), Base64.getUrlDecoder().decode(parts[2])))
		{
			throw new ServiceError(401, "missing or invalid access token");
		}
		try (JsonReader reader = Json.createReader(new StringReader(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8))))
		{
			if (reader.readObject().getJsonNumber("exp").longValue() < System.currentTimeMillis() / 1000)
			{
				throw new ServiceError(401, "the access token has expired");
			}
		}
	}

	protected JsonObject classify(String contentType, byte[] body) throws IOException
	{
		Map<String, byte[]> parts = Multipart.parse(contentType, body);
		byte[] image = parts.get("imageData");
		if (image == null)
		{
			throw new ServiceError(400, "the part imageData is missing");
		}
		int topN = parts.containsKey("topN") ? Integer.parseInt(new String(parts.get("topN"), StandardCharsets.UTF_8).trim()) : 5;
		java.awt.image.BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
		if (img == null)
		{
			throw new ServiceError(400, "the image format is not supported");
		}
		JsonArrayBuilder classifications = Json.createArrayBuilder();
		ImageLabels.labels(img).entrySet().stream().limit(topN).forEach(e -> classifications.add(
				Json.createObjectBuilder().add("label", e.getKey()).add("probability", Math.round(e.getValue() * 10000) / 10000.0)));
		return Json.createObjectBuilder().add("scoringResults", Json.createArrayBuilder().add(
				Json.createObjectBuilder().add("id", "0").add("classifications", classifications))).build();
	}

	static class ServiceError extends RuntimeException
	{
		final int m_status;

		ServiceError(int status, String message)
		{
			super(message);
			m_status = status;
		}
	}
}
