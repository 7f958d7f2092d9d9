// Stand-in for the server core's JDBC workspace (by default H2 in Oracle mode): named queries whose values
// are bound as statement parameters, plain SQL, table creation, and a column map that gives the upper-case
// column names the database reports back their registered spelling (dName, not DNAME).
package zendatra.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import zendatra.common.LocaleUtils;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.FieldInfo;
import zendatra.data.Parameters;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.provider.ProviderInterface;

public class JdbcWorkspace implements Workspace, ProviderInterface
{
	protected String m_url;
	protected String m_user;
	protected String m_password;
	protected Map<String, JdbcQueryDef> m_queryDefs = new ConcurrentHashMap<>();
	protected Map<String, String> m_columnMap = new ConcurrentHashMap<>();
	protected ThreadLocal<Connection> m_connection = new ThreadLocal<>();

	public JdbcWorkspace(String url, String user, String password)
	{
		m_url = url;
		m_user = user;
		m_password = password;
	}

	protected Connection connection() throws DataException
	{
		try
		{
			if (m_connection.get() == null)
			{
				m_connection.set(DriverManager.getConnection(m_url, m_user, m_password));
			}
			return m_connection.get();
		}
		catch (SQLException e)
		{
			throw new DataException(LocaleUtils.encodeMessage("csDbConnectError", e.getMessage(), m_url), e);
		}
	}

	public void releaseConnection()
	{
		try (Connection c = m_connection.get())
		{
			m_connection.remove();
		}
		catch (SQLException ignore)
		{
			// a connection that fails to close is dropped all the same
		}
	}

	public JdbcConnection getJdbcConnection() throws DataException
	{
		return new JdbcConnection(connection(), m_queryDefs);
	}

	/** Rows of (column, alias): a column the database reports as column.toUpperCase() is named alias. */
	public void loadColumnMap(DataResultSet drs)
	{
		for (drs.first(); drs.isRowPresent(); drs.next())
		{
			m_columnMap.put(drs.getStringValueByName("column").toUpperCase(), drs.getStringValueByName("alias"));
		}
	}

	/** Turns JDBC escapes such as {ts '...'} into the database's own SQL. */
	public String parseSQL(String sql) throws DataException
	{
		try
		{
			return connection().nativeSQL(sql);
		}
		catch (SQLException e)
		{
			throw error("csDbSqlError", e, sql);
		}
	}

	/**
	 * Rows of (name, queryStr, parameters); parameters are "name type" lines, a name's "(...)" prefix is dropped.
	 * A parameter of type "list" takes a comma-separated value; one marked "optional" binds NULL when missing.
	 */
	public void addQueryDefs(DataResultSet drs)
	{
		for (drs.first(); drs.isRowPresent(); drs.next())
		{
			JdbcQueryDef def = new JdbcQueryDef();
			def.m_name = drs.getStringValueByName("name").replaceFirst("^\\(.*?\\)", "");
			def.m_query = drs.getStringValueByName("queryStr");
			for (String param : drs.getStringValueByName("parameters").split("[\n,]"))
			{
				boolean optional = param.trim().endsWith(" optional");
				param = optional ? param.trim().substring(0, param.trim().length() - " optional".length()) : param;
				if (param.trim().length() > 0)
				{
					def.m_parameters.add(FieldInfo.parse(param));
				}
				if (param.trim().endsWith(" list"))
				{
					def.m_listParameters.add(FieldInfo.parse(param).m_name);
				}
				if (optional)
				{
					def.m_optionalParameters.add(FieldInfo.parse(param).m_name);
				}
			}
			m_queryDefs.put(def.m_name, def);
		}
	}

	public ResultSet createResultSet(String queryName, Parameters params) throws DataException
	{
		JdbcQueryDef def = getJdbcConnection().getQueryDef(queryName);
		try (PreparedStatement ps = prepare(def, params))
		{
			return read(ps.executeQuery());
		}
		catch (SQLException e)
		{
			throw error("csDbQueryError", e, queryName);
		}
	}

	public long execute(String queryName, Parameters params) throws DataException
	{
		JdbcQueryDef def = getJdbcConnection().getQueryDef(queryName);
		try (PreparedStatement ps = prepare(def, params))
		{
			return ps.executeUpdate();
		}
		catch (SQLException e)
		{
			throw error("csDbQueryError", e, queryName);
		}
	}

	public ResultSet createResultSetSQL(String sql) throws DataException
	{
		try (Statement st = connection().createStatement())
		{
			return read(st.executeQuery(sql));
		}
		catch (SQLException e)
		{
			throw error("csDbSqlError", e, sql);
		}
	}

