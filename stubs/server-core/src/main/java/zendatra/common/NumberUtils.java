// Stand-in for the server core's number helpers.
package zendatra.common;

public class NumberUtils
{
	public static boolean isInteger(String value)
	{
		return value != null && value.trim().matches("[-+]?\\d+");
	}

	public static boolean isDouble(String value)
	{
		return value != null && value.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
	}

	/** The integer value, or defaultValue when there is none. */
	public static int parseInteger(String value, int defaultValue)
	{
		try
		{
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}
}
