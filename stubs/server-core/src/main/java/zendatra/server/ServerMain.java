// Stand-in for the server core's start: reads the settings (the components' defaults, then the class-path
// file config/config.cfg, then every -D system property), opens the system database,
// loads every registered component, runs the start-up hooks and serves HTTP on 127.0.0.1:HttpServerPort.
// A request to HttpCgiPath with IdcService=NAME (query string or form body) runs that service and answers
// with its binder as JSON. The request's user is the Basic-authorization user name (no password check:
// sign-in is not rebuilt), else "anonymous"; a user seen for the first time gets a row in Users.
package zendatra.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import zendatra.common.LocaleResources;
import zendatra.common.Report;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.PropParameters;
import zendatra.data.ResultSet;
import zendatra.jdbc.JdbcWorkspace;
import zendatra.json.JsonUtils;
import zendatra.provider.Provider;
import zendatra.provider.Providers;
import zendatra.shared.MetaFieldUtils;
import zendatra.shared.PluginFilters;
import zendatra.shared.SharedObjects;
import zendatra.shared.UserData;

public class ServerMain
{
	public static final String[] STARTUP_HOOKS = {"createSystemProviders", "extraAfterProvidersStartedInit",
			"extraBeforeCacheLoadInit", "initSubjects", "extraAfterServicesLoadInit", "initSearchIndexer"};

	protected JdbcWorkspace m_workspace;
	protected HttpServer m_httpServer;
	protected IndexerMonitor m_indexerMonitor;

	public static void main(String[] args) throws Exception
	{
		ServerMain server = start(new Properties());
		System.out.println("Serving " + DirectoryLocator.getCgiWebUrl(true) + "?IdcService=...");
		Thread.currentThread().join();
	}

	/** Starts the server; overrides (e.g. HttpServerPort=0 for a free port) win over every other setting. */
	public static ServerMain start(Properties overrides) throws Exception
	{
		ServerMain server = new ServerMain();
		ComponentLoader loader = new ComponentLoader();
		Properties env = SharedObjects.getEnvironment();
		loader.loadSettings(env);
		try (InputStream in = ServerMain.class.getClassLoader().getResourceAsStream("config/config.cfg"))
		{
			if (in != null)
			{
				ComponentLoader.loadKeyValues(new String(in.readAllBytes(), StandardCharsets.UTF_8).lines()
						.map(String::trim).filter(l -> l.contains("=") && !l.startsWith("#")).toList(), env);
			}
		}
		System.getProperties().stringPropertyNames().forEach(key -> env.put(key, System.getProperty(key)));
		env.putAll(overrides);

		server.m_workspace = new JdbcWorkspace(env.getProperty("JdbcConnectionString"), env.getProperty("JdbcUser"),
				env.getProperty("JdbcPassword"));
		Providers.addProvider("SystemDatabase", new Provider("SystemDatabase", "database", server.m_workspace));
		loader.loadComponents(server.m_workspace);
		MetaFieldUtils.loadDocMetaDefinition(server.m_workspace);

		server.m_httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1",
				SharedObjects.getEnvironmentInt("HttpServerPort", 0)), 0);
		SharedObjects.putEnvironmentValue("HttpServerAddress", "127.0.0.1:" + server.getPort());
		IdcExtendedLoader startContext = new IdcExtendedLoader();
		for (String hook : STARTUP_HOOKS)
		{
			PluginFilters.filter(hook, server.m_workspace, new DataBinder(SharedObjects.getEnvironment()), startContext);
			if (hook.equals("createSystemProviders"))
			{
				Providers.startProviders();
			}
		}
		loader.registerSubjects(server.m_workspace);
		SubjectManager.refreshAll();
		server.m_indexerMonitor = IndexerMonitor.startIfConfigured(server.m_workspace);
		server.m_workspace.releaseConnection();
		zendatra.server.jobs.ScheduledJobManager.start();
		server.m_httpServer.createContext(SharedObjects.getEnvironmentValue("HttpCgiPath"), server::handle);
		RestFront.start(server.m_httpServer, loader.rows("rest"));
		server.m_httpServer.setExecutor(Executors.newCachedThreadPool());
		server.m_httpServer.start();
		return server;
	}

	public int getPort()
	{
		return m_httpServer.getAddress().getPort();
	}

	public void stop()
	{
		if (m_indexerMonitor != null)
		{
			m_indexerMonitor.stopCycles();
		}
		m_httpServer.stop(0);
	}

	protected void handle(HttpExchange exchange) throws IOException
	{
		DataBinder binder = new DataBinder();
		String query = exchange.getRequestURI().getRawQuery();
		putParams(binder, query);
		putParams(binder, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		binder.setEnvironmentValue("REQUEST_METHOD", exchange.getRequestMethod());
		binder.setEnvironmentValue("QUERY_STRING", query == null ? "" : query);
		for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet())
		{
			binder.setEnvironmentValue("HTTP_" + header.getKey().toUpperCase().replace('-', '_'), header.getValue().get(0));
		}
		String user = userName(exchange.getRequestHeaders().getFirst("Authorization"));
		binder.setEnvironmentValue("REMOTE_USER", user);
		binder.putLocal("dUser", user);
		try
		{
			Service service = ServiceManager.getInitializedService(binder.getLocal("IdcService"), binder, m_workspace);
			UserData userData = loadUserData(user);
			Providers.checkUserCredentials(userData, binder);
			service.setUserData(userData);
			service.doRequestInternal();
			binder.putLocal("StatusCode", "0");
			binder.putLocal("UserRoles", String.join(",", userData.getAttributes("role").keySet()));
			binder.putLocal("UserAccounts", String.join(",", userData.getAttributes("account").keySet()));
		}
		catch (Exception e)
		{
			int code = e instanceof zendatra.common.ServiceException se ? se.m_errorCode
					: e instanceof DataException de ? de.m_errorCode : -1;
			binder.putLocal("StatusCode", String.valueOf(code));
			binder.putLocal("StatusMessageKey", String.valueOf(e.getMessage()));
			binder.putLocal("StatusMessage", String.valueOf(LocaleResources.localizeMessage(e.getMessage(), null)));
			Report.trace("system", "IdcService " + binder.getLocal("IdcService") + " failed", e);
		}
		finally
		{
			m_workspace.releaseConnection();
		}
		byte[] body = JsonUtils.binderToJsonString(binder).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	static void putParams(DataBinder binder, String encoded)
	{
		if (encoded == null || encoded.isEmpty())
		{
			return;
		}
		for (String pair : encoded.split("&"))
		{
			int eq = pair.indexOf('=');
			binder.putLocal(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	static String userName(String authorization)
	{
		if (authorization == null || !authorization.startsWith("Basic "))
		{
			return "anonymous";
		}
		String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
		return pair.substring(0, pair.indexOf(':') < 0 ? pair.length() : pair.indexOf(':'));
	}

	/** The user's row of Users as user data; a user seen for the first time gets a row. */
	protected UserData loadUserData(String name) throws DataException
	{
		Properties props = new Properties();
		props.put("dName", name);
		ResultSet rs = m_workspace.createResultSet("Quser", new PropParameters(props));
		if (rs.isEmpty())
		{
			m_workspace.execute("Iuser", new PropParameters(props));
			rs = m_workspace.createResultSet("Quser", new PropParameters(props));
		}
		UserData user = new UserData(name);
		for (int i = 0; i < rs.getNumFields(); i++)
		{
			user.setProperty(rs.getFieldName(i), rs.getStringValue(i));
		}
		return user;
	}
}
