// Stand-in for the server core's store of scheduled jobs: the rows of the table ScheduledJobs.
package zendatra.server.jobs;

import zendatra.common.ExecutionContext;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.Workspace;

public class ScheduledJobStorage
{
	protected Workspace m_workspace;

	public ScheduledJobStorage(Workspace ws)
	{
		m_workspace = ws;
	}

	/** Adds the job that the binder defines (dSjName, sjClassName, dSjType, dSjInterval, ...) unless it exists. */
	public boolean checkOrAddTask(DataBinder jobDef, Workspace ws, ExecutionContext cxt, int flags) throws DataException
	{
		if (!ws.createResultSet("QscheduledJob", jobDef).isEmpty())
		{
			return false;
		}
		ws.execute("IscheduledJob", jobDef);
		return true;
	}
}
