// Stand-in for the server core's script value helpers.
package zendatra.common;

public class ScriptUtils
{
	/** The value as text; null is "". */
	public static String getDisplayString(Object value, ExecutionContext context)
	{
		return value == null ? "" : value.toString();
	}

	/** Booleans as they are; other values by their text (see StringUtils.convertToBool); null is the default. */
	public static boolean convertObjectToBool(Object value, boolean defaultValue)
	{
		return value instanceof Boolean b ? b : value == null ? defaultValue : StringUtils.convertToBool(value.toString(), defaultValue);
	}
}
