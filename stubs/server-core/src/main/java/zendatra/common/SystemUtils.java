// Stand-in for the server core's system helpers.
package zendatra.common;

public class SystemUtils
{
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
