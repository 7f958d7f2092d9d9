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
}
