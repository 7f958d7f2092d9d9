// Stand-in for the server core's JDBC result set: the rows of a query, read through one cursor, whose
// current row is also readable as JDBC values through m_resultSet (getString, getClob, getObject by column
// name or 1-based index), as a caller reads large text (CLOB) columns.
package zendatra.jdbc;

import java.lang.reflect.Proxy;
import java.util.List;

import javax.sql.rowset.serial.SerialClob;

import zendatra.data.DataResultSet;

public class JdbcResultSet extends DataResultSet
{
	public java.sql.ResultSet m_resultSet = (java.sql.ResultSet) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {java.sql.ResultSet.class}, (proxy, method, args) -> {
				String value = args == null || args.length != 1 ? null
						: args[0] instanceof Integer index ? getStringValue(index - 1) : getStringValueByName((String) args[0]);
				return switch (method.getName())
				{
					case "getString", "getObject" -> value;
					case "getClob" -> value == null ? null : new SerialClob(value.toCharArray());
					case "next" -> next();
					case "close" -> null;
					default -> throw new UnsupportedOperationException(method.getName());
				};
			});

	public JdbcResultSet(List<String> fieldNames)
	{
		super(fieldNames);
	}
}
