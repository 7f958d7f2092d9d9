// Stand-in for the server core's administration of scheduled jobs: run one now.
package zendatra.server.jobs;

import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.server.Service;

public class ScheduledJobService extends Service
{
	/** Runs the job dSjName now; the answer has its row after the run (result set ScheduledJob). */
	public void runScheduledJob() throws ServiceException, DataException
	{
		ScheduledJobManager.runJob(m_binder.getLocal("dSjName"));
		m_binder.addResultSet("ScheduledJob", m_workspace.createResultSet("QscheduledJob", m_binder));
	}
}
