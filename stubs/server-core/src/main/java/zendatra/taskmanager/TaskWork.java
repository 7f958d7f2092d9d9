// Stand-in for the server core's task work: the command a task runs, how to stop it and how to judge its output.
package zendatra.taskmanager;

public interface TaskWork
{
	/** The command line of the process (its options follow from the task). */
	String[] startWork();

	TaskInfo stopCommand(TaskInfo info);

	boolean isSuccessful(String output);

	void finishWork(TaskInfo info);

	void cleanUp();
}
