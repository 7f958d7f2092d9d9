// Stand-in for the server core's state of a scheduled job run: the job's definition row and its progress.
package zendatra.server.jobs;

import zendatra.data.DataBinder;

public class JobState
{
	public DataBinder m_jobData;
	public String m_state = "I";

	public JobState(DataBinder jobData)
	{
		m_jobData = jobData;
	}
}
