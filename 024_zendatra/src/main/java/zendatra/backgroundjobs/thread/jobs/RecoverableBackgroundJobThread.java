/* A background job whose work runs through a service executor that the job makes for itself. */
package zendatra.backgroundjobs.thread.jobs;

import zendatra.backgroundjobs.beans.StatusBean;

public abstract class RecoverableBackgroundJobThread extends BackgroundJobThread
{
	public RecoverableBackgroundJobThread(String jobJSON, StatusBean statusBean, String jobId, String user)
	{
		super(jobJSON, statusBean, jobId, user);
	}

	/** The executor of the job's services, for the job's user. */
	protected BackgroundServiceExecutor createServiceExecutor()
	{
		return new BackgroundServiceExecutor(m_user, m_ws);
	}
}
