// Stand-in for the server core's date and time helpers.
package zendatra.common;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtils
{
	static final Pattern TIME = Pattern.compile("\\s*(\\d+)\\s*(ms|s|m|M|h|H|d|D)?\\s*");
	static final Map<String, Long> UNITS = Map.of("ms", 1L, "s", 1000L, "m", 60_000L, "M", 60_000L, "h", 3_600_000L,
			"H", 3_600_000L, "d", 86_400_000L, "D", 86_400_000L);

	/** A time span such as "90s", "3M" (minutes), "8h" or "2d" in milliseconds; a bare number is milliseconds. */
	public static long parseTime(String time) throws zendatra.data.DataException
	{
		Matcher m = TIME.matcher(time == null ? "" : time);
		if (!m.matches())
		{
			throw new zendatra.data.DataException(LocaleUtils.encodeMessage("csDateParseError", null, time));
		}
		return Long.parseLong(m.group(1)) * UNITS.get(m.group(2) == null ? "ms" : m.group(2));
	}
}
