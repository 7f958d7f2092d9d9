// Stand-in for the server core's JDBC connection of one thread, with the workspace's query definitions.
package zendatra.jdbc;

import java.sql.Connection;
import java.util.Map;

import zendatra.common.LocaleUtils;
import zendatra.data.DataException;

public class JdbcConnection
{
	public Connection m_connection;
	protected Map<String, JdbcQueryDef> m_queryDefs;

	public JdbcConnection(Connection connection, Map<String, JdbcQueryDef> queryDefs)
	{
		m_connection = connection;
		m_queryDefs = queryDefs;
	}

	public JdbcQueryDef getQueryDef(String name) throws DataException
	{
		JdbcQueryDef def = m_queryDefs.get(name);
		if (def == null)
		{
			throw new DataException(LocaleUtils.encodeMessage("csDbQueryNotDefined", null, name));
		}
		return def;
	}
}
