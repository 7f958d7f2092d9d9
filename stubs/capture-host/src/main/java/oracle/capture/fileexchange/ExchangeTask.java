/*
 * Stand-in for the file-exchange library's task: one request to the file-exchange servlet,
 * <serverURL>?handler=<handler>&exop=<operation>&<parameters>, sent with the session cookies.
 */
package oracle.capture.fileexchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public abstract class ExchangeTask {
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();
	private URL serverURL;
	private String exchangeHandler;
	private List<String> sessionCookies;
	private HostnameVerifier hostnameVerifier;
	private SSLContext sslCtx;

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setServerURL(URL serverURL) {
		this.serverURL = serverURL;
	}

	public void setExchangeHandler(String exchangeHandler) {
		this.exchangeHandler = exchangeHandler;
	}

	public void setSessionCookies(List<String> sessionCookies) {
		this.sessionCookies = sessionCookies;
	}

	public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
		this.hostnameVerifier = hostnameVerifier;
	}

	public void setSslCtx(SSLContext sslCtx) {
		this.sslCtx = sslCtx;
	}

	/** Runs the exchange. */
	abstract void process() throws IOException;

	/** Opens the request for the operation ("u" upload, "d" download). */
	HttpURLConnection open(String operation) throws IOException {
		StringBuilder query = new StringBuilder("?handler=").append(encode(exchangeHandler)).append("&exop=").append(operation);
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			query.append('&').append(encode(parameter.getKey())).append('=').append(encode(parameter.getValue()));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(serverURL, serverURL.getPath() + query).openConnection();
		if (connection instanceof HttpsURLConnection) {
			if (sslCtx != null) {
				((HttpsURLConnection) connection).setSSLSocketFactory(sslCtx.getSocketFactory());
			}
			if (hostnameVerifier != null) {
				((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
			}
		}
		if (sessionCookies != null) {
			connection.setRequestProperty("Cookie", String.join("; ", sessionCookies));
		}
		connection.setUseCaches(false);
		return connection;
	}

	/** Fails unless the server answered 2xx. */
	static void checkResponse(HttpURLConnection connection) throws IOException {
		int code = connection.getResponseCode();
		if (code / 100 != 2) {
			throw new IOException("File exchange failed: HTTP " + code + " " + connection.getResponseMessage());
		}
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}
}
