/*
 * Stand-in for the logging framework's handler factory: opens the handler on the file named by
 * the "path" property, in the XML form of java.util.logging for format ODL-XML (or none) and in
 * its one-line text form otherwise.
 */
package oracle.core.ojdl.logging;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.SimpleFormatter;
import java.util.logging.XMLFormatter;

public class ODLHandlerFactory {

	public Handler configure(ODLHandler handler, Properties properties) throws HandlerFactoryException {
		String path = properties.getProperty("path");
		String format = properties.getProperty("format");
		try {
			if (path == null || path.isBlank())
				throw new IOException("no path for the log handler");
			handler.open(path, format == null || format.equalsIgnoreCase("ODL-XML")
					? new XMLFormatter() : new SimpleFormatter());
		} catch (IOException e) {
			throw new HandlerFactoryException(e);
		}
		return handler;
	}
}
