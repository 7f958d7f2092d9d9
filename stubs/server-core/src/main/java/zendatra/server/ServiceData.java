// Stand-in for the server core's service definition: name, class, access level and actions.
package zendatra.server;

import java.util.ArrayList;
import java.util.List;

public class ServiceData
{
	public String m_name;
	public String m_classID;
	public int m_accessLevel;
	public List<Action> m_actions = new ArrayList<>();

	// Members for the search components: m_htmlPage
	/** The page template that shows the service's answer. */
	public String m_htmlPage;
}
