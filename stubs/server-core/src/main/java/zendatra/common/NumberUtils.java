// Stand-in for the server core's number parsing with defaults.
package zendatra.common;

public class NumberUtils
{
	/** The number, or the default when the text is null, blank or not a number. */
	public static int parseInteger(String text, int defaultValue)
	{
		return (int) parseLong(text, defaultValue);
	}

	public static long parseLong(String text, long defaultValue)
	{
		try
		{
			return text == null || text.isBlank() ? defaultValue : Long.parseLong(text.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}


	public static boolean isInteger(String value)
	{
		return value != null && value.trim().matches("[-+]?\\d+");
	}

	public static boolean isDouble(String value)
	{
		return value != null && value.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
	}

	// Members for the indexer: long and big integer values

	public static java.math.BigInteger parseBigInteger(String value)
	{
		return new java.math.BigInteger(value.trim());
	}

	public static java.math.BigInteger parseBigInteger(String value, long defaultValue)
	{
		try
		{
			return parseBigInteger(value);
		}
		catch (RuntimeException e)
		{
			return java.math.BigInteger.valueOf(defaultValue);
		}
	}
}
