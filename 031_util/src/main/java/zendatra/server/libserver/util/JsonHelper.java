/*
 * Converts javax.json values into Java objects, driven by a target Type. parse dispatches on the
 * JSON value kind to the boolean, number, string, object and array converters. These recurse
 * through parse for nested values, using the generic type of a map value, list element, array
 * component or bean setter parameter. Beans are filled through their JavaBeans setters, with an
 * optional JsonProperty key per setter. Values that do not fit the target type raise
 * UnsupportedOperationException.
 */
package zendatra.server.libserver.util;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonString;
import javax.json.JsonValue;

/**
 * JsonHelper can be used to unmarshal JSON into your bean models
 * It supports both List and Array
 */
public class JsonHelper
{

	/**
	 * Parse json as string and unmarshal into specified bean class
	 *
	 * @param json json in string format
	 * @param beanClass target bean class name
	 * @return target bean object
	 */
	public static <T> T unmarshal(String json, Class<T> beanClass)
	{
		// The text is parsed by the javax.json reader before any type mapping, so malformed JSON
		// fails here rather than in parse.
		final JsonValue value = Json.createReader(new StringReader(json)).read();
		return unmarshal(value, beanClass);
	}

	/**
	 * Unmarshal a JsonValue into specified bean class
	 *
	 * @param value json in JsonValue format
	 * @param beanClass target bean class name
	 * @return target bean object
	 */
	public static <T> T unmarshal(JsonValue value, Class<T> beanClass)
	{
		// The cast is unchecked because of erasure, so a mismatched result surfaces only where the
		// caller assigns it.
		return (T)parse(value, beanClass);
	}

	/**
	 * Parse JsonValue
	 * 
	 * @param jsonValue The JSONValue to parse into an object of a Type that matches the hierarchical structure.
	 * @param type raw type
	 * @return parsed json with specified type or Map<String, Object> for untyped object or List<Object> for untyped array
	 */
	public static Object parse(JsonValue jsonValue, Type type)
	{

		// JSON null maps to null for every target type, including primitives. A null handed to a
		// primitive setter then fails in invoke and is reported through the bean error path.
		if (JsonValue.ValueType.NULL == jsonValue.getValueType())
		{
			return null;
		}
		else if (JsonValue.ValueType.TRUE == jsonValue.getValueType() || JsonValue.ValueType.FALSE == jsonValue.getValueType())
		{
			return parseBoolean(jsonValue, type);
		}
		else if (jsonValue instanceof JsonNumber)
		{
			return parseNumber((JsonNumber)jsonValue, type);
		}
		else if (jsonValue instanceof JsonString)
		{
			return parseString((JsonString)jsonValue, type);
		}
		else if (jsonValue instanceof JsonObject)
		{
			return parseObject((JsonObject)jsonValue, type);
		}
		else if (jsonValue instanceof JsonArray)
		{
			return parseArray((JsonArray)jsonValue, type);
		}

		throw new UnsupportedOperationException(String.format("JSON Value not supported : %s", jsonValue));
	}


	/**
	 * Parse JsonObject
	 * 
	 * @param object JsonObject
	 * @param type raw type
	 * @return parsed json with specified type or Map<String, Object> for untyped object
	 */
	public static Object parseObject(JsonObject object, Type type)
	{
		// Generic targets such as Map<String, Integer> are reduced to their raw class for the kind
		// checks. The full type is kept for reading the type arguments.
		Class<?> clazz = (Class<?>)(type instanceof ParameterizedType ? ((ParameterizedType)type).getRawType() : type);

		if (Map.class.isAssignableFrom(clazz) || Object.class == clazz)
		{
			Type valueType = Object.class;
			if (type instanceof ParameterizedType)
			{
				// The second type argument is the value type. A raw Map target leaves it as
				// Object, so values are converted with the untyped defaults.
				valueType = ((ParameterizedType)type).getActualTypeArguments()[1];
			}
			// The LinkedHashMap keeps JSON member order.
			Map<String, Object> map = new LinkedHashMap<>();
			for (Map.Entry<String, JsonValue> entry : object.entrySet())
			{
				map.put(entry.getKey(), parse(entry.getValue(), valueType));
			}

			return map;
		}

		// special check for string property
		if (String.class == clazz)
		{
			// A String target receives the object's JSON text, for example the object {"a":1}
			// becomes the string {"a":1}.
			return object.toString();
		}

		try
		{
			// The bean class needs an accessible no-argument constructor.
			Object o = clazz.newInstance();
			for (PropertyDescriptor prop : Introspector.getBeanInfo(clazz).getPropertyDescriptors())
			{
				String key = null;
				Method setterMethod = prop.getWriteMethod();
				if (setterMethod != null)
				{
					// A JsonProperty annotation on the setter supplies the JSON key; otherwise the
					// bean property name is used. Keys absent from the JSON leave the property at
					// its constructed value, and JSON members with no matching setter are ignored.
					if (setterMethod.isAnnotationPresent(JsonProperty.class))
					{
						JsonProperty jsonProperty = setterMethod.getAnnotation(JsonProperty.class);
						key = jsonProperty.key();
					}

					key = key == null ? prop.getName() : key;

					if (object.containsKey(key))
					{
						// The nested value is converted against the setter's generic parameter
						// type before invoke. An error inside it is caught below and wrapped
						// again, adding one cause level per nesting depth.
						setterMethod.invoke(o, parse(object.get(key), setterMethod.getGenericParameterTypes()[0]));
					}
				}
			}

			return o;
		}
		catch (Exception e)
		{
			throwUnhandledException(object, type, clazz, e);
		}

		return null;
	}

