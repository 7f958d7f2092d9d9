/*
 * A binder as a bean: "LocalData" holds its local values, "ResultSets" each result set as a list
 * of row objects (field name to value).
 */
package zendatra.rest.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import zendatra.data.DataBinder;
import zendatra.data.ResultSet;
import zendatra.rest.RestImplementationUtils;
import zendatra.rest.beans.GenericBean;

public class ConvertBinderToGenericBean
{
	public static GenericBean convert(DataBinder binder)
	{
		GenericBean bean = new GenericBean();
		Map<String, Object> localData = new TreeMap<>();
		binder.getLocalData().forEach((key, value) -> localData.put(key.toString(), value));
		bean.set("LocalData", localData);
		Map<String, Object> resultSets = new LinkedHashMap<>();
		for (Map.Entry<String, Object> rs : binder.getResultSets().entrySet())
		{
			resultSets.put(rs.getKey(), RestImplementationUtils.convertResultSetToBeanList((ResultSet) rs.getValue(), null, false));
		}
		bean.set("ResultSets", resultSets);
		return bean;
	}
}
