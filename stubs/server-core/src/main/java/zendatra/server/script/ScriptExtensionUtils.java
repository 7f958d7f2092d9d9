// Stand-in for the server core's helpers of script extensions: what a script function's context holds.
package zendatra.server.script;

import zendatra.common.ExecutionContext;
import zendatra.data.DataBinder;
import zendatra.server.PageMerger;
import zendatra.server.Service;

public class ScriptExtensionUtils
{
	/** The binder of the context's service, else of its page merger; null when there is neither. */
	public static DataBinder getBinder(ExecutionContext context)
	{
		PageMerger merger = getPageMerger(context);
		return context instanceof Service service ? service.getBinder() : merger != null ? merger.getDataBinder() : null;
	}

	public static PageMerger getPageMerger(ExecutionContext context)
	{
		return context == null ? null : (PageMerger) context.getCachedObject("PageMerger");
	}

	public static Service getService(ExecutionContext context)
	{
		return context instanceof Service service ? service : null;
	}

	/** The result of the function's return type: 1 boolean, 2 integer, 3 number, else the object. */
	public static Object computeReturnObject(int returnType, boolean bResult, int iResult, double dResult, Object oResult)
	{
		return switch (returnType)
		{
			case 1 -> bResult;
			case 2 -> (long) iResult;
			case 3 -> dResult;
			default -> oResult;
		};
	}
}
