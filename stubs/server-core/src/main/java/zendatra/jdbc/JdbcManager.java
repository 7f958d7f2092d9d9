// Stand-in for the server core's JDBC manager: what the database of a workspace is.
package zendatra.jdbc;

public class JdbcManager
{
	protected String m_databaseType;

	public JdbcManager(String databaseType)
	{
		m_databaseType = databaseType;
	}

	/** True when the database is Oracle (H2, even in its Oracle mode, is not). */
	public boolean isOracle()
	{
		return m_databaseType != null && m_databaseType.toLowerCase().contains("oracle");
	}
}
