// Stand-in for the server core's choice of binder serializer.
package zendatra.data;

public class DataSerializeUtils
{
	protected static Object m_serializer;

	public static void setDataSerialize(Object serializer)
	{
		m_serializer = serializer;
	}

	// Member for the indexer: the encoding of the server's files
	/** Setting FileEncoding, default UTF8. */
	public static String getSystemEncoding()
	{
		String encoding = zendatra.shared.SharedObjects.getEnvironmentValue("FileEncoding");
		return encoding == null ? "UTF8" : encoding;
	}
}
