// Stand-in for the server core's named query definition: SQL with '?' markers and the typed parameters
// that fill them, in order.
package zendatra.jdbc;

import java.util.Vector;

import zendatra.data.FieldInfo;

public class JdbcQueryDef
{
	public String m_name;
	public String m_query;
	public Vector<FieldInfo> m_parameters = new Vector<>();
}
