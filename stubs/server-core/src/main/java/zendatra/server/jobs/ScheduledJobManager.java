// Stand-in for the server core's scheduler: after the start it looks every ScheduledJobsCheckInterval seconds
// (default 60) for jobs that are due and runs them, one at a time, on its own thread. A job is due when it
// never ran, or when it is recurring (dSjType R) and its interval (dSjInterval: a number with d, h, m or s)
// has passed since its last run. runJob runs one job now (service RUN_SCHEDULED_JOB).
package zendatra.server.jobs;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import zendatra.common.ExecutionContextAdaptor;
import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;
import zendatra.shared.SharedObjects;

public class ScheduledJobManager
{
	protected static ScheduledExecutorService m_scheduler;

	public static ScheduledJobStorage getStorage(Workspace ws)
	{
		return new ScheduledJobStorage(ws);
	}

	public static synchronized void start()
	{
		if (m_scheduler == null)
		{
			m_scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
				Thread t = new Thread(r, "scheduledjobs");
				t.setDaemon(true);
				return t;
			});
			long interval = SharedObjects.getEnvironmentInt("ScheduledJobsCheckInterval", 60);
			m_scheduler.scheduleWithFixedDelay(ScheduledJobManager::runDueJobs, interval, interval, TimeUnit.SECONDS);
		}
	}

	static void runDueJobs()
	{
		Workspace ws = WorkspaceUtils.getWorkspace("system");
		try
		{
			ResultSet rs = ws.createResultSet("QscheduledJobs", new DataBinder());
			for (rs.first(); rs.isRowPresent(); rs.next())
			{
				String lastRun = rs.getStringValueByName("dSjLastRunTs");
				boolean due = lastRun.isEmpty() || "R".equals(rs.getStringValueByName("dSjType"))
						&& rs.getDateValueByName("dSjLastRunTs").getTime() + intervalMillis(rs.getStringValueByName("dSjInterval"))
							<= System.currentTimeMillis();
				if (due)
				{
					runJob(rs.getStringValueByName("dSjName"));
				}
			}
		}
		catch (Exception e)
		{
			Report.error("scheduledjobs", "The scheduled jobs failed.", e);
		}
		finally
		{
			ws.releaseConnection();
		}
	}

	static long intervalMillis(String interval)
	{
		long count = Long.parseLong(interval.replaceAll("\\D", ""));
		TimeUnit unit = switch (interval.trim().charAt(interval.trim().length() - 1))
		{
			case 'd' -> TimeUnit.DAYS;
			case 'h' -> TimeUnit.HOURS;
			case 'm' -> TimeUnit.MINUTES;
			default -> TimeUnit.SECONDS;
		};
		return unit.toMillis(count);
	}

	/** Runs the job now with the system workspace and records its run. */
	public static synchronized void runJob(String name) throws ServiceException, DataException
	{
		Workspace ws = WorkspaceUtils.getWorkspace("system");
		DataBinder job = new DataBinder();
		job.putLocal("dSjName", name);
		DataResultSet row = new DataResultSet();
		row.copy(ws.createResultSet("QscheduledJob", job));
		if (!row.first())
		{
			throw new ServiceException(-16, LocaleUtils.encodeMessage("csScheduledJobNotFound", null, name));
		}
		job.addResultSet("ScheduledJob", row);
		for (int i = 0; i < row.getNumFields(); i++)
		{
			job.putLocal(row.getFieldName(i), row.getStringValue(i));
		}
		ScheduledJobImplementor implementor;
		try
		{
			implementor = (ScheduledJobImplementor) Class.forName(job.getLocal("sjClassName")).getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csServiceLoadError", null, job.getLocal("sjClassName")), e);
		}
		Report.trace("scheduledjobs", "Running scheduled job " + name, null);
		JobState state = new JobState(job);
		implementor.processJob(state, ws, new ExecutionContextAdaptor());
		implementor.finishJob();
		state.m_state = "F";
		job.putLocal("dSjLastRunTs", LocaleUtils.formatODBC(new Date()));
		job.putLocal("dSjState", state.m_state);
		ws.execute("UscheduledJobRun", job);
	}
}
