// Stand-in for the server core's report/trace facility, written to java.util.logging: one logger per
// section ("zendatra.<section>"); trace goes out at FINE, debug at FINER.
package zendatra.common;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Report
{
	public static boolean m_verbose = false;

	public static void trace(String section, String msg, Throwable t)
	{
		log(section, Level.FINE, msg, t);
	}

	public static void debug(String section, String msg, Throwable t)
	{
		log(section, Level.FINER, msg, t);
	}

	public static void info(String section, String msg, Throwable t)
	{
		log(section, Level.INFO, msg, t);
	}

	public static void warning(String section, String msg, Throwable t)
	{
		log(section, Level.WARNING, msg, t);
	}

	public static void error(String section, String msg, Throwable t)
	{
		log(section, Level.SEVERE, msg, t);
	}

	static void log(String section, Level level, String msg, Throwable t)
	{
		Logger logger = Logger.getLogger("zendatra." + (section == null ? "system" : section));
		if (logger.isLoggable(level))
		{
			logger.log(level, LocaleResources.localizeMessage(msg, null), t);
		}
	}

	// Members for the indexer: fatal errors, and messages given as a key with arguments
	public static void fatal(String section, String msg, Throwable t)
	{
		log(section, Level.SEVERE, msg, t);
	}

	public static void trace(String section, Throwable t, String key, Object... args)
	{
		log(section, Level.FINE, LocaleUtils.encodeMessage(key, null, args), t);
	}

	public static void error(String section, Throwable t, String key, Object... args)
	{
		log(section, Level.SEVERE, LocaleUtils.encodeMessage(key, null, args), t);
	}

	// Member for the office component: error with a message object
	public static void error(String section, Throwable t, zendatra.util.IdcMessage msg)
	{
		log(section, Level.SEVERE, LocaleUtils.encodeMessage(msg), t);
	}
}
