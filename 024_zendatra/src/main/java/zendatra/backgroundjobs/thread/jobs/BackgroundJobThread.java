/*
 * A background job on its own thread, run for a user with the system database. run calls initJob and,
 * when it answers 1 (go on; 2 means the job has ended), processJob; a job that throws fails with the
 * message of what it threw. The job's status bean is stored, as JSON, in its BackgroundJobs row by
 * updateStatus (a job calls it every F_UPDATE_DB_MOD items) and by markJobEnded, which run also calls last.
 */
package zendatra.backgroundjobs.thread.jobs;

import java.util.Properties;

import zendatra.backgroundjobs.beans.JobState;
import zendatra.backgroundjobs.beans.StatusBean;
import zendatra.common.LocaleResources;
import zendatra.common.Report;
import zendatra.data.DataException;
import zendatra.data.PropParameters;
import zendatra.data.Workspace;
import zendatra.provider.Providers;
import zendatra.rest.JsonUtils;

public abstract class BackgroundJobThread extends Thread
{
	/** Items between two stores of the status. */
	public static final int F_UPDATE_DB_MOD = 10;

	protected String m_jobJSON;
	protected StatusBean m_statusBean;
	protected String m_jobId;
	protected String m_user;
	protected Workspace m_ws;
	protected int m_totalItems;

	public BackgroundJobThread(String jobJSON, StatusBean statusBean, String jobId, String user)
	{
		m_jobJSON = jobJSON;
		m_statusBean = statusBean;
		m_jobId = jobId;
		m_user = user;
		m_ws = (Workspace) Providers.getProvider("SystemDatabase").getProvider();
	}

	/** 1 when the job can go on, 2 when it has ended (its status says why). */
	public abstract int initJob();

	/** Does the work; 1 when done, 2 when it ended early. */
	public abstract int processJob() throws Throwable;

	public void run()
	{
		try
		{
			if (initJob() == 1)
			{
				processJob();
			}
		}
		catch (Throwable t)
		{
			Report.error("backgroundjobs", "Background job " + m_jobId + " failed", t);
			m_statusBean.setState(JobState.FAILED);
			m_statusBean.setMessage(LocaleResources.localizeMessage(t.getMessage(), null));
		}
		finally
		{
			markJobEnded();
			m_ws.releaseConnection();
		}
	}

	/** Records that the item failed with the message. */
	protected void addFailedItem(String item, String message)
	{
		m_statusBean.getFailedItems().put(item, message);
		m_statusBean.setFailedItemsCount(m_statusBean.getFailedItems().size());
	}

	/** Stores the status; false when it could not be stored. */
	protected boolean updateStatus()
	{
		return store("UbackgroundJobStatus");
	}

	/** Stores the status with the job's end time; false when it could not be stored. */
	protected boolean markJobEnded()
	{
		return store("UbackgroundJobEnded");
	}

	protected boolean store(String query)
	{
		Properties props = new Properties();
		props.put("dJobID", m_jobId);
		props.put("dJobState", m_statusBean.getState().name());
		props.put("dJobStatus", JsonUtils.convertBeanToJSON(m_statusBean));
		try
		{
			return m_ws.execute(query, new PropParameters(props)) == 1;
		}
		catch (DataException e)
		{
			Report.error("backgroundjobs", "Unable to store the status of background job " + m_jobId, e);
			return false;
		}
	}
}
