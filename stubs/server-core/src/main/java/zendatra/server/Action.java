// Stand-in for one action of a service definition: its type ("java" method, "select" or "update" query),
// the method or query name, and its parameters.
package zendatra.server;

import java.util.List;

public class Action
{
	public String m_type;
	public String m_function;
	public List<String> m_params;

	/** From "type function param ...", e.g. "select QuserList UserList". */
	public Action(String desc)
	{
		String[] words = desc.trim().split("\\s+");
		m_type = words[0];
		m_function = words[1];
		m_params = List.of(words).subList(2, words.length);
	}

	public String getParamAt(int index)
	{
		return index < m_params.size() ? m_params.get(index) : null;
	}
}
