// Stand-in for the server core's component list: a component is enabled when its registration was loaded
// and the setting DisabledComponents (comma-separated names) does not name it.
package zendatra.server.utils;

import java.util.Set;

import zendatra.common.StringUtils;
import zendatra.shared.SharedObjects;

public class ComponentListEditor
{
	protected Set<String> m_loaded;

	public ComponentListEditor(Set<String> loaded)
	{
		m_loaded = loaded;
	}

	public boolean isComponentEnabled(String name)
	{
		return m_loaded.contains(name)
				&& !StringUtils.makeListFromSequenceSimple(SharedObjects.getEnvironmentValue("DisabledComponents")).contains(name);
	}
}
