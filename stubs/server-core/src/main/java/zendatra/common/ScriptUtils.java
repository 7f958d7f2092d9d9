// Stand-in for the server core's script value helpers.
package zendatra.common;

public class ScriptUtils
{
	public static boolean convertObjectToBool(Object value, boolean dflt)
	{
		if (value instanceof Boolean)
		{
			return (Boolean) value;
		}
		return value == null ? dflt : StringUtils.convertToBool(value.toString(), dflt);
	}
}
