/*
 * Commons Logging Log implementation that routes messages to an ODL logger. The static initialiser
 * runs once, when the class is first loaded. It prints whether commons-logging is already set to
 * this class, resolves logging-config.xml from the class path to a file path, stores that path in
 * a system property, and then builds a LoggingConfiguration. Instances keep a name and a transient
 * ODLLogger that getLogger fetches lazily. Each level method maps its Commons level to a fixed ODL
 * level.
 */
package oracle.wcsites.logging.odl;

import java.io.IOException;
import java.io.Serializable;

import oracle.core.ojdl.logging.LoggingConfiguration;
import oracle.core.ojdl.logging.LoggingConfigurationException;
import oracle.core.ojdl.logging.ODLLevel;
import oracle.core.ojdl.logging.ODLLogger;

import org.apache.commons.logging.Log;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

public class SitesODLLogger implements Log, Serializable {

	private static final long serialVersionUID = 1111506920315004497L;
	
	/**
	 * The only config file looked up; there is no fallback file.
	 */
	private static final String ODL_CONFIG_FILE = "logging-config.xml";
	
	/**
	 * Transient, so it is null after deserialization until getLogger looks it up again by name.
	 */
	protected transient ODLLogger logger = null;
	protected String name = null;
	
	/* Forces the initialisation and set-up of the ODL logging.
	 * This static initialiser will get executed upon first class load. */
	static
	{	/*********************************
	 * Logging configuration start *
	 *********************************/
		System.out.println("SitesODLLogger Checking..ODL ["+SitesODLLogManager.isLogODLConfigured()+"] ...");
		String odlConfigFile = null;
		// If the file is missing or is not a plain file, such as inside a jar, getFile throws an
		// IOException. The catch then throws a RuntimeException, so the class fails to initialise.
		try
		{	
			Resource resource = new ClassPathResource(ODL_CONFIG_FILE);
					
			// locate the config file in the class path:
			odlConfigFile = resource.getFile().toString();
			
			// place the config file location into the system space:
			System.setProperty("oracle.core.ojdl.logging.config.file", odlConfigFile);
			
		} catch (IOException e)
		{
			System.err.println("********* Could not locate the ODL Logger config file - "+ODL_CONFIG_FILE+" - in the class path *********");
			LoggingConfigurationException er = new LoggingConfigurationException("Could not locate in class path the ODL Logger config file - "+ODL_CONFIG_FILE);
			throw new RuntimeException(er);
		}
		try
		{
			// Runs after the system property is set, so the path is already in place. A
			// LoggingConfigurationException is only printed, and the class stays usable.
			new LoggingConfiguration(); 
		} catch (LoggingConfigurationException ex)
		{
			System.err.println("********* FAILED TO INITIALIZE LOAD LoggingConfiguration ODL LOGGER. PLEASE CHECK IF ODL JAR IS PRESENT IN CLASSPATH OR ITS VERSION IS CORRECT. *****");
			System.err.println(" Reason: "+ex.getMessage());
		}
		/*********************************
		 * Logging configuration end *
		 *********************************/
	}

	/**
	 * The constructor
	 * @param name the name of this Logger. In a J2EE application it usually is the class name.
	 */
	public SitesODLLogger(String name)
	{
		// Set before getLogger runs, because getLogger resolves the logger by this name.
		this.name = name;
		logger = getLogger();
	}

	/**
	 * Logs the specified level message with class name and method that was used to invoke the logger.
	 * @param level the ODLLevel
	 * @param msg the message to log
	 * @param ex any <code>Throwable</code> exception to log with the message
	 * 
	 */
	private void log(ODLLevel level, String msg, Throwable ex)
	{
		ODLLogger logger = getLogger();
		if (logger.isLoggable(level))
		{
			// A new Throwable captures the stack without being thrown. Element 0 is this method
			// and 1 is its caller, so element 2 is the code one call further out.
			Throwable dummyException = new Throwable();
			StackTraceElement[] locations = dummyException.getStackTrace();
			String cname = "unknown";
			String method = "unknown";
			// we know we need the third element:
			if (locations != null && locations.length > 2)
			{
				StackTraceElement caller = locations[2];
				cname = caller.getClassName();
				method = caller.getMethodName();
			}
			// Without an exception, logp is called without a throwable argument.
			if (ex == null)
			{
				// log with the grabbed class and method
				logger.logp(level, cname, method, msg);
			} else
			{
				// log exception and with the grabbed class and method
				logger.logp(level, cname, method, msg, ex);
			}
		}
	}

	public void debug(Object message)
	{
		// Writes through getLogger at FINE.
		getLogger().log(ODLLevel.FINE, String.valueOf(message));
	}

	public void debug(Object message, Throwable exception)
	{
		getLogger().log(ODLLevel.FINE, String.valueOf(message), exception);
	}

	public void error(Object message)
	{
		getLogger().log(ODLLevel.SEVERE, String.valueOf(message));
	}

	public void error(Object message, Throwable exception)
	{
		getLogger().log(ODLLevel.SEVERE, String.valueOf(message), exception);
	}

	public void fatal(Object message)
	{
		// fatal has no stronger ODL level here, so it shares SEVERE with error.
		getLogger().log(ODLLevel.SEVERE, String.valueOf(message));
	}

	public void fatal(Object message, Throwable exception)
	{
		getLogger().log(ODLLevel.SEVERE, String.valueOf(message), exception);
	}

	public ODLLogger getLogger()
	{
		// On the first call, or the first call after deserialization, looks up and caches the
		// logger for name.
		if (logger == null)
		{
			logger = ODLLogger.getODLLogger(name);
		}
		return logger;
	}

	public void info(Object message)
	{
		getLogger().log(ODLLevel.INFO, String.valueOf(message));
	}

	public void info(Object message, Throwable exception)
	{
		getLogger().log(ODLLevel.INFO, String.valueOf(message), exception);
	}

	public boolean isDebugEnabled()
	{
		// Goes through getLogger, so it still works when the field is null.
		return getLogger().isLoggable(ODLLevel.FINE);
	}

	public boolean isErrorEnabled()
	{
		return getLogger().isLoggable(ODLLevel.SEVERE);
	}

	public boolean isFatalEnabled()
	{
		return getLogger().isLoggable(ODLLevel.SEVERE);
	}

	public boolean isInfoEnabled()
	{
		return getLogger().isLoggable(ODLLevel.INFO);
	}

	public boolean isTraceEnabled()
	{
		return getLogger().isLoggable(ODLLevel.FINER);
	}

	public boolean isWarnEnabled()
	{
		return getLogger().isLoggable(ODLLevel.WARNING);
	}

	public void trace(Object message)
	{
		// FINER is the same level that isTraceEnabled checks.
		getLogger().log(ODLLevel.FINER, String.valueOf(message));
	}

	public void trace(Object message, Throwable exception)
	{
		getLogger().log(ODLLevel.FINER, String.valueOf(message), exception);
	}

	public void warn(Object message)
	{
		getLogger().log(ODLLevel.WARNING, String.valueOf(message));
	}

	public void warn(Object message, Throwable exception)
	{
		getLogger().log(ODLLevel.WARNING, String.valueOf(message), exception);
	}
}
