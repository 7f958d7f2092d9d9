// Stand-in for the server core's JSON helpers: a binder as JSON,
// {"LocalData": {...}, "ResultSets": {"name": {"fields": [...], "rows": [[...], ...]}}}.
package zendatra.json;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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

	public static String quote(String s)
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

	// Members for the search components: escapeCharsForJson, createObject, mapToJsonString

	/** The text escaped to stand between the quotes of a JSON string. */
	public static String escapeCharsForJson(String s)
	{
		String quoted = quote(s == null ? "" : s);
		return quoted.substring(1, quoted.length() - 1);
	}

	/** Each entry as a JSON string member; a map or list value is written as JSON too. */
	public static String mapToJsonString(Map map)
	{
		StringBuilder out = new StringBuilder("{");
		for (Object o : map.entrySet())
		{
			Map.Entry e = (Map.Entry) o;
			out.append(out.length() > 1 ? ", " : "").append(quote(String.valueOf(e.getKey()))).append(": ")
					.append(e.getValue() == null ? "null" : quote(e.getValue().toString()));
		}
		return out.append("}").toString();
	}

	/** Parses the JSON text chars[pos[0]..end) into maps, lists, strings, Long/Double numbers, Booleans and
	 * null; pos[0] ends after the value. */
	public static <T> T createObject(char[] chars, int[] pos, int end)
	{
		skip(chars, pos, end);
		if (pos[0] >= end)
		{
			throw new IllegalArgumentException("JSON text ends early");
		}
		char ch = chars[pos[0]];
		Object value;
		if (ch == '{' || ch == '[')
		{
			Map<String, Object> map = new LinkedHashMap<>();
			List<Object> list = new ArrayList<>();
			pos[0]++;
			for (skip(chars, pos, end); pos[0] < end && chars[pos[0]] != (ch == '{' ? '}' : ']'); skip(chars, pos, end))
			{
				if (ch == '{')
				{
					String key = createObject(chars, pos, end);
					skip(chars, pos, end);
					pos[0]++;
					map.put(key, createObject(chars, pos, end));
				}
				else
				{
					list.add(createObject(chars, pos, end));
				}
				skip(chars, pos, end);
				if (pos[0] < end && chars[pos[0]] == ',')
				{
					pos[0]++;
				}
			}
			pos[0]++;
			value = ch == '{' ? map : list;
		}
		else if (ch == '"')
		{
			StringBuilder sb = new StringBuilder();
			for (pos[0]++; chars[pos[0]] != '"'; pos[0]++)
			{
				char c = chars[pos[0]];
				if (c == '\\')
				{
					c = chars[++pos[0]];
					c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f'
							: c == 'u' ? (char) Integer.parseInt(new String(chars, pos[0] + 1, 4), 16) : c;
					pos[0] += chars[pos[0]] == 'u' ? 4 : 0;
				}
				sb.append(c);
			}
			pos[0]++;
			value = sb.toString();
		}
		else
		{
			int start = pos[0];
			while (pos[0] < end && ",}] \t\r\n".indexOf(chars[pos[0]]) < 0)
			{
				pos[0]++;
			}
			String word = new String(chars, start, pos[0] - start);
			value = word.equals("true") ? Boolean.TRUE : word.equals("false") ? Boolean.FALSE : word.equals("null") ? null
					: word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
		}
		@SuppressWarnings("unchecked")
		T result = (T) value;
		return result;
	}

	static void skip(char[] chars, int[] pos, int end)
	{
		while (pos[0] < end && Character.isWhitespace(chars[pos[0]]))
		{
			pos[0]++;
		}
	}
}
