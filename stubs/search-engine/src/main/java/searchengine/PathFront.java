// Stand-in for an Elasticsearch/OpenSearch search-engine server (not available here): the front on the
// engine's port. The engine takes a request path with or without its leading '/' (the clients send some
// endpoints, such as "_bulk", as they are written); the JDK HTTP server behind takes only the first form, so
// the front adds the '/' to the request line of each connection and passes every other byte unchanged both
// ways. The engine answers one request per connection and closes it (Connection: close).
package searchengine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

class PathFront extends Thread
{
	final ServerSocket m_socket;
	final int m_backPort;

	PathFront(int port, int backPort) throws IOException
	{
		super("search-engine-front");
		m_socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		m_backPort = backPort;
		setDaemon(true);
	}

	public void run()
	{
		while (!m_socket.isClosed())
		{
			try
			{
				Socket client = m_socket.accept();
				Socket back = new Socket("127.0.0.1", m_backPort);
				pipe(client, back, true);
				pipe(back, client, false);
			}
			catch (IOException e)
			{
				// the front was closed, or one connection failed: the next accept tells which
			}
		}
	}

	static void pipe(Socket from, Socket to, boolean isRequest)
	{
		Thread copier = new Thread(() -> {
			try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream())
			{
				if (isRequest)
				{
					ByteArrayOutputStream line = new ByteArrayOutputStream();
					for (int b = in.read(); b >= 0 && line.size() < 65536; b = in.read())
					{
						line.write(b);
						if (b == '\n')
						{
							break;
						}
					}
					String first = line.toString(StandardCharsets.ISO_8859_1);
					int space = first.indexOf(' ');
					if (space > 0 && space + 1 < first.length() && first.charAt(space + 1) != '/')
					{
						first = first.substring(0, space + 1) + "/" + first.substring(space + 1);
					}
					out.write(first.getBytes(StandardCharsets.ISO_8859_1));
				}
				in.transferTo(out);
			}
			catch (IOException e)
			{
				// the other side closed the connection
			}
		}, "search-engine-pipe");
		copier.setDaemon(true);
		copier.start();
	}
}
