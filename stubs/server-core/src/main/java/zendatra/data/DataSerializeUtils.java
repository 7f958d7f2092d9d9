// Stand-in for the server core's serialization helpers and its choice of binder serializer.
package zendatra.data;

public class DataSerializeUtils
{
	/** The encoding of the server's files (setting FileEncoding, default UTF-8). */
	public static String getSystemEncoding()
	{
		String encoding = zendatra.shared.SharedObjects.getEnvironmentValue("FileEncoding");
		return encoding == null ? "UTF8" : encoding;
	}

	protected static Object m_serializer;

	public static void setDataSerialize(Object serializer)
	{
		m_serializer = serializer;
	}
}
