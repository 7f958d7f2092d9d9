// Stand-in for the server core's request audit: start, service and end of each request to the
// "requestaudit" trace section, with the time it took.
package zendatra.server.audit;

import zendatra.common.ExecutionContext;
import zendatra.common.Report;
import zendatra.data.DataBinder;

public class ServerRequestsAudit
{
	public static void reportStartRequest(ExecutionContext cxt)
	{
		cxt.setCachedObject("RequestStartTime", System.currentTimeMillis());
	}

	public static void reportParsedRequest(String service, DataBinder binder, ExecutionContext cxt)
	{
		Report.trace("requestaudit", service + " by " + binder.getLocal("dUser"), null);
	}

	public static void reportEndRequest(String service, DataBinder binder, int threadCount, ExecutionContext cxt)
	{
		long start = (Long) cxt.getCachedObject("RequestStartTime");
		Report.trace("requestaudit", service + " StatusCode " + binder.getLocal("StatusCode") + " in "
				+ (System.currentTimeMillis() - start) + " ms, threads " + threadCount, null);
	}
}
