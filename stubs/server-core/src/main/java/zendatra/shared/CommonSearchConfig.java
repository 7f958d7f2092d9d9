// Stand-in for the server core's search configuration. Only the DATABASE engine with its METADATA design is
// rebuilt: a query in the universal syntax, clauses "field <op> `value`" joined by <AND> or <OR> (op one of
// matches, contains, substring, starts, ends), becomes an SQL condition on the field columns, which
// prepareQueryText puts into the binder's QueryText. Values become quoted SQL literals.
package zendatra.shared;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zendatra.common.IdcStringBuilder;
import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.QueryUtils;
import zendatra.server.Service;

public class CommonSearchConfig
{
	static final Pattern CLAUSE = Pattern.compile("\\s*\\(?\\s*([A-Za-z][A-Za-z0-9_]*)\\s*<(matches|contains|substring|starts|ends)>\\s*`([^`]*)`\\s*\\)?\\s*(<(AND|OR)>)?");

	protected String m_engineName = "DATABASE";

	public String getCurrentEngineName()
	{
		return m_engineName;
	}

	public void setCurrentConfig(String engineName)
	{
		m_engineName = engineName;
	}

	public void prepareQueryText(String query, DataBinder binder, Service service) throws ServiceException
	{
		IdcStringBuilder where = new IdcStringBuilder();
		Matcher m = CLAUSE.matcher(query);
		int end = 0;
		while (m.lookingAt())
		{
			String op = m.group(2);
			String value = op.equals("matches") ? m.group(3) : (op.equals("starts") ? "" : "%") + m.group(3)
					+ (op.equals("ends") ? "" : "%");
			where.append(m.group(1)).append(op.equals("matches") ? " = " : " LIKE ");
			QueryUtils.appendValueWithQuotes(where, value);
			end = m.end();
			if (m.group(5) == null)
			{
				break;
			}
			where.append(' ').append(m.group(5)).append(' ');
			m.region(end, query.length());
		}
		if (end != query.length() || where.length() == 0)
		{
			throw new ServiceException(-96, LocaleUtils.encodeMessage("csSearchQueryNotUnderstood", null, query));
		}
		binder.putLocal("QueryText", where.toString());
	}

	/** The query that prepareQueryText makes is checked as it is made. */
	public void fixUpAndValidateQuery(String query, DataBinder binder, Service service)
	{
	}
}
