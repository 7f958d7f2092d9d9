// Stand-in for the server core's task: a named run of a work's process with options, environment and a time
// limit; the monitor sets m_isFinished and m_isSuccess and wakes the waiters of the task.
package zendatra.taskmanager;

import java.util.Vector;

public class TaskInfo
{
	public String m_name;
	public Vector m_cmdLineOptions;
	public Object m_eods;
	public String[] m_environment;
	public int m_timeout;
	public boolean m_needProcPersistance;
	public TaskWork m_worker;
	public long m_startTime;
	public volatile boolean m_isFinished;
	public boolean m_isSuccess;
	public String m_output;

	public TaskInfo(String name, Vector options, Object eods)
	{
		m_name = name;
		m_cmdLineOptions = options;
		m_eods = eods;
	}
}
