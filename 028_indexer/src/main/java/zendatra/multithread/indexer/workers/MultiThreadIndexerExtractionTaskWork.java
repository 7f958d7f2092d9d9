/*
 * Supplies the task manager with command lines for a text-extraction executable. init records the
 * executable path once. startWork builds the start command from the extractor's batch and bidi
 * capabilities. stopCommand derives a matching stop task, and isSuccessful judges the process
 * output.
 */
package zendatra.multithread.indexer.workers;

import zendatra.common.Report;
import zendatra.shared.SharedObjects;
import zendatra.taskmanager.TaskInfo;
import zendatra.taskmanager.TaskWork;
import zendatra.taskmanager.tasks.DocumentTextExtractor;

import java.util.Vector;

public class MultiThreadIndexerExtractionTaskWork implements TaskWork
{
	/**
	 * Static, so the first init call sets the path for every instance, and later calls with
	 * another path are ignored.
	 */
	private static String m_exePath = null;

	public void init( String exePath )
	{
		if( m_exePath == null )
		{
			m_exePath = exePath;
		}
	}

	public void finishWork( TaskInfo info )
	{
	}

	public void cleanUp()
	{
	}

	public String[] startWork()
	{
		String[] cmdLine = null;
		// Without batch mode the executable runs with no arguments. With batch mode it gets
		// startbatch, preceded by -r when bidi is supported and TextExtractorProcessSubobjects is
		// true (default true).
		if( DocumentTextExtractor.checkTextExportCapability( "batchMode" ) )
		{
			if( DocumentTextExtractor.checkTextExportCapability( "bidi" ) && SharedObjects.getEnvValueAsBoolean( "TextExtractorProcessSubobjects" , true ) )
			{
				cmdLine = new String[] {m_exePath, "-r", "startbatch" };
			}
			else
			{
				cmdLine = new String[] {m_exePath, "startbatch" };
			}
		}
		else
		{
			cmdLine = new String[] {m_exePath };
		}
		return cmdLine;
	}

	public TaskInfo stopCommand( TaskInfo taskInfo )
	{
		Vector vec = new Vector();
		vec.add( "stopbatch" );
		// The stop task keeps the original task's name, timeout, environment and persistence
		// settings, but runs with only the stopbatch option.
		TaskInfo stopTaskInfo = new TaskInfo( taskInfo.m_name , vec , null );
		stopTaskInfo.m_cmdLineOptions = vec;
		stopTaskInfo.m_eods = taskInfo.m_eods;
		stopTaskInfo.m_timeout = taskInfo.m_timeout;
		stopTaskInfo.m_environment = taskInfo.m_environment;
		stopTaskInfo.m_needProcPersistance = taskInfo.m_needProcPersistance;

		return stopTaskInfo;
	}

	public boolean isSuccessful(String output)
	{
		boolean isSuccess = false;
		// Success is output beginning with 0, or containing success anywhere, matched
		// case-sensitively. Anything else is traced and reported as a failure.
		if( output.startsWith( "0" ) || output.indexOf( "success" ) != -1 )
		{
			isSuccess = true;
		}
		else
		{
			Report.trace( "taskmanager" , "Task failed with output: " + output , null );
		}
		return isSuccess;
	}

	public static Object idcVersionInfo(Object arg)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 172822 $";
	}
}
