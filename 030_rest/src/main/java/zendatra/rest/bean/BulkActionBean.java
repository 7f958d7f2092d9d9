/* The JSON body of a bulk action: its named values, which a subclass reads and validates. */
package zendatra.rest.bean;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

import zendatra.common.ServiceException;

public abstract class BulkActionBean
{
	protected Map<String, Object> data = new LinkedHashMap<>();

	@JsonAnyGetter
	public Map<String, Object> getData()
	{
		return data;
	}

	@JsonAnySetter
	public void set(String key, Object value)
	{
		data.put(key, value);
	}

	/** Throws when the values do not make a valid action. */
	public abstract void validate() throws ServiceException;
}
