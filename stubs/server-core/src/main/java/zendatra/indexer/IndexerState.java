// Stand-in for the server core's indexer state: the cycle's current state name and whether it rebuilds.
package zendatra.indexer;

public class IndexerState
{
	public String m_state = "Init";
	public boolean m_isRebuild;

	public boolean isRebuild()
	{
		return m_isRebuild;
	}

	public void doStateTransition(String state)
	{
		m_state = state;
	}
}
