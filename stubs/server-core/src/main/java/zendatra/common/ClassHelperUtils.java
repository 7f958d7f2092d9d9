// Stand-in for the server core's class loading helper.
package zendatra.common;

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
}
