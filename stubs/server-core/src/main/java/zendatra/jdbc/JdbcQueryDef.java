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
	/** Parameters of type "list": a comma-separated value that fills one '?' per item. */
	public java.util.Set<String> m_listParameters = new java.util.HashSet<>();
	/** Parameters marked "optional": a missing value binds NULL instead of failing. */
	public java.util.Set<String> m_optionalParameters = new java.util.HashSet<>();
}
