// Stand-in for the server core's timer task: work that IdcTimerTaskUtils runs again and again, its
// interval in milliseconds apart.
package zendatra.server;

public abstract class IdcTimerTask
{
	public int m_type;
	public long m_interval;
	public Object m_data;

	public IdcTimerTask(int type, long interval, Object data)
	{
		m_type = type;
		m_interval = interval;
		m_data = data;
	}

	public abstract void doTask();
}
