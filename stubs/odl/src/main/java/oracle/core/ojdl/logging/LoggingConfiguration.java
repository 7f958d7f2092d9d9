/*
 * Stand-in for the logging framework's configuration, on java.util.logging. Reads the XML file
 * named by -Doracle.core.ojdl.logging.config.file:
 *   <log_handler name=".." factory="class"> with <property name=".." value=".."/> entries builds an
 *   ODLHandler through that ODLHandlerFactory (sub)class;
 *   <logger name=".." level=".."> with <handler name=".."/> entries sets the level (a
 *   java.util.logging or ODLLevel name) and replaces the logger's handlers.
 */
package oracle.core.ojdl.logging;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LoggingConfiguration {

	public static final String CONFIG_FILE_PROPERTY = "oracle.core.ojdl.logging.config.file";

	/** Loading the ODL levels registers their names with Level.parse. */
	private static final Level[] ODL_LEVELS = { ODLLevel.NOTIFICATION, ODLLevel.ERROR };

	public LoggingConfiguration() throws LoggingConfigurationException {
		String file = System.getProperty(CONFIG_FILE_PROPERTY);
		if (file == null || !new File(file).isFile())
			throw new LoggingConfigurationException("No logging configuration file: " + file);
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = dbf.newDocumentBuilder().parse(new File(file)).getDocumentElement();
			Map<String, Handler> handlers = new HashMap<>();
			NodeList defs = root.getElementsByTagName("log_handler");
			for (int i = 0; i < defs.getLength(); i++) {
				Element def = (Element) defs.item(i);
				Properties properties = new Properties();
				NodeList props = def.getElementsByTagName("property");
				for (int j = 0; j < props.getLength(); j++) {
					Element prop = (Element) props.item(j);
					properties.setProperty(prop.getAttribute("name"), prop.getAttribute("value"));
				}
				ODLHandlerFactory factory = (ODLHandlerFactory) Class.forName(def.getAttribute("factory"))
						.getDeclaredConstructor().newInstance();
				handlers.put(def.getAttribute("name"), factory.configure(new ODLHandler(), properties));
			}
			NodeList loggers = root.getElementsByTagName("logger");
			for (int i = 0; i < loggers.getLength(); i++) {
				Element def = (Element) loggers.item(i);
				ODLLogger logger = ODLLogger.getODLLogger(def.getAttribute("name"));
				if (def.hasAttribute("level"))
					logger.setLevel(Level.parse(def.getAttribute("level")));
				for (Handler old : logger.getHandlers()) {
					logger.removeHandler(old);
					old.close();
				}
				NodeList refs = def.getElementsByTagName("handler");
				for (int j = 0; j < refs.getLength(); j++) {
					Handler handler = handlers.get(((Element) refs.item(j)).getAttribute("name"));
					if (handler == null)
						throw new LoggingConfigurationException("Unknown handler in " + file);
					logger.addHandler(handler);
				}
			}
		} catch (LoggingConfigurationException e) {
			throw e;
		} catch (Exception e) {
			throw new LoggingConfigurationException("Cannot apply " + file + ": " + e);
		}
	}
}
