// Stand-in for the server core's interval timer, traced to a section.
package zendatra.common;

public class IntervalData
{
	protected String m_name;
	protected long m_start = System.nanoTime();

	public IntervalData(String name)
	{
		m_name = name;
	}

	/** Traces the time since the start (or the last restart) and starts again. */
	public void traceAndRestart(String section, String msg)
	{
		long now = System.nanoTime();
		Report.trace(section, m_name + " " + msg + " " + (now - m_start) / 1000000 + " ms", null);
		m_start = now;
	}
}
