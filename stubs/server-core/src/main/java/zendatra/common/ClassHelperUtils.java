// Stand-in for the server core's class loading and reflection helpers, turning any failure into the core's exceptions.
package zendatra.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import zendatra.data.DataException;

public class ClassHelperUtils
{
	/** The class of this name, loaded by the core's class loader; a missing class is a ServiceException. */
	public static Class<?> createClass(String name) throws ServiceException
	{
		try
		{
			return Class.forName(name.trim());
		}
		catch (ClassNotFoundException e)
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csClassNotFound", null, name), e);
		}
	}

	/** Runs the public static method of that name taking args.length arguments; any failure is a ServiceException. */
	public static Object executeStaticMethodConvertToStandardExceptions(Class c, String name, Object[] args)
			throws ServiceException
	{
		try
		{
			for (Method m : c.getMethods())
			{
				if (m.getName().equals(name) && m.getParameterCount() == args.length)
				{
					return m.invoke(null, args);
				}
			}
			throw new NoSuchMethodException(c.getName() + "." + name);
		}
		catch (Exception e)
		{
			try
			{
				convertToStandardExceptionAndThrow(e, name);
			}
			catch (DataException de)
			{
				throw new ServiceException(de);
			}
			return null;
		}
	}

	/** Throws e as a ServiceException or DataException (the cause of an invocation's failure). */
	public static void convertToStandardExceptionAndThrow(Throwable e, String action) throws ServiceException, DataException
	{
		Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
		if (t instanceof ServiceException)
		{
			throw (ServiceException) t;
		}
		if (t instanceof DataException)
		{
			throw (DataException) t;
		}
		throw new ServiceException(LocaleUtils.encodeMessage("csUnableToExecuteMethod", t.getMessage(), action), t);
	}
}
