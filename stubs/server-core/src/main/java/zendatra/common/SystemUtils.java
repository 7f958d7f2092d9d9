// Stand-in for the server core's system helpers: trace sections that are on (setting TraceSections, a
// comma-separated list), and the count of request threads at work.
package zendatra.common;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import zendatra.shared.SharedObjects;

public class SystemUtils
{
	protected static AtomicInteger m_threadCount = new AtomicInteger();
	protected static AtomicInteger m_totalThreadUse = new AtomicInteger();

	public static boolean isActiveTrace(String section)
	{
		String sections = SharedObjects.getEnvironmentValue("TraceSections");
		return sections != null && List.of(sections.split("\\s*,\\s*")).contains(section);
	}

	public static int getThreadCount()
	{
		return m_threadCount.get();
	}

	public static int getTotalAccumulatedThreadUseCount()
	{
		return m_totalThreadUse.get();
	}

	/** The current thread starts a request's work. */
	public static void assignReportingThreadIdToCurrentThread(int flags)
	{
		m_threadCount.incrementAndGet();
		m_totalThreadUse.incrementAndGet();
	}

	public static void releaseReportingThreadIdForCurrentThread()
	{
		m_threadCount.decrementAndGet();
	}

	// members for the identity component: sleep
	/** Sleeps; false when interrupted. */
	public static boolean sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
			return true;
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return false;
		}
	}

	public static boolean m_verbose = false;
	/** Set when the server stops; background loops end on it. */
	public static volatile boolean m_isServerStopped = false;
	/** A development install reads some secrets from settings instead of the credential store. */
	public static boolean m_isDevelopmentEnvironment = false;

	// Member for the indexer: exception dumps
	public static void dumpException(String section, Throwable t)
	{
		Report.error(section, null, t);
	}
}
