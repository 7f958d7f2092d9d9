// Stand-in for the server core's filter type: a class that runs at the named hooks it is registered for.
package zendatra.shared;

import zendatra.common.ExecutionContext;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.Workspace;

public interface FilterImplementor
{
	/** Go on with the next filter and the default behaviour. */
	int CONTINUE = 0;
	/** Handled: no further filters, skip the default behaviour. */
	int FINISHED = 1;
	/** Failed or vetoed; the message is in the context under "errorMessage". */
	int ABORT = -1;

	int doFilter(Workspace ws, DataBinder binder, ExecutionContext cxt) throws DataException, ServiceException;
}
