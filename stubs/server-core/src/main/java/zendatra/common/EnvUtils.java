// Stand-in for the server core's environment checks.
package zendatra.common;

public class EnvUtils
{
	/** The stand-in runs as its own program, never inside an application server. */
	public static boolean isHostedInAppServer()
	{
		return false;
	}
}
