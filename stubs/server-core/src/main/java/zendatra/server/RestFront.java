// Stand-in for the server core's REST front: the classes that the components list under "@rest"
// (JAX-RS resources and features) served by Jersey on the server's own port, below "/". The request's user
// is the name of its Basic authorization header (no password check: sign-in is not rebuilt), else
// "anonymous"; the resources read it from their SecurityContext.
package zendatra.server;

import java.util.List;

import com.sun.net.httpserver.Authenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpPrincipal;
import com.sun.net.httpserver.HttpServer;

import org.glassfish.jersey.server.ContainerFactory;
import org.glassfish.jersey.server.ResourceConfig;

public class RestFront extends Authenticator
{
	/** Serves the listed classes; nothing when the list is empty. */
	public static void start(HttpServer httpServer, List<String> classNames) throws ClassNotFoundException
	{
		if (classNames.isEmpty())
		{
			return;
		}
		ResourceConfig config = new ResourceConfig();
		for (String name : classNames)
		{
			config.register(Class.forName(name.trim()));
		}
		HttpContext context = httpServer.createContext("/", ContainerFactory.createContainer(HttpHandler.class, config));
		context.setAuthenticator(new RestFront());
	}

	@Override
	public Result authenticate(HttpExchange exchange)
	{
		return new Success(new HttpPrincipal(ServerMain.userName(exchange.getRequestHeaders().getFirst("Authorization")),
				"zendatra")
		{
			@Override
			public String getName()
			{
				return getUsername();
			}
		});
	}
}
