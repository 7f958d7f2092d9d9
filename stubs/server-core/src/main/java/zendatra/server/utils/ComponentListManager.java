// Stand-in for the server core's component list manager: the names of the loaded components.
package zendatra.server.utils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ComponentListManager
{
	public static Set<String> m_loadedComponents = ConcurrentHashMap.newKeySet();

	public static ComponentListEditor getEditor()
	{
		return new ComponentListEditor(m_loadedComponents);
	}
}
