// Stand-in for the server core's choice of binder serializer.
package zendatra.data;

public class DataSerializeUtils
{
	protected static Object m_serializer;

	public static void setDataSerialize(Object serializer)
	{
		m_serializer = serializer;
	}
}
