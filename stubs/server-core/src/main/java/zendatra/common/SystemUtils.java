// Stand-in for the server core's system flags and helpers (only those the components call).
package zendatra.common;

public class SystemUtils
{
	public static boolean m_verbose = false;
	/** Set when the server stops; background loops end on it. */
	public static volatile boolean m_isServerStopped = false;
	/** A development install reads some secrets from settings instead of the credential store. */
	public static boolean m_isDevelopmentEnvironment = false;

	/** Sleeps; false when interrupted. */
	public static boolean sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
			return true;
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return false;
		}
	}
}