	protected PreparedStatement prepare(JdbcQueryDef def, Parameters params) throws DataException, SQLException
	{
		// A "list" parameter's comma-separated value fills one '?' per item ("IN (?)" becomes "IN (?, ?)").
		List<FieldInfo> types = new ArrayList<>();
		List<String> values = new ArrayList<>();
		String[] pieces = def.m_query.split("\\?", -1);
		StringBuilder sql = new StringBuilder(pieces[0]);
		for (int i = 0; i < def.m_parameters.size(); i++)
		{
			FieldInfo param = def.m_parameters.get(i);
			String value = params == null ? null : def.m_optionalParameters.contains(param.m_name)
					? params.getSystem(param.m_name) : params.get(param.m_name);
			List<String> items = def.m_listParameters.contains(param.m_name) ? List.of(value.split(",")) : List.of();
			for (String item : items.isEmpty() ? java.util.Collections.singletonList(value) : items)
			{
				types.add(param);
				values.add(item);
			}
			sql.append(String.join(", ", java.util.Collections.nCopies(Math.max(1, items.size()), "?"))).append(pieces[i + 1]);
		}
		PreparedStatement ps = connection().prepareStatement(sql.toString());
		ps.setQueryTimeout(m_queryTimeout);
		try
		{
			for (int i = 0; i < types.size(); i++)
			{
				FieldInfo param = types.get(i);
				String value = values.get(i);
				if (value == null || value.length() == 0)
				{
					ps.setNull(i + 1, param.m_type == FieldInfo.INT ? Types.BIGINT
							: param.m_type == FieldInfo.DATE ? Types.TIMESTAMP : Types.VARCHAR);
				}
				else if (param.m_type == FieldInfo.INT)
				{
					ps.setLong(i + 1, Long.parseLong(value.trim()));
				}
				else if (param.m_type == FieldInfo.DATE)
				{
					String ts = value.replaceAll("^\\{ts '|'}$", "").trim();
					ps.setTimestamp(i + 1, Timestamp.valueOf(ts.length() == 10 ? ts + " 00:00:00" : ts));
				}
				else
				{
					ps.setString(i + 1, value);
				}
			}
		}
		catch (IllegalArgumentException e)
		{
			// a value that does not fit its parameter's type is refused as the database refuses a query
			ps.close();
			throw new SQLException(e.getMessage(), e);
		}
		return ps;
	}

	protected DataResultSet read(java.sql.ResultSet rs) throws SQLException
	{
		ResultSetMetaData md = rs.getMetaData();
		List<String> names = new ArrayList<>();
		for (int i = 1; i <= md.getColumnCount(); i++)
		{
			names.add(m_columnMap.getOrDefault(md.getColumnLabel(i).toUpperCase(), md.getColumnLabel(i)));
		}
		DataResultSet drs = new JdbcResultSet(names);
		while (rs.next())
		{
			List<String> row = new ArrayList<>();
			for (int i = 1; i <= names.size(); i++)
			{
				String value = rs.getString(i);
				row.add(value == null ? "" : value);
			}
			drs.addRow(row);
		}
		rs.close();
		return drs;
	}

