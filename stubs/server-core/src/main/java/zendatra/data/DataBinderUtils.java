// Stand-in for the server core's typed reads of binder values (only those the components call).
package zendatra.data;

import zendatra.common.NumberUtils;

public class DataBinderUtils
{
	/** From local data only; "1", "true" and "yes" (any case) are true. */
	public static boolean getLocalBoolean(DataBinder binder, String key, boolean defaultValue)
	{
		return toBoolean(binder.getLocal(key), defaultValue);
	}

	/** From local data, result set rows or the environment (DataBinder.getSystem). */
	public static boolean getBoolean(DataBinder binder, String key, boolean defaultValue)
	{
		return toBoolean(binder.getSystem(key), defaultValue);
	}

	public static int getInteger(DataBinder binder, String key, int defaultValue)
	{
		return NumberUtils.parseInteger(binder.getSystem(key), defaultValue);
	}

	static boolean toBoolean(String value, boolean defaultValue)
	{
		return value == null || value.isBlank() ? defaultValue : value.trim().matches("(?i)1|true|yes");
	}
}
