// Stand-in for the server core's subject manager: callbacks registered per subject; notifyChanged and
// forceRefresh run each callback's refresh at once (the real core batches notifications). The start
// registers the "@subjects" rows of the registrations and refreshes every subject once.
package zendatra.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataException;

public class SubjectManager
{
	protected static Map<String, List<SubjectCallbackAdapter>> m_callbacks = new ConcurrentHashMap<>();

	public static void registerCallback(String subject, SubjectCallbackAdapter callback)
	{
		m_callbacks.computeIfAbsent(subject, s -> new CopyOnWriteArrayList<>()).add(callback);
	}

	public static void notifyChanged(String subject)
	{
		forceRefresh(subject);
	}

	/** Runs the subject's callbacks; a failing one is reported and the others still run. */
	public static void forceRefresh(String subject)
	{
		for (SubjectCallbackAdapter callback : m_callbacks.getOrDefault(subject, List.of()))
		{
			try
			{
				callback.refresh(subject);
			}
			catch (DataException | ServiceException | RuntimeException e)
			{
				Report.error("system", "Refresh of subject " + subject + " failed", e);
			}
		}
	}

	public static void refreshAll()
	{
		new ArrayList<>(m_callbacks.keySet()).forEach(SubjectManager::forceRefresh);
	}
}
