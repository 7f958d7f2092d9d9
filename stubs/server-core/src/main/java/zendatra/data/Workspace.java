// Stand-in for the server core's workspace: a database reached through named queries and plain SQL.
package zendatra.data;

public interface Workspace
{
	/** Runs the named select query with values from params, bound as statement parameters. */
	ResultSet createResultSet(String queryName, Parameters params) throws DataException;

	/** Runs the named update/insert/delete query; returns the count of rows it changed. */
	long execute(String queryName, Parameters params) throws DataException;

	ResultSet createResultSetSQL(String sql) throws DataException;

	void addQueryDefs(DataResultSet queryDefs) throws DataException;

	void createTable(String table, FieldInfo[] fields, String[] primaryKeys) throws DataException;

	/** The columns of the table; none when the table does not exist. */
	FieldInfo[] getColumnList(String table) throws DataException;

	void releaseConnection();

	/** Keeps the named update query with the values it takes from params now, to run at executeBatch. */
	void addBatch(String queryName, Parameters params) throws DataException;

	/** Runs the kept updates in order and forgets them; the count of changed rows of each. */
	int[] executeBatch() throws DataException;

	// Member for the REST layer: the query time-out in seconds of the statements that follow
	void setThreadTimeout(int seconds);

	// Members for the indexer and the file chunk component: transactions, batches, callables, plain SQL,
	// properties, columns
	void beginTran() throws DataException;

	void commitTran() throws DataException;

	void rollbackTran();

	/** Runs the named callable query; its result set when it gives one, else null. */
	ResultSet executeCallable(String queryName, Parameters params) throws DataException;

	long executeSQL(String sql) throws DataException;

	void deleteTable(String table) throws DataException;

	int getThreadTimeout();

	void clearThreadTimeout();

	/** A property of the database: DatabaseVersion, DatabaseType; null for others. */
	String getProperty(String key);

	/** Adds the fields, then drops the columns named in deleteColumns; primaryKeys is not used. */
	void alterTable(String table, FieldInfo[] addFields, String[] deleteColumns, String[] primaryKeys) throws DataException;

	// Member for the process-automation component: getConnectionState
	/** Puts "isInTransaction" ("true"/"false") for this thread's connection into state. */
	void getConnectionState(java.util.Map state);
}
