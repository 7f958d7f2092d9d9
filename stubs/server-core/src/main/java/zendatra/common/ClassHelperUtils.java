// Stand-in for the server core's class loading helper.
package zendatra.common;

public class ClassHelperUtils
{
	/** The class of this name, loaded by the core's class loader. */
	public static Class<?> createClass(String name) throws ClassNotFoundException
	{
		return Class.forName(name.trim());
	}
}
