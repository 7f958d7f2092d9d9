/*
 * Stand-in for the application launcher's context: the one instance holds the server URL, the
 * command line, the main frame, the launcher settings, the logger, the user preferences (a
 * properties file) and the JAX-RS client. Values come from system properties: rmc.serverURL
 * (default http://127.0.0.1:8080/), rmc.preferences (default ~/.rmc/preferences.properties) and
 * rmc.LAF.
 */
package oracle.rmc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

public class RMCApplicationContext {
	private static RMCApplicationContext context;

	private final String serverURL = System.getProperty("rmc.serverURL", "http://127.0.0.1:8080/");
	private final File preferencesFile = new File(System.getProperty("rmc.preferences",
			System.getProperty("user.home") + File.separator + ".rmc" + File.separator + "preferences.properties"));
	private final Properties rmcConfig = new Properties();
	private final Properties userPreferences = new Properties();
	private final Logger logger = Logger.getLogger("oracle.rmc");
	private String[] commandLine = new String[0];
	private JFrame parentFrame;
	private Client client;
	private boolean toRestart;

	public static synchronized RMCApplicationContext getRmcApplicationContext() {
		if (context == null) {
			context = new RMCApplicationContext();
			context.rmcConfig.setProperty("LAF", System.getProperty("rmc.LAF", ""));
		}
		return context;
	}

	public String getServerURL() {
		return serverURL;
	}

	public String[] getCommandLine() {
		return commandLine;
	}

	/** The launcher's own arguments, handed on to the hosted client. */
	public void setCommandLine(String[] commandLine) {
		this.commandLine = commandLine;
	}

	public synchronized JFrame getParentFrame() {
		if (parentFrame == null) {
			parentFrame = new JFrame();
		}
		return parentFrame;
	}

	public Properties getRmcConfig() {
		return rmcConfig;
	}

	public Logger getLogger() {
		return logger;
	}

	/** Ends the session: the main frame is closed. */
	public void logout() {
		if (parentFrame != null) {
			parentFrame.dispose();
		}
	}

	public void setToRestart(boolean toRestart) {
		this.toRestart = toRestart;
	}

	/** True when the session ended and the launcher signs in again. */
	public boolean isToRestart() {
		return toRestart;
	}

	/** Single sign-on is not used by this launcher. */
	public boolean issSOEnabled() {
		return false;
	}

	public Properties getUserPreferences() {
		return userPreferences;
	}

	public void loadUserPreferences() throws IOException {
		if (preferencesFile.isFile()) {
			try (InputStream in = new FileInputStream(preferencesFile)) {
				userPreferences.load(in);
			}
		}
	}

	public void saveUserPreferences() throws IOException {
		preferencesFile.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(preferencesFile)) {
			userPreferences.store(out, null);
		}
	}

	public synchronized Client getClient() {
		if (client == null) {
			client = ClientBuilder.newClient();
		}
		return client;
	}
}
