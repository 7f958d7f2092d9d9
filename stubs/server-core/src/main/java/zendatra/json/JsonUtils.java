// Stand-in for the server core's JSON helpers: a binder as JSON,
// {"LocalData": {...}, "ResultSets": {"name": {"fields": [...], "rows": [[...], ...]}}}.
package zendatra.json;

import java.util.Map;
import java.util.TreeSet;

import zendatra.data.DataBinder;
import zendatra.data.ResultSet;

public class JsonUtils
{
	public static String binderToJsonString(DataBinder binder)
	{
		StringBuilder out = new StringBuilder("{\"LocalData\": {");
		String sep = "";
		for (String key : new TreeSet<>(binder.getLocalData().stringPropertyNames()))
		{
			out.append(sep).append(quote(key)).append(": ").append(quote(binder.getLocal(key)));
			sep = ", ";
		}
		out.append("}, \"ResultSets\": {");
		sep = "";
		for (Map.Entry<String, Object> e : binder.getResultSets().entrySet())
		{
			ResultSet rs = (ResultSet) e.getValue();
			out.append(sep).append(quote(e.getKey())).append(": {\"fields\": [");
			for (int i = 0; i < rs.getNumFields(); i++)
			{
				out.append(i > 0 ? ", " : "").append(quote(rs.getFieldName(i)));
			}
			out.append("], \"rows\": [");
			for (boolean row = rs.first(), firstRow = true; row; row = rs.next(), firstRow = false)
			{
				out.append(firstRow ? "[" : ", [");
				for (int i = 0; i < rs.getNumFields(); i++)
				{
					out.append(i > 0 ? ", " : "").append(quote(rs.getStringValue(i)));
				}
				out.append(']');
			}
			out.append("]}");
			sep = ", ";
		}
		return out.append("}}").toString();
	}

	static String quote(String s)
	{
		StringBuilder out = new StringBuilder("\"");
		for (char ch : s.toCharArray())
		{
			if (ch == '"' || ch == '\\')
			{
				out.append('\\').append(ch);
			}
			else if (ch < 0x20)
			{
				out.append(String.format("\\u%04x", (int) ch));
			}
			else
			{
				out.append(ch);
			}
		}
		return out.append('"').toString();
	}
}
