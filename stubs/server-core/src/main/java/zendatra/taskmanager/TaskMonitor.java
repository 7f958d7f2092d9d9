// Stand-in for the server core's task monitor: a queue of tasks run one at a time on a daemon thread. A
// task runs its worker's command line with the task's options as a process, with its environment; the
// process's output decides success; a task that runs past its time limit (seconds) is ended.
package zendatra.taskmanager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import zendatra.common.Report;

public class TaskMonitor
{
	protected static ExecutorService m_queue = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "TaskMonitor");
		t.setDaemon(true);
		return t;
	});

	public static void addToQueue(TaskInfo info)
	{
		m_queue.execute(() -> run(info));
	}

	static void run(TaskInfo info)
	{
		try
		{
			List<String> cmd = new ArrayList<>(List.of(info.m_worker.startWork()));
			for (Object option : info.m_cmdLineOptions == null ? List.of() : info.m_cmdLineOptions)
			{
				cmd.add(String.valueOf(option));
			}
			ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
			for (String setting : info.m_environment == null ? new String[0] : info.m_environment)
			{
				int eq = setting == null ? -1 : setting.indexOf('=');
				if (eq > 0)
				{
					pb.environment().put(setting.substring(0, eq), setting.substring(eq + 1));
				}
			}
			pb.directory(new File(cmd.get(0)).getAbsoluteFile().getParentFile());
			Process process = pb.start();
			if (!process.waitFor(info.m_timeout > 0 ? info.m_timeout : 600, TimeUnit.SECONDS))
			{
				process.destroyForcibly();
			}
			info.m_output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			info.m_isSuccess = info.m_worker.isSuccessful(info.m_output);
			info.m_worker.finishWork(info);
		}
		catch (Exception e)
		{
			Report.error("taskmanager", "Task " + info.m_name + " failed", e);
		}
		finally
		{
			synchronized (info)
			{
				info.m_isFinished = true;
				info.notifyAll();
			}
		}
	}
}
