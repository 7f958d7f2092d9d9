// Stand-in for the server core's binder helpers.
package zendatra.data;

import zendatra.common.StringUtils;

public class DataBinderUtils
{
	/** The local value as a boolean ("1", "true", "yes" ...), else the default. */
	public static boolean getLocalBoolean(DataBinder binder, String key, boolean defaultValue)
	{
		return StringUtils.convertToBool(binder.getLocal(key), defaultValue);
	}


	/** The value from local data, the current result set rows or the environment. */
	public static boolean getBoolean(DataBinder binder, String key, boolean defaultValue)
	{
		return StringUtils.convertToBool(binder.getSystem(key), defaultValue);
	}

	// Member for the indexer: a long value of the binder
	public static long getLong(DataBinder binder, String key, long defaultValue)
	{
		return zendatra.common.NumberUtils.parseLong(binder.getSystem(key), defaultValue);
	}

	// Members for the taxonomy component: getInteger, getLocalInteger.
	public static int getInteger(DataBinder binder, String key, int defaultValue)
	{
		return zendatra.common.NumberUtils.parseInteger(binder.getSystem(key), defaultValue);
	}

	public static int getLocalInteger(DataBinder binder, String key, int defaultValue)
	{
		return zendatra.common.NumberUtils.parseInteger(binder.getLocal(key), defaultValue);
	}
}