	/**
	 * Parse JsonArray
	 * 
	 * @param jsonArray jsonArray
	 * @param type raw type
	 * @return parsed json with specified type or List<Object> for untyped array
	 */
	public static Object parseArray(JsonArray jsonArray, Type type)
	{
		Class<?> clazz = (Class<?>)(type instanceof ParameterizedType ? ((ParameterizedType)type).getRawType() : type);

		if (List.class.isAssignableFrom(clazz) || Object.class == clazz)
		{
			// The first type argument is used as the element type for every item.
			Type elementClass = type instanceof ParameterizedType ? ((ParameterizedType)type).getActualTypeArguments()[0] : Object.class;
			List<Object> list = new ArrayList<>();
			for (JsonValue item : jsonArray)
			{
				list.add(parse(item, elementClass));
			}

			return list;
		}
		else if (clazz.isArray())
		{
			Class<?> arrayElementClass = clazz.getComponentType();

			// The array is sized to the JSON array and filled with Array.set, which unboxes values
			// for primitive component types such as int[].
			Object o = Array.newInstance(arrayElementClass, jsonArray.size());
			for (int i = 0; i < jsonArray.size(); i++)
			{
				Array.set(o,  i, parse(jsonArray.get(i), arrayElementClass));
			}

			return o;
		}
		else
		{
			throwUnhandledException(jsonArray, type, clazz, null);
		}

		return null;
	}

	public static Object parseBoolean(JsonValue jsonValue, Type type)
	{
		// Only exact boolean, Boolean or Object targets are accepted. toString on the JSON literal
		// yields true or false, which Boolean.valueOf maps back.
		if (boolean.class == type || Boolean.class == type || Object.class == type)
		{
			return Boolean.valueOf(jsonValue.toString());
		}
		else
		{
			throwUnhandledException(jsonValue, type);
		}

		return null;
	}

	public static Object parseString(JsonString jsonString, Type type)
	{
		if (String.class == type || Object.class == type)
		{
			return jsonString.getString();
		}
		else
		{
			throwUnhandledException(jsonString, type);
		}

		return null;
	}

	public static Object parseNumber(JsonNumber jsonNumber, Type type)
	{
		// intValue and longValue drop any fraction, so 2.7 into an int target gives 2.
		if (type == int.class || type == Integer.class)
		{
			return jsonNumber.intValue();
		}
		else if (type == long.class || type == Long.class)
		{
			return jsonNumber.longValue();
		}
		else if (type == double.class || type == Double.class)
		{
			return jsonNumber.doubleValue();
		}
		else if (type == BigInteger.class)
		{
			return jsonNumber.bigIntegerValue();
		}
		else if (type == BigDecimal.class)
		{
			return jsonNumber.bigDecimalValue();
		}
		else if (type == Object.class)
		{
			Object o = null;
			// For Object targets, a number written with no fractional digits becomes Long and any
			// other becomes Double. For example, 5 gives 5L, while 5.0 gives 5.0 because its
			// written scale is not zero.
			if (jsonNumber.isIntegral())
			{
				o = jsonNumber.longValue();
			}
			else
			{
				o = jsonNumber.doubleValue();
			}
			return o;
		}

		else
		{
			throwUnhandledException(jsonNumber, type);
		}

		return null;
	}

	/**
	 * Always throws. Callers still end with return null only because the compiler cannot see that
	 * this helper never returns.
	 */
	private static void throwUnhandledException(JsonValue jsonValue, Type type)
	{
		throw new UnsupportedOperationException(String.format("JSON Value %s cannot be assigned to specified type %s", jsonValue, type));
	}
	
	private static void throwUnhandledException(JsonValue jsonValue, Type type, Class<?> clazz, Exception cause)
	{
		throw new UnsupportedOperationException(String.format("JSON Value %s cannot be assigned to specified type %s / class %s", jsonValue, type, clazz), cause);
	}

}
