// Stand-in for the server core's data formatter: collects values written in the format that its options
// name; the stand-in writes "json" (one JSON object of name/value strings); other options ("rows=-1",
// "noshowenv") ask for nothing more here.
package zendatra.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataFormatter
{
	protected String m_options;
	protected Map<String, String> m_values = new LinkedHashMap<>();

	public DataFormatter(String options)
	{
		m_options = options;
		m_formatOptions = options;
	}

	public void put(String name, String value)
	{
		m_values.put(name, value);
	}

	public String toString()
	{
		StringBuilder out = new StringBuilder("{");
		m_values.forEach((k, v) -> out.append(out.length() > 1 ? ", " : "").append(zendatra.json.JsonUtils.quote(k))
				.append(": ").append(zendatra.json.JsonUtils.quote(v)));
		return out.append("}").toString();
	}

	// Member for the office component: the options as given
	public String m_formatOptions;
}
