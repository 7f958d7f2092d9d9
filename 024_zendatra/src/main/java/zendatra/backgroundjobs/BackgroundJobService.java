/*
 * Starts background jobs. The job type (local jobType) names the job class in the shared table
 * BackgroundJobTypes; jobParameters is the job's JSON and jobId an id of the caller's choice (else a new
 * GUID). The job gets a BackgroundJobs row, owned by the request's user, and runs on its own thread; its
 * id comes back as jobId.
 */
package zendatra.backgroundjobs;

import zendatra.backgroundjobs.beans.StatusBean;
import zendatra.backgroundjobs.thread.jobs.BackgroundJobThread;
import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.rest.JsonUtils;
import zendatra.server.IdcServiceAction;
import zendatra.server.Service;
import zendatra.shared.SharedObjects;

public class BackgroundJobService extends Service
{
	@IdcServiceAction
	public void startBackgroundJob() throws ServiceException, DataException
	{
		String jobType = m_binder.getLocal("jobType");
		DataResultSet types = SharedObjects.getTable("BackgroundJobTypes");
		if (jobType == null || types.findRow(types.getFieldInfoIndex("jobType"), jobType) == null)
		{
			throw new ServiceException(-96, LocaleUtils.encodeMessage("csBackgroundJobTypeUnknown", null, jobType));
		}
		String jobId = m_binder.getLocal("jobId");
		if (StringUtils.isNullOrEmpty(jobId))
		{
			jobId = StringUtils.createGUIDEx(32, 0, "", true);
			m_binder.putLocal("jobId", jobId);
		}
		StatusBean status = new StatusBean();
		BackgroundJobThread job;
		try
		{
			job = (BackgroundJobThread) Class.forName(types.getStringValueByName("className"))
					.getConstructor(String.class, StatusBean.class, String.class, String.class)
					.newInstance(m_binder.getLocal("jobParameters"), status, jobId, m_userData.m_name);
		}
		catch (ReflectiveOperationException e)
		{
			throw new ServiceException(-1, LocaleUtils.encodeMessage("csBackgroundJobNotStarted", null, jobType), e);
		}
		m_binder.putLocal("dJobID", jobId);
		m_binder.putLocal("dJobState", status.getState().name());
		m_binder.putLocal("dJobStatus", JsonUtils.convertBeanToJSON(status));
		m_workspace.execute("IbackgroundJob", m_binder);
		job.start();
	}
}
