// Stand-in for the server core's file-system store helpers.
package zendatra.filestore.filesystem;

import zendatra.common.ExecutionContext;
import zendatra.data.DataBinder;
import zendatra.filestore.JaldeTro;
import zendatra.shared.SharedObjects;

public class FileSystemUtils
{
	/** The storage rule of the request's revision: xStorageRule, else the setting DefaultStorageRule, else "default". */
	public static String computeStorageRule(DataBinder binder, ExecutionContext cxt, JaldeTro fs)
	{
		String rule = binder.getLocal("xStorageRule");
		if (rule == null || rule.isEmpty())
		{
			rule = SharedObjects.getEnvironmentValue("DefaultStorageRule");
		}
		return rule == null || rule.isEmpty() ? "default" : rule;
	}
}