	public void createTable(String table, FieldInfo[] fields, String[] primaryKeys) throws DataException
	{
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table).append(" (");
		for (FieldInfo fi : fields)
		{
			sql.append(fi.m_name).append(' ').append(columnType(fi)).append(", ");
		}
		sql.append("PRIMARY KEY (").append(String.join(", ", primaryKeys)).append("))");
		try (Statement st = connection().createStatement())
		{
			st.executeUpdate(sql.toString());
		}
		catch (SQLException e)
		{
			throw error("csDbSqlError", e, sql);
		}
	}

	protected static String columnType(FieldInfo fi)
	{
		return switch (fi.m_type)
		{
			case FieldInfo.INT -> "BIGINT";
			case FieldInfo.BOOLEAN -> "INTEGER";
			case FieldInfo.FLOAT -> "FLOAT";
			case FieldInfo.DATE -> "TIMESTAMP";
			case FieldInfo.MEMO -> "CLOB";
			default -> "VARCHAR(" + (fi.m_maxLen > 0 ? fi.m_maxLen : 255) + ")";
		};
	}

	public FieldInfo[] getColumnList(String table) throws DataException
	{
		List<FieldInfo> list = new ArrayList<>();
		Connection c = connection();
		try (java.sql.ResultSet rs = c.getMetaData().getColumns(null, c.getSchema(), table.toUpperCase(), null))
		{
			while (rs.next())
			{
				FieldInfo fi = new FieldInfo();
				fi.m_name = m_columnMap.getOrDefault(rs.getString("COLUMN_NAME"), rs.getString("COLUMN_NAME"));
				fi.m_index = list.size();
				fi.m_maxLen = rs.getInt("COLUMN_SIZE");
				list.add(fi);
			}
		}
		catch (SQLException e)
		{
			throw error("csDbSqlError", e, table);
		}
		return list.toArray(new FieldInfo[0]);
	}

	protected DataException error(String key, SQLException e, Object what)
	{
		return new DataException(LocaleUtils.encodeMessage(key, null, what, e.getMessage()), e);
	}

	// Members for the taxonomy component: addBatch, executeBatch.
	protected ThreadLocal<List<Object[]>> m_batch = ThreadLocal.withInitial(ArrayList::new);

	public void addBatch(String queryName, Parameters params) throws DataException
	{
		java.util.Properties values = new java.util.Properties();
		for (FieldInfo param : getJdbcConnection().getQueryDef(queryName).m_parameters)
		{
			String value = params.getSystem(param.m_name);
			if (value != null)
			{
				values.put(param.m_name, value);
			}
		}
		m_batch.get().add(new Object[] {queryName, new zendatra.data.PropParameters(values)});
	}

	public int[] executeBatch() throws DataException
	{
		List<Object[]> batch = new ArrayList<>(m_batch.get());
		m_batch.get().clear();
		int[] counts = new int[batch.size()];
		for (int i = 0; i < counts.length; i++)
		{
			counts[i] = (int) execute((String) batch.get(i)[0], (Parameters) batch.get(i)[1]);
		}
		return counts;
	}

	// Member for the REST layer: the query time-out
	protected int m_queryTimeout;

	public void setThreadTimeout(int seconds)
	{
		m_queryTimeout = seconds;
	}

	// Members for the indexer and the file chunk component: transactions, batches, callables, plain SQL,
	// properties, columns, manager

	public void beginTran() throws DataException
	{
		try
		{
			connection().setAutoCommit(false);
		}
		catch (SQLException e)
		{
			throw error("csDbSqlError", e, "begin");
		}
	}

	public void commitTran() throws DataException
	{
		try
		{
			connection().commit();
			connection().setAutoCommit(true);
		}
		catch (SQLException e)
		{
			throw error("csDbSqlError", e, "commit");
		}
	}

	public void rollbackTran()
	{
		try
		{
			connection().rollback();
			connection().setAutoCommit(true);
		}
		catch (SQLException | DataException e)
		{
			zendatra.common.Report.error("system", "rollback failed", e);
		}
	}

	public ResultSet executeCallable(String queryName, Parameters params) throws DataException
	{
		JdbcQueryDef def = getJdbcConnection().getQueryDef(queryName);
		try (PreparedStatement ps = prepare(def, params))
		{
			return ps.execute() ? read(ps.getResultSet()) : null;
		}
		catch (SQLException e)
		{
			throw error("csDbQueryError", e, queryName);
		}
	}

	public long executeSQL(String sql) throws DataException
	{
		try (Statement st = connection().createStatement())
		{
			return st.executeUpdate(sql);
		}
		catch (SQLException e)
		{
			throw error("csDbSqlError", e, sql);
		}
	}

	public void alterTable(String table, FieldInfo[] addFields, String[] deleteColumns, String[] primaryKeys)
		throws DataException
	{
		for (FieldInfo fi : addFields == null ? new FieldInfo[0] : addFields)
		{
			executeSQL("ALTER TABLE " + table + " ADD COLUMN " + fi.m_name + " " + columnType(fi));
		}
		for (String column : deleteColumns == null ? new String[0] : deleteColumns)
		{
			executeSQL("ALTER TABLE " + table + " DROP COLUMN " + column);
		}
	}

	public JdbcManager getManager() throws DataException
	{
		try
		{
			return new JdbcManager(connection().getMetaData().getDatabaseProductName());
		}
		catch (SQLException e)
		{
			throw error("csDbConnectError", e, m_url);
		}
	}

	public void deleteTable(String table) throws DataException
	{
		executeSQL("DROP TABLE " + table);
	}

	public int getThreadTimeout()
	{
		return m_queryTimeout;
	}

	public void clearThreadTimeout()
	{
		m_queryTimeout = 0;
	}

	public String getProperty(String key)
	{
		try
		{
			return "DatabaseVersion".equals(key) ? connection().getMetaData().getDatabaseProductVersion()
					: "DatabaseType".equals(key) ? connection().getMetaData().getDatabaseProductName() : null;
		}
		catch (SQLException | DataException e)
		{
			return null;
		}
	}

	// Member for the process-automation component: getConnectionState
	public void getConnectionState(Map state)
	{
		Connection c = m_connection.get();
		try
		{
			state.put("isInTransaction", String.valueOf(c != null && !c.getAutoCommit()));
		}
		catch (SQLException e)
		{
			state.put("isInTransaction", "false");
		}
	}
}
