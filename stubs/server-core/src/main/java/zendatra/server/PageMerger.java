// Stand-in for the server core's page merger, here only its script-function calls: the script extensions
// registered in the "@scriptextensions" rows of the registrations (class names) define functions by name;
// evaluateFunction runs one with the merger's binder and context (the request's service).
package zendatra.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import zendatra.common.ExecutionContext;
import zendatra.common.LocaleUtils;
import zendatra.common.ScriptExtensionsAdaptor;
import zendatra.common.ScriptInfo;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;

public class PageMerger
{
	protected static List<String> m_extensionClasses = new CopyOnWriteArrayList<>();

	protected DataBinder m_binder;
	protected ExecutionContext m_context;

	public PageMerger(DataBinder binder, ExecutionContext context)
	{
		m_binder = binder;
		m_context = context;
		context.setCachedObject("PageMerger", this);
	}

	public static void registerExtension(String className)
	{
		m_extensionClasses.add(className);
	}

	public DataBinder getDataBinder()
	{
		return m_binder;
	}

	/** The result of the script function called with the arguments; an unknown function is an error. */
	public Object evaluateFunction(String function, Object... arguments) throws ServiceException
	{
		for (String className : m_extensionClasses)
		{
			ScriptExtensionsAdaptor extension;
			try
			{
				extension = (ScriptExtensionsAdaptor) Class.forName(className).getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException e)
			{
				throw new ServiceException(LocaleUtils.encodeMessage("csScriptExtensionLoadError", null, className), e);
			}
			int index = List.of(extension.m_functionTable).indexOf(function);
			if (index >= 0)
			{
				ScriptInfo info = new ScriptInfo();
				info.m_key = function;
				info.m_entry = extension.m_functionDefinitionTable[index];
				Object[] args = java.util.Arrays.copyOf(arguments, arguments.length + 1);
				if (extension.evaluateFunction(info, args, m_context))
				{
					return args[arguments.length];
				}
			}
		}
		throw new ServiceException(LocaleUtils.encodeMessage("csScriptFunctionUnknown", null, function));
	}
}
