// Stand-in for the server core's timer: each scheduled task runs at once on a background thread, then
// again its interval after each run ends. A task's interval is the setting <name>Interval in
// milliseconds (default one hour).
package zendatra.server;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import zendatra.common.Report;
import zendatra.shared.SharedObjects;

public class IdcTimerTaskUtils
{
	protected static ScheduledExecutorService m_timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "IdcTimer");
		thread.setDaemon(true);
		return thread;
	});

	public static long getTaskInterval(String name)
	{
		String value = SharedObjects.getEnvironmentValue(name + "Interval");
		return value == null || value.isBlank() ? 3600000L : Long.parseLong(value.trim());
	}

	public static void scheduleTask(String name, IdcTimerTask task)
	{
		m_timer.scheduleWithFixedDelay(() -> {
			try
			{
				task.doTask();
			}
			catch (RuntimeException e)
			{
				Report.error("system", "The timer task " + name + " failed", e);
			}
		}, 0, Math.max(1, task.m_interval), TimeUnit.MILLISECONDS);
	}
}
