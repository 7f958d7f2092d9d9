/*
 * Stand-in for the logging framework's LoggingConfigurationException: the configuration file
 * named by -Doracle.core.ojdl.logging.config.file is missing or cannot be applied.
 */
package oracle.core.ojdl.logging;

public class LoggingConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public LoggingConfigurationException(String message) {
		super(message);
	}
}
