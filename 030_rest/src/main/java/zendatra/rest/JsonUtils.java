/*
 * JSON for the REST beans: a bean written as JSON, and JSON read into a bean (null when the text is
 * not JSON of that shape).
 */
package zendatra.rest;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import zendatra.common.Report;
import zendatra.rest.beans.MetadataBean;

public class JsonUtils
{
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static String convertBeanToJSON(Object bean)
	{
		try
		{
			return MAPPER.writeValueAsString(bean);
		}
		catch (JsonProcessingException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	public static <T> T parseToBean(Class<T> beanClass, String json)
	{
		try
		{
			return MAPPER.readValue(json, beanClass);
		}
		catch (JsonProcessingException e)
		{
			Report.trace("idcrest", "unable to parse JSON as " + beanClass.getSimpleName(), e);
			return null;
		}
	}

	public static MetadataBean parseToMetadataBean(String json)
	{
		return parseToBean(MetadataBean.class, json);
	}
}
