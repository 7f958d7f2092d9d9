/*
 * Holds one JsonProvider, looked up once when the class loads and shared by all the IDCS parsers,
 * and reads optional string attributes with a fallback.
 */
package zendatra.server.identity.idcs.util;

import javax.json.JsonObject;
import javax.json.spi.JsonProvider;

public class JSONUtil
{
	private static JsonProvider s_jsonProvider = JsonProvider.provider();

	public static JsonProvider getJsonProvider()
	{
		return s_jsonProvider;
	}

	public static String getValue(JsonObject jsonObject, String attributeName)
	{
		return getValue(jsonObject, attributeName,"");
	}
	
	/**
	 * The default is returned for a null object, an empty object or an absent key; a value that is
	 * present but not a string still throws.
	 */
	public static String getValue(JsonObject jsonObject, String attributeName, String defaultValue)
	{
	    String value = defaultValue;
		if (jsonObject != null && !jsonObject.isEmpty() && jsonObject.containsKey(attributeName))
		{
			value = jsonObject.getString(attributeName);
		}
		
		return value;
	}

	public static Object idcVersionInfo(Object arg)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 172950 $";
	}

}
