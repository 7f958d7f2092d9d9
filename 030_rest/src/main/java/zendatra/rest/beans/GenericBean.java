/*
 * A JSON object of named values: each value set on the bean becomes a top-level property when the
 * bean is written, and each property read from JSON becomes a value.
 */
package zendatra.rest.beans;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedHashMap;
import java.util.Map;

public class GenericBean
{
	protected Map<String, Object> values = new LinkedHashMap<>();

	@JsonAnyGetter
	public Map<String, Object> getValues()
	{
		return values;
	}

	@JsonAnySetter
	public void set(String key, Object value)
	{
		values.put(key, value);
	}

	@JsonIgnore
	public boolean isEmpty()
	{
		return values.isEmpty();
	}
}
