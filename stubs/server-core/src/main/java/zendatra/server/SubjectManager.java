// Stand-in for the server core's subjects: callbacks registered per subject run when it is refreshed or
// reported changed.
package zendatra.server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubjectManager
{
	protected static Map<String, List<SubjectCallbackAdapter>> s_callbacks = new ConcurrentHashMap<>();

	public static void registerCallback(String subject, SubjectCallbackAdapter callback)
	{
		s_callbacks.computeIfAbsent(subject, s -> new CopyOnWriteArrayList<>()).add(callback);
	}

	public static void forceRefresh(String subject)
	{
		s_callbacks.getOrDefault(subject, List.of()).forEach(callback -> callback.refresh(subject));
	}

	public static void notifyChanged(String subject)
	{
		forceRefresh(subject);
	}
}
