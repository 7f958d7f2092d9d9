/*
 * Reads domain, cluster, server and application details once, by reflection, from platform-support
 * classes that may be absent, and serves them from static fields. Each getter calls init, which
 * loads the factory, gets its instance and application, and copies every name that comes back as a
 * String. Any failure is swallowed and the data is still marked initialized. Values that could not
 * be read therefore stay null for the life of the class.
 */
package zendatra.server.libserver.util;

import java.lang.reflect.Method;

/**
 * Utility class for extracting naming information from the Oracle JRF
 * platform support framework.
 *
 */
public final class JRF
{
	private JRF()
	{
		// no-op
	}

	/** Determines if the all JRF data has been initialized. */
	public static boolean isInitialized()
	{
		// Reports only whether init has run and does not trigger it, so it is false until some
		// getter has been called.
		return s_initialized;
	}

	/**
	 * Determines whether using the "Documents" JRF application.
	 */
	public static boolean isDocuments()
	{
		// Computed on the first call and cached, by comparing the application name against two
		// fixed names. A null application name, as when the platform classes are absent, gives
		// false.
		if (s_isDocuments == null)
		{
			final String appName = getApplicationName();
			s_isDocuments = "Oracle Universal Content Management - Content Server".equals(appName)
					|| "Documents".equals(appName) ? Boolean.TRUE : Boolean.FALSE;
		}
		return s_isDocuments;
	}

	/**
	 * Gets the name of the platform domain, reflected from the Oracle
	 * platform support framework.
	 */
	public static String getDomainName()
	{
		init();
		return s_domainName;
	}

	/** Gets the name of the enclosing cluster, reflected from the Oracle platform support framework. */
	public static String getClusterName()
	{
		init();
		return s_clusterName;
	}

	/** Gets the name of the enclosing server, reflected from the Oracle platform support framework. */
	public static String getServerName()
	{
		init();
		return s_serverName;
	}

	/** Gets the name of the enclosing application, reflected from the Oracle platform support framework. */
	public static String getApplicationName()
	{
		init();
		return s_applicationName;
	}

	/** Gets the name of the enclosing application deployment, reflected from the Oracle platform support framework. */
	public static String getApplicationDeploymentName()
	{
		init();
		return s_applicationDeploymentName;
	}
	/** Gets the name of the enclosing application version, reflected from the Oracle platform support framework. */
	public static String getApplicationVersion()
	{
		init();
		return s_applicationVersion;
	}

	/** Initializes from the Platform support framework */
	private static synchronized void init()
	{
		// Runs at most once per class load. s_initialized is set even after a failure, so absent
		// platform classes are not looked up again.
		if (!isInitialized())
		{
			try
			{
				final Class factoryClass = Class.forName("oracle.jrf.ServerPlatformSupportFactory");
				final Class serverPlatformSupportClass = Class.forName("oracle.jrf.ServerPlatformSupport");
				final Class applicationClass = Class.forName("oracle.jrf.Application");

				final Method getInstance = factoryClass.getMethod("getInstance");
				final Method getDomainName = serverPlatformSupportClass.getMethod("getDomainName");
				final Method getClusterName = serverPlatformSupportClass.getMethod("getClusterName");
				final Method getServerName = serverPlatformSupportClass.getMethod("getServerName");
				final Method getApplication = serverPlatformSupportClass.getMethod("getApplication");
				final Method getApplicationName = applicationClass.getMethod("getApplicationName");
				final Method getDeploymentName = applicationClass.getMethod("getDeploymentName");
				final Method getVersion = applicationClass.getMethod("getVersion");

				// getInstance is static, hence the null target. The application object comes from
				// the same instance and is the target for the last three calls.
				final Object instance = getInstance.invoke(null);
				final Object application = getApplication.invoke(instance);

				Object name;

				// Names are read in a fixed order and each is stored as soon as it is read. A
				// failure part way keeps the earlier names and leaves the rest null, and a
				// non-String result is ignored.
				name = getDomainName.invoke(instance);
				if (name instanceof String)
				{
					s_domainName = (String)name;
				}

				name = getClusterName.invoke(instance);
				if (name instanceof String)
				{
					s_clusterName = (String)name;
				}

				name = getServerName.invoke(instance);
				if (name instanceof String)
				{
					s_serverName = (String)name;
				}

				name = getApplicationName.invoke(application);
				if (name instanceof String)
				{
					s_applicationName = (String)name;
				}

				name = getDeploymentName.invoke(application);
				if (name instanceof String)
				{
					s_applicationDeploymentName = (String)name;
				}

				name = getVersion.invoke(application);
				if (name instanceof String)
				{
					s_applicationVersion = (String)name;
				}
			}
			catch (Throwable t)
			{
				// no-op
			}
			s_initialized = true;
		}
	}
	/**
	 * Cached answer for isDocuments; null means it has not been computed yet.
	 */
	private static Boolean s_isDocuments = null;
	private static boolean s_initialized;
	private static String s_domainName;
	private static String s_clusterName;
	private static String s_serverName;
	private static String s_applicationName;
	private static String s_applicationDeploymentName;
	private static String s_applicationVersion;
}
