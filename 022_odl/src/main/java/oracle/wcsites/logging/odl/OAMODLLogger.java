/*
 * Adapts the Apache Commons Logging Log interface to an ODL logger, so commons-logging callers
 * write through ODL. A static initialiser runs once, when the class is first loaded. It finds an
 * ODL config file on the class path, publishes its file-system path in a system property, and then
 * builds a LoggingConfiguration. Each instance keeps only a logger name and a transient ODLLogger,
 * which getLogger resolves lazily from that name. Each level method maps its Commons level to a
 * fixed ODL level: error and fatal both use SEVERE, and trace uses FINER.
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

public class OAMODLLogger implements Log, Serializable {

	private static final long serialVersionUID = 1111506920500447L;
	
	/**
	 * Fallback config file. It is tried only when the lookup of SITES_ODL_CONFIG_FILE throws.
	 */
	private static final String ODL_CONFIG_FILE = "oam-logging.xml";
	private static final String SITES_ODL_CONFIG_FILE = "logging-config.xml";
	
	/**
	 * Not serialized, so it is null after deserialization until getLogger resolves it again from
	 * name.
	 */
	protected transient ODLLogger logger = null;
	protected String name = null;
	
	/* Forces the initialisation and set-up of the ODL logging.
	 * This static initialiser will get executed upon first class load. */
	static
	{	/*********************************
	 * Logging configuration start *
	 *********************************/
		String odlConfigFile = null;
		// The outer catch only sees an IOException from the fallback lookup. It turns that into a
		// RuntimeException, so class initialisation fails and the class cannot be used.
		try
		{	Resource resource = null;
			try{
				//1-sites/odl
				resource = new ClassPathResource(SITES_ODL_CONFIG_FILE);
				// getFile throws when the resource is missing or is not a plain file, for example
				// inside a jar. Any exception here, not only IOException, moves on to the fallback
				// file.
				odlConfigFile = resource.getFile().toString();
			}catch(Exception ex){
				//2-oam/odl
				resource = new ClassPathResource(ODL_CONFIG_FILE);
				odlConfigFile = resource.getFile().toString();
			}
			
			// place the config file location into the system space:
			System.setProperty("oracle.core.ojdl.logging.config.file", odlConfigFile);
			
			System.out.println("OAMTokenODLLogger Checking..loading ["+ odlConfigFile +"] ...");
			
		} catch (IOException e)
		{
			System.err.println("********* Could not locate the ODL Logger config file - "+ODL_CONFIG_FILE+" - in the class path *********");
			LoggingConfigurationException er = new LoggingConfigurationException("Could not locate in class path the ODL Logger config file - "+ODL_CONFIG_FILE);
			throw new RuntimeException(er);
		}
		// The property is set first, so it exists before LoggingConfiguration is constructed. A
		// LoggingConfigurationException here is only printed to stderr, and the class still loads.
		try
		{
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
	public OAMODLLogger(String name)
	{
		// name must be set before getLogger runs, because getLogger looks the logger up by it.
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
			// A new Throwable captures the current stack without being thrown. Element 0 is this
			// method and 1 is its caller, so 2 is one frame further out. For example, if a public
			// method here delegated to log, element 2 would be the code that called that public
			// method.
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
		// Writes at FINE through getLogger, so it still works when the field is null.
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
		// On the first call, or the first call after deserialization, fetches the ODL logger by
		// name and caches it in the field.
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
		// FINER is the same level that trace writes at.
		return getLogger().isLoggable(ODLLevel.FINER);
	}

	public boolean isWarnEnabled()
	{
		return getLogger().isLoggable(ODLLevel.WARNING);
	}

	public void trace(Object message)
	{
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
