// Stand-in for the server core's evaluation of script for a request, here of one script function: the
// service EVALUATE_SCRIPT_FUNCTION calls the function named by the local ScriptFunction with the locals
// ScriptArg1, ScriptArg2, ... as its arguments and puts its result into the local ScriptResult; the
// function's refusal of its arguments is the request's error message.
package zendatra.server;

import java.util.ArrayList;
import java.util.List;

import zendatra.common.ServiceException;

public class ScriptService extends Service
{
	public void evaluateScriptFunction() throws ServiceException
	{
		List<Object> args = new ArrayList<>();
		for (int i = 1; m_binder.getLocal("ScriptArg" + i) != null; i++)
		{
			args.add(m_binder.getLocal("ScriptArg" + i));
		}
		Object result;
		try
		{
			result = new PageMerger(m_binder, this).evaluateFunction(m_binder.getLocal("ScriptFunction"), args.toArray());
		}
		catch (IllegalArgumentException e)
		{
			// a script function refuses its arguments with the (encoded) message of this exception
			throw new ServiceException(e.getMessage(), e);
		}
		m_binder.putLocal("ScriptResult", String.valueOf(result));
	}
}
