// Stand-in for the server core's typed reads of binder values.
package zendatra.data;

import zendatra.common.StringUtils;

public class DataBinderUtils
{
	public static boolean getLocalBoolean(DataBinder binder, String key, boolean defaultValue)
	{
		return StringUtils.convertToBool(binder.getLocal(key), defaultValue);
	}

	/** The value from local data, the current result set rows or the environment. */
	public static boolean getBoolean(DataBinder binder, String key, boolean defaultValue)
	{
		return StringUtils.convertToBool(binder.getSystem(key), defaultValue);
	}
}
