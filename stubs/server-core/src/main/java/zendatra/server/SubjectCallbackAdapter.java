// Stand-in for the server core's callback on a subject (a named kind of shared data that is reloaded when it changes).
package zendatra.server;

public class SubjectCallbackAdapter
{
	/** Reloads what the subject stands for. */
	public void refresh(String subject)
	{
	}
}
