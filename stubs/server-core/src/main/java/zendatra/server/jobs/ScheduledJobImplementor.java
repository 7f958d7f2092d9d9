// Stand-in for the server core's scheduled job: the class named by a job's sjClassName.
package zendatra.server.jobs;

import java.util.Map;

import zendatra.common.ExecutionContext;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.Workspace;
import zendatra.util.IdcMessage;

public interface ScheduledJobImplementor
{
	Object processJob(JobState state, Workspace ws, ExecutionContext cxt) throws ServiceException, DataException;

	void updateProgress(int type, IdcMessage msg, DataBinder binder, Map args, Workspace ws) throws ServiceException, DataException;

	void finishJob();

	void buildResult();

	DataResultSet createExceptionSet(DataBinder binder);
}
