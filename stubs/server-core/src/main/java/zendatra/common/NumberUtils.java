// Stand-in for the server core's number helpers (only those the components call).
package zendatra.common;

public class NumberUtils
{
	/** The integer in text, or defaultValue when text is missing or not an integer. */
	public static int parseInteger(String text, int defaultValue)
	{
		try
		{
			return text == null ? defaultValue : Integer.parseInt(text.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}
}
