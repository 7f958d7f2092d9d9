// Stand-in for the server core's background thread: it repeats prepareInstance() (false ends the thread),
// doAction() and postAction() until doAction() returns 2 (done) or the server stops; a throwable from
// doAction() is reported and handleException() gives the code instead (1 = go on).
package zendatra.server;

import zendatra.common.Report;
import zendatra.common.SystemUtils;

public class IdcThread extends Thread
{
	public IdcThread()
	{
		setDaemon(true);
	}

	public IdcThread(String name)
	{
		super(name);
		setDaemon(true);
	}

	@Override
	public void run()
	{
		while (!SystemUtils.m_isServerStopped && prepareInstance())
		{
			int code;
			try
			{
				code = doAction();
			}
			catch (Throwable t)
			{
				Report.error("system", "Thread " + getName() + " failed", t);
				code = handleException();
			}
			if (code == 2)
			{
				return;
			}
			postAction();
		}
	}

	public boolean prepareInstance()
	{
		return true;
	}

	public int doAction()
	{
		return 2;
	}

	public void postAction()
	{
	}

	public int handleException()
	{
		return 2;
	}
}
