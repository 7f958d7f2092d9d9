// Stand-in for the server core's environment facts.
package zendatra.common;

import zendatra.shared.SharedObjects;

public class EnvUtils
{
	/** Whether the user tables are consolidated with another schema (setting SchemaConsolidationEnabled). */
	public static boolean isSchemaConsolidationEnabled()
	{
		return SharedObjects.getEnvValueAsBoolean("SchemaConsolidationEnabled", false);
	}

	/** The stand-in runs as its own program, never inside an application server. */
	public static boolean isHostedInAppServer()
	{
		return false;
	}

	// Member for the indexer: the platform family
	/** "windows" or "unix". */
	public static String getOSFamily()
	{
		return System.getProperty("os.name").toLowerCase().startsWith("windows") ? "windows" : "unix";
	}
}
