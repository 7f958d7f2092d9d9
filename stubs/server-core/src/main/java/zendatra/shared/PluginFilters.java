// Stand-in for the server core's filter runner: the filters registered for a hook run in registration
// order; each is told its registration parameter (by default the hook name) in the context under
// "filterParameter". The first code other than CONTINUE ends the run and is returned.
package zendatra.shared;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import zendatra.common.ExecutionContext;
import zendatra.common.ExecutionContextAdaptor;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.Workspace;

public class PluginFilters
{
	/** hook -> rows of (class name, parameter) */
	protected static Map<String, List<String[]>> m_filters = new ConcurrentHashMap<>();

	public static void registerFilter(String hook, String className, String parameter)
	{
		m_filters.computeIfAbsent(hook, h -> new ArrayList<>()).add(new String[] {className, parameter});
	}

	public static int filter(String hook, Workspace ws, DataBinder binder, ExecutionContext cxt)
		throws DataException, ServiceException
	{
		if (cxt == null)
		{
			cxt = new ExecutionContextAdaptor();
		}
		for (String[] reg : m_filters.getOrDefault(hook, List.of()))
		{
			FilterImplementor filter;
			try
			{
				filter = (FilterImplementor) Class.forName(reg[0]).getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException e)
			{
				throw new ServiceException(zendatra.common.LocaleUtils.encodeMessage("csFilterLoadError", null, reg[0], hook), e);
			}
			cxt.setCachedObject("filterParameter", reg[1]);
			int code = filter.doFilter(ws, binder, cxt);
			if (code != FilterImplementor.CONTINUE)
			{
				return code;
			}
		}
		return FilterImplementor.CONTINUE;
	}
}
